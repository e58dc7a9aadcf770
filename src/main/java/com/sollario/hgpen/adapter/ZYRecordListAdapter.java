/*
 * Shows recordings by title, using the same row layout as the page-tab list. The list is kept by
 * reference, replaced through setDatas, and counted as empty when null. Row taps and taps on the
 * iv_deal icon both go to the listener's onItemViewClicked with the position captured at bind
 * time, told apart only by the view that is passed.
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
import com.sollario.hgpen.bean.GetAudioListResp;
import com.sollario.hgpen.listener.OnAdapterClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音列表适配器
 */
public class ZYRecordListAdapter extends RecyclerView.Adapter<ZYRecordListAdapter.InnerViewHolder> {

    private Context mContext;
    private OnAdapterClickListener listener;
    /**
     * The constructor overwrites this default with the caller's list, which may be null.
     */
    private List<GetAudioListResp.AudioEntity> mDatas = new ArrayList<>();
    boolean isShowIvDeal;

    public ZYRecordListAdapter(Context context, List<GetAudioListResp.AudioEntity> list) {
        mContext = context;
        mDatas = list;
    }

    /**
     * Stores the caller's list reference and redraws every row.
     */
    public void setDatas(List<GetAudioListResp.AudioEntity> list){
        mDatas = list;
        notifyDataSetChanged();
    }

    public void setListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public ZYRecordListAdapter.InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses item_page_tab_contents, so the ids looked up by the holder must exist in that
        // layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_page_tab_contents, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ZYRecordListAdapter.InnerViewHolder holder, final int position) {
        GetAudioListResp.AudioEntity entity = mDatas.get(position);
        // A null title clears the text view, so a recycled row keeps no earlier title.
        if (entity.getTitle() != null){
            holder.tv_content.setText(entity.getTitle());
        } else {
            holder.tv_content.setText("");
        }
        holder.item_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemViewClicked(v,position);
                }
            }
        });
        // The icon's visibility is never set here, so it stays as the layout defines it.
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
     * Caches the row, text and icon views once per inflated layout.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_all;
        private TextView tv_content;
        private ImageView iv_deal;

        public InnerViewHolder(@NonNull View itemView) {
            super(itemView);
            item_all = itemView.findViewById(R.id.item_all);
            iv_deal = itemView.findViewById(R.id.iv_deal);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
