/*
 * Signs a user in by phone number or by email, as chosen by an int extra from the caller (2 for
 * email, 3 for phone). initData reads that type and relabels the form. The confirm button runs
 * checkData, which stores the trimmed inputs in fields, and then login, which posts them as a
 * form. A "200" reply saves the token, the raw reply and a first-login flag, decides whether the
 * local database is reset, and opens the home screen. Other reply codes show a message or go to
 * registration. A "login_success" event closes this screen.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.NormalResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.listener.NotDoubleClickListener;
import com.sollario.hgpen.util.DataUtils;
import com.sollario.hgpen.util.IgnoreFailureTypeAdapterFactory;
import com.sollario.hgpen.util.SharePreferencesUtils;

import java.util.HashMap;

public class ZYLoginActivity extends BaseActivity {
    private EditText edit_account_number;
    private EditText edit_password;
    private TextView tv_registered_account;
    private TextView tv_forget_password;
    private Button btn_confirm;
    private TextView tv_enter_number_tips_01;
    private TextView tv_account_text;
    // 2：邮箱登录，3：手机号登录
    private int mType = 3;
    private String accountNumber;
    private String password;
    /**
     * Sent as the "code" form field on every login and also passed to
     * DataUtils.isPhoneNumberValid.
     */
    private String phoneCode = "KR";
    private String IsoCode = "KR";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zylogin;
    }

    @Override
    protected void initView() {
        edit_account_number = (EditText) findViewById(R.id.edit_account_number);
        edit_password = (EditText) findViewById(R.id.edit_password);
        tv_registered_account = (TextView) findViewById(R.id.tv_registered_account);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_enter_number_tips_01 = (TextView) findViewById(R.id.tv_enter_number_tips_01);
        tv_account_text = (TextView) findViewById(R.id.tv_account_text);

        tv_registered_account.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                gotoZYRegisterActivity();
            }
        });
        tv_forget_password.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                Intent intent = new Intent(ZYLoginActivity.this, ZYForgetPasswordActivity.class);
                // accountNumber stays null until checkData has run at least once, so the next
                // screen may receive a null account extra.
                intent.putExtra(Constants.EXTRA_ACCOUNT_NUMBER, accountNumber);
                intent.putExtra(Constants.EXTRA_TYPE, mType);
                startActivity(intent);
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkData must run first: it fills accountNumber and password, which login
                // reads.
                if (checkData()) {
                    login();
                }
            }
        });

        // Bound to this activity's lifecycle. The screen closes when any login succeeds, including
        // one completed here, which also posts this event at the same time as calling finish.
        LiveEventBus.get("login_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String stringResult) {
                //登录成功后关闭当前页面
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // With -1, checkUI matches neither case and the layout's own labels stay. login then
        // returns at its default branch without sending a request.
        mType = intent.getIntExtra(Constants.EXTRA_TYPE, -1);
        checkUI(mType);
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    private void checkUI(int mType) {
        switch (mType) {
            case 2: {
                tv_enter_number_tips_01.setText(getString(R.string.please_fill_in_the_email));
                tv_account_text.setText(getString(R.string.email_address));
                edit_account_number.setHint(getString(R.string.please_fill_in_the_email));
                break;
            }
            case 3: {
                tv_enter_number_tips_01.setText(getString(R.string.please_enter_the_account_number));
                tv_account_text.setText(getString(R.string.account_number));
                edit_account_number.setHint(getString(R.string.please_enter_the_account_number));
                break;
            }
        }
    }

    private boolean checkData() {
        accountNumber = edit_account_number.getText().toString().trim();
        password = edit_password.getText().toString().trim();

        DataUtils.isPhoneNumberValid(accountNumber, phoneCode);

        // Only emptiness is checked for the account. The empty-account message depends on the
        // type, and an unknown type skips the account check entirely.
        switch (mType) {
            case 2: {
                if (accountNumber.isEmpty()) {
                    showToast(getString(R.string.please_fill_the_true_email));
                    return false;
                }
                break;
            }
            case 3: {
                if (accountNumber.isEmpty()) {
                    showToast(getString(R.string.please_fill_the_true_phone));
                    return false;
                }
                break;
            }
        }

        // The password rules apply to every type and count characters after trimming, so "  12345
        // " becomes "12345" (5 characters) and is rejected.
        if (password.isEmpty()) {
            showToast(getString(R.string.please_fill_in_the_password));
            return false;
        } else if (password.length() < 6) {
            showToast(getString(R.string.the_password_must_be_at_least_6_digits));
            return false;
        }

        return true;
    }

    /**
     * 登录
     */
    private void login() {
        // type, password and code are always sent; the account goes under "email" or "mobile"
        // according to mType.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(mType));
        map.put("password", password);
        map.put("code", phoneCode);
        switch (mType) {
            case 2:
                map.put("email", accountNumber);
                break;
            case 3:
                map.put("mobile", accountNumber);
                break;
            default:
                return;
        }

        // The callback body is handed to the UI thread because it shows toasts and starts or
        // finishes activities.
        Api.configForm("/api/index/login", map).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A lenient Gson with IgnoreFailureTypeAdapterFactory parses the same text
                        // twice. It first reads a NormalResponse for the code and message, then,
                        // only on "200", reads UserInfoResponse for the token and uid.
                        Gson gson = new GsonBuilder().setLenient().registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory()).create();
                        NormalResponse normalResponse = gson.fromJson(res, NormalResponse.class);
                        // The reply code is compared as a string, so "200" matches but the number
                        // 200 would only match if the parser turns it into the string "200".
                        if (normalResponse != null && "200".equals(normalResponse.getCode())) {
                            UserInfoResponse userInfoResponse = gson.fromJson(res, UserInfoResponse.class);
                            // The full raw reply is kept under USER_INFO alongside the extracted
                            // token.
                            SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_TOKEN, userInfoResponse.getData().getToken());
                            SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_INFO, res);
                            SharePreferencesUtils.getInstance().putBooleanValue(SPKey.USER_FIRST_LOGIN, true);

                            // The user id is saved and App.initDataBase is called before
                            // ZYHomeActivity is started.
                            checkUserIdAddDataBase(userInfoResponse.getData().getUid());

                            goToActivity(ZYHomeActivity.class);
                            LiveEventBus.get("login_success").post("");
                            finish();
                        } else if (normalResponse == null) {
                            return;
                        } else if ("203".equals(normalResponse.getCode())) {
                            showToast(getString(R.string.please_register_your_account_first));
                            gotoZYRegisterActivity();
                        } else if ("201".equals(normalResponse.getCode())) {
                            showToast(getString(R.string.wrong_account_or_password));
                        } else {
                            showToast(normalResponse.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                showToastSync(getString(R.string.fail));
            }
        });
    }

    /**
     * The database is reset unless both the new and the stored user ids are non-null and equal.
     * For example, stored "15" and new "15" keeps the data, while no stored id (first login) or a
     * different id resets it. The new id is saved either way.
     */
    private void checkUserIdAddDataBase(String userId) {
        boolean isResetData = true;
        String localUserId = SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_ID);
        if (userId != null && localUserId != null) {
            if (localUserId.equals(userId)) {
                isResetData = false;//不重新加载数据
            }
        }
        SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_ID, userId);
        App.initDataBase(isResetData);
    }

    /**
     * Passes the current account text (null if checkData has not run) and type, so the
     * registration form can start in the same mode.
     */
    private void gotoZYRegisterActivity() {
        Intent intent = new Intent(ZYLoginActivity.this, ZYRegisterActivity.class);
        intent.putExtra(Constants.EXTRA_ACCOUNT_NUMBER, accountNumber);
        intent.putExtra(Constants.EXTRA_TYPE, mType);
        startActivity(intent);
    }

}
