/*
 * Lists search-content entries by title in one of two modes chosen at construction. In collect
 * mode the tick icon is hidden and a row tap is passed to onItemViewClicked. Otherwise the icon
 * shows whether the entry's is_collect equals BACKSTAGE_PAGE_IS_COLLECTED, and a tap reports the
 * opposite state through onChecked while swapping the icon. The listener is set separately with
 * setListener, and setDatas replaces the data and rebinds every row.
 */
package com.sollario.hgpen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.hgpen.R;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.bean.SearchContentResponse;

import java.util.List;

public class ZYCollectListAdapter extends RecyclerView.Adapter<ZYCollectListAdapter.InnerViewHolder> {

    private Context mContext;
    private List<SearchContentResponse.SearchContentEntity> mDatas;
    /**
     * Fixed for the adapter's lifetime; it decides both whether the icon is visible and which
     * callback a tap reaches.
     */
    private boolean mIsCollectType;
    private OnItemClickListener listener;

    public ZYCollectListAdapter(Context context, List<SearchContentResponse.SearchContentEntity> datas, boolean isCollectType) {
        this.mContext = context;
        this.mDatas = datas;
        this.mIsCollectType = isCollectType;
    }

    public void setDatas(List<SearchContentResponse.SearchContentEntity> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_collect_list, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        mDatas.get(position).getUpdatetime();
        String title = mDatas.get(position).getTitle();
        // The title goes into the view named tv_page_time, which is the only text shown per row.
        holder.tv_page_time.setText(title);
        if (mIsCollectType) {
            holder.iv_collect.setVisibility(View.GONE);
            // A new click listener is set on each bind, replacing the one from the row's previous
            // binding, and it captures the position as of this bind.
            holder.item_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap made before setListener has been called does nothing.
                    if (listener != null) {
                        listener.onItemViewClicked(v, position);
                    }
                }
            });
        } else {
            holder.iv_collect.setVisibility(View.VISIBLE);
            if (Constants.BACKSTAGE_PAGE_IS_COLLECTED.equals(mDatas.get(position).getIs_collect())) {
                holder.iv_collect.setImageResource(R.mipmap.collect_check_selected);
            } else {
                holder.iv_collect.setImageResource(R.mipmap.collect_check_normal);
            }
            holder.item_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target state is read from the entity at tap time. For example, an entry
                    // already marked collected reports onChecked(false, position) and shows the
                    // normal icon. The entity is not changed here, so updating is_collect is left
                    // to the listener.
                    if (Constants.BACKSTAGE_PAGE_IS_COLLECTED.equals(mDatas.get(position).getIs_collect())) {
                        listener.onChecked(false, position);
                        holder.iv_collect.setImageResource(R.mipmap.collect_check_normal);
                    } else {
                        listener.onChecked(true, position);
                        holder.iv_collect.setImageResource(R.mipmap.collect_check_selected);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (mDatas != null && mDatas.size() > 0) ? mDatas.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemViewClicked(View view, int position);

        void onChecked(boolean checked, int position);
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_page_time;
        private LinearLayout item_all;
        private ImageView iv_collect;

        public InnerViewHolder(View itemView) {
            super(itemView);
            item_all = itemView.findViewById(R.id.item_all);
            iv_collect = itemView.findViewById(R.id.iv_collect);
            tv_page_time = itemView.findViewById(R.id.tv_page_time);

        }
    }

}
