/*
 * Shows meeting history entries in a RecyclerView, one row per MeetEntity, using a shared
 * calendar-note row layout. The constructor or setDatas supplies the list, and each bind reads the
 * entry at its position and writes a formatted date and a title into the row. Taps and long
 * presses on the row are passed, with the bound position, to the OnAdapterClickListener given to
 * setListener. With no listener set, touches do nothing.
 */
package com.sollario.hgpen.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.hgpen.R;
import com.sollario.hgpen.bean.GetMeetHistoryListBean;
import com.sollario.hgpen.listener.OnAdapterClickListener;
import com.sollario.hgpen.util.Timeutils;

import java.util.ArrayList;
import java.util.List;

public class ZYShareMeetHistoryAdapter extends RecyclerView.Adapter<ZYShareMeetHistoryAdapter.InnerViewHolder> {
    private final Context mContext;
    private final Activity activity;
    private OnAdapterClickListener listener;
    private List<GetMeetHistoryListBean.MeetEntity> mDatas = new ArrayList<>();

    public ZYShareMeetHistoryAdapter(Context mContext, List<GetMeetHistoryListBean.MeetEntity> mDatas) {
        this.mContext = mContext;
        // The context must be an Activity or this cast throws ClassCastException;
        // onCreateViewHolder inflates rows from this Activity.
        activity = (Activity) this.mContext;
        this.mDatas = mDatas;
    }

    /**
     * Keeps the caller's list reference, not a copy, and redraws every row, so later edits to that
     * list show only after another notify call.
     */
    public void setDatas(List<GetMeetHistoryListBean.MeetEntity> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void setListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public InnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_note_calendar, parent, false);
        return new ZYShareMeetHistoryAdapter.InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InnerViewHolder holder, final int position) {
        final GetMeetHistoryListBean.MeetEntity entity = mDatas.get(position);

        if (!TextUtils.isEmpty(entity.getAddtime())) {
            // Addtime holds seconds as digits, so it is scaled to milliseconds, for example "60"
            // becomes 60000; text that is not a number throws NumberFormatException here.
            long logtimeLong = Long.parseLong(entity.getAddtime()) * 1000;
            String mouthDay = Timeutils.millSecondsFormatDate(logtimeLong, "yyyy.MM.dd");
            holder.tv_content.setText(mouthDay);
        } else {
            holder.tv_content.setText("");
        }
        // When the title is null or empty, the row shows the room id in the title view instead.
        if (!TextUtils.isEmpty(entity.getTitle())) {
            holder.tv_title.setText(entity.getTitle());
        } else {
            holder.tv_title.setText(entity.getRoom_id());
        }
        holder.item_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemViewClicked(v, position);
                }
            }
        });
        holder.item_all.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so the ordinary click does not also fire
                // when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if (mDatas != null && mDatas.size() > 0) {
            return mDatas.size();
        } else {
            return 0;
        }
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_all;
        private TextView tv_title;
        private TextView tv_month_day;
        private TextView tv_week;
        private TextView tv_content;

        public InnerViewHolder(@NonNull View itemView) {
            super(itemView);
            item_all = itemView.findViewById(R.id.item_all);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_month_day = itemView.findViewById(R.id.tv_month_day);
            tv_week = itemView.findViewById(R.id.tv_week);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    public interface OnItemViewClickListener {
        public void onItemViewClicked(View view, int position);

        public void onItemLongClick(int position);
    }
}
