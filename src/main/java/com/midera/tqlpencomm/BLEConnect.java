package com.midera.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.midera.tqlpencomm.util.BLELogUtil;

/**
 * Opens a GATT link to a pen by address. The result comes later through the callback.
 */
public class BLEConnect {
    private static final String TAG = "BLEConnect";

    /**
     * Returns the new link, or null when there is no adapter or the address is not valid.
     */
    public BluetoothGatt connect(Context context, String mac, BLEGattCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            BLELogUtil.e(TAG, "connect: no adapter or bad address " + mac);
            return null;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        return device.connectGatt(context, false, callback);
    }
}
