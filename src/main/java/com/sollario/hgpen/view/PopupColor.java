/*
 * Popup with the eight pen colours as round buttons that act like a radio group: a tap marks the
 * tapped colour as selected, clears the others, then reports the tapped view's id
 * (iv_color_black .. iv_color_pink) to the PopupListener. setSelectIndex(1..8) replays the tap
 * for slot 1 black, 2 red, 3 blue, 4 green, 5 yellow, 6 orange, 7 purple, 8 pink. The content is
 * measured at construction so its size can be read through getPopupWidth and getPopupHeight.
 * setListener must be called before any tap or setSelectIndex call. Same API as PopupWidth.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.sollario.hgpen.R;

public class PopupColor extends PopupWindow implements View.OnClickListener {

    private static final int[] COLOR_IDS = {R.id.iv_color_black, R.id.iv_color_red, R.id.iv_color_blue,
            R.id.iv_color_green, R.id.iv_color_yellow, R.id.iv_color_orange, R.id.iv_color_purple,
            R.id.iv_color_pink};

    private View view;
    private int popupHeight, popupWidth;
    private View[] colorViews = new View[COLOR_IDS.length];
    private PopupListener listener;

    public PopupColor(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.popup_color, null);
        view.measure(0, 0);
        setContentView(view);
        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();
        for (int i = 0; i < COLOR_IDS.length; i++) {
            colorViews[i] = view.findViewById(COLOR_IDS[i]);
            colorViews[i].setOnClickListener(this);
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

    /**
     * Index 1 to 8 selects that colour as a tap would, listener call included; any other index
     * changes nothing.
     */
    public void setSelectIndex(int index) {
        if (index >= 1 && index <= colorViews.length) {
            onClick(colorViews[index - 1]);
        }
    }

    @Override
    public void onClick(View v) {
        for (View colorView : colorViews) {
            colorView.setSelected(colorView == v);
        }
        listener.click(v.getId());
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }
}
