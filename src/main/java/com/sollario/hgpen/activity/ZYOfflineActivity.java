/*
 * Lets the user switch automatic retrieval of offline pen data on or off, and wipe the offline
 * data held on the pen. Both actions need a connected device. The switch state lives in
 * SharePreferences under SPKey.AUTO_GET_OFFLINE_DATA. initView reads it and shows it in the
 * checkbox before setting the listener, which writes every change back. When App reports no connected
 * device, both actions stop and a popup offers to open SearchActivity instead. The pen agent is
 * fetched in onResume and used only by the delete confirmation, and one Dialog instance is shared
 * by the connect prompt and the delete prompt.
 */
package com.sollario.hgpen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.midera.tqlpencomm.PenCommAgent;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.util.SharePreferencesUtils;

public class ZYOfflineActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox ck_offline_switch;
    private ImageView iv_clean;
    /**
     * Created by whichever prompt runs first and reused after that. Each prompt inflates a fresh
     * layout and replaces the content view, so only one prompt shows at a time.
     */
    private Dialog dialog;
    public boolean isAutoGetOfflineData;
    /**
     * Set only in onResume, and only while still null, so the same agent is kept across resumes.
     */
    private PenCommAgent penCommAgent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zyoffline;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (penCommAgent == null) {
            Log.i(TAG, "onResume penCommAgent==null");
            penCommAgent = PenCommAgent.GetInstance(getApplication());

        }
    }


    /**
     * Same object as this; kept so the anonymous listeners can pass it as the Context for Dialog,
     * LayoutInflater and Intent.
     */
    ZYOfflineActivity activity;

    @Override
    protected void initView() {
        activity = this;

        iv_clean = findViewById(R.id.iv_clean);
        ck_offline_switch = findViewById(R.id.ck_offline_switch);

        iv_clean.setOnClickListener(this);

        // Read once during view setup and shown before the listener is set, so restoring it
        // neither fires the listener nor needs a connected pen.
        isAutoGetOfflineData = SharePreferencesUtils.getInstance().getBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA);
        ck_offline_switch.setChecked(isAutoGetOfflineData);
        ck_offline_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no connected pen, the stored preference is left as it was, the box goes back
                // to it (without firing this listener again) and the connect prompt appears.
                if (isDeviceConnected()) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                    return;
                }
                if (isChecked) {
                    // setChecked with the state the box already has does not fire the listener
                    // again, so this does not recurse.
                    ck_offline_switch.setChecked(true);
                    SharePreferencesUtils.getInstance().putBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA, true);
                } else {
                    ck_offline_switch.setChecked(false);
                    SharePreferencesUtils.getInstance().putBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA, false);

                }
            }
        });

    }

    @Override
    protected void initData() {
        if (isAutoGetOfflineData) {
            // initView already shows the stored state, so this changes nothing and the listener
            // does not fire.
            ck_offline_switch.setChecked(true);
        } else {
            ck_offline_switch.setChecked(false);
        }
    }

    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the clean icon is registered with this listener. Deleting needs a connected pen and
        // then asks for confirmation.
        if (i == R.id.iv_clean) { // 清空离线数据
            if (isDeviceConnected()) {
                return;
            }
            deleteDataDialog();
        }
    }


    private void showDeviceInfoPopup() {
        // Reuses the shared dialog. Cancel just closes it; the connect button closes it and opens
        // SearchActivity.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.customDialog);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_go_connect, null);
        TextView cancelButton = view.findViewById(R.id.cancel);
        TextView sureButton = view.findViewById(R.id.connect);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
            }
        });
        dialog.setContentView(view);
        // Neither back nor an outside touch closes it, so the user must press one of its two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    // Returns true (and prompts to connect) when no device is connected
    private boolean isDeviceConnected() {
        if (!App.getInstance().isDeviceConnected()) {
            showDeviceInfoPopup();
            return true;
        }
        return false;
    }


    private void deleteDataDialog() {
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.customDialog);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_go_connect, null);
        TextView cancelButton = view.findViewById(R.id.cancel);
        TextView sureButton = view.findViewById(R.id.connect);
        TextView tipTv = view.findViewById(R.id.tv_connect_tip);
        // Reuses the connect layout, relabelling its button as confirm in a warning colour and its
        // tip as a delete question.
        sureButton.setText(getResources().getString(R.string.confirm));
        sureButton.setTextColor(getResources().getColor(R.color.color_E75628));
        tipTv.setText(getResources().getString(R.string.isDeleteData));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on onResume having already set penCommAgent; the success toast follows
                // the call directly.
                penCommAgent.RemoveOfflineData();
                showToast(getString(R.string.success));
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
