/*
 * Dot test page. HandCodeFragment sets App.isNoGoToMain before opening it; while this screen is on
 * top with that flag set, App posts each live dot as Events.ReceiveDotErrorPage instead of opening
 * the note screen. The page counts the dots and shows the last one (page, x, y, force; x and y
 * joined with their hundredths). Leaving the page clears the flag again.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.midera.tqlpencomm.bean.Dot;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.base.BindEventBus;
import com.sollario.hgpen.util.Events;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class BitErrorActivity extends BaseActivity {
    private TextView tv_dot_count;
    private TextView tv_last_dot;
    private int dotCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bit_error;
    }

    @Override
    protected void initView() {
        tv_dot_count = findViewById(R.id.tv_dot_count);
        tv_last_dot = findViewById(R.id.tv_last_dot);
    }

    @Override
    protected void initData() {
        tv_dot_count.setText(getString(R.string.bit_error_count, dotCount));
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveDot(Events.ReceiveDotErrorPage event) {
        Dot dot = event.dot;
        dotCount++;
        tv_dot_count.setText(getString(R.string.bit_error_count, dotCount));
        tv_last_dot.setText(getString(R.string.bit_error_last, dot.PageID,
                dot.x + dot.fx / 100f, dot.y + dot.fy / 100f, dot.force));
    }

    @Override
    protected void onDestroy() {
        // Only when the page is really left, not when it is recreated.
        if (isFinishing()) {
            App.isNoGoToMain = false;
        }
        super.onDestroy();
    }
}
