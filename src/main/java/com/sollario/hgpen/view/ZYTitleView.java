/*
 * Title bar with a back arrow and a centred title. The title is the view's android:text in the
 * layout. The back arrow finishes the screen; after setIsBack(false, target) it opens target
 * instead (an existing instance in the task is brought back, with the screens above it closed)
 * and finishes the screen, so a screen that is alone in its task still leads somewhere.
 */
package com.sollario.hgpen.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.hgpen.R;

public class ZYTitleView extends RelativeLayout {

    private boolean isBack = true;
    private Class<?> backTarget;

    public ZYTitleView(Context context) {
        this(context, null);
    }

    public ZYTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_zy_title, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.tv_zy_title_text)).setText(a.getText(0));
        a.recycle();
        findViewById(R.id.iv_zy_title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * isBack true: the arrow only closes the screen. false: it opens target and closes the screen.
     */
    public void setIsBack(boolean isBack, Class<?> target) {
        this.isBack = isBack;
        this.backTarget = target;
    }

    private void goBack() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        if (!isBack && backTarget != null) {
            Intent intent = new Intent(activity, backTarget);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
