/*
 * Shows a list of FAQ entries, each as a title row plus a content body rendered from HTML markup.
 * The list is given at construction and can be swapped later through setDatas, which redraws every
 * row. Rows are inflated from item_faq, and their two text views are looked up once in the view
 * holder.
 */
package com.sollario.hgpen.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.hgpen.R;
import com.sollario.hgpen.bean.FaqResponce;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.InnerViewHolder>{
    private Context mContext;
    private List<FaqResponce.FaqEntity> mDatas;

    public FaqAdapter(Context context, List<FaqResponce.FaqEntity> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it appear on the next bind.
     * notifyDataSetChanged rebinds all rows because no finer change is known.
     */
    public void setDatas(List<FaqResponce.FaqEntity> datas) {
        mDatas = datas;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_faq, parent, false);
        return new InnerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        FaqResponce.FaqEntity faqEntity = mDatas.get(position);
        holder.tv_title.setText(faqEntity.getTitle());
        // The content is parsed as HTML so its tags show as styling instead of raw markup.
        holder.tv_content.setText(Html.fromHtml(faqEntity.getContent()));


    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives.
        return (mDatas != null && mDatas.size() > 0) ? mDatas.size() : 0;
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_content;

        public InnerViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);

        }
    }

}
