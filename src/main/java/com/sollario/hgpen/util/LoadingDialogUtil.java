/*
 * Keeps one lazily created instance that holds at most one loading dialog. showLoadingDialog
 * dismisses any visible dialog, then builds a new one from the dialog_loading layout with the
 * given text. hideLoadingDialog dismisses it and drops the reference, so getDialog returns null
 * until the next show.
 */
package com.sollario.hgpen.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollario.hgpen.R;

public class LoadingDialogUtil {
    private static LoadingDialogUtil loadingDialogUtil;
    Dialog mBaseDialog;

    /**
     * The instance is created lazily with no locking.
     */
    public static LoadingDialogUtil getInstance() {
        if (loadingDialogUtil == null) {
            loadingDialogUtil = new LoadingDialogUtil();
        }

        return loadingDialogUtil;
    }

    public void showLoadingDialog(Activity activity, String showText) {
        if (mBaseDialog != null && mBaseDialog.isShowing()) {
            mBaseDialog.dismiss();
        }
        // A new Dialog is bound to the passed activity on every call rather than reusing the
        // previous one.
        mBaseDialog = new Dialog(activity, R.style.customDialog);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        TextView textView = view.findViewById(R.id.tv_loading_text);
        textView.setText(showText);
        mBaseDialog.setContentView(view);
        // Back or an outside tap cancels the dialog, but mBaseDialog keeps pointing at it until
        // hideLoadingDialog or the next show replaces it.
        mBaseDialog.setCancelable(true);
        mBaseDialog.setCanceledOnTouchOutside(true);
        mBaseDialog.show();
    }

    public Dialog getDialog() {
        return mBaseDialog;
    }

    public void hideLoadingDialog() {
        if (mBaseDialog != null) {
            if (mBaseDialog.isShowing()) {
                mBaseDialog.dismiss();
            }
            // Clearing the field makes a repeated hide a no-op and makes getDialog return null.
            mBaseDialog = null;
        }
    }

}
