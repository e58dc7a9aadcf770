package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

/**
 * The open GATT links and their callbacks, keyed by the pen's upper-case address.
 */
public class BLEBluetoothGattPool {

    private final Map<String, BluetoothGatt> gattMap = new HashMap<>();
    private final Map<String, BLEGattCallback> callbackMap = new HashMap<>();

    /**
     * True when a link to mac is held and up; false for null.
     */
    public synchronized boolean isConnect(String mac) {
        if (mac == null) {
            return false;
        }
        BLEGattCallback callback = callbackMap.get(mac);
        return gattMap.containsKey(mac) && callback != null && callback.isConnected();
    }

    public synchronized BLEGattCallback getBluetoothGattCallback(String mac) {
        return mac == null ? null : callbackMap.get(mac);
    }

    public synchronized BluetoothGatt getBluetoothGatt(String mac) {
        return mac == null ? null : gattMap.get(mac);
    }

    public synchronized void setBluetoothGatt(String mac, BluetoothGatt gatt, BLEGattCallback callback) {
        gattMap.put(mac, gatt);
        callbackMap.put(mac, callback);
    }

    /**
     * Drops the link; the callback then reports the disconnect.
     */
    public synchronized void disconnectGatt(String mac) {
        BluetoothGatt gatt = gattMap.get(mac);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Releases the link and forgets it; no further callbacks come from it.
     */
    public synchronized void closeGatt(String mac) {
        BluetoothGatt gatt = gattMap.remove(mac);
        callbackMap.remove(mac);
        if (gatt != null) {
            gatt.close();
        }
    }

    public synchronized void clear() {
        for (BluetoothGatt gatt : gattMap.values()) {
            gatt.close();
        }
        gattMap.clear();
        callbackMap.clear();
    }
}
