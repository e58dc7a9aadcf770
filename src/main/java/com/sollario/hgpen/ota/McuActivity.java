/*
 * MCU firmware update from a key file (.tqlotakey) and a firmware package (.bin) through
 * UpdateFirmwareUtil: both files are split and checked against each other, then the MCU update
 * starts; the SDK goes on with the package's Bluetooth part after the MCU part succeeds.
 */
package com.sollario.hgpen.ota;

import com.midera.tqlpencomm.firmware.UpdateError;
import com.midera.tqlpencomm.firmware.UpdateFirmwareUtil;
import com.sollario.hgpen.R;

public class McuActivity extends BaseOtaActivity {

    @Override
    protected int getTitleId() {
        return R.string.ota_mcu_title;
    }

    @Override
    protected int getFirstPathHintId() {
        return R.string.ota_key_path;
    }

    @Override
    protected int getSecondPathHintId() {
        return R.string.ota_bin_path;
    }

    @Override
    protected int startUpdate(String keyPath, String binPath) {
        UpdateFirmwareUtil updateFirmwareUtil = penCommAgent.updateMCUAndBTWith(this);
        updateFirmwareUtil.setPenType(penType);
        int result = updateFirmwareUtil.SplitBinKeyFile(keyPath);
        if (result == UpdateError.SUCCESS) {
            result = updateFirmwareUtil.SplitBinData(binPath);
        }
        if (result == UpdateError.SUCCESS) {
            result = updateFirmwareUtil.startMcuUpdate();
        }
        return result;
    }
}
