package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.midera.tqlpencomm.util.BLELogUtil;

import java.util.UUID;

/**
 * Turns on notifications of one characteristic: locally, then on the pen by writing
 * ENABLE_NOTIFICATION_VALUE to its client configuration descriptor. The result of the
 * descriptor write comes through the link's callback.
 */
public class BLEWriteDescriptor {
    private static final String TAG = "BLEWriteDescriptor";

    /**
     * False when the link, service, characteristic or descriptor is missing or the write could
     * not be started.
     */
    public boolean writeDescriptor(BluetoothGatt gatt, String uuidService, String uuidCharacteristic,
                                   String uuidDescriptor) {
        if (gatt == null) {
            return false;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        BluetoothGattDescriptor descriptor = characteristic == null ? null
                : characteristic.getDescriptor(UUID.fromString(uuidDescriptor));
        if (descriptor == null) {
            BLELogUtil.e(TAG, "descriptor not found: " + uuidCharacteristic);
            return false;
        }
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            BLELogUtil.e(TAG, "notification not enabled: " + uuidCharacteristic);
            return false;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    == BluetoothGatt.GATT_SUCCESS;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }
}
