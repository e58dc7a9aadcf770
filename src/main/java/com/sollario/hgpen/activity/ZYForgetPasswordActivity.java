/*
 * Resets a password for an account identified by phone number or email, with the mode taken from
 * an intent extra (2 for email, 3 for phone) that picks labels, validation and the verification
 * endpoint. Tapping the get-code text validates the account, starts a 60-second cooldown and
 * requests a code; confirming validates all fields and posts the code, both passwords and the
 * account to the save endpoint. The country picker updates the region and dialing code that phone
 * validation and the phone code request read. Each check method re-reads the inputs into fields
 * that the request methods then send, and replies are parsed on the main thread.
 */
package com.sollario.hgpen.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.sollario.hgpen.R;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.NormalResponse;
import com.sollario.hgpen.listener.NotDoubleClickListener;
import com.sollario.hgpen.util.DataUtils;
import com.sollario.hgpen.util.IgnoreFailureTypeAdapterFactory;

import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

import java.util.HashMap;

public class ZYForgetPasswordActivity extends BaseActivity {

    private EditText edit_account_number;
    private EditText edit_verify_code;
    private EditText edit_password;
    private EditText edit_confirm_password;
    private TextView tv_get_code;
    private Button btn_confirm;
    private CountDownTimerSupport mTimer;
    private CountryCodePicker ccp;
    /**
     * Region passed to phone validation until the user picks another country; the picker listener
     * keeps it uppercased to match this default.
     */
    private String IsoCode = "KR";  //국가코드////
    private String phoneCode = "82";  ///핸드폰코드///

    /**
     * Set from the intent extra, or -1 when it is missing; values other than 2 or 3 match no
     * branch in checkUI, getVerifyCode or checkAccount.
     */
    private int mType;  ///类型///
    private String accountNumber;
    private String verifyCode;
    private String password;
    private String confirmPassword;
    private TextView tv_enter_number_tips_01;
    private TextView tv_account_text;
    private String requestUrl;
    private String registerUrl;
    private String verityCode;

