/*
 * Web page screen: shows the title given in Constants.EXTRA_WEB_TITLE and loads the address given
 * in Constants.EXTRA_WEB_URL into a WebView (links open in the same view). Opened by
 * ZYSettingActivity for the privacy agreement.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollario.hgpen.R;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;

public class ZYWebActivity extends BaseActivity {
    private TextView tv_title;
    private WebView web_view;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        tv_title = findViewById(R.id.tv_zy_title_text);
        web_view = findViewById(R.id.web_view);
        web_view.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        tv_title.setText(getIntent().getStringExtra(Constants.EXTRA_WEB_TITLE));
        String url = getIntent().getStringExtra(Constants.EXTRA_WEB_URL);
        if (!TextUtils.isEmpty(url)) {
            web_view.loadUrl(url);
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }
}
