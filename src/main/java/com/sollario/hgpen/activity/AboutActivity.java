/*
 * About screen: the app's name (its label) and its version from BuildConfig.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.sollario.hgpen.BuildConfig;
import com.sollario.hgpen.R;
import com.sollario.hgpen.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    private TextView tv_app_name;
    private TextView tv_version;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        tv_app_name = findViewById(R.id.tv_app_name);
        tv_version = findViewById(R.id.tv_version);
    }

    @Override
    protected void initData() {
        // Shows the application label from the manifest as the package manager resolves it, so it
        // follows the current language.
        tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        // The version name is passed as the format argument of the about_version string, which
        // supplies the surrounding text.
        tv_version.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
    }

    /**
     * No state to restore; both texts are rebuilt in initData on every creation.
     */
    @Override
    protected void saveState(Bundle savedInstanceState) {

    }
}
