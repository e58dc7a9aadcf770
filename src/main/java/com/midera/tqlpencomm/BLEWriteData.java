/*
 * writeData checks its inputs, finds the characteristic through the service and characteristic
 * UUID strings, and points the link's callback at its own listener before it starts the write with
 * the API 33 call or the older one. Each failure before the write starts goes through failure,
 * which logs and calls onWriteDataFailure. Once a write has started, this class does nothing more;
 * the result comes back only through BLEGattCallback.onCharacteristicWrite.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.midera.tqlpencomm.listener.OnBLEWriteDataListener;
import com.midera.tqlpencomm.util.BLELogUtil;

import java.util.UUID;

/**
 * Writes bytes to one characteristic of a link. The result comes through the link's callback;
 * a write that cannot be started is reported at once as a failure, so the agent's queue keeps
 * moving.
 */
public class BLEWriteData {
    private static final String TAG = "BLEWriteData";

    private OnBLEWriteDataListener onBLEWriteDataListener;

    public BLEWriteData(OnBLEWriteDataListener onBLEWriteDataListener) {
        this.onBLEWriteDataListener = onBLEWriteDataListener;
    }

    public void setOnBLEWriteDataListener(OnBLEWriteDataListener onBLEWriteDataListener) {
        this.onBLEWriteDataListener = onBLEWriteDataListener;
    }

    public void writeData(BluetoothGatt gatt, BLEGattCallback callback, String uuidService,
                          String uuidCharacteristic, byte[] data) {
        if (data == null) {
            return; // the agent's queue placeholder: nothing to send
        }
        // A null uuidCharacteristic still builds a message; it shows as "null".
        if (gatt == null || callback == null || uuidService == null || uuidCharacteristic == null) {
            failure("no link for " + uuidCharacteristic);
            return;
        }
        // Set before the write starts so that this write's result reaches this object's listener;
        // it replaces any listener set on that callback earlier.
        callback.setOnBLEWriteDataListener(onBLEWriteDataListener);
        // UUID.fromString throws IllegalArgumentException on a malformed UUID string, and nothing
        // here catches it.
        BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        if (characteristic == null) {
            failure("characteristic not found: " + uuidCharacteristic);
            return;
        }
        boolean started;
        // From API 33 writeCharacteristic returns a status code, so only GATT_SUCCESS counts as
        // started; older releases take the value from the characteristic and return a boolean.
        if (Build.VERSION.SDK_INT >= 33) {
            started = gatt.writeCharacteristic(characteristic, data,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS;
        } else {
            characteristic.setValue(data);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            started = gatt.writeCharacteristic(characteristic);
        }
        // A started write calls no listener here; success or failure arrives later through the
        // callback.
        if (!started) {
            failure("write not started: " + uuidCharacteristic);
        }
    }

    private void failure(String message) {
        BLELogUtil.e(TAG, message);
        if (onBLEWriteDataListener != null) {
            onBLEWriteDataListener.onWriteDataFailure(new BLEException(message));
        }
    }
}
