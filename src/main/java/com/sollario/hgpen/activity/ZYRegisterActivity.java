/*
 * Registers a new account by email or phone number, using a verification code sent by the server.
 * initData reads the account type from the Intent (2 for email, 3 for phone) and sets up the form,
 * hiding the country picker for email. Requesting a code validates the account, starts a 60-second
 * countdown that locks the send button, and posts to a send endpoint chosen by type. Confirming
 * validates the code, account and password, then posts to the matching registration endpoint. On a
 * response code of "200", the token, user id and raw response are stored in shared preferences,
 * the new user's database is opened, the home screen is started and this screen closes.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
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

import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

import java.util.HashMap;

public class ZYRegisterActivity extends BaseActivity {

    private int mType;//2代表邮箱，3代表手机号
    private String accountNumber;
    private String verifyCode;
    private String password;
    private EditText edit_account_number;
    private EditText edit_verify_code;
    private EditText edit_password;
    private Button btn_confirm;
    private CountryCodePicker ccp;
    private TextView tv_enter_number_tips_01;
    private TextView tv_account_text;//账号
    private CountDownTimerSupport mTimer;
    private TextView tv_get_code;

    private String verityCode;//用户填写的验证码
    /**
     * The region code and dialling code change together when a country is picked. IsoCode is used
     * to validate the phone number, and phoneCode is sent as "tag" when a phone code is requested.
     */
    private String IsoCode = "KR";//默认为韩国
    private String registerUrl;
    private String phoneCode = "82";//默认为韩国
    private String requestUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zyregister;
    }

    @Override
    protected void initView() {
        edit_account_number = findViewById(R.id.edit_account_number);
        edit_verify_code = findViewById(R.id.edit_verify_code);
        edit_password = findViewById(R.id.edit_password);
        tv_get_code = findViewById(R.id.tv_get_code);
        btn_confirm = findViewById(R.id.btn_confirm);
        ccp = findViewById(R.id.ccp);
        tv_enter_number_tips_01 = findViewById(R.id.tv_enter_number_tips_01);
        tv_account_text = findViewById(R.id.tv_account_text);

        // The timer starts before the request is sent, so the button stays locked even if the
        // request then fails. A failed account check leaves the button enabled.
        tv_get_code.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                accountNumber = edit_account_number.getText().toString().trim();
                if (checkAccount()) {
                    setupTimer();
                    getVerifyCode();
                }
            }
        });

        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                // Upper-cased so the code has the same form as the default "KR" when it is passed
                // to phone validation.
                IsoCode = selectedCountry.getIso().toUpperCase();
                phoneCode = selectedCountry.getPhoneCode();
            }
        });

        btn_confirm.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                if (checkData()) {
                    register();
                }
            }
        });
    }

    @Override
    protected void initData() {
        accountNumber = getIntent().getStringExtra(Constants.EXTRA_ACCOUNT_NUMBER);
        // Any type other than 2 or 3, including the -1 default when the extra is absent, leaves
        // the layout as inflated, because checkUI has no default branch.
        mType = getIntent().getIntExtra(Constants.EXTRA_TYPE, -1);

        checkUI(mType);

        if (accountNumber != null) {
            edit_account_number.setText(accountNumber);
        }
    }

    private void checkUI(int type) {
        //2代表邮箱，3代表手机号
        switch (type){
            case 2:
                ccp.setVisibility(View.GONE);
                tv_enter_number_tips_01.setText(getString(R.string.please_fill_in_the_email));
                tv_account_text.setText(getString(R.string.email_address));
                edit_account_number.setHint(getString(R.string.please_fill_in_the_email));
                break;
            case 3:
                ccp.setVisibility(View.VISIBLE);
                tv_enter_number_tips_01.setText(getString(R.string.please_enter_the_account_number));
                tv_account_text.setText(getString(R.string.account_number));
                edit_account_number.setHint(getString(R.string.please_enter_the_account_number));
                break;
        }
    }

    /**
     * Builds the request by account type: a phone request sends the number with the dialling code
     * as "tag", and an email request sends only the address. The reply is parsed on the UI thread
     * with a lenient Gson that skips fields it cannot read. A "200" code shows a success toast,
     * and any other parsed reply shows the server's message.
     */
    private void getVerifyCode() {
        HashMap<String, String> params = new HashMap<>();
        if(mType == 3){
            params.put("mobile", accountNumber);
            params.put("tag", phoneCode);
            requestUrl ="/api/index/sendPhone";
        }else if (mType == 2){
            params.put("email", accountNumber);
            requestUrl ="/api/index/sendEmail";
        }
        Api.configForm(requestUrl, params)
                .postFormRequest(new ApiCallback() {
                    @Override
                    public void onSuccess(String res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new GsonBuilder()
                                        .setLenient()
                                        .registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory())
                                        .create();
                                NormalResponse response = gson.fromJson(res, NormalResponse.class);
                                if (response != null && "200".equals(response.getCode())) {
                                    showToast(getString(R.string.send_verification_code_succeeded));
                                } else if (response != null) {
                                    showToast(response.getMsg());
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

    //检查账号格式
    private boolean checkAccount() {
        accountNumber = edit_account_number.getText().toString().trim();
        password = edit_password.getText().toString().trim();

        // Phone validity is computed for every type but checked only when mType is 3. For email,
        // only emptiness is tested; there is no format check here.
        boolean isPhone = DataUtils.isPhoneNumberValid(accountNumber, IsoCode);
        Log.e("checkData", "isPhone" + isPhone + " -- accountNumber" + accountNumber + " -- IsoCode " + IsoCode);

        if(mType == 2){
            if (accountNumber.isEmpty()) {
                showToast(getString(R.string.please_fill_the_true_email));
                return false;
            }
        }else if (mType == 3){
            if (accountNumber.isEmpty() || !isPhone) {
                showToast(getString(R.string.please_fill_the_true_phone));
                return false;
            }
        }
        return true;
    }

    //检查数据填写和格式
    private boolean checkData() {
        accountNumber = edit_account_number.getText().toString().trim();
        verityCode = edit_verify_code.getText().toString().trim();
        password = edit_password.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure, so only one toast appears.
        // For example, code "1234", a filled account and password "abc" fail the length rule,
        // since 3 < 6. Lengths are measured after trim, so surrounding spaces do not count.
        if (verityCode.isEmpty()) {
            showToast(getString(R.string.please_fill_in_the_verification_code));
            return false;
        }
        if (accountNumber.isEmpty()) {
            showToast(getString(R.string.please_fill_in_the_account));
            return false;
        }
        if (password.isEmpty()) {
            showToast(getString(R.string.please_fill_in_the_password));
            return false;
        }
        if (password.length() < 6) {
            showToast(getString(R.string.the_password_must_be_at_least_6_digits));
            return false;
        }
        return true;
    }

    /**
     * Relies on verityCode, password and accountNumber as checkData has just set them, so it must
     * run only after checkData returns true. The phone or email field and the endpoint are chosen
     * by mType.
     */
    private void register() {
        //注册请求，手机号和邮箱分别使用不同的接口
        HashMap<String, String> params = new HashMap<>();
        params.put("code", verityCode);//验证码
        params.put("password", password);
        if(mType == 3){
            params.put("mobile", accountNumber);
            registerUrl ="/api/index/phoneReg";
        }else if (mType == 2){
            params.put("email", accountNumber);
            registerUrl ="/api/index/emailReg";
        }
        Api.configForm(registerUrl, params)
                .postFormRequest(new ApiCallback() {
                    @Override
                    public void onSuccess(String res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Gson gson = new GsonBuilder()
                                        .setLenient()
                                        .registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory())
                                        .create();
                                NormalResponse response = gson.fromJson(res, NormalResponse.class);
                                // The body is parsed twice: first as NormalResponse to read the
                                // code, then as UserInfoResponse to reach the token and uid. These
                                // are saved together with the full raw JSON under USER_INFO before
                                // the home screen opens.
                                if (response != null && "200".equals(response.getCode())) {
                                    UserInfoResponse userInfoResponse = gson.fromJson(res, UserInfoResponse.class);
                                    SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_TOKEN, userInfoResponse.getData().getToken());
                                    SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_ID, userInfoResponse.getData().getUid());
                                    SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_INFO, res);
                                    App.initDataBase(true);
                                    Intent Main_page = new Intent(ZYRegisterActivity.this, ZYHomeActivity.class);
                                    startActivity(Main_page);
                                    LiveEventBus.get("login_success").post("");
                                    //彻底销毁界面
                                    finish();
                                }
                                // This also runs on success, so the server's message is shown
                                // while the screen closes as well as when registration fails.
                                if (response != null) {
                                    showToast(response.getMsg());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Unlike onSuccess, this path does not switch to the UI thread itself and
                        // relies on showToastSync to show the message.
                        showToastSync(getString(R.string.fail));
                    }
                });
    }

    /**
     * Any running countdown is stopped first, so repeated requests never leave two timers updating
     * the same view. The timer runs 60000 ms in 1000 ms ticks, and each tick shows the whole
     * seconds left; for example, 59000 ms remaining shows "59s". onFinish re-enables the button
     * with the resend label.
     */
    private void setupTimer() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
        tv_get_code.setTextColor(Color.parseColor("#d3d3d3"));
        tv_get_code.setEnabled(false);
        mTimer = new CountDownTimerSupport(60000, 1000);
        mTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long t) {
                String text = t / 1000 + "s";
                tv_get_code.setText(text);
            }

            @Override
            public void onFinish() {
                tv_get_code.setEnabled(true);
                tv_get_code.setTextColor(Color.parseColor("#E75628"));
                tv_get_code.setText(getString(R.string.resend));
            }

            @Override
            public void onCancel() {

            }
        });
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps its tick and finish callbacks from updating the view after
        // the activity has been destroyed.
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    }

    @Override
    protected void saveState(Bundle outState) {

    }
}
