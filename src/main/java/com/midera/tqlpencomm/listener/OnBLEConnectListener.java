package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;

import com.midera.tqlpencomm.BLEException;

/**
 * Connection events of one GATT link, as sorted by BLEGattCallback.
 */
public interface OnBLEConnectListener {

    void onConnectSuccess(BluetoothGatt gatt, int status, int newState);

    void onConnectFailure(BluetoothGatt gatt, BLEException bleException, int status);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onDisConnected(BluetoothGatt gatt, int status, int newState);

    /**
     * An established link was lost with an error status.
     */
    void onReConnect(BluetoothGatt gatt, int status);
}
