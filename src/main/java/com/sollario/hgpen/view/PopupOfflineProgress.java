/*
 * Progress of an offline data transfer from the pen (0..100) with a pause/continue button and a
 * stop button, both reported by view id (tv_pause_continue, tv_pause_stop) to the PopupListener.
 * isPause tells the listener the state before the tap (so a tap while paused means continue);
 * after the listener has run the state flips and the button shows the other action.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.hgpen.R;

public class PopupOfflineProgress extends PopupWindow implements View.OnClickListener {

    private ProgressBar pb_offline_progress;
    private TextView tv_offline_progress;
    private TextView tv_pause_continue;
    private PopupListener listener;
    private boolean isPause;

    public PopupOfflineProgress(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_offline_progress, null);
        setContentView(view);
        pb_offline_progress = view.findViewById(R.id.pb_offline_progress);
        tv_offline_progress = view.findViewById(R.id.tv_offline_progress);
        tv_pause_continue = view.findViewById(R.id.tv_pause_continue);
        tv_pause_continue.setOnClickListener(this);
        view.findViewById(R.id.tv_pause_stop).setOnClickListener(this);
        setProgress(0);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    public void setProgress(int progress) {
        pb_offline_progress.setProgress(progress);
        tv_offline_progress.setText(progress + "%");
    }

    public boolean isPause() {
        return isPause;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.click(v.getId());
        }
        if (v.getId() == R.id.tv_pause_continue) {
            isPause = !isPause;
            tv_pause_continue.setText(isPause ? R.string.core_continue : R.string.core_pause);
        }
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }
}
