/*
 * A modal dialog built from one layout whose five text views act as clickable slots. The caller
 * stores texts and callbacks before the dialog is shown. onCreate then looks up the views, copies
 * those texts in once and wires the clicks, and setDialogMode afterwards restyles the same views
 * for check, multi-check, tip or input use. Each slot's click goes to its own callback interface,
 * and the last slot also passes on the trimmed input text. Dismissing first hides any open soft
 * keyboard.
 */
package com.sollario.hgpen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sollario.hgpen.R;

public class CenterDialog extends Dialog {
    /**
     * Slots tv_content to tv_content4 pair one-to-one with centerStr to centerStr4 and with the
     * more, title, center, no and sure callbacks, in that order.
     */
    private TextView tv_content,tv_content1,tv_content2,tv_content3,tv_content4;
    private TextView tv_tip;
    private EditText editText;
    /**
     * These hold text until onCreate, and initData reads them only once, so setting them after the
     * dialog is shown leaves the displayed text unchanged.
     */
    private String centerStr,centerStr1,centerStr2,centerStr3,centerStr4;
    private String tipStr;
    private String editTextStr;
    private String editTextHint;

    private onMoreOnclickListener onMoreOnclickListener;
    private onTitleOnclickListener onTitleOnclickListener;
    private onCenterOnclickListener onCenterOnclickListener;
    private onNoOnclickListener onNoOnclickListener;
    private onSureOnclickListener onSureOnclickListener;
    private View view1,view2,tv_line,liner1,view;
    public static final String DIALOG_MODE_CHECK = "CHECK";
    public static final String DIALOG_MODE_MORE_CHECK = "MORE_CHECK";
    public static final String DIALOG_MODE_TIP = "TIP";
    public static final String DIALOG_MODE_INPUT = "INPUT";

    public CenterDialog(Context context) {
        super(context);
    }

