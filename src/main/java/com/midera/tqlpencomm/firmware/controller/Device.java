/*
 * OTA client of the pen's Bluetooth module, used by UpdateFirmwareUtil after the pen was switched
 * into OTA mode. It connects to the module, and startOta writes the image to the module's OTA
 * characteristic (service f300, characteristic f301): first a header (image length, 4 bytes
 * big-endian, and its CRC16), then the image in 20-byte pieces, each after the previous write was
 * acknowledged. Progress goes to the callback as state 2 (getOtaProgress, 1..100, reported when
 * it changes and 1 at the start), then state 1 when the last piece is acknowledged, or state 0
 * when a write fails or the link drops during the transfer.
 */
package com.midera.tqlpencomm.firmware.controller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.midera.tqlpencomm.util.CRC16;

import java.util.Arrays;
import java.util.UUID;

public class Device {

    public interface Callback {
        void onServicesDiscovered(Device device);

        void onOtaStateChanged(Device device, int state);

        void onConnected(Device device);

        void onDisconnected(Device device);
    }

    public static final int OTA_FAILURE = 0;
    public static final int OTA_SUCCESS = 1;
    public static final int OTA_PROGRESS = 2;

    private static final UUID OTA_SERVICE_UUID = UUID.fromString("0000f300-0000-1000-8000-00805f9b34fb");
    private static final UUID OTA_DATA_CHAR_UUID = UUID.fromString("0000f301-0000-1000-8000-00805f9b34fb");
    private static final int PIECE_SIZE = 20;

    private final BluetoothDevice device;
    private Callback callback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic otaCharacteristic;
    private byte[] image;
    private int offset;
    private int otaProgress;
    private boolean otaRunning;

    /**
     * scanRecord and rssi describe how the module was found; they may be null and 0.
     */
    public Device(BluetoothDevice device, byte[] scanRecord, int rssi) {
        this.device = device;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void connect(Context context) {
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public int getOtaProgress() {
        return otaProgress;
    }

    public synchronized void startOta(byte[] data) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(OTA_SERVICE_UUID);
        otaCharacteristic = service == null ? null : service.getCharacteristic(OTA_DATA_CHAR_UUID);
        if (otaCharacteristic == null || data == null || data.length == 0) {
            state(OTA_FAILURE);
            return;
        }
        image = data;
        offset = 0;
        otaRunning = true;
        otaProgress = 1;
        state(OTA_PROGRESS);
        byte[] crc = new CRC16().calcCRC(data);
        int length = data.length;
        write(new byte[]{(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length, crc[0], crc[1]});
    }

    private void write(byte[] piece) {
        otaCharacteristic.setValue(piece);
        if (!gatt.writeCharacteristic(otaCharacteristic)) {
            fail();
        }
    }

    private void fail() {
        otaRunning = false;
        state(OTA_FAILURE);
    }

    private void state(int state) {
        if (callback != null) {
            callback.onOtaStateChanged(this, state);
        }
    }

    private synchronized void onPieceWritten(int status) {
        if (!otaRunning) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail();
            return;
        }
        if (offset >= image.length) {
            otaRunning = false;
            otaProgress = 100;
            state(OTA_SUCCESS);
            gatt.disconnect();
            return;
        }
        int end = Math.min(offset + PIECE_SIZE, image.length);
        byte[] piece = Arrays.copyOfRange(image, offset, end);
        offset = end;
        int progress = Math.max(1, offset * 100 / image.length);
        if (progress != otaProgress) {
            otaProgress = progress;
            state(OTA_PROGRESS);
        }
        write(piece);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (callback != null) {
                    callback.onConnected(Device.this);
                }
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (otaRunning) {
                    fail();
                }
                g.close();
                if (callback != null) {
                    callback.onDisconnected(Device.this);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && callback != null) {
                callback.onServicesDiscovered(Device.this);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onPieceWritten(status);
        }
    };
}
