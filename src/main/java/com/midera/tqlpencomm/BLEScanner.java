/*
 * Scans for pens with BluetoothLeScanner for a limited time. Each result whose advertisement
 * passes BLEByteUtil.isToneSmartPen goes to the listener; when the time is up the scan stops and
 * the listener gets onScanFailed("扫描超时"), as the agent's adapter-level scan does.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLELogUtil;

public class BLEScanner {
    private static final String TAG = "BLEScanner";

    public interface OnBLEScanListener {
        void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanFailed(BLEException bleException);
    }

    /**
     * Passed straight to Handler.postDelayed, so it is in milliseconds; setTimeout only affects
     * the next startScan.
     */
    private int timeout;
    private OnBLEScanListener onBLEScanListener;
    private BluetoothLeScanner scanner;
    /**
     * Bound to the main looper, so the timeout, and the onScanFailed it sends, always run on the
     * main thread, whatever thread started the scan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BLEScanner(int timeout, OnBLEScanListener onBLEScanListener) {
        this.timeout = timeout;
        this.onBLEScanListener = onBLEScanListener;
    }

    public void setOnBLEScanListener(OnBLEScanListener onBLEScanListener) {
        this.onBLEScanListener = onBLEScanListener;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Restarts the scan and its time limit; without an enabled adapter it reports a failure.
     */
    public void startScan() {
        // Stopping first ends any earlier scan and clears its pending timeout, so calling
        // startScan twice leaves one scan and one timer.
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter, a disabled adapter and a null from getBluetoothLeScanner all end in a
        // null scanner and the same "not available" failure.
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            if (onBLEScanListener != null) {
                onBLEScanListener.onScanFailed(new BLEException("蓝牙不可用"));
            }
            return;
        }
        handler.postDelayed(timeoutRunnable, timeout);
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        // The timeout is removed before the scan stops, so a stop asked for by the caller never
        // produces a later timeout failure.
        handler.removeCallbacks(timeoutRunnable);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            // A null scanner marks that no scan is running, so further stopScan calls do nothing.
            scanner = null;
        }
    }

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (onBLEScanListener != null) {
                onBLEScanListener.onScanFailed(new BLEException("扫描超时"));
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The scan record can be null; the raw advertisement bytes are what the filter checks
            // and what the listener gets.
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            if (onBLEScanListener != null && BLEByteUtil.isToneSmartPen(record)) {
                onBLEScanListener.onScanResult(result.getDevice(), result.getRssi(), record);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            BLELogUtil.e(TAG, "onScanFailed " + errorCode);
            // stopScan also cancels the timeout, so a failed scan sends the listener one failure,
            // not a second timeout failure later.
            stopScan();
            if (onBLEScanListener != null) {
                onBLEScanListener.onScanFailed(new BLEException("扫描失败 " + errorCode));
            }
        }
    };
}
