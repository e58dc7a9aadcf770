/*
 * The pen on USB (host mode): finds it by vendor and product id, opens its bulk endpoints and
 * reads frames on a background thread. Each frame read is handed to the listener as it came
 * ([type, length, payload]); sendData writes one frame. The app must hold the USB permission
 * for the device; without it connectUsbDevice reports connectionFailed.
 */
package com.midera.tqlpencomm.util;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

/**
 * A single instance per process handles at most one open device at a time; connectUsbDevice,
 * sendData and close are synchronized on it, while the reader thread reads the shared fields
 * without the lock.
 */
public class UsbController {
    private static final String TAG = "UsbController";
    /**
     * Milliseconds, used for both reads and writes, so the reader loop checks its stop condition
     * at least this often even when the pen sends nothing.
     */
    private static final int TRANSFER_TIME_OUT = 200;

    public interface UsbCallbackListener {
        void receiveData(byte[] data);

        void connectionSuccess();

        void connectionFailed(String code);

        void disconnection();
    }

    /**
     * Created on the first getInstance call, with the application context, so later calls ignore
     * their context.
     */
    private static UsbController instance;

    private final UsbManager usbManager;
    private UsbCallbackListener usbCallbackListener;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;
    private volatile boolean reading;
    /**
     * Identifies the one thread allowed to keep reading; close clears it, and a thread that no
     * longer matches leaves its loop.
     */
    private volatile Thread readThread;

    private UsbController(Context context) {
        usbManager = (UsbManager) context.getApplicationContext().getSystemService(Context.USB_SERVICE);
    }

    public static synchronized UsbController getInstance(Context context) {
        if (instance == null) {
            instance = new UsbController(context);
        }
        return instance;
    }

    public void setUsbCallbackListener(UsbCallbackListener usbCallbackListener) {
        this.usbCallbackListener = usbCallbackListener;
    }

    /**
     * Returns the first attached device whose vendor and product ids both match, or null when
     * there is none or no USB service.
     */
    public UsbDevice findUsbDevice(int vendorId, int productId) {
        if (usbManager == null) {
            return null;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                return device;
            }
        }
        return null;
    }

    /**
     * Opens the first interface with a bulk IN and a bulk OUT endpoint and starts reading; does
     * nothing while a device is open.
     */
    public synchronized void connectUsbDevice(UsbDevice device) {
        if (connection != null) {
            return;
        }
        if (!usbManager.hasPermission(device)) {
            failed("no permission");
            return;
        }
        // Stops at the first interface that yields both directions; if an interface lists several
        // bulk endpoints in one direction, the last one listed is kept.
        for (int i = 0; i < device.getInterfaceCount() && endpointIn == null; i++) {
            UsbInterface intf = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint endpoint = intf.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in != null && out != null) {
                usbInterface = intf;
                endpointIn = in;
                endpointOut = out;
            }
        }
        if (usbInterface == null) {
            failed("no bulk interface");
            return;
        }
        connection = usbManager.openDevice(device);
        // Claiming with force detaches any kernel driver. If openDevice returned a connection but
        // the claim fails, close reports disconnection before connectionFailed.
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            close();
            failed("open failed");
            return;
        }
        // Set before the thread starts; otherwise the loop would end on its first check.
        reading = true;
        readThread = new Thread(readRunnable, TAG);
        readThread.start();
        if (usbCallbackListener != null) {
            usbCallbackListener.connectionSuccess();
        }
    }

    private void failed(String code) {
        BLELogUtil.e(TAG, "connect failed: " + code);
        if (usbCallbackListener != null) {
            usbCallbackListener.connectionFailed(code);
        }
    }

    private final Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            while (reading && Thread.currentThread() == readThread) {
                // Local copies, because close may null the fields from another thread while a
                // transfer is running.
                UsbDeviceConnection current = connection;
                UsbEndpoint in = endpointIn;
                if (current == null || in == null) {
                    break;
                }
                // Sized to one packet, so each transfer returns at most one packet; a timeout or
                // error gives a negative length and the loop just tries again.
                byte[] buffer = new byte[in.getMaxPacketSize()];
                int length = current.bulkTransfer(in, buffer, buffer.length, TRANSFER_TIME_OUT);
                // Checked again after the blocking read, so a packet that arrives during close is
                // dropped rather than delivered.
                if (length > 0 && usbCallbackListener != null && Thread.currentThread() == readThread) {
                    usbCallbackListener.receiveData(Arrays.copyOf(buffer, length));
                }
            }
        }
    };

    /**
     * Writes one frame; false when no device is open or the transfer fails.
     */
    public synchronized boolean sendData(byte[] frame) {
        if (connection == null || endpointOut == null) {
            return false;
        }
        // Succeeds only when the whole frame went out in one transfer within the timeout.
        return connection.bulkTransfer(endpointOut, frame, frame.length, TRANSFER_TIME_OUT) == frame.length;
    }

    /**
     * Releases the device; the listener hears disconnection only if one was open.
     */
    public synchronized void close() {
        reading = false;
        // Does not wait for the reader; it ends within one timeout once it sees that it no longer
        // matches readThread.
        readThread = null;
        // Taken before the fields are cleared, so a second close stays silent.
        boolean wasOpen = connection != null;
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
        connection = null;
        usbInterface = null;
        endpointIn = null;
        endpointOut = null;
        if (wasOpen && usbCallbackListener != null) {
            usbCallbackListener.disconnection();
        }
    }
}
