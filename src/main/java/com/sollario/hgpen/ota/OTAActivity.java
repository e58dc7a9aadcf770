/*
 * Bluetooth firmware update (OTA) alone: the Bluetooth firmware file is read whole and handed to
 * UpdateFirmwareUtil.startBTUpdate.
 */
package com.sollario.hgpen.ota;

import com.midera.tqlpencomm.firmware.UpdateError;
import com.midera.tqlpencomm.firmware.UpdateFirmwareUtil;
import com.sollario.hgpen.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class OTAActivity extends BaseOtaActivity {

    @Override
    protected int getTitleId() {
        return R.string.ota_bt_title;
    }

    @Override
    protected int getFirstPathHintId() {
        return R.string.ota_bt_path;
    }

    @Override
    protected int getSecondPathHintId() {
        // Returning 0 makes the base screen hide the second field and ask only for the first path,
        // so the second argument of startUpdate is never read here.
        return 0;
    }

    @Override
    protected int startUpdate(String btPath, String unused) {
        File file = new File(btPath);
        // A missing path, a directory or an empty file stops here with FileError, which the base
        // screen shows as the file error before giving the start button back.
        if (!file.isFile() || file.length() == 0) {
            return UpdateError.FileError;
        }
        // The whole firmware is held in memory; readFully throws EOFException, an IOException, if
        // the file turns out shorter than its reported length.
        byte[] firmware = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(firmware);
            } finally {
                // Runs whether or not the read succeeded, so the stream is closed on both paths.
                in.close();
            }
        } catch (IOException e) {
            return UpdateError.FileError;
        }
        UpdateFirmwareUtil updateFirmwareUtil = penCommAgent.updateMCUAndBTWith(this);
        updateFirmwareUtil.setPenType(penType);
        updateFirmwareUtil.startBTUpdate(firmware);
        // The return value of startBTUpdate is not checked; progress and the outcome arrive later
        // through the updateBT callbacks, and the start button stays disabled until success or
        // failure.
        return UpdateError.SUCCESS;
    }
}
