/*
 * Stand-in for Kongzue DialogV3's BaseDialog (library not served): the common part of the stand-in
 * dialogs. Each one is an android.app.Dialog whose content is built in code; isShow tells whether it is
 * on screen and doDismiss closes it.
 */
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialog {
    public boolean isShow;
    protected final Context context;
    private Dialog dialog;

    protected BaseDialog(Context context) {
        this.context = context;
    }

    /** Builds the dialog's content. */
    protected abstract View createView();

    protected void showDialog() {
        if (isShow) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView());
        dialog.setCancelable(DialogSettings.cancelable);
        dialog.setOnDismissListener(d -> isShow = false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        placeWindow(dialog.getWindow());
        isShow = true;
    }

    /** Centred, 80 % of the screen width; BottomMenu docks at the bottom instead. */
    protected void placeWindow(Window window) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        window.setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        isShow = false;
    }

    protected int dp(float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** White card with rounded corners. */
    protected GradientDrawable card() {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.WHITE);
        d.setCornerRadius(dp(12));
        return d;
    }

    /** Thin grey line between rows or buttons. */
    protected View divider(boolean horizontal) {
        View line = new View(context);
        line.setBackgroundColor(0xFFE0E0E0);
        line.setLayoutParams(horizontal
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return line;
    }
}
