/*
 * Pen parameters: name, auto power-off time (minutes), pressure sensitivity and beep. The values
 * shown are App's static fields (mPenName, mPowerOffTime, mPenSens, mBeep), which App's pen
 * callbacks fill; opening the screen asks the pen for each of them, and every reply arrives as
 * Events.ReceiveStatus, which redraws the values. Setting a value sends it to the pen and then asks
 * for it again, so the screen shows what the pen holds afterwards.
 */
package com.sollario.hgpen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.midera.tqlpencomm.PenCommAgent;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.base.BindEventBus;
import com.sollario.hgpen.util.Events;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class ParameterActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_pen_name, tv_auto_off, tv_sensitivity;
    private EditText et_pen_name, et_auto_off, et_sensitivity;
    private CheckBox ck_beep;
    private PenCommAgent penCommAgent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parameter;
    }

    @Override
    protected void initView() {
        tv_pen_name = findViewById(R.id.tv_pen_name);
        tv_auto_off = findViewById(R.id.tv_auto_off);
        tv_sensitivity = findViewById(R.id.tv_sensitivity);
        et_pen_name = findViewById(R.id.et_pen_name);
        et_auto_off = findViewById(R.id.et_auto_off);
        et_sensitivity = findViewById(R.id.et_sensitivity);
        ck_beep = findViewById(R.id.ck_beep);
        // A click listener, so that showing the pen's value with setChecked sends nothing.
        ck_beep.setOnClickListener(this);
        findViewById(R.id.btn_set_name).setOnClickListener(this);
        findViewById(R.id.btn_set_auto_off).setOnClickListener(this);
        findViewById(R.id.btn_set_sensitivity).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        penCommAgent = PenCommAgent.GetInstance(getApplication());
        showValues();
        penCommAgent.getPenName();
        penCommAgent.getPenAutoShutDownTime();
        penCommAgent.getPenSensitivityConfig();
        penCommAgent.getPenBeepMode();
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    private void showValues() {
        tv_pen_name.setText(getString(R.string.param_name, App.mPenName));
        tv_auto_off.setText(getString(R.string.param_auto_off, App.mPowerOffTime));
        tv_sensitivity.setText(getString(R.string.param_sensitivity, App.mPenSens));
        ck_beep.setChecked(App.mBeep);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveStatus(Events.ReceiveStatus event) {
        showValues();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_name:
                String name = et_pen_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.param_invalid));
                    return;
                }
                penCommAgent.setPenName(name);
                penCommAgent.getPenName();
                showToast(getString(R.string.param_sent));
                break;
            case R.id.btn_set_auto_off:
                Short minutes = readShort(et_auto_off);
                if (minutes == null) {
                    return;
                }
                penCommAgent.setPenAutoShutDownTime(minutes);
                penCommAgent.getPenAutoShutDownTime();
                showToast(getString(R.string.param_sent));
                break;
            case R.id.btn_set_sensitivity:
                Short sensitivity = readShort(et_sensitivity);
                if (sensitivity == null) {
                    return;
                }
                penCommAgent.setPenSensitivity(sensitivity);
                penCommAgent.getPenSensitivityConfig();
                showToast(getString(R.string.param_sent));
                break;
            case R.id.ck_beep:
                // App applies tmp_mBeep to mBeep when the pen confirms the change.
                App.tmp_mBeep = ck_beep.isChecked();
                penCommAgent.setPenBeepMode(App.tmp_mBeep);
                penCommAgent.getPenBeepMode();
                showToast(getString(R.string.param_sent));
                break;
        }
    }

    /**
     * The number typed in the field, or null (after a toast) when it is empty or too large.
     */
    private Short readShort(EditText editText) {
        try {
            return Short.parseShort(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            showToast(getString(R.string.param_invalid));
            return null;
        }
    }
}
