/*
 * Renders tag entries in a RecyclerView in one of two row styles, chosen for the whole list by the
 * whereFrom string rather than per item. getItemViewType returns type 1 only when whereFrom equals
 * "ZYPageTabActivity". onCreateViewHolder then inflates the matching layout and holder, and
 * onBindViewHolder tells the two holders apart with instanceof. Each row shows the tag's span name
 * and reports taps on the row and on its extra control to the shared OnAdapterClickListener,
 * together with the bound position.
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

public class ZYTabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Type 1 selects the tag-list row with an add control, and type 2 selects the tab-contents row
     * with an image control.
     */
    private static int VIEW_TYPE_1 = 1;
    private static int VIEW_TYPE_2 = 2;
    private Context mContext;
    private List<GetTagListResponse.TagEntity> mDatas;
    private OnAdapterClickListener listener;
    /**
     * Set through setWhereFrom; it must not be null, because getItemViewType calls equals on it.
     */
    private String whereFrom = "";

    public ZYTabListAdapter(Context mContext, List<GetTagListResponse.TagEntity> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    public void setWhereFrom(String whereFrom) {
        this.whereFrom = whereFrom;
    }

    /**
     * Every position gets the same type, so one list never mixes the two styles; for example,
     * whereFrom "ZYPageTabActivity" makes all rows type 1, and any other value makes them all type
     * 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (whereFrom.equals("ZYPageTabActivity")) {
            return VIEW_TYPE_1;
        } else {
            return VIEW_TYPE_2;
        }
    }

    /**
     * Keeps the caller's list reference without copying it and redraws all rows.
     */
    public void setDatas(List<GetTagListResponse.TagEntity> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void setListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1 falls through to the type 2 layout and holder.
        if (viewType == VIEW_TYPE_1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_page_tag_list, parent, false);
            return new ZYTabListAdapter.ViewHolder01(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_page_tab_contents, parent, false);
            return new ZYTabListAdapter.ViewHolder02(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final GetTagListResponse.TagEntity entity = mDatas.get(position);
        // The holder class, not the entity, decides which views get bound, matching the layout
        // chosen in onCreateViewHolder.
        if (holder instanceof ViewHolder01) {
            ViewHolder01 holder01 = (ViewHolder01) holder;
            // A null span name clears the text view, so a recycled row keeps no earlier name.
            if (entity.getSpanName() != null) {
                holder01.tv_content.setText(entity.getSpanName());
            } else {
                holder01.tv_content.setText("");
            }
            holder01.item_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemViewClicked(v, position);
                    }
                }
            });
            // The add control reports through the same callback as the row; the receiver gets the
            // clicked view and can tell the two apart by that view.
            holder01.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemViewClicked(v, position);
                    }
                }
            });
        } else {
            // Anything that is not ViewHolder01 is cast to ViewHolder02, which holds because
            // onCreateViewHolder creates only these two classes.
            ViewHolder02 holder02 = (ViewHolder02) holder;
            if (entity.getSpanName() != null) {
                holder02.tv_content.setText(entity.getSpanName());
            }
            holder02.item_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemViewClicked(v, position);
                    }
                }
            });

            // The image control also calls onItemViewClicked with its own view, so handling it
            // differently from a row tap depends on inspecting that view.
            holder02.iv_deal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemViewClicked(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        } else {
            return 0;
        }
    }

    /**
     * Holder for the type 1 layout, with the row container, its text and the add control.
     */
    public class ViewHolder01 extends RecyclerView.ViewHolder {
        private TextView tv_content, tv_add;
        private LinearLayout item_all;

        public ViewHolder01(@NonNull View itemView) {
            super(itemView);
            item_all = itemView.findViewById(R.id.item_all);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_add = itemView.findViewById(R.id.tv_add);
        }
    }

    /**
     * Holder for the type 2 layout, with the row container, its text and the image control.
     */
    public class ViewHolder02 extends RecyclerView.ViewHolder {
        private TextView tv_content;
        private LinearLayout item_all;
        private ImageView iv_deal;

        public ViewHolder02(@NonNull View itemView) {
            super(itemView);
            item_all = itemView.findViewById(R.id.item_all);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_deal = itemView.findViewById(R.id.iv_deal);
        }
    }
}
