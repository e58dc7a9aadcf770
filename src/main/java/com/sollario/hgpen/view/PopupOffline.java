/*
 * Offline-data menu of the pen: page count, interrupted data, start and stop of a transfer, and
 * deleting the pen's offline data. Each row reports its view id (ll_offline_number,
 * ll_breakpoint_offline, ll_start_offline, ll_stop_offline, ll_delete_offline) to the
 * PopupListener. The content is measured at construction for getPopupWidth and getPopupHeight.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.sollario.hgpen.R;

public class PopupOffline extends PopupWindow implements View.OnClickListener {

    private static final int[] ROW_IDS = {R.id.ll_offline_number, R.id.ll_breakpoint_offline,
            R.id.ll_start_offline, R.id.ll_stop_offline, R.id.ll_delete_offline};

    private int popupHeight, popupWidth;
    private PopupListener listener;

    public PopupOffline(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_offline, null);
        view.measure(0, 0);
        setContentView(view);
        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();
        for (int id : ROW_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.click(v.getId());
        }
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }
}
