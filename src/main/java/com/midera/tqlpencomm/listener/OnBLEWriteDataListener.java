/*
 * Success brings the GATT link, the written characteristic and the status code; failure carries
 * only a BLEException.
 */
package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.midera.tqlpencomm.BLEException;

/**
 * Result of one characteristic write.
 */
public interface OnBLEWriteDataListener {

    void onWriteDataSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onWriteDataFailure(BLEException bleException);
}
