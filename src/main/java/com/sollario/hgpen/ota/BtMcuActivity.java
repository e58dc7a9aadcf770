/*
 * MCU and Bluetooth firmware update from a firmware package (.bin) and its key file (.tqlotakey),
 * in that order, through PenCommAgent.updateMCUAndBTWith(listener, binPath, keyPath).
 */
package com.sollario.hgpen.ota;

import com.sollario.hgpen.R;

public class BtMcuActivity extends BaseOtaActivity {

    @Override
    protected int getTitleId() {
        return R.string.ota_bt_mcu_title;
    }

    @Override
    protected int getFirstPathHintId() {
        return R.string.ota_bin_path;
    }

    @Override
    protected int getSecondPathHintId() {
        return R.string.ota_key_path;
    }

    @Override
    protected int startUpdate(String binPath, String keyPath) {
        return penCommAgent.updateMCUAndBTWith(this, binPath, keyPath);
    }
}
