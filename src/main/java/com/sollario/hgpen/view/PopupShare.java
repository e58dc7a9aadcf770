/*
 * Shows a share menu as a popup with three tappable rows: image, text and PDF. A tap on a row
 * forwards the choice to the registered PopupShareListener and then closes the popup. setListener
 * must be called before the popup can be tapped, because onClick calls the listener without a null
 * check.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sollario.hgpen.R;

public class PopupShare extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View view;

    private LinearLayout ll_share_image;
    private LinearLayout ll_share_text;
    private LinearLayout ll_share_pdf;

    private PopupShareListener listener;

    public PopupShare(Context context) {
        super(context);

        mContext = context;
        // Inflated with a null parent, so layout params on the root of popup_share are not
        // applied; the PopupWindow takes the view as its whole content.
        view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        setContentView(view);

        initView();
        setFocusable(true);//这个很重要
        setOutsideTouchable(true);
        // A non-null background, even a fully transparent one, is what lets the popup react to
        // outside touches and dismiss on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));//颜色透明
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    private void initView() {

        ll_share_image = view.findViewById(R.id.ll_share_image);
        ll_share_text = view.findViewById(R.id.ll_share_text);
        ll_share_pdf = view.findViewById(R.id.ll_share_pdf);

        ll_share_image.setOnClickListener(this);
        ll_share_text.setOnClickListener(this);
        ll_share_pdf.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The listener callback runs before dismiss, so the popup is still showing while the
        // callback executes.
        switch (v.getId()) {
            case R.id.ll_share_image:
                listener.clickShareImage();
                dismiss();
                break;
            case R.id.ll_share_text:
                listener.clickShareText();
                dismiss();
                break;
            case R.id.ll_share_pdf:
                listener.clickSharePdf();
                dismiss();
                break;
        }
    }


    public interface PopupShareListener {
        void clickShareImage();

        void clickShareText();

        void clickSharePdf();
    }

    public void setListener(PopupShareListener listener) {
        this.listener = listener;
    }
}
