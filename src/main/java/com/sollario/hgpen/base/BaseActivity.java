/*
 * Base of the app's screens. onCreate sets the layout from getLayoutId, then calls saveState with
 * the saved bundle, initView and initData, in that order, and registers the activity with EventBus
 * when its class carries @BindEventBus (unregistered in onDestroy). The activity reports its
 * creation, each resume and its destruction to App, which keeps the ordered list used by
 * activityNotTop and activityClear. Toasts may be asked for from any thread; they are shown on the
 * UI thread. The loading dialog is the one shared through LoadingDialogUtil.
 */
package com.sollario.hgpen.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.api.ApiConfig;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.util.LoadingDialogUtil;
import com.sollario.hgpen.util.SharePreferencesUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected String TAG;
    /**
     * One toast reused for every showToast, so a new message replaces the one on screen.
     */
    private Toast mToast;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Restores state from the saved bundle (null on a first start); not every screen has any.
     */
    protected void saveState(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        TAG = getClass().getSimpleName();
        App.getInstance().activityCreate(this);
        setContentView(getLayoutId());
        // saveState comes before initData, which tests what saveState restored; initView comes
        // before initData, which uses the views.
        saveState(savedInstanceState);
        initView();
        initData();
        if (getClass().isAnnotationPresent(BindEventBus.class)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().activityResume(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        App.getInstance().activityDestroy(this);
        super.onDestroy();
    }

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msg);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        });
    }

    /**
     * For worker threads: posts a new toast to the UI thread and returns at once.
     */
    public void showToastSync(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoadingDialog(Activity activity, String text) {
        if (activity.isFinishing()) {
            return;
        }
        LoadingDialogUtil.getInstance().showLoadingDialog(activity, text);
    }

    public void hideLoadingDialog() {
        LoadingDialogUtil.getInstance().hideLoadingDialog();
    }

    /**
     * Called by App.activityClear before it finishes this activity.
     */
    public void dialogClear() {
        hideLoadingDialog();
    }

    public void goToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void deviceConnect(String name, String address) {
        App.getInstance().deviceConnect(name, address);
    }

    /**
     * Asks the server for a fresh token for the stored one (Api attaches the stored token) and
     * keeps data.token of a "200" reply; any other reply or a failure leaves the stored token.
     */
    public void getToken() {
        HashMap<String, String> params = new HashMap<>();
        Api.configForm(ApiConfig.GET_TOKEN, params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String json) {
                UserInfoResponse response;
                try {
                    response = new Gson().fromJson(json, UserInfoResponse.class);
                } catch (Exception e) {
                    Log.e(TAG, "getToken: " + e.getMessage());
                    return;
                }
                if (response != null && ApiConfig.code_200.equals(response.getCode())
                        && response.getData() != null && !TextUtils.isEmpty(response.getData().getToken())) {
                    SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_TOKEN, response.getData().getToken());
                }
            }

            @Override
            public void onFailure(Exception ex) {
                Log.e(TAG, "getToken: " + (ex != null ? ex.getMessage() : null));
            }
        });
    }
}
