/*
 * The GATT callback of one pen link. It sorts Android's callbacks into the SDK's listeners:
 * connection changes to OnBLEConnectListener, notifications to OnBLEReceiveDataListener,
 * characteristic writes to OnBLEWriteDataListener (the agent's write queue moves on these) and
 * descriptor writes to OnBLEWriteDescriptorListener. It also remembers whether the link is up,
 * for BLEBluetoothGattPool.isConnect.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.midera.tqlpencomm.listener.OnBLEConnectListener;
import com.midera.tqlpencomm.listener.OnBLEReceiveDataListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDataListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDescriptorListener;
import com.midera.tqlpencomm.util.BLELogUtil;

public class BLEGattCallback extends BluetoothGattCallback {
    private static final String TAG = "BLEGattCallback";

    private OnBLEConnectListener onBLEConnectListener;
    private OnBLEReceiveDataListener onBLEReceiveDataListener;
    private OnBLEWriteDataListener onBLEWriteDataListener;
    private OnBLEWriteDescriptorListener onBLEWriteDescriptorListener;
    private volatile boolean isConnected;

    public BLEGattCallback() {
    }

    public void setOnBLEConnectListener(OnBLEConnectListener onBLEConnectListener) {
        this.onBLEConnectListener = onBLEConnectListener;
    }

    public void setOnBLEReceiveDataListener(OnBLEReceiveDataListener onBLEReceiveDataListener) {
        this.onBLEReceiveDataListener = onBLEReceiveDataListener;
    }

    public void setOnBLEWriteDataListener(OnBLEWriteDataListener onBLEWriteDataListener) {
        this.onBLEWriteDataListener = onBLEWriteDataListener;
    }

    public void setOnBLEWriteDescriptorListener(OnBLEWriteDescriptorListener onBLEWriteDescriptorListener) {
        this.onBLEWriteDescriptorListener = onBLEWriteDescriptorListener;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * A clean change is a connect or a disconnect. An error status on a link that was up means
     * the link was lost (onReConnect); an error before the link came up is a failed connect.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BLELogUtil.d(TAG, "onConnectionStateChange status=" + status + ", newState=" + newState);
        boolean wasConnected = isConnected;
        isConnected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
        if (onBLEConnectListener == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                onBLEConnectListener.onConnectSuccess(gatt, status, newState);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onBLEConnectListener.onDisConnected(gatt, status, newState);
            }
        } else if (wasConnected) {
            onBLEConnectListener.onReConnect(gatt, status);
        } else {
            onBLEConnectListener.onConnectFailure(gatt, new BLEException("连接失败 status=" + status), status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (onBLEConnectListener != null) {
            onBLEConnectListener.onServicesDiscovered(gatt, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (onBLEReceiveDataListener != null) {
            onBLEReceiveDataListener.onReceiveData(characteristic);
        }
    }

    /**
     * From API 33 the value comes as an argument; it is put into the characteristic, where the
     * receiver reads it.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (onBLEWriteDataListener == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onBLEWriteDataListener.onWriteDataSuccess(gatt, characteristic, status);
        } else {
            onBLEWriteDataListener.onWriteDataFailure(new BLEException("写数据失败 status=" + status));
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (onBLEWriteDescriptorListener == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onBLEWriteDescriptorListener.onWriteDescriptorSuccess(gatt, descriptor, status);
        } else {
            onBLEWriteDescriptorListener.onWriteDescriptorFailure(new BLEException("写描述符失败 status=" + status));
        }
    }
}
