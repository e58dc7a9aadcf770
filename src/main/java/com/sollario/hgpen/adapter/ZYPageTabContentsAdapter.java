/*
 * Lists page tags by their span name, with an action icon per row whose visibility follows a
 * single adapter-wide flag. The tag list is kept by reference and replaced through setDatas. Both
 * the row and the icon call onItemViewClicked on the same OnAdapterClickListener with the bound
 * position, so only the view argument separates the two kinds of tap.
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
import com.sollario.hgpen.bean.GetTagListResponse;
import com.sollario.hgpen.listener.OnAdapterClickListener;

import java.util.List;

/**
 * 页签列表适配器
 */
public class ZYPageTabContentsAdapter extends RecyclerView.Adapter<ZYPageTabContentsAdapter.InnerViewHolder> {

    private Context mContext;
    private OnAdapterClickListener listener;
    /**
     * There is no default list; a null list from the constructor or setDatas gives zero rows
     * through getItemCount.
     */
    private List<GetTagListResponse.TagEntity> mDatas;
    /**
     * Read on every bind and shared by all rows; false, the default, hides the icon.
     */
    boolean isShowIvDeal;

    public ZYPageTabContentsAdapter(Context context, List<GetTagListResponse.TagEntity> list) {
        mContext = context;
        mDatas = list;
    }

    public void setDatas(List<GetTagListResponse.TagEntity> list){
        mDatas = list;
        notifyDataSetChanged();
    }

    public void setListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    /**
     * No notify call is made, so rows already on screen change only when next bound or after
     * setDatas.
     */
    public void setIsShowIvDeal(boolean isShowIvDeal) {
        this.isShowIvDeal = isShowIvDeal;
    }

    @Override
    public int getItemCount() {
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public ZYPageTabContentsAdapter.InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_page_tab_contents, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ZYPageTabContentsAdapter.InnerViewHolder holder, final int position) {
        GetTagListResponse.TagEntity entity = mDatas.get(position);
        // Both branches set the visibility, so a recycled holder never keeps the icon state of an
        // earlier row.
        if (isShowIvDeal) {
            holder.iv_deal.setVisibility(View.VISIBLE);
        }else{
            holder.iv_deal.setVisibility(View.GONE);
        }

        // A null span name clears the text view, so a recycled row keeps no earlier name.
        if (entity.getSpanName() != null){
            holder.tv_content.setText(entity.getSpanName());
        } else {
            holder.tv_content.setText("");
        }
        // Row taps pass item_all as the view, while icon taps pass iv_deal, with the same position
        // in both cases.
        holder.item_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemViewClicked(v,position);
                }
            }
        });
        holder.iv_deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemViewClicked(v,position);
                }
            }
        });
    }

    /**
     * Holds the row, icon and text views found once per inflated row.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_all;
        private ImageView iv_deal;
        private TextView tv_content;
        public InnerViewHolder(@NonNull View itemView) {
            super(itemView);
            item_all = itemView.findViewById(R.id.item_all);
            iv_deal = itemView.findViewById(R.id.iv_deal);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