    @Override
    protected void initView() {

        edit_account_number = findViewById(R.id.edit_account_number);
        edit_verify_code = findViewById(R.id.edit_verify_code);
        edit_password = findViewById(R.id.edit_password);
        edit_confirm_password = findViewById(R.id.edit_confirm_password);
        tv_get_code = findViewById(R.id.tv_get_code);
        btn_confirm = findViewById(R.id.btn_confirm);
        ccp = findViewById(R.id.ccp);
        tv_enter_number_tips_01 = findViewById(R.id.tv_enter_number_tips_01);
        tv_account_text = findViewById(R.id.tv_account_text);

        tv_get_code.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View view) {
                accountNumber = edit_account_number.getText().toString().trim();
                // The cooldown starts only after the account passes its check, and before the
                // request, so the get-code text is disabled whatever the reply turns out to be.
                if (checkAccount()) {
                    setupTimer();
                    getVerifyCode();
                }
            }
        });

        btn_confirm.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View view) {
                if (checkData()) {
                    updatePassword();
                }
            }
        });

        /**
         * 国家码选择
         */
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                IsoCode = selectedCountry.getIso().toUpperCase();
                phoneCode = selectedCountry.getPhoneCode();
            }
        });
    }

    @Override
    protected void initData() {
        // The account may be prefilled from the calling screen; a missing extra leaves the input
        // empty.
        accountNumber = getIntent().getStringExtra(Constants.EXTRA_ACCOUNT_NUMBER);
        mType = getIntent().getIntExtra(Constants.EXTRA_TYPE, -1);
        checkUI(mType);
        if (accountNumber != null) {
            edit_account_number.setText(accountNumber);
        }
    }

    /**
     * 校验UI显示
     */
    private void checkUI(int mType) {
        // Any type other than 2 or 3 leaves the labels, hint and picker as the layout inflated
        // them.
        switch (mType) {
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
     * 获取验证码
     */
    private void getVerifyCode() {

        HashMap<String, String> params = new HashMap<>();
        Log.d("TAG", "===mType===" + mType);
        // The number is sent without its dialing code in "mobile" and the code separately in
        // "tag"; e.g. picking a country with code 82 and typing a number sends that number as
        // mobile and 82 as tag.
        if (mType == 3) { ///电话////////
            params.put("mobile", accountNumber);
            params.put("tag", phoneCode);
            requestUrl = "/api/index/sendPhone";
        } else if (mType == 2) {   //邮箱///
            params.put("email", accountNumber);
            requestUrl = "/api/index/sendEmail";
        }

        Api.configForm(requestUrl, params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                ZYForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs inside the posted runnable on the main thread; a null
                        // result shows no toast at all, and any non-200 code shows the server's
                        // own message.
                        NormalResponse response =
                                new GsonBuilder()
                                        .setLenient()
                                        .registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory())
                                        .create()
                                        .fromJson(res, NormalResponse.class);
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

    /**
     * Email mode only requires a non-empty value, while phone mode also requires
     * DataUtils.isPhoneNumberValid for the current IsoCode; the validity result is computed for
     * every mode but only read in phone mode, and any other mode passes.
     */
    private boolean checkAccount() {
        accountNumber = edit_account_number.getText().toString().trim();
        password = edit_password.getText().toString().trim();
        boolean isPhone = DataUtils.isPhoneNumberValid(accountNumber, IsoCode);
        Log.e("checkData", "isPhone" + isPhone +
                " -- accountNumber" + accountNumber + " -- IsoCode " + IsoCode);

        if (mType == 2) {
            if (accountNumber.isEmpty()) {
                showToast(getString(R.string.please_fill_the_true_email));
                return false;
            }
        } else if (mType == 3) {
            if (accountNumber.isEmpty() || !isPhone) {
                showToast(getString(R.string.please_fill_the_true_phone));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in the order code, account, password, confirmation, length, so only the first
     * failure is toasted; the length check counts the trimmed new password, e.g. "12345" fails at
     * 5 characters. The confirmation is checked only for being non-empty.
     */
    private boolean checkData() {

        accountNumber = edit_account_number.getText().toString().trim();
        verityCode = edit_verify_code.getText().toString().trim();
        password = edit_password.getText().toString().trim();
        confirmPassword = edit_confirm_password.getText().toString().trim();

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
        if (confirmPassword.isEmpty()) {
            showToast(getString(R.string.please_fill_in_the_confirm_password));
            return false;
        }

        if (password.length() < 6) {
            showToast(getString(R.string.the_password_must_be_at_least_6_digits));
            return false;
        }

        return true;
    }

    /**
     * 确认修改
     */
    private void updatePassword() {
        HashMap<String, String> params = new HashMap<>();
        // "newpwd" carries the first password input and "pwd" the confirmation, and the account
        // goes in "username" in both phone and email modes.
        params.put("code", verityCode);
        params.put("newpwd", password);
        params.put("pwd", confirmPassword);
        params.put("username", accountNumber);
        Api.configForm("/api/index/savePwd", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                ZYForgetPasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NormalResponse response =
                                new GsonBuilder()
                                        .setLenient()
                                        .registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory())
                                        .create()
                                        .fromJson(res, NormalResponse.class);

                        // Only code "200" closes the screen; any other reply, including a null
                        // parse, shows the modify-failure toast and keeps the inputs for a retry.
                        if (response != null && "200".equals(response.getCode())) {
                            showToast(getString(R.string.modify_success));
                            finish();
                        } else {
                            showToast(getString(R.string.modify_fail));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures here show the generic failure toast, as failures of the code
                // request do.
                showToastSync(getString(R.string.fail));
            }
        });
    }

    /**
     * Any running countdown is stopped first, so repeated taps never leave two timers writing the
     * label.
     */
    private void setupTimer() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
        tv_get_code.setTextColor(Color.parseColor("#d3d3d3"));
        tv_get_code.setEnabled(false);
        // 60000 ms in total with 1000 ms ticks; onTick divides the remaining milliseconds by 1000,
        // e.g. 59000 shows "59s".
        mTimer = new CountDownTimerSupport(60 * 1000, 1000);
        mTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long l) {
                String time = l / 1000 + "s";
                tv_get_code.setText(time);
            }

            @Override
            public void onFinish() {
                // Re-enables the text, restores its colour and shows the resend label, the only
                // place the get-code text is turned back on.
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
        // Stops the countdown so its callbacks no longer update the views of a destroyed activity.
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zy_forget_password;
    }

    @Override
    protected void saveState(Bundle outState) {

    }

}
