package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A notification arrived; the characteristic holds its UUID and value.
 */
public interface OnBLEReceiveDataListener {

    void onReceiveData(BluetoothGattCharacteristic characteristic);
}
