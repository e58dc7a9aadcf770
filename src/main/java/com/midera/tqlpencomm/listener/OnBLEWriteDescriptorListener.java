package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.midera.tqlpencomm.BLEException;

/**
 * Result of one descriptor write (turning a notification on).
 */
public interface OnBLEWriteDescriptorListener {

    void onWriteDescriptorSuccess(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onWriteDescriptorFailure(BLEException bleException);
}
