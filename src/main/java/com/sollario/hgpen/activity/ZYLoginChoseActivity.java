/*
 * Entry screen that lets the user start phone or email sign-in, or open settings. Each sign-in
 * button opens ZYLoginActivity with EXTRA_TYPE 3 (phone) or 2 (email), which that screen uses to
 * choose its labels and the form field it sends the account under. The screen also watches
 * "login_success" and finishes itself, so it does not stay in the back stack after a successful
 * sign-in.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.listener.NotDoubleClickListener;

public class ZYLoginChoseActivity extends BaseActivity {

    private Button btn_login_phone;
    private Button btn_login_email;
    private Button btn_login_facebook;
    private ImageView iv_setting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zylogin_chose;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {

        btn_login_phone = (Button) findViewById(R.id.btn_login_phone);
        btn_login_email = (Button) findViewById(R.id.btn_login_email);
        btn_login_facebook = (Button) findViewById(R.id.btn_login_facebook);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);

        // NotDoubleClickListener is used for these buttons, so rapid repeat taps go through its
        // onNotDoubleClick filter instead of each one opening a screen.
        iv_setting.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                goToActivity(ZYSettingActivity.class);
            }
        });

        // 类型 3：手机号登录
        btn_login_phone.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                Intent intent = new Intent(ZYLoginChoseActivity.this, ZYLoginActivity.class);
                // 3 must match the phone branch in ZYLoginActivity.checkUI and login; any other
                // value would make that screen send nothing.
                intent.putExtra(Constants.EXTRA_TYPE, 3);
                startActivity(intent);
            }
        });
        // 类型 2：邮箱登录
        btn_login_email.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                Intent intent = new Intent(ZYLoginChoseActivity.this, ZYLoginActivity.class);
                intent.putExtra(Constants.EXTRA_TYPE, 2);
                startActivity(intent);
            }
        });
        btn_login_facebook.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {

            }
        });

        LiveEventBus.get("login_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String stringResult) {
                //登录成功后关闭当前页面
                finish();
            }
        });
    }
}
