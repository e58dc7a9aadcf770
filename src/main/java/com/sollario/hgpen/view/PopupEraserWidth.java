/*
 * Shows a popup of five eraser-size images that act as a single-choice group: selecting one turns
 * it on and the other four off, then reports the chosen view id through a PopupListener. The
 * content is measured once at construction, so callers can read its width and height before
 * showing it, for instance to place it. setSelectIndex preselects a size from a numeric index by
 * replaying the same click path, so the listener also fires for programmatic selection.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sollario.hgpen.R;

public class PopupEraserWidth extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View view;
    private SelectorImageView iv_eraser_1,iv_eraser_2,iv_eraser_3,iv_eraser_4,iv_eraser_5;
    private PopupListener listener;
    private int mWidth,popupWidth,popupHeight;
    public PopupEraserWidth(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        view = LayoutInflater.from(mContext).inflate(R.layout.popup_eraser_size,null);
        // Passing 0 for both specs measures with no constraints, giving the layout's natural size;
        // initView reads that size, so this call must come before it.
        view.measure(0,0);
        setContentView(view);
        initView();

        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    private void initView() {
        // These are fixed after construction; getPopupWidth and getPopupHeight return these
        // measured values, not the popup's current size.
        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();

        iv_eraser_1 = view.findViewById(R.id.iv_eraser_1);
        iv_eraser_2 = view.findViewById(R.id.iv_eraser_2);
        iv_eraser_3 = view.findViewById(R.id.iv_eraser_3);
        iv_eraser_4 = view.findViewById(R.id.iv_eraser_4);
        iv_eraser_5 = view.findViewById(R.id.iv_eraser_5);

        iv_eraser_1.setOnClickListener(this);
        iv_eraser_2.setOnClickListener(this);
        iv_eraser_3.setOnClickListener(this);
        iv_eraser_4.setOnClickListener(this);
        iv_eraser_5.setOnClickListener(this);
    }

    public int getPopupWidth() {
        return  popupWidth;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    private void calWidthAndHeight(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        setWidth(mWidth );
    }

    /**
     * Whichever image was tapped, exactly one image ends up toggled on. The listener is called
     * without a null check on every click, including clicks replayed by setSelectIndex. So
     * setListener must be called before the popup can be clicked or preselected.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_eraser_1:
                iv_eraser_1.toggle(true);
                iv_eraser_2.toggle(false);
                iv_eraser_3.toggle(false);
                iv_eraser_4.toggle(false);
                iv_eraser_5.toggle(false);
                break;
            case R.id.iv_eraser_2:
                iv_eraser_1.toggle(false);
                iv_eraser_2.toggle(true);
                iv_eraser_3.toggle(false);
                iv_eraser_4.toggle(false);
                iv_eraser_5.toggle(false);
                break;
            case R.id.iv_eraser_3:
                iv_eraser_1.toggle(false);
                iv_eraser_2.toggle(false);
                iv_eraser_3.toggle(true);
                iv_eraser_4.toggle(false);
                iv_eraser_5.toggle(false);
                break;
            case R.id.iv_eraser_4:
                iv_eraser_1.toggle(false);
                iv_eraser_2.toggle(false);
                iv_eraser_3.toggle(false);
                iv_eraser_4.toggle(true);
                iv_eraser_5.toggle(false);
                break;
            case R.id.iv_eraser_5:
                iv_eraser_1.toggle(false);
                iv_eraser_2.toggle(false);
                iv_eraser_3.toggle(false);
                iv_eraser_4.toggle(false);
                iv_eraser_5.toggle(true);
                break;
        }
        listener.click(view.getId());
    }


    /**
     * Only 7 to 11 are recognized, and they map in order to the five images. For example, 9 calls
     * onClick with the third image, which turns it on, turns the others off and passes
     * R.id.iv_eraser_3 to the listener. Any other index changes nothing and notifies no one.
     */
    public void setSelectIndex(int index){
        switch (index){
            case 7:
                onClick(iv_eraser_1);
                break;
            case 8:
                onClick(iv_eraser_2);
                break;
            case 9:
                onClick(iv_eraser_3);
                break;
            case 10:
                onClick(iv_eraser_4);
                break;
            case 11:
                onClick(iv_eraser_5);
                break;

        }
    }


    public void setListener(PopupListener listener) {
        this.listener = listener;
    }
}
