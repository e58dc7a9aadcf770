/*
 * Shows a popup with four line-width choices drawn as SelectorImageView buttons that act like a
 * radio group: a tap checks one button, unchecks the other three, then reports the tapped view's
 * id to a PopupListener. setSelectIndex drives the same path from code. setSelectColor swaps the
 * normal and checked images of all four buttons for one of eight colour sets. The content is
 * measured once at construction, so its natural size can be read through getPopupWidth and
 * getPopupHeight. setListener must be called before any tap or setSelectIndex call, because
 * onClick calls the listener without a null check.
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

public class PopupWidth extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View view;

    /**
     * Filled once in initView from the measure pass in the constructor; they are not updated if
     * the content is later resized.
     */
    private int popupHeight, popupWidth;//tool 布局得宽高


    private SelectorImageView iv_width_1;
    private SelectorImageView iv_width_2;
    private SelectorImageView iv_width_3;
    private SelectorImageView iv_width_4;


    /**
     * Screen width in pixels, written only by calWidthAndHeight, which also applies it as the
     * popup width.
     */
    private int mWidth;


    /**
     * Receives the view id from every onClick, including the ones triggered by setSelectIndex.
     */
    private PopupListener listener;

    public PopupWidth(Context context) {
        super(context);

        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.popup_width, null);

        // A MeasureSpec of 0 means UNSPECIFIED with size 0, so the view measures to its content's
        // natural size. This must run before initView, which reads the measured width and height;
        // without it both would be 0.
        view.measure(0, 0);

        setContentView(view);

        // initView caches the measured size and wires the four buttons, so it has to come after
        // both measure and inflation.
        initView();
        setFocusable(true);//这个很重要
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));//颜色透明
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    private void initView() {
        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();

        iv_width_1 = view.findViewById(R.id.iv_width_1);
        iv_width_2 = view.findViewById(R.id.iv_width_2);
        iv_width_3 = view.findViewById(R.id.iv_width_3);
        iv_width_4 = view.findViewById(R.id.iv_width_4);

        iv_width_1.setOnClickListener(this);
        iv_width_2.setOnClickListener(this);
        iv_width_3.setOnClickListener(this);
        iv_width_4.setOnClickListener(this);

    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    /**
     * Selects a width by replaying a tap: index 1 to 4 maps to iv_width_1 to iv_width_4, so the
     * listener is notified exactly as for a user tap. Example: setSelectIndex(3) checks
     * iv_width_3, unchecks the other three and calls listener.click(R.id.iv_width_3). Any other
     * index, such as 0 or 5, changes nothing and calls no listener.
     */
    public void setSelectIndex(int index) {
        switch (index) {
            case 1:
                onClick(iv_width_1);
                break;
            case 2:
                onClick(iv_width_2);
                break;
            case 3:
                onClick(iv_width_3);
                break;
            case 4:
                onClick(iv_width_4);
                break;
        }
    }

    /**
     * Replaces the stored normal and checked drawables of all four buttons with the set for the
     * given colour index; indexes outside 1 to 8 leave them as they were. Only the stored
     * drawables change. SelectorImageView applies them on its next toggle, so the image on screen
     * stays the same until a selection is made, for example through setSelectIndex.
     */
    public void setSelectColor(int index) {
        switch (index) {
            //1--black;2---red;3--blue;4---green;5--yellow;6--orange;7--purple;8--pink
            case 1:
                // Each button needs both drawables from the same set, because toggle later chooses
                // between them by checked state.
                iv_width_1.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_bk));
                iv_width_1.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_checked_bk));

                iv_width_2.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_bk));
                iv_width_2.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_checked_bk));

                iv_width_3.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_bk));
                iv_width_3.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_checked_bk));

                iv_width_4.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_bk));
                iv_width_4.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_checked_bk));
                break;
            case 2:
                iv_width_1.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_r));
                iv_width_1.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_checked_r));

                iv_width_2.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_r));
                iv_width_2.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_checked_r));

                iv_width_3.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_r));
                iv_width_3.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_checked_r));

                iv_width_4.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_r));
                iv_width_4.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_checked_r));
                break;
            case 3:
                iv_width_1.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_bl));
                iv_width_1.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_checked_bl));

                iv_width_2.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_bl));
                iv_width_2.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_checked_bl));

                iv_width_3.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_bl));
                iv_width_3.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_checked_bl));

                iv_width_4.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_bl));
                iv_width_4.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_checked_bl));
                break;
            case 4:
                iv_width_1.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_g));
                iv_width_1.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_checked_g));

                iv_width_2.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_g));
                iv_width_2.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_checked_g));

                iv_width_3.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_g));
                iv_width_3.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_checked_g));

                iv_width_4.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_g));
                iv_width_4.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_checked_g));
                break;
            case 5:
                iv_width_1.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_y));
                iv_width_1.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_checked_y));

                iv_width_2.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_y));
                iv_width_2.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_checked_y));

                iv_width_3.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_y));
                iv_width_3.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_checked_y));

                iv_width_4.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_y));
                iv_width_4.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_checked_y));
                break;
            case 6:
                iv_width_1.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_o));
                iv_width_1.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_checked_o));

                iv_width_2.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_o));
                iv_width_2.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_checked_o));

                iv_width_3.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_o));
                iv_width_3.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_checked_o));

                iv_width_4.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_o));
                iv_width_4.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_checked_o));
                break;

            case 7:
                iv_width_1.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_pu));
                iv_width_1.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_checked_pu));

                iv_width_2.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_pu));
                iv_width_2.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_checked_pu));

                iv_width_3.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_pu));
                iv_width_3.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_checked_pu));

                iv_width_4.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_pu));
                iv_width_4.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_checked_pu));
                break;
            case 8:
                iv_width_1.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_pi));
                iv_width_1.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_1_checked_pi));

                iv_width_2.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_pi));
                iv_width_2.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_2_checked_pi));

                iv_width_3.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_pi));
                iv_width_3.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_3_checked_pi));

                iv_width_4.setNormalDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_pi));
                iv_width_4.setSelectDrawable(mContext.getResources().getDrawable(R.mipmap.width_4_checked_pi));
                break;
        }
    }


    /**
     * Reads the default display's metrics and makes the popup as wide as the screen in pixels,
     * keeping that value in mWidth.
     */
    private void calWidthAndHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mWidth = outMetrics.widthPixels;
        setWidth(mWidth);
    }


    @Override
    public void onClick(View v) {
        // Each branch sets exactly one button checked and the other three unchecked, so only one
        // width shows as selected. toggle(boolean) both stores the flag and redraws the button
        // with the drawable for that state.
        switch (v.getId()) {
            case R.id.iv_width_1:
                iv_width_1.toggle(true);
                iv_width_2.toggle(false);
                iv_width_3.toggle(false);
                iv_width_4.toggle(false);
                break;
            case R.id.iv_width_2:
                iv_width_1.toggle(false);
                iv_width_2.toggle(true);
                iv_width_3.toggle(false);
                iv_width_4.toggle(false);
                break;
            case R.id.iv_width_3:
                iv_width_1.toggle(false);
                iv_width_2.toggle(false);
                iv_width_3.toggle(true);
                iv_width_4.toggle(false);
                break;
            case R.id.iv_width_4:
                iv_width_1.toggle(false);
                iv_width_2.toggle(false);
                iv_width_3.toggle(false);
                iv_width_4.toggle(true);
                break;
        }

        // Reached for every click. It passes the view id rather than an index 1 to 4, so the
        // listener has to compare against R.id.iv_width_1 to R.id.iv_width_4.
        listener.click(v.getId());
    }


    /**
     * Replaces any earlier listener. It must be set before the first tap or setSelectIndex call.
     */
    public void setListener(PopupListener listener) {
        this.listener = listener;
    }
}
