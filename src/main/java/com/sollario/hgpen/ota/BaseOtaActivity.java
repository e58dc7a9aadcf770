/*
 * Shared screen of the three firmware updates that HandCodeFragment opens with the pen's address
 * ("addr") and type ("type"). The user enters the path of one or two files and starts the update;
 * the subclass decides which update runs. Progress and results come back through
 * OnUpdateFirmwareListener, from the SDK's worker and timer threads, and are shown on the UI
 * thread. A started MCU update goes on with the Bluetooth part by itself, so the start button comes
 * back only after a failure or after the Bluetooth result.
 */
package com.sollario.hgpen.ota;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.firmware.UpdateError;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;
import com.sollario.hgpen.R;
import com.sollario.hgpen.base.BaseActivity;

public abstract class BaseOtaActivity extends BaseActivity implements OnUpdateFirmwareListener {
    protected PenCommAgent penCommAgent;
    protected int penType;
    private EditText et_first_path, et_second_path;
    private Button btn_start;
    private ProgressBar pb_progress;
    private TextView tv_status;

    protected abstract int getTitleId();

    protected abstract int getFirstPathHintId();

    /**
     * 0 when the update needs one file only.
     */
    protected abstract int getSecondPathHintId();

    /**
     * Starts the update with the entered path(s); returns UpdateError.SUCCESS or an error code.
     */
    protected abstract int startUpdate(String firstPath, String secondPath);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ota;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_zy_title_text)).setText(getTitleId());
        et_first_path = findViewById(R.id.et_first_path);
        et_second_path = findViewById(R.id.et_second_path);
        btn_start = findViewById(R.id.btn_start);
        pb_progress = findViewById(R.id.pb_progress);
        tv_status = findViewById(R.id.tv_status);
        et_first_path.setHint(getFirstPathHintId());
        if (getSecondPathHintId() == 0) {
            et_second_path.setVisibility(View.GONE);
        } else {
            et_second_path.setHint(getSecondPathHintId());
        }
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    @Override
    protected void initData() {
        penType = getIntent().getIntExtra("type", 0);
        ((TextView) findViewById(R.id.tv_device)).setText(
                getString(R.string.ota_device, getIntent().getStringExtra("addr"), penType));
        penCommAgent = PenCommAgent.GetInstance(getApplication());
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    private void start() {
        String firstPath = et_first_path.getText().toString().trim();
        String secondPath = et_second_path.getText().toString().trim();
        if (firstPath.isEmpty() || (getSecondPathHintId() != 0 && secondPath.isEmpty())) {
            showToast(getString(R.string.ota_enter_path));
            return;
        }
        btn_start.setEnabled(false);
        pb_progress.setProgress(0);
        int result = startUpdate(firstPath, secondPath);
        if (result == UpdateError.SUCCESS) {
            return;
        }
        btn_start.setEnabled(true);
        if (result == UpdateError.FileError) {
            tv_status.setText(R.string.ota_file_error);
        } else if (result == UpdateError.FileKeyError) {
            tv_status.setText(R.string.ota_key_error);
        } else {
            tv_status.setText(getString(R.string.ota_start_failed, result));
        }
    }

    /**
     * Shows text on the UI thread; progress -1 leaves the bar as it is, finished gives the start
     * button back.
     */
    private void report(final String text, final int progress, final boolean finished) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_status.setText(text);
                if (progress >= 0) {
                    pb_progress.setProgress(progress);
                }
                if (finished) {
                    btn_start.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void updateMcuStart() {
        report(getString(R.string.ota_mcu_start), 0, false);
    }

    @Override
    public void updateMcuProgress(int progress) {
        report(getString(R.string.ota_mcu_progress, progress), progress, false);
    }

    @Override
    public void updateMcuFail(int code) {
        report(getString(R.string.ota_mcu_fail, code), -1, true);
    }

    @Override
    public void updateMcuSuccess() {
        report(getString(R.string.ota_mcu_success), 100, false);
    }

    @Override
    public void updateBTStart() {
        report(getString(R.string.ota_bt_start), 0, false);
    }

    @Override
    public void updateBTProgress(int progress) {
        report(getString(R.string.ota_bt_progress, progress), progress, false);
    }

    @Override
    public void updateBTSuccess() {
        report(getString(R.string.ota_bt_success), 100, true);
    }

    @Override
    public void updateBTFail() {
        report(getString(R.string.ota_bt_fail), -1, true);
    }

    @Override
    public void splitKeyFileResult(String btMd5, String mcuMd5) {
        // Nothing to show: the SDK compares these digests with the firmware file itself.
    }

    @Override
    public void splitFileResult(int btLength, String btMd5, int mcuLength, String mcuMd5) {
        report(getString(R.string.ota_file_info, btLength, mcuLength), -1, false);
    }
}