    public CenterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_center_view);
        // Touches outside the dialog window do not dismiss it.
        setCanceledOnTouchOutside(false);
        // initView must run first, because initData and initEvent dereference the views it looks
        // up.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content1 = (TextView) findViewById(R.id.tv_content1);
        tv_content2 = (TextView) findViewById(R.id.tv_content2);
        tv_content3 = (TextView) findViewById(R.id.tv_content3);
        tv_content4 = (TextView) findViewById(R.id.tv_content4);
        editText = (EditText) findViewById(R.id.editText);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        tv_line = findViewById(R.id.tv_line);
        liner1 = findViewById(R.id.liner1);
        view = findViewById(R.id.view);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
    }

    private void initData() {
        if (this.centerStr!=null) tv_content.setText(centerStr);
        if (this.centerStr1!=null) tv_content1.setText(centerStr1);
        if (this.centerStr2!=null) tv_content2.setText(centerStr2);
        if (this.centerStr3!=null) tv_content3.setText(centerStr3);
        if (this.centerStr4!=null) tv_content4.setText(centerStr4);

        // A null tip hides the tip row entirely (GONE). setDialogMode can later override this
        // visibility.
        if (tipStr!=null){
            tv_tip.setVisibility(View.VISIBLE);
            tv_tip.setText(tipStr);
        }else{
            tv_tip.setVisibility(View.GONE);
        }

        // A null input text or hint leaves the layout's own value in place.
        if (this.editTextStr!=null) editText.setText(editTextStr);
        if (this.editTextHint!=null) editText.setHint(editTextHint);
    }

    /**
     * The views are only looked up in onCreate, so call this after show(); before that they are
     * null. A null mode throws from the String switch, and an unknown mode changes nothing. Only
     * visibility and style change, never text, and nothing is reset between calls, so modes
     * accumulate: INPUT followed by CHECK leaves editText visible.
     */
    public void setDialogMode(String dialogMode){
        switch (dialogMode){
            case DIALOG_MODE_CHECK:
                tv_tip.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                // The title slot is plain and the cancel slot is bold, so the cancel action stands
                // out.
                tv_content1.setTypeface(null, Typeface.NORMAL);
                tv_content3.setTypeface(null, Typeface.BOLD);
                tv_content2.setTextColor(getContext().getResources().getColor(R.color.color_E75628));
                break;
            // Shows the sure slot (tv_content4) and removes the cancel slot (tv_content3), leaving
            // a single action.
            case DIALOG_MODE_TIP:
                tv_tip.setVisibility(View.VISIBLE);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                tv_tip.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                tv_content1.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                tv_content2.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                tv_content4.setVisibility(View.VISIBLE);
                tv_content3.setVisibility(View.GONE);
                break;
            // The input field takes the place of the center text slot (tv_content2), and both
            // slots 3 and 4 stay available as actions.
            case DIALOG_MODE_INPUT:
                editText.setVisibility(View.VISIBLE);
                tv_content2.setVisibility(View.GONE);
                tv_tip.setVisibility(View.GONE);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.VISIBLE);
                tv_line.setVisibility(View.VISIBLE);
                tv_content1.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                tv_tip.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                tv_content2.setTextColor(getContext().getResources().getColor(R.color.color_E75628));
                tv_content3.setTextColor(getContext().getResources().getColor(R.color.color_F34440));
                tv_content4.setVisibility(View.VISIBLE);
                // Focuses the field and asks for the keyboard when the window gains focus.
                setfocus(editText);
                break;
            // Unlike CHECK, the tip is INVISIBLE here and not GONE, so it still takes up its
            // space; the extra separator and the liner1 row are shown too.
            case DIALOG_MODE_MORE_CHECK:
                tv_tip.setVisibility(View.INVISIBLE);
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                tv_content1.setTypeface(null, Typeface.NORMAL);
                tv_content3.setTypeface(null, Typeface.BOLD);
                tv_content1.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                tv_content2.setTextColor(getContext().getResources().getColor(R.color.color_E75628));
                view.setVisibility(View.VISIBLE);
                liner1.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setCenterStr(String centerStr) {
        this.centerStr = centerStr;
    }

    public void setCenterStr1(String centerStr1) {
        this.centerStr1 = centerStr1;
    }

    public void setCenterStr2(String centerStr2) {
        this.centerStr2 = centerStr2;
    }

    public void setCenterStr3(String centerStr3) {
        this.centerStr3 = centerStr3;
    }

    public void setCenterStr4(String centerStr4) {
        this.centerStr4 = centerStr4;
    }

    public void setTipStr(String tipStr) {
        this.tipStr = tipStr;
    }

    public void setEditTextStr(String editTextStr) {
        this.editTextStr = editTextStr;
    }

    public void setEditTextHint(String editTextHint) {
        this.editTextHint = editTextHint;
    }

    private void initEvent() {
        // Each handler reads its listener field at click time, so a listener set after show()
        // still takes effect, even though its text argument no longer updates the view.
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreOnclickListener != null) {
                    onMoreOnclickListener.onMoreClick();
                }
            }
        });
        tv_content1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleOnclickListener != null) {
                    onTitleOnclickListener.onTitleClick();
                }
            }
        });
        tv_content2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCenterOnclickListener != null) {
                    onCenterOnclickListener.onCenterClick();
                }
            }
        });
        tv_content3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNoOnclickListener != null) {
                    onNoOnclickListener.onNoClick();
                }
            }
        });
        tv_content4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before it is handed over, so "  42 " becomes "42" and an
                // untouched field gives "". It is read even in modes where editText stays hidden.
                String editTextStr = editText.getText().toString().trim();
                if (onSureOnclickListener != null) {
                    onSureOnclickListener.onSureClick(editTextStr);
                }
            }
        });
    }

    /**
     * 更多列表回调监听
     */
    public interface onMoreOnclickListener {
        void onMoreClick();
    }
    /**
     * A null text keeps whatever centerStr already holds. The listener is replaced in every case,
     * and passing null turns the click off.
     */
    public void setOnMoreOnclickListener(String moreStr, onMoreOnclickListener onMoreOnclickListener) {
        if (moreStr != null) {
            this.centerStr = moreStr;
        }
        this.onMoreOnclickListener = onMoreOnclickListener;

    }

    /**
     * 标题回调监听
     */
    public interface onTitleOnclickListener {
        void onTitleClick();
    }
    public void setOnTitleOnclickListener(String titleStr, onTitleOnclickListener onTitleOnclickListener) {
        if (titleStr != null) {
            this.centerStr1 = titleStr;
        }
        this.onTitleOnclickListener = onTitleOnclickListener;
    }

    /**
     * 中间内容回调监听
     */
    public interface onCenterOnclickListener {
        void onCenterClick();
    }
    /**
     * The string here becomes the text of slot tv_content2, not of editText; null keeps the
     * earlier text.
     */
    public void setOnCenterOnclickListener(String edit, onCenterOnclickListener onCenterOnclickListener) {
        if (edit != null) {
            this.centerStr2 = edit;
        }
        this.onCenterOnclickListener = onCenterOnclickListener;
    }

    /**
     * 取消回调监听
     */
    public interface onNoOnclickListener {
        void onNoClick();
    }
    /**
     * Text and callback for slot tv_content3; null text keeps the earlier value, but the listener
     * is always replaced.
     */
    public void setOnNoOnclickListener(String noStr, onNoOnclickListener onNoOnclickListener) {
        if (noStr != null) {
            this.centerStr3 = noStr;
        }
        this.onNoOnclickListener = onNoOnclickListener;
    }

    /**
     * 确定回调监听
     */
    public interface onSureOnclickListener {
        void onSureClick(String editTextStr);
    }
    /**
     * Text and callback for slot tv_content4. Its callback receives the trimmed editText content.
     */
    public void setOnSureOnclickListener(String sureStr, onSureOnclickListener onSureOnclickListener) {
        if (sureStr != null) {
            this.centerStr4 = sureStr;
        }
        this.onSureOnclickListener = onSureOnclickListener;
    }
    /**
     * Enables focus in both touch and non-touch modes before requesting it, because requestFocus
     * has no effect on a view that can't take focus.
     */
    private void setfocus(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * The keyboard is hidden before super.dismiss(), while the focused view is still in the dialog
     * window. A focused EditText passes the TextView check.
     */
    @Override
    public void dismiss() {
        final View v = getCurrentFocus();
        if (v instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
