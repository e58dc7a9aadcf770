/*
 * Debug menu of the note screen: rows that open pen tools (settings, bit-error test, offline data,
 * firmware updates, the handwriting editor, about, reading a dot data file), buttons that switch
 * drawing and algorithm options, and four switches (show dot codes, report invalid codes, save the
 * SDK log, filter algorithm). Rows and buttons report their view id to the PopupListener; switches
 * report through the PopupCheckListener. The switches start from App's current flags. The content
 * is measured at construction; the popup is at most MAX_HEIGHT_DP high and scrolls beyond that.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;

public class PopupMore extends PopupWindow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final int MAX_HEIGHT_DP = 360;
    private static final int[] CLICK_IDS = {R.id.ll_setting, R.id.ll_bit_error, R.id.ll_offline,
            R.id.ll_offline_number, R.id.ll_breakpoint_offline, R.id.ll_mcu, R.id.ll_mcu_ota, R.id.ll_bt,
            R.id.ll_txt, R.id.ll_handwritten, R.id.ll_about, R.id.tv_beiSaiEr, R.id.tv_lineTo,
            R.id.tv_opne_8clockAlgorithm, R.id.tv_close_8clockAlgorithm, R.id.tv_Migration_open,
            R.id.tv_Migration_close};

    private int popupHeight, popupWidth;
    private PopupListener listener;
    private PopupCheckListener checkedListener;

    public PopupMore(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_more, null);
        view.measure(0, 0);
        setContentView(view);
        popupWidth = view.getMeasuredWidth();
        int maxHeight = (int) (MAX_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        popupHeight = Math.min(view.getMeasuredHeight(), maxHeight);
        setHeight(popupHeight);
        for (int id : CLICK_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        initSwitch(view, R.id.sw_hand_code, App.isShowHandCode);
        initSwitch(view, R.id.sw_invalid_code, App.isInvalidCode);
        initSwitch(view, R.id.sw_save_log, App.isSaveSDKLog);
        initSwitch(view, R.id.sw_filter_algorithm, App.isShowAlgorithm);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    /**
     * The state is set before the listener, so opening the menu reports nothing.
     */
    private void initSwitch(View view, int id, boolean checked) {
        Switch sw = view.findViewById(id);
        sw.setChecked(checked);
        sw.setOnCheckedChangeListener(this);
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (checkedListener != null) {
            checkedListener.checkedChanged(buttonView, isChecked);
        }
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public void setCheckedListener(PopupCheckListener listener) {
        this.checkedListener = listener;
    }
}
