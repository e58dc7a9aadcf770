/*
 * A settings screen that shows the app version and gives rows for language, the privacy agreement,
 * feedback and sign-out. About 1.5 s after initData, a delayed handler message starts a two-step
 * sync for the stored user: the local database is uploaded, then the returned string is sent as
 * "<uid>.txt", with a toast on success or failure. onStop removes pending handler messages, so
 * leaving the screen first stops the sync from starting. Sign-out asks for confirmation, posts a
 * "login_out" event, clears the stored token, id and user info, closes the signed-in screens and
 * returns to the login chooser.
 */
package com.sollario.hgpen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.MessageDialog;
import com.sollario.hgpen.R;
import com.sollario.hgpen.api.ApiConfig;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.manager.CallbackManage;
import com.sollario.hgpen.manager.UpdateSynchronizeManage;
import com.sollario.hgpen.util.AppUtils;
import com.sollario.hgpen.util.SPUtils;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.view.ZYTitleView;

public class ZYSettingActivity extends BaseActivity implements View.OnClickListener {
    private View setting_language;
    private View setting_agreement;
    private TextView tv_version_name;
    private View btn_sign_out;
    private View rl_server;
    private Dialog dialog;
    /**
     * The message code that handleMessage checks before calling synchronousData.
     */
    private final int polling = 6006;
    /**
     * Read once when the activity is built. A null value makes synchronousData skip the upload.
     */
    private UserInfoResponse.UserInfoEntity userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();
    private ZYTitleView titlev;
    /**
     * The handler is bound to the looper of the thread creating the activity, so synchronousData
     * runs on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {//处理返回的消息
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == polling) {
                synchronousData();
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_zysetting;
    }

    @Override
    protected void initView() {
        setting_language = findViewById(R.id.setting_language);
        setting_agreement = findViewById(R.id.setting_agreement);
        tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        btn_sign_out = findViewById(R.id.btn_sign_out);
        rl_server = findViewById(R.id.rl_server);
        titlev = (ZYTitleView) findViewById(R.id.titlev);

        setting_language.setOnClickListener(this);
        setting_agreement.setOnClickListener(this);
        btn_sign_out.setOnClickListener(this);
        rl_server.setOnClickListener(this);
        // The title's back target depends on the stored token: an empty token goes to the login
        // chooser, otherwise to the home screen.
        if (SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_TOKEN).isEmpty()) {
            titlev.setIsBack(false, ZYLoginChoseActivity.class);
        } else {
            titlev.setIsBack(false, ZYHomeActivity.class);
        }
        // The sign-out and feedback rows appear only when stored user info is non-empty, the same
        // value that loginToOut clears.
        if (TextUtils.isEmpty(SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_INFO))) {
            btn_sign_out.setVisibility(View.GONE);
            rl_server.setVisibility(View.GONE);
        } else {
            btn_sign_out.setVisibility(View.VISIBLE);
            rl_server.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        tv_version_name.setText(AppUtils.getVersionName(this));
        // A 1500 ms delay means the sync starts 1.5 s after this runs, unless onStop removes the
        // message first.
        handler.sendEmptyMessageDelayed(polling, 1500);
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_out:
                outLogin();
                break;
            case R.id.setting_agreement:
                //跳转到隐私协议
                String url = "";
                // The language comes from SPUtils with "zh" as the default, so an unset preference
                // opens the Chinese agreement.
                String localLanguage = (String) SPUtils.get(mContext, App.SP_LANGUAGE, "zh");

                // Only "zh" and "ko" have their own URLs. "en" and any other stored value fall
                // through to the English one.
                switch (localLanguage) {
                    case "zh":
                        url = ApiConfig.PRIVACY_AGREEMENT_URL_ZH;
                        break;
                    case "ko":
                        url = ApiConfig.PRIVACY_AGREEMENT_URL_KO;
                        break;
                    case "en":
                    default:
                        url = ApiConfig.PRIVACY_AGREEMENT_URL_EN;
                        break;
                }

                Intent webIntent = new Intent(this, ZYWebActivity.class);
                webIntent.putExtra(Constants.EXTRA_WEB_URL, url);
                webIntent.putExtra(Constants.EXTRA_WEB_TITLE, getString(R.string.privacy_agreement));
                startActivity(webIntent);
                break;
            case R.id.setting_language:
                goToActivity(ZYLanguageActivity.class);
                break;
            case R.id.rl_server:
                goToActivity(ZYFeedbackActivity.class);
                break;
        }
    }


    /**
     * 退出登录
     */
    private void outLogin() {
        // DialogSettings.style is a static field, so the iOS style stays set for later dialogs
        // from this library.
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        MessageDialog.show(this, getString(R.string.sign_out), getString(R.string.confirm_login_out))
                .setCancelButton(getString(R.string.cancel), new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        return false;
                    }
                }).setButtonOrientation(LinearLayout.HORIZONTAL).setOkButton(getString(R.string.confirm), new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // Confirming runs the actual logout, which also finishes this activity.
                loginToOut();
                return true;
            }
        });
    }

    /**
     * 同步文件
     */
    private void synchronousData() {
        // With no user info, nothing is uploaded and only the loading dialog is hidden.
        if (userInfoEntity != null) {
            // The first step uploads the local database for this uid. Its callback result must be
            // a non-empty string, which becomes the content passed to updateTxt under the file
            // name uid + ".txt".
            UpdateSynchronizeManage.uploadLocalSQL(userInfoEntity.getUid(), new CallbackManage.Callback() {
                @Override
                public void onFinish(Object result) {
                    // A null or empty result ends the chain silently: neither toast runs and
                    // hideLoadingDialog is not called.
                    if (result != null && !result.equals("")) {
                        UpdateSynchronizeManage.updateTxt((String) result, userInfoEntity.getUid() + ".txt", new CallbackManage.Callback() {
                            @Override
                            public void onFinish(Object result) {
                                // Dialog and toast work is wrapped in runOnUiThread, so it runs on
                                // the main thread whichever thread delivers the callback.
                                ZYSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                        //更新成功
                                        Toast.makeText(mContext, getResources().getString(R.string.synchronization_success), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                            @Override
                            public void onFail(Object result) {
                                //上传服务器失败
                                ZYSettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                        //更新失败
                                        Toast.makeText(mContext, getResources().getString(R.string.synchronization_fail), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }

                // A failure in the first step gets the same failure toast as a failure in the
                // second, so the user cannot tell which step failed.
                @Override
                public void onFail(Object result) {
                    //上传服务器失败
                    ZYSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            //更新失败
                            Toast.makeText(mContext, getResources().getString(R.string.synchronization_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            hideLoadingDialog();
        }
    }

    private void loginToOut() {
        //发布消息，登出成功
        LiveEventBus.get("login_out").post("");
        SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_TOKEN, "");
        SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_ID, "");
        SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_INFO, "");
        App.getInstance().activityClear();

        Intent mIntent = new Intent(this, ZYLoginChoseActivity.class);
        startActivity(mIntent);
        // Finishing removes the settings screen from the back stack, so Back cannot return to it
        // after logout.
        finish();
    }

    /**
     * 提示连接笔记本弹窗
     */
    private void showGoConnectDialog() {
        // The Dialog object is created once and reused, while its content view and button
        // listeners are inflated fresh on every call.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.customDialog);
        }
        //提示跳准备连接笔记本
        View currentView = LayoutInflater.from(this).inflate(R.layout.dialog_go_connect, null);
        TextView cancel = currentView.findViewById(R.id.cancel);
        TextView connect = currentView.findViewById(R.id.connect);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Connect closes the dialog before opening SearchActivity, so the dialog is gone
                // when the user returns.
                Intent connectIntent = new Intent(ZYSettingActivity.this, SearchActivity.class);
                startActivity(connectIntent);
            }
        });

        dialog.setContentView(currentView);
        // With both cancel flags off, only the cancel and connect buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    //清除消息
    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending message and callback, including the delayed polling
        // message, so no sync starts after the screen stops.
        handler.removeCallbacksAndMessages(null);
    }
}
