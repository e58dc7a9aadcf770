/*
 * Stand-in for Kongzue DialogV3's InputDialog (library not served): a MessageDialog with a text box. Its
 * buttons hand the text entered to the listeners set for them; unless a listener returns true the dialog
 * closes.
 */
package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;

public class InputDialog extends MessageDialog {
    private OnInputDialogButtonClickListener okInputListener;
    private OnInputDialogButtonClickListener cancelInputListener;
    private EditText input;

    private InputDialog(Context context) {
        super(context);
    }

    public static InputDialog show(Context context, String title, String message, String okText, String cancelText) {
        InputDialog dialog = new InputDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOkButton(okText, null);
        dialog.setCancelButton(cancelText, null);
        dialog.show();
        return dialog;
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        okInputListener = listener;
        return this;
    }

    public InputDialog setCancelButton(OnInputDialogButtonClickListener listener) {
        cancelInputListener = listener;
        return this;
    }

    @Override
    public InputDialog show() {
        super.show();
        return this;
    }

    @Override
    protected void addBody(LinearLayout content) {
        input = new EditText(context);
        input.setSingleLine(true);
        input.setTextSize(15);
        GradientDrawable box = new GradientDrawable();
        box.setStroke(1, 0xFFCCCCCC);
        box.setCornerRadius(dp(6));
        input.setBackground(box);
        input.setPadding(dp(10), dp(8), dp(10), dp(8));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(12);
        content.addView(input, lp);
    }

    @Override
    protected boolean onOk(View v) {
        return okInputListener != null && okInputListener.onClick(this, v, input.getText().toString());
    }

    @Override
    protected boolean onCancel(View v) {
        return cancelInputListener != null && cancelInputListener.onClick(this, v, input.getText().toString());
    }
}
