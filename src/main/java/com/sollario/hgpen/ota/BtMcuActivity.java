/*
 * MCU and Bluetooth firmware update from two separate files, through
 * PenCommAgent.updateMCUAndBTWith(listener, mcuPath, btPath).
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
        return R.string.ota_mcu_path;
    }

    @Override
    protected int getSecondPathHintId() {
        return R.string.ota_bt_path;
    }

    @Override
    protected int startUpdate(String mcuPath, String btPath) {
        return penCommAgent.updateMCUAndBTWith(this, mcuPath, btPath);
    }
}
