/*
 * Bottom bar of the page replay: a play/pause button, the progress through the page's dots and a
 * speed button. The caller keeps the replay state in mStatus through setStatus (10 waiting, 11
 * playing, 12 paused); the button shows pause while playing and play otherwise. Tapping the speed
 * button moves the speed on by one (1, 2, 3, 4, then 1 again) before the listener hears of it, so
 * the listener reads the new value with getSpeed. Both buttons report their view id
 * (iv_replay_start, tv_replay_speed) to the PopupListener.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.hgpen.R;

public class PopupReplay extends PopupWindow implements View.OnClickListener {

    private static final int STATUS_WAITING = 10;
    private static final int STATUS_PLAYING = 11;
    private static final int STATUS_PAUSED = 12;

    private Context mContext;
    private ImageView iv_replay_start;
    private TextView tv_replay_speed;
    private TextView tv_replay_number;
    private ProgressBar pb_replay_progress;
    private PopupListener listener;
    private int mSpeed = 1;
    private int mTotal, mCurrent;
    public int mStatus = STATUS_WAITING;

    public PopupReplay(Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_replay, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        iv_replay_start = view.findViewById(R.id.iv_replay_start);
        tv_replay_speed = view.findViewById(R.id.tv_replay_speed);
        tv_replay_number = view.findViewById(R.id.tv_replay_number);
        pb_replay_progress = view.findViewById(R.id.pb_replay_progress);
        iv_replay_start.setOnClickListener(this);
        tv_replay_speed.setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setStatus(STATUS_WAITING);
        setSpeed(mSpeed);
        showNumbers();
    }

    public void setStatus(int status) {
        mStatus = status;
        iv_replay_start.setImageResource(status == STATUS_PLAYING ? R.mipmap.icon_pause : R.mipmap.icon_play);
    }

    /**
     * Speed 1 to 4; other values are clamped into that range.
     */
    public void setSpeed(int speed) {
        mSpeed = Math.max(1, Math.min(4, speed));
        tv_replay_speed.setText(mContext.getString(R.string.core_replay_speed, mSpeed));
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setTotalNumber(int total) {
        mTotal = total;
        showNumbers();
    }

    public void setCurrentNumber(int current) {
        mCurrent = current;
        showNumbers();
    }

    private void showNumbers() {
        pb_replay_progress.setMax(Math.max(mTotal, 1));
        pb_replay_progress.setProgress(Math.min(mCurrent, mTotal));
        tv_replay_number.setText(mCurrent + "/" + mTotal);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_replay_speed) {
            setSpeed(mSpeed % 4 + 1);
        }
        if (listener != null) {
            listener.click(v.getId());
        }
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }
}
