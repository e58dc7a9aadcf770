/*
 * Connects an app to a pen over BLE or USB: it scans, connects, turns on notifications, sends
 * commands and turns incoming byte packets into pen data. BLE notifications are queued by
 * onReceiveData and drained by a background thread, which sends each one by characteristic UUID to
 * online stroke splitting, command-notify handling or offline splitting; USB frames take the same
 * three routes directly. Outgoing commands go through writeData and queueCommand, and the
 * write-success and write-failure callbacks pull the next command from that queue. A BLE link is
 * reported connected only after services are discovered and three notification descriptors are
 * written in a fixed chain. The failure and disconnect callbacks reset the shared state (curMac,
 * both queues, progress and retry counters).
 */
package com.midera.tqlpencomm;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.midera.tqlpencomm.firmware.UpdateFirmwareUtil;
import com.midera.tqlpencomm.listener.OnBLEConnectListener;
import com.midera.tqlpencomm.listener.OnBLEReceiveDataListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDataListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDescriptorListener;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;
import com.midera.tqlpencomm.listener.TQLDeviceListener;
import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.pen.PenCommand;
import com.midera.tqlpencomm.pen.PenCommandNotify;
import com.midera.tqlpencomm.pen.PenData;
import com.midera.tqlpencomm.pen.PenUtils;
import com.midera.tqlpencomm.pen.WriteLogThread;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLEFileUtil;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.midera.tqlpencomm.util.LogUtils;
import com.midera.tqlpencomm.util.SplitUtil;
import com.midera.tqlpencomm.util.UsbController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements the receive, write and descriptor listeners itself, so every GATT callback it
 * registers leads back into this one instance.
 */
public class PenCommAgent implements OnBLEReceiveDataListener,
        OnBLEWriteDataListener, OnBLEWriteDescriptorListener {
    private static final String TAG = "PenCommAgent";
    /**
     * The single instance, created lazily by GetInstance and never replaced afterwards.
     */
    private static PenCommAgent pencommagent;
    private Application mApplication;
    private BLEScanner bleScanner;
    private BLEScanner.OnBLEScanListener appScanCallBack = null;

    private int gXYDataFormat = 1;
    /**
     * Total offline records expected, set through setOfflineNum; while it is zero,
     * splitOfflineData sends no progress callbacks.
     */
    private int gOfflineNum = 0;
    /**
     * Offline records counted so far; splitOfflineData adds one per 10-byte record, and the
     * failure and disconnect paths reset it to zero.
     */
    private int gProgressNum = 0;
    private int progress = 0;
    private int times = 0;

    private BLEWriteData bleWriteData;
    private BluetoothGatt bluetoothGatt;
    private BLEBluetoothGattPool bleBluetoothGattPool;

    private TQLPenSignal pensignal;
    private Thread myThread = null;
    private PenCommand command;
    private PenCommandNotify notify;
    private PenData penData;
    private TimeOut timeOut;

    private WriteLogThread writeLogThread = null;
    private long tmpElementCode = 0L;

    /**
     * CONNECTED_DEVICE_TYPE is -1 while nothing is connected, CONNECTED_BLUETOOTH once the
     * descriptor chain finishes, and CONNECTED_USB once the USB controller reports success.
     */
    private int CONNECTED_PENTYPE = -1;
    private int CONNECTED_BLUETOOTH = 0;
    private int CONNECTED_USB = 1;
    private int CONNECTED_DEVICE_TYPE = -1;

    /**
     * Raw BLE notifications waiting for dataRunnable; it is a concurrent queue because the GATT
     * callback thread adds to it while the worker thread polls it.
     */
    private ConcurrentLinkedQueue<QueueData> queue = new ConcurrentLinkedQueue<QueueData>();
    /**
     * Pending characteristic writes; while this queue is not empty, writeData appends instead of
     * writing, and each write callback pulls the next entry.
     */
    private ConcurrentLinkedQueue<QueueCmd> queueCommand = new ConcurrentLinkedQueue<QueueCmd>();

    private boolean isSupBle; //系统版本是否支持BLE扫描
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Set true only by getPenAllStatus; every single-item request sets it back to false.
     */
    private boolean bIsReqAllStatus = false;
    /**
     * Upper-case address of the BLE pen in use; onConnectSuccess sets it, close and the failure
     * paths clear it, and the descriptor chain writes to this address.
     */
    private String curMac;
    /**
     * Records whether readTestData turned saving off, so that it turns saving back on only if
     * saving was on before.
     */
    private boolean IsSaveLogChand;//读测试文件时是否临时关闭了日志

    private static final String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/TQL/";
    private boolean IsSaveLog = true;
    /**
     * Chooses penData.splitFiltration over penData.split for every 10-byte record, whether online,
     * offline or read from a test file.
     */
    private boolean IsSplitFiltration = true;
    private boolean IsSplitMigration = true;
    /**
     * Set by reqPenYModem and cleared by reqPenMcuUpgrade and by the end replies; it gates the
     * 0xF8/0x01/0x02 branch in splitOfflineData.
     */
    private boolean endConfig;
    private HandCodeInterface handCode;
    private ElementCodeInterface codeInterface;
    private boolean bAutoRTC;


    /**
     * index counts the 0xF8/0x01/0x01 upgrade replies; index43 counts the single-byte 0x43
     * requests and is passed to onStartMcuUpgrade.
     */
    private int index ;
    private int index43;
    /**
     * Sets up USB, BLE support, the connection pool, the data worker and the log writer, then
     * builds the command, notify, data and timeout helpers that all call back into this agent.
     */
    private PenCommAgent(Application mApplication) {
        this.mApplication = mApplication;

        // The same vendor and product id pair that connectUsbDevice() uses by default; initUsbSDK
        // only fetches the controller and registers the USB callback.
        initUsbSDK(mApplication.getApplicationContext(), 3141, 28825);

        // Fixed for the agent's lifetime; FindAllDevices reads it to choose BLEScanner or the
        // adapter-level scan.
        isSupBle = checkSDK();

        initPool();

        // BLE links use 8 as the distance-and-angle setting; USB connectionSuccess changes it to
        // 4.
        PenUtils.setPenDisTanceAndAngle(8);

        // dataRunnable loops forever, so starting it in the private constructor gives exactly one
        // data worker per agent.
        if (myThread == null) {
            myThread = new Thread(dataRunnable);
        }
        myThread.start();

        writeLogThread = new WriteLogThread();
        writeLogThread.start();

        // PenCommand receives both the USB controller and the delay handler, so it can send over
        // either link and schedule delayed steps; PenCommandNotify shares the same handler.
        command = new PenCommand(this, mUsbController, mDelayHandler);
        notify = new PenCommandNotify(this, mDelayHandler);
        penData = new PenData(this);
        timeOut = new TimeOut(this);
        index =0;
        index43 = 0;
    }

    /**
     * Only the first call creates the agent, so the Application passed on later calls is ignored.
     */
    public static PenCommAgent GetInstance(Application mApplication) {

        if (pencommagent == null) {
            // Locks on the TAG string constant, so the second null check and the construction run
            // on one thread at a time.
            synchronized (TAG) {
                if (pencommagent == null) {
                    pencommagent = new PenCommAgent(mApplication);
                    // Gives the file utility the application context; this happens only once,
                    // together with creating the agent.
                    BLEFileUtil.mContext = mApplication.getApplicationContext();
                }
            }
        }
        return pencommagent;
    }

    private UsbController mUsbController;

    /**
     * Stores the shared UsbController and registers mUsbCallbackListener, so all USB frames and
     * connection events arrive at this agent.
     */
    private void initUsbSDK(Context context, int vendorId, int productId) {
        mUsbController = UsbController.getInstance(context);

        mUsbController.setUsbCallbackListener(mUsbCallbackListener);
    }

    /**
     * Read only by onReConnect: when true, a dropped link is retried by scanning; when false, it
     * is torn down and reported as a failed connection.
     */
    private boolean isReconnect = true;  // 是否重连机制

    /**
     * 断线重连机制。
     * true :有重连 false :无重连
     * @param isReconnect
     */
    public void setReConnectStatus(boolean isReconnect){
        this.isReconnect = isReconnect;
    }

    public boolean getReConnectStatus(){
        return isReconnect;
    }

    /**
     * 连接USB设备
     *
     * @param vendorId  USB 绑定的 vendorId
     * @param productId USB 绑定的 productId
     */
    public void connectUsbDevice(int vendorId, int productId) {
        if (null != mUsbController) {
            UsbDevice usbDevice = mUsbController.findUsbDevice(vendorId, productId);
            if (usbDevice != null) {
                LogUtils.i("initUsbSDK: usbDevice != null");
                mUsbController.connectUsbDevice(usbDevice);
            } else {
                LogUtils.i("initUsbSDK: usbDevice == null");
            }
        }
    }

    /**
     * 连接USB设备
     */
    public void connectUsbDevice() {
        connectUsbDevice(3141, 28825);
    }

    /**
     * Pairs a notification's characteristic UUID with its value, so that dataRunnable can route it
     * later.
     */
    private class QueueData {
        public UUID uuid;
        public byte[] data;
    }

    /**
     * One pending characteristic write: target address, service and characteristic UUID strings,
     * and the bytes to send.
     */
    private class QueueCmd {
        public String mac;
        public String uuidWriteService;
        public String uuidWriteCharacteristics;
        public byte[] data;

        public QueueCmd() {
        }

        /**
         * Assigns no field, so an entry built with it carries null data, and the draining loops in
         * the write callbacks read that as a placeholder.
         */
        public QueueCmd(String mac, String uuidWriteService, String uuidWriteCharacteristics, byte[] data) {
        }
    }

    /**
     * Gets USB frames and connection events from UsbController and feeds frames into the same
     * parsers that BLE notifications use.
     */
    private UsbController.UsbCallbackListener mUsbCallbackListener = new UsbController.UsbCallbackListener() {
        @Override
        public void receiveData(byte[] revData) {

            // Frame layout: byte 0 is the command type, byte 1 the payload length, and the payload
            // follows. For example, {0xD1, 0x0A, ...ten bytes} yields a 10-byte payload for
            // splitOnlineData.
            if (revData == null || revData.length < 2) {
                return;
            }
            BLELogUtil.e(TAG,"TTT  ====all====== "+ BLEByteUtil.bytesToHexString(revData));
            int insType =  (revData[0] & 0xFF); //命令类型
            int payloadLength =  (revData[1] & 0xFF);
            // A declared length longer than the bytes actually present drops the frame; trailing
            // bytes beyond the declared length are ignored.
            if (payloadLength > revData.length - 2) {
                BLELogUtil.e(TAG, "receiveData: error data length " + payloadLength);
                return;
            }
            byte[] payload = new byte[payloadLength];
            System.arraycopy(revData, 2, payload,0,payloadLength);
            // 0xD1 carries online strokes, 0xD0 command replies and 0xD2 offline data; any other
            // type is dropped silently.
            if (insType == 0xd1) {
                splitOnlineData(payload);
            } else if (insType == 0xd0) {
                notify.penNotifyCommand(payload);
            } else if (insType == 0xd2) {
                splitOfflineData(payload);
            }
        }

        @Override
        public void connectionSuccess() {
            // Reports a fixed pen type string for USB and marks the link as USB before
            // sendFirstCommand starts the start-up requests.
            PenUtils.setPenDisTanceAndAngle(4);
            if (pensignal != null) {
                pensignal.onConnected();
                pensignal.onReceivePenType("TQL-Q01");
            }

            if (deviceListener != null) {
                deviceListener.onConnected();
            }

            CONNECTED_DEVICE_TYPE = CONNECTED_USB;

            sendFirstCommand();
        }

        @Override
        public void connectionFailed(String code) {
            // A failed USB attempt only resets the link type; no listener is told.
            CONNECTED_DEVICE_TYPE = -1;
        }

        @Override
        public void disconnection() {
            if (pensignal != null) {
                pensignal.onDisconnected();
            }

            if (deviceListener != null) {
                deviceListener.onDisconnected();
            }

            // Clears the link type after both listeners are told, so getConnectedDeviceType
            // reports -1 from then on.
            CONNECTED_DEVICE_TYPE = -1;
        }
    };

    /**
     * A short-lived thread posts messages 0, 1 and 2 with 100 ms gaps, so that the handler starts
     * the heartbeat, then asks for sensitivity, then asks for the MCU unique code, about 200 ms
     * apart on the handler's thread.
     */
    private void sendFirstCommand() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    mDelayHandler.sendEmptyMessage(0);
                    Thread.sleep(100L);
                    mDelayHandler.sendEmptyMessage(1);
                    Thread.sleep(100L);
                    mDelayHandler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });

        thread.start();
    }

    public void getPenMcuUniqueCode() {
        bIsReqAllStatus = false;
        command.readPenMcuUniqueCode();
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that created the
     * agent; the scan timeout, the connect timeout and the factory-reset delay are posted to it
     * too.
     */
    private Handler mDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startHeartBeat();
                    break;
                case 1:
                    getPenSensitivityConfig();
                    break;
                case 2:
                    getPenMcuUniqueCode();
                    break;
                default:
                    break;
            }
        }
    };

    private void startHeartBeat() {
        command.startHeartBeat();
    }

    /**
     * The pool maps upper-case addresses to their BluetoothGatt and BLEGattCallback; connect,
     * writeData and writeDescriptor all look up by address there.
     */
    private void initPool() {
        bleBluetoothGattPool = new BLEBluetoothGattPool();
    }

    private static boolean checkSDK() {
        return Build.VERSION.SDK_INT >= 18;//Build.VERSION_CODES.JELLY_BEAN_MR2
    }

    public boolean isSupportBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() == null ? false : true;
    }

    //BEL 是否支持蓝牙
    public boolean isSupportBLE() {
        PackageManager pm = mApplication.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    //蓝牙是否打开
    public boolean isBluetoothEnable() {
        // Returns false when the device has no adapter, so the adapter is never queried in that
        // case.
        if (isSupportBluetooth()) {
            return BluetoothAdapter.getDefaultAdapter().isEnabled() ? true
                    : false;
        }
        return false;
    }

    //打开蓝牙
    public void enableBluetooth(Context context) {
        // Only asks the user to enable Bluetooth through a system activity; NEW_TASK is needed
        // because the application context is not an Activity.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isConnect() {
        // Checks the pen held in curMac, so it reflects the pen in use only while curMac is set.
        return bleBluetoothGattPool.isConnect(curMac);
    }

    public boolean isConnect(String mac) {
        return bleBluetoothGattPool.isConnect(mac);
    }

    /**
     * Hands the same listener to notify, penData and timeOut so all of them report through it; set
     * it before connecting, because connect and the BLE callbacks call it directly.
     */
    public void setTQLPenSignalListener(TQLPenSignal pensignal) {
        this.pensignal = pensignal;
        notify.setPenSignal(this.pensignal);
        penData.setPensignal(this.pensignal);
        timeOut.setPenSignal(this.pensignal);
    }

    //初始化蓝牙
    public int init() {
        int error_status = 0;

        if (isSupportBluetooth()) { //支持蓝牙
            if(isSupportBLE()){ //支持低功耗BLE蓝牙
                if (!isBluetoothEnable()) { //是否打开蓝牙
                    enableBluetooth(mApplication.getApplicationContext());
                }
            }else{
                BLELogUtil.d(TAG, "No Suppert BLE");
                error_status = 30002;
            }
        } else {
            BLELogUtil.d(TAG, "No Suppert Bluetooth");
            error_status = 30001;
        }
        return error_status;
    }

    //搜索蓝牙
    public void FindAllDevices(BLEScanner.OnBLEScanListener appScanCallBack) {
        FindAllDevices(10000, appScanCallBack);
    }


    /**
     * Cancels any pending scan timeout first, so a repeated call restarts the countdown instead of
     * stacking timeouts. The BLEScanner is created once and reused, with its listener and timeout
     * updated on each call.
     */
    public void FindAllDevices(int timeout,
                               BLEScanner.OnBLEScanListener appScanCallBack) {
        mDelayHandler.removeCallbacks(bleFindTimeOutRunnable);

        BLELogUtil.d(TAG, "Scan for isSupBle  " + isSupBle);
        if (isSupBle) {
            if (null == bleScanner) {
                bleScanner = new BLEScanner(timeout, appScanCallBack);
            }
            bleScanner.setOnBLEScanListener(appScanCallBack);
            bleScanner.setTimeout(timeout);
            bleScanner.startScan();
        } else {

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                BLELogUtil.d(TAG, "Scan for Android 4.4");
                // appScanCallBack is assigned only on this adapter-level path; the timeout
                // runnable and both raw scan callbacks report to whatever it holds.
                this.appScanCallBack = appScanCallBack;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) { //Android6.0 与 6.0之后的
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }else{
                    BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    mBluetoothLeScanner.startScan(scanCallback);
                }
            }
        }
        // Posted on both paths; when it fires after `timeout` ms, bleFindTimeOutRunnable stops the
        // scan.
        mDelayHandler.postDelayed(bleFindTimeOutRunnable, timeout);
    }


    /**
     * Stops whichever scanner is running and then calls onScanFailed, so reaching the timeout is
     * reported as a failure even if devices were found.
     */
    private Runnable bleFindTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != bleScanner) {
                bleScanner.stopScan();
            }
            if (null != mBluetoothAdapter){
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }else{
                        BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        mBluetoothLeScanner.stopScan(scanCallback);
                    }
                }
            }

            if (appScanCallBack != null) {
                appScanCallBack.onScanFailed(new BLEException("扫描超时"));
            }
        }
    };

    //停止搜索蓝牙
    public void stopFindAllDevices() {

        // Removing the timeout first means an explicit stop never produces the onScanFailed
        // timeout callback.
        mDelayHandler.removeCallbacks(bleFindTimeOutRunnable);
        if (null != bleScanner && isBluetoothEnable()) {
            bleScanner.stopScan();
        }
        if (null != mBluetoothAdapter){
            if (mBluetoothAdapter != null && isBluetoothEnable()) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }else{
                    BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    mBluetoothLeScanner.stopScan(scanCallback);
                }
            }
        }
    }

    /**
     * Passes a result on only when BLEByteUtil.isToneSmartPen accepts the scan record; the name or
     * address is used only for the log line.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String devName = "";
            if (device != null) {
                devName = device.getName() != null && !device.getName().trim().isEmpty() ? device.getName() : device.getAddress();
            }
            Log.d("PenCommAgent", "mLeScanCallback 回调 扫描到 蓝牙设备：" + devName);

            if (appScanCallBack != null) {
                if (BLEByteUtil.isToneSmartPen(scanRecord)) {
                    appScanCallBack.onScanResult(device, rssi, scanRecord);
                }
            }
        }
    };


    /**
     * Same filtering as mLeScanCallback for the newer scanner API, reading the raw advertisement
     * bytes from ScanResult.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();
                int rssi = result.getRssi();
                String mac = device.getAddress();
                String devName = "";
            if (device != null) {
                devName = device.getName() != null && !device.getName().trim().isEmpty() ? device.getName() : device.getAddress();
            }
            if (appScanCallBack != null) {
                Log.d("PenCommAgent", "scanCallback回调 扫描到 蓝牙设备：" + devName);
                if (BLEByteUtil.isToneSmartPen(result.getScanRecord().getBytes())) {
                    appScanCallBack.onScanResult(device, result.getRssi(), result.getScanRecord().getBytes());
                }
            }

        }
    };


    private BluetoothAdapter mBluetoothAdapter;

    public void isShowLog(boolean isShow) {
        BLELogUtil.isShowLog(isShow);
    }
    private int connectCount = 0;
    /**
     * Scans for 5000 ms and calls connect when a result's address matches `mac`, ignoring case;
     * scan failure is ignored, so a pen that never shows up only ends the scan.
     */
    private void reConnect(final String mac){
        BLELogUtil.i(TAG, "Bluetooth reConnect :" + mac);
        FindAllDevices(5000, new BLEScanner.OnBLEScanListener() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (mac.equalsIgnoreCase(device.getAddress().toString())) {
                    connect(mac);
                }

            }

            @Override
            public void onScanFailed(BLEException bleException) {
            }
        });
    }
    /**
     * Returns true once a connection attempt has started, not once connected; the result arrives
     * later through BLEConnectListener. Any earlier pen is closed first, so only one BLE pen is
     * handled at a time.
     */
    public boolean connect(String mac) {
        BLELogUtil.i(TAG, "Bluetooth start connect :" + mac);
        stopFindAllDevices();//连接前先停止扫描

        boolean result = false;

        // Each pre-check reports onConnectFailed and returns false before the 15 s connect timeout
        // is posted.
        if (!isBluetoothEnable()) {
            pensignal.onConnectFailed();
            BLELogUtil.e(TAG, "Bluetooth is not enable");
            return result;
        }
        if (TextUtils.isEmpty(mac)) {
            BLELogUtil.e(TAG, "Bluetooth connect mac is null");
            pensignal.onConnectFailed();
            return result;
        }

        if (isConnect(mac)) {
            BLELogUtil.e(TAG, "Current mac is connected");
            pensignal.onConnectFailed();
            return result;
        }

        try {
            // Waits 500 ms, then closes the previous curMac before opening a new link.
            Thread.sleep(500L);
            if (null != curMac && !curMac.equals("")) {
                close(curMac);
            }
            // The pool is keyed by upper-case addresses, so the address is normalised before any
            // lookup.
            mac = mac.toUpperCase();
            BLEGattCallback bleCallback = bleBluetoothGattPool
                    .getBluetoothGattCallback(mac);
            // Reuses the callback stored for this address if one exists, and points its connection
            // events at BLEConnectListener either way.
            if (bleCallback == null) {
                bleCallback = new BLEGattCallback();
            }

            bleCallback.setOnBLEConnectListener(BLEConnectListener);

            bluetoothGatt = bleBluetoothGattPool
                    .getBluetoothGatt(mac);
            // With no stored gatt, a new link is opened; the write and receive listeners are
            // attached and the pair is stored so later lookups by address find it.
            if (bluetoothGatt == null) {

                BLELogUtil.d(TAG, "Bluetooth connect bluetoothGatt == null, mac=" + mac);

                BLEConnect bleConnect = new BLEConnect();
                bluetoothGatt = bleConnect.connect(mApplication.getApplicationContext(), mac, bleCallback);
                if (bluetoothGatt == null) {
                    pensignal.onDisconnected();
                    BLELogUtil.d(TAG, "Bluetooth connect failed 1, bluetoothGatt is null");
                    return result;
                }else{
                    bleCallback.setOnBLEWriteDataListener(this);//接口设置，
                    bleCallback.setOnBLEReceiveDataListener(this);
                    bleBluetoothGattPool.setBluetoothGatt(mac,bluetoothGatt,bleCallback);
                }

            } else {
                boolean isConnected = bleBluetoothGattPool
                        .isConnect(mac);

                BLELogUtil.d(TAG, "Bluetooth connect bluetoothGatt == null ，" +
                        " ble isConnected-->" + isConnected);

                // A stored but disconnected gatt is reconnected in place. A connected one is
                // closed and, after 1 s, found again by scanning; connectCount allows this while
                // it is 0 to 3, so at most four retries.
                if (!isConnected) {
                    bluetoothGatt.connect();
                }else{
                    close(mac);
                    Thread.sleep(1000);
                    if (connectCount<=3){
                        reConnect(mac);
                        connectCount++;
                    }
                }
            }

            result = true;
        } catch (Exception e) {
            BLELogUtil.e(TAG, "Bluetooth connect error1----" + e.toString());
            pensignal.onDisconnected();
            result = false;
        }
        // Also posted after an exception; onConnectSuccess, onConnectFailure, onDisConnected and
        // onReConnect cancel it.
        mDelayHandler.postDelayed(timeOut.mConnectTimeOutRunnable, 15000L);
        return result;
    }

    /**
     * Same flow as connect, without the 500 ms pause and without the scan-and-retry branch for an
     * already-connected gatt; on failure it also notifies deviceListener.
     */
    public boolean connectDevices(String mac) {
        BLELogUtil.i(TAG, "Bluetooth start connect :" + mac);
        stopFindAllDevices();//连接前先停止扫描

        boolean result = false;

        if (!isBluetoothEnable()) {
            pensignal.onConnectFailed();
            BLELogUtil.e(TAG, "Bluetooth is not enable");
            return result;
        }
        if (TextUtils.isEmpty(mac)) {
            BLELogUtil.e(TAG, "Bluetooth connect mac is null");
            pensignal.onConnectFailed();
            return result;
        }

        if (isConnect(mac)) {
            BLELogUtil.e(TAG, "Current mac is connected");
            pensignal.onConnectFailed();
            return result;
        }

        try {
            if (null != curMac && !curMac.equals("")) {
                close(curMac);
            }
            mac = mac.toUpperCase();
            BLEGattCallback bleCallback = bleBluetoothGattPool
                    .getBluetoothGattCallback(mac);
            if (bleCallback == null) {
                bleCallback = new BLEGattCallback();
            }

            bleCallback.setOnBLEConnectListener(BLEConnectListener);

            bluetoothGatt = bleBluetoothGattPool
                    .getBluetoothGatt(mac);
            if (bluetoothGatt == null) {

                BLELogUtil.d(TAG, "Bluetooth connect bluetoothGatt == null, mac=" + mac);

                BLEConnect bleConnect = new BLEConnect();
                bluetoothGatt = bleConnect.connect(mApplication.getApplicationContext(), mac, bleCallback);
                if (bluetoothGatt == null) {
                    pensignal.onDisconnected();
                    if (deviceListener != null) {
                        deviceListener.onDisconnected();
                    }
                    BLELogUtil.d(TAG, "Bluetooth connect failed 1, bluetoothGatt is null");
                    return result;
                }else{
                    bleCallback.setOnBLEWriteDataListener(this);//接口设置，
                    bleCallback.setOnBLEReceiveDataListener(this);

                    bleBluetoothGattPool.setBluetoothGatt(mac,bluetoothGatt,bleCallback);
                }
            } else {
                boolean isConnected = bleBluetoothGattPool
                        .isConnect(mac);
                BLELogUtil.d(TAG, "Bluetooth connect bluetoothGatt == null ，" +
                        " ble isConnected-->" + isConnected);

                if (!isConnected) {
                    bluetoothGatt.connect();
                }
            }

            result = true;
        } catch (Exception e) {
            BLELogUtil.e(TAG, "Bluetooth connect error1----" + e.toString());
            pensignal.onDisconnected();
            if (deviceListener != null) {
                deviceListener.onDisconnected();
            }
            result = false;
        }
        mDelayHandler.postDelayed(timeOut.mConnectTimeOutRunnable, 15000L);
        return result;
    }

    //同步加锁
    public synchronized void disconnect(String macAddress) {

        if (null != macAddress && !macAddress.equals("")) {
            bleBluetoothGattPool.disconnectGatt(macAddress.toUpperCase());
            mUsbController.close();
        }
    }

    /**
     * Closes USB even when no BLE pen is set.
     */
    public synchronized void disconnect() {

        if (null != curMac && !curMac.equals("")) {
            bleBluetoothGattPool.disconnectGatt(curMac.toUpperCase());
        }
        mUsbController.close(); //USB关闭
    }

    /**
     * Drops every stored gatt and callback, so the next connect to any address builds a new link.
     */
    public void clearBleDevices() {
        bleBluetoothGattPool.clear();
        curMac = null;
    }

    //同步加锁
    private synchronized void close(String macAddress) {

        if (null != macAddress && !macAddress.equals("")) {
            bleBluetoothGattPool.closeGatt(macAddress.toUpperCase());
        }

        curMac = null;
    }

    /**
     * Uses the address of the gatt this agent last opened or reused, then forgets both that gatt
     * and curMac.
     */
    public void stopConnect() {
        if (bluetoothGatt != null) {
            close(bluetoothGatt.getDevice().getAddress());
            bluetoothGatt = null;
            curMac = null;
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    @Override
    public void onReceiveData(BluetoothGattCharacteristic characteristic) {

        UUID uuid = characteristic.getUuid();
        byte[] res = characteristic.getValue();

        QueueData data = new QueueData();
        data.uuid = uuid;
        data.data = res;

        queue.add(data);
    }

    /**
     * Drains the notification queue forever. When the queue is empty it sleeps 10 ms, except
     * during an MCU upgrade, when it checks again without sleeping so upgrade replies are handled
     * at once. Each exception is caught inside the loop, so the worker never stops.
     */
    private Runnable dataRunnable = new Runnable() {

        @Override
        public void run() {

            while (true) {
                try {
                    if (queue.isEmpty()) {
                        if (!PenUtils.isMcuUpgrade){
                            Thread.sleep(10);
                        }
                    } else {
                        QueueData data = queue.poll();
                        if (data != null) {
                            synchronized (data) {
                                UUID uuid = data.uuid;
                                byte[] res = data.data;

                                // 区分 在线ONLINE UUID, 离线 OFFLINE UUID
                                if (uuid.equals(Constants.STROKE_NOTIFY_CHAR_UUID)) {
                                    splitOnlineData(res);

                                } else if (uuid
                                        .equals(Constants.COMMAND_NOTIFY_CHAR_UUID)) { // 同步写指令uuid
                                    notify.penNotifyCommand(res);
                                } else if (uuid
                                        .equals(Constants.OFFLINE_NOTIFY_CHAR_UUID)) {
                                    splitOfflineData(res);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called once after each offline packet of whole 10-byte records has been split.
     */
    public interface HandCodeInterface {
        void startHandCode();
    }
    public void setHandCode(HandCodeInterface handCode) {
        this.handCode = handCode;
    }

    /**
     * Gets a readable SA/SB/SC/SD/index string together with the raw decoded code for each 0xE1
     * 0x08 offline record.
     */
    public interface ElementCodeInterface {
        void startElementCode(String mElementCode,long startCode);
    }

    public void setElementCode(ElementCodeInterface codeCode) {
        this.codeInterface = codeCode;
    }

    //MCU升级
    public interface MCUPenCmdInterface {
        void startMCUUpgrade(byte data);
    }
    private MCUPenCmdInterface mcuUpgrade;
    public void setMCUUpgrade(MCUPenCmdInterface mcuUpgrade) {
        this.mcuUpgrade = mcuUpgrade;
    }

  //连续烧写点击结束
    public interface ReqEndOrderCmdInterface {
        void ReqEndOrderCmd(int data);
    }
    private ReqEndOrderCmdInterface reqEndOrderCmd;
    public void setReqEndOrderCmd(ReqEndOrderCmdInterface reqEndOrderCmd ){
        this.reqEndOrderCmd = reqEndOrderCmd;
    }


    /**
     * Gets the running count of 0x43 upgrade requests from the pen.
     */
    public interface StartMcuUpgrade {
        void onStartMcuUpgrade(int irq);
    }
    private StartMcuUpgrade startMcuUpgrade;
    public void setStartMcuUpgrade(StartMcuUpgrade callback) {
        this.startMcuUpgrade = callback;
    }

    // 处理离线笔迹//
    private synchronized void splitOfflineData(byte[] revData) {

        byte mIns = revData[0];
        BLELogUtil.e(TAG, "TTT 离线回调splitOfflineData =all====== "
                + BLEByteUtil.bytesToHexString(revData)+",,length::"+revData.length);

        if (PenUtils.isMcuUpgrade) {
            if (pensignal != null) {
                // One-byte packets in upgrade mode: 0x43 asks to start and is counted, 0x06 is
                // passed to mcuUpgrade, and 0x18 is only logged.
                if (revData.length == 1) {
                    if (mIns ==0x43){//申请升级
                        index43 ++ ;
                        startMcuUpgrade.onStartMcuUpgrade(index43);
                        BLELogUtil.d(TAG,""+index43+" 次数"+ " / 开始升级 YMODEM======= "
                                + BLEByteUtil.bytesToHexString(revData));

                    }else if (mIns ==0x06){//oK
                       mcuUpgrade.startMCUUpgrade(mIns);
                    }else if(mIns ==0x18){
                        BLELogUtil.d(TAG,"进入18 升级失败 YMODEM======= "
                                + BLEByteUtil.bytesToHexString(revData));
                    }
                } else {
                    // Longer upgrade packets read byte 1 as a step and byte 2 as a value; only
                    // frames that start with 0xF8 match any branch.
                    byte inx = revData[1];
                    byte mRevData = revData[2];
                    // Step 0x00 echoes the value back as the reply data type; step 0x01 with value
                    // 0x01 counts the reply and sends ReqPenYModem(true).
                    if (mIns == (byte) 0xF8 && inx == (byte) 0x00) {
                        // 回复数据类型
                        command.reqPenMcuReply(mRevData + "");

                    } else if (mIns == (byte) 0xF8 && inx == (byte) 0x01
                            && mRevData == (byte) 0x01) {
                        index ++ ;
                        command.ReqPenYModem(true);
                    } else if (mIns == (byte) 0xF8 && inx == (byte) 0x01
                            && mRevData == (byte) 0x02 && endConfig) {
                        command.ReqPenYModem(false);

                    } else if (mIns == (byte) 0xF8 && inx == (byte) 0x03
                            && mRevData == (byte) 0x00) {
                        endConfig = false;

                        reqEndOrderCmd.ReqEndOrderCmd(0);
                    } else if (mIns == (byte) 0xF8 && inx == (byte) 0x01
                            && mRevData == (byte) 0x0a) {
                        endConfig = false;

                        reqEndOrderCmd.ReqEndOrderCmd(10);

                    } else if (mIns == (byte) 0xF8 && inx == (byte) 0x03
                            && mRevData == (byte) 0x08) {
                        endConfig = false;

                        reqEndOrderCmd.ReqEndOrderCmd(8);
                    } else if (mIns == (byte) 0xF8 && inx == (byte) 0x01
                            && mRevData == (byte) 0x25) {
                        endConfig = false;

                        reqEndOrderCmd.ReqEndOrderCmd(55);

                    }
                }
            }
        } else {
            // Packets that start with 0xE1 are read as 10-byte element-code records and never
            // reach the stroke parsers or the progress count.
            if (revData[0] == (byte)0xE1) {
                Log.i(TAG, "ACTION_OFFLINE_AVAILABLE----4-----" + revData.length);
                int dataCount = revData.length;
                if (dataCount % 10 == 0) {

                    for (int i = 0; i < dataCount / 10; i++) {

                        byte[] tmpOffline = new byte[10];
                        System.arraycopy(revData, i * 10, tmpOffline, 0, 10);
                        final String text = BLEByteUtil.getOriginText(tmpOffline);
                        Log.i("test", "----originText----" + text);
                        // An empty origin text for any record ends the whole method, so later
                        // records in the same packet are skipped.
                        if(text.equals("")){
                            Log.i("test", "----originText return----" + text);
                            return;
                        }
                        String code = splitObject.getText(tmpOffline);
                        Log.i(TAG, "offline data----" + revData.length+ " "+(revData[0]&0x0ff)  +  " " + (revData[1]&0x0ff)+ " " + (revData[2]&0x0ff));
                        try {
                            // Bytes 3..9 as hex form a 56-bit number, shifted right by 10. With a
                            // code of 0x0A0B0C0D0007, index is 0x0007 = 7, SD 13, SC 12, SB 11 and
                            // SA 10; each field is one byte above the 16-bit index.
                            if (tmpOffline[0] == (byte) 0xE1 && tmpOffline[1] == 0x08) {
                                // 解析元素代码
                                long elementCode = Long.parseLong(BLEByteUtil.bytesToHexString2(Arrays.copyOfRange(tmpOffline, 3, 10)), 16) >> 10;
                                // A local variable, separate from the index field that counts
                                // upgrade replies.
                                long index = elementCode % (256 * 256);
                                long sa = (elementCode / 65536 / 256 / 256 / 256) % 256;
                                long sb = (elementCode / 65536 / 256 / 256) % 256;
                                long sc = (elementCode / 65536 / 256) % 256;
                                long sd = (elementCode / 65536) % 256;
                                // 结果回调
                                Log.i(TAG, "read result-> SA = " + sa + ", SB = " + sb + ", SC = " + sc + ", SD = " + sd + ", index = " + index);
                                codeInterface.startElementCode("SA =" + sa + ", SB = " + sb + ", SC = " + sc + ", SD = " + sd + ", index = " + index,elementCode);

                            } else {
                                if (!code.equals("1")) {
                                    Log.i(TAG, "ACTION_OFFLINE_AVAILABLE----5-----" + code);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("error", e.toString());
                        }
                    }
                }

                return;
            }
            try {
                int dataCount = revData.length;

                if (dataCount % 10 == 0) {
                    // Progress is records received over records expected. With gOfflineNum 200, a
                    // 40-byte packet adds 4 records and reports 2%; a result of 0 is raised to 1,
                    // and values above 100 are not reported.
                    if (pensignal != null && gOfflineNum > 0) {

                        gProgressNum += (dataCount / 10);

                        progress = (int) (((float) gProgressNum / (float) gOfflineNum) * 100.0f);
                        if (progress <= 0) {
                            progress = 1;
                        }
                        if (progress <= 100) {
                            Log.i(TAG, "进度:" + progress);
                            pensignal.onReceiveOfflineProgress(progress);
                        }
                    }

                    for (int i = 0; i < dataCount / 10; i++) {
                        byte[] tmpOffline = new byte[10];
                        System.arraycopy(revData, i * 10, tmpOffline, 0, 10);
                        // A 0xE1 record inside a normal packet is passed back into this method,
                        // where it takes the element-code path and returns.
                        if(tmpOffline[0] == (byte)0xE1){
                            splitOfflineData(tmpOffline);
                        }else{
                            // 拆包
                            if (IsSplitFiltration) {
                                penData.splitFiltration(tmpOffline, false);
                            } else {
                                penData.split(tmpOffline, false);
                            }
                        }

                    }
                    if (handCode != null) {
                        handCode.startHandCode();
                    }

                } else {
                    // Packets whose length is not a multiple of 10 are logged and dropped, without
                    // any progress or handCode callback.
                    BLELogUtil.e(TAG, "splitOfflineData: error data"+BLEByteUtil.bytesToHexString(revData));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used only to get the text of 0xE1 offline records.
     */
    private SplitUtil  splitObject = new SplitUtil();
    // 拆包实时数据
    private synchronized void splitOnlineData(byte[] revData) {
        int dataCount = revData.length;

        try {
            if (dataCount % 10 == 0) {

                for (int i = 0; i < dataCount / 10; i++) {

                    byte[] tmpOnline = new byte[10];

                    System.arraycopy(revData, i * 10, tmpOnline, 0, 10);


                    Log.i("存储原始数据", "进来,实时数据拆解包,还未解析,  调用存储之前" + BLEByteUtil.bytesToHexString(tmpOnline)+" IsSaveLog "+IsSaveLog);
                    // Each raw record is handed to the log writer before parsing, so the log keeps
                    // exactly what the pen sent.
                    saveLog(tmpOnline, true);
                    if (IsSplitFiltration) {
                        penData.splitFiltration(tmpOnline, true);
                    } else {
                        penData.split(tmpOnline, true);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When saving is on, the raw record and its online or offline flag go to the WriteLogThread
     * started in the constructor, which does the file writing off this thread.
     */
    public void saveLog(byte[] rawdatas, boolean isOnlineData) {
        Log.i("xxxxxxxxxxx","xxxxxxxxxx IsSaveLog = " + IsSaveLog);
        if (IsSaveLog) {
            if (null == writeLogThread && !writeLogThread.isInterrupted()) {
                writeLogThread = new WriteLogThread();
                writeLogThread.start();
            }
            writeLogThread.addData(rawdatas, isOnlineData);
        }
    }

    // 写特征值成功处理
    @Override
    public void onWriteDataSuccess(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic, int status) {
        BLELogUtil.d(TAG, "onWriteDataSuccess ...queueCommand="
                + queueCommand.size());
        if (!queueCommand.isEmpty()) {
            QueueCmd qc;
            // Polls past null entries and past placeholders with no data, stopping at the first
            // real command or at the last entry. Example: queue [placeholder, B] polls the
            // placeholder, then B, and writes B.
            do {
                qc = queueCommand.poll();
            } while (qc == null || (qc != null && qc.data == null && !queueCommand.isEmpty()));
            if (null != qc) {
                BLEGattCallback the_generate = bleBluetoothGattPool
                        .getBluetoothGattCallback(qc.mac);
                if (null == bleWriteData) {
                    bleWriteData = new BLEWriteData(this);
                }

                bleWriteData.setOnBLEWriteDataListener(this);

                try {
                    // During an MCU upgrade or an offline-data request the next write goes out at
                    // once; otherwise a 100 ms gap separates commands.
                    if(PenUtils.isMcuUpgrade||PenUtils.isReqOfflineData){
                        //mcu 更新和脱机数据不需要睡眠100毫秒
                    }else{
                        Thread.sleep(100L);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BLELogUtil.d(TAG, "onWriteDataSuccess write next data");

                // The gatt and callback are looked up by the queued address, so a queued command
                // still reaches its own pen.
                bleWriteData.writeData(bleBluetoothGattPool
                                .getBluetoothGatt(qc.mac), the_generate,
                        qc.uuidWriteService, qc.uuidWriteCharacteristics, qc.data);
            }
        }
    }

    // 写特征值失败处理，继续发送队列中的下一条指令
    @Override
    public void onWriteDataFailure(BLEException bleException) {
        BLELogUtil.e(TAG, "onWriteDataFailure ...queueCommand="
                + queueCommand.size());

        if (!queueCommand.isEmpty()) {
            QueueCmd qc;
            do {
                qc = queueCommand.poll();
            } while (qc == null || (qc != null && qc.data == null && !queueCommand.isEmpty()));
            if (null != qc) {
                BLEGattCallback the_generate = bleBluetoothGattPool
                        .getBluetoothGattCallback(qc.mac);
                if (null == bleWriteData) {
                    bleWriteData = new BLEWriteData(this);
                }

                bleWriteData.setOnBLEWriteDataListener(this);

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BLELogUtil.d(TAG, "onWriteDataFailure write next data");
                bleWriteData.writeData(bleBluetoothGattPool
                                .getBluetoothGatt(qc.mac), the_generate,
                        qc.uuidWriteService, qc.uuidWriteCharacteristics, qc.data);
            }
        }
    }


    @Override
    public void onWriteDescriptorSuccess(BluetoothGatt gatt,
                                         BluetoothGattDescriptor descriptor, int status) {
        if ("0000f101-0000-1000-8000-00805f9b34fb".equals(descriptor.getCharacteristic()
                .getUuid().toString())) {// COMMAND_NOTIFY_UUID
            BLELogUtil.i(TAG, "onWriteDescriptorSuccess: COMMAND_NOTIFY ");
            setStrokeNotify(curMac);
        } else if ("0000fff1-0000-1000-8000-00805f9b34fb".equals(descriptor
                .getCharacteristic().getUuid().toString())) {
            BLELogUtil.i(TAG, "onWriteDescriptorSuccess: STROKE_NOTIFY ");
            setOfflineNotify(curMac);
        } else if ("0000f202-0000-1000-8000-00805f9b34fb".equals(descriptor
                .getCharacteristic().getUuid().toString())) {
            BLELogUtil.i(TAG, "onWriteDescriptorSuccess: OFFLINE_NOTIFY ");
            pensignal.onConnected();
            if (deviceListener != null) {
                deviceListener.onConnected();
            }

            CONNECTED_DEVICE_TYPE = CONNECTED_BLUETOOTH;

            // Clears pending writes first, so the first start-up request is written directly
            // rather than waiting behind old entries.
            queueCommand.clear();
            command.ReqPenTime();
            command.ReqPenMac();
            command.ReqPenBattery();
            ReqAdjustRTC();//校正笔的RTC
            getPenDotType();
        }
    }

    // 写描述符失败处理
    @Override
    public void onWriteDescriptorFailure(BLEException bleException) {
        BLELogUtil.e(TAG, "onWriteDescriptorFailure 写蓝牙特征值失败 : " + bleException.getMessage());
    }

    private int serviceCount = 0;

    /**
     * Enables one notification by writing its descriptor. On failure it closes the link, waits 500
     * ms and reconnects by scanning while serviceCount is 0 to 3; the next failure reports a
     * disconnect, resets the state and then reports the write failure. Success resets serviceCount
     * to 0.
     */
    public void writeDescriptor(String macAddress, String uuidService,
                                 String uuidRead, String uuidDescriptor) {
        BLEGattCallback bleCallback = bleBluetoothGattPool
                .getBluetoothGattCallback(macAddress);
        if (bleCallback == null) {
            BLELogUtil.d(TAG, "writeDescriptor error --> BLEGattCallback null");
            return;
        }

        bleCallback.setOnBLEWriteDescriptorListener(this);

        BLELogUtil.d(TAG, "writeDescriptor BluetoothGatt --> "
                + bleBluetoothGattPool.getBluetoothGatt(macAddress));
        BLEWriteDescriptor bleWriteDescriptor = new BLEWriteDescriptor();
        boolean writeResult = bleWriteDescriptor.writeDescriptor(
                bleBluetoothGattPool
                        .getBluetoothGatt(macAddress), uuidService, uuidRead,
                uuidDescriptor);

        if (!writeResult) {
            close(macAddress);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 写失败时重新连接，超过次数后按断开处理
            if (serviceCount <= 3) {
                BLELogUtil.i("writeDescriptor error serviceCount=" + serviceCount);
                reConnect(macAddress);
                serviceCount++;
            } else {
                pensignal.onDisconnected();
                if (deviceListener != null) {
                    deviceListener.onDisconnected();
                }
                curMac = null;
                queue.clear();
                queueCommand.clear();
                gProgressNum = 0;
                serviceCount = 0;
                onWriteDescriptorFailure(new BLEException("写特征失败"));
            }
        } else {
            serviceCount = 0;
        }

    }

    /**
     * Writes at once when no command is pending, after adding a placeholder so that later calls
     * queue behind the write in flight (and its callback finds it, however soon it comes). Example:
     * the queue becomes [placeholder] and A is written; B arrives and the queue becomes
     * [placeholder, B]; A's callback then sends B.
     */
    public void writeData(String macAddress, String uuidWrite,
                          String uuidNotiyt, byte[] data) {
        QueueCmd qc = new QueueCmd();
        qc.mac = macAddress;
        qc.uuidWriteService = uuidWrite;
        qc.uuidWriteCharacteristics = uuidNotiyt;
        qc.data = data;
        if (!queueCommand.isEmpty()) {
            queueCommand.add(qc);
            BLELogUtil.i(TAG, "writeData: queueCommand size="
                    + queueCommand.size());
        } else {
            queueCommand.add(new QueueCmd(macAddress, uuidWrite, uuidNotiyt, null));// 占位

            BLEGattCallback the_generate = bleBluetoothGattPool
                    .getBluetoothGattCallback(macAddress);
            BLELogUtil.i(TAG, "writeData ...");
            if (null == bleWriteData) {
                bleWriteData = new BLEWriteData(this);
            }
            bleWriteData.setOnBLEWriteDataListener(this);

            bleWriteData.writeData(bleBluetoothGattPool
                            .getBluetoothGatt(macAddress), the_generate,
                    uuidWrite, uuidNotiyt, data);

            BLELogUtil.i(TAG, "writeData: queueCommand size="
                    + queueCommand.size());
        }
    }

    // 打开笔迹通知，需要设置Descriptor
    private void setStrokeNotify(String macAddress) {
        // Second link of the chain: starts after the command-notify descriptor succeeds, and its
        // own success starts setOfflineNotify.
        BLELogUtil.d(TAG, "setStrokeNotify ...");
        writeDescriptor(macAddress, "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb",
                "00002902-0000-1000-8000-00805f9b34fb");

    }

    // 打开指令通知，需要设置Descriptor
    private void setCommandNotify(String macAddress) {

        // First link of the chain, started from onServicesDiscovered.
        BLELogUtil.d(TAG, "setCommandNotify ...");
        writeDescriptor(macAddress, "0000f100-0000-1000-8000-00805f9b34fb",
                "0000f101-0000-1000-8000-00805f9b34fb",
                "00002902-0000-1000-8000-00805f9b34fb");

    }

    // 打开离线数据通知，需要设置Descriptor
    private void setOfflineNotify(String macAddress) {

        // Last link of the chain; its success makes onWriteDescriptorSuccess report the pen
        // connected.
        BLELogUtil.d(TAG, "setOfflineNotify ...");
        writeDescriptor(macAddress, "0000f200-0000-1000-8000-00805f9b34fb",
                "0000f202-0000-1000-8000-00805f9b34fb",
                "00002902-0000-1000-8000-00805f9b34fb");

    }

    // 连接蓝牙回调
    private OnBLEConnectListener BLEConnectListener = new OnBLEConnectListener() {

        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status, int state) {
            // Cancels the 15 s connect timeout, stores the upper-case address as curMac, waits 500
            // ms and starts service discovery; success also resets the retry counter.
            mDelayHandler.removeCallbacks(timeOut.mConnectTimeOutRunnable);
            BLELogUtil.i(TAG, "BLEConnectListener onConnectSuccess status="
                    + status + ",newState:" + state);
            curMac = gatt.getDevice().getAddress().toUpperCase();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            gatt.discoverServices();
            connectCount = 0;
        }

        @Override
        public void onConnectFailure(BluetoothGatt gatt,
                                     BLEException bleException, int status) {

            // A failed connection closes the link, reports the failure and the exception, and
            // clears every stored gatt, both queues, the progress count and the retry counter.
            mDelayHandler.removeCallbacks(timeOut.mConnectTimeOutRunnable);
            BLELogUtil.e(TAG, "BLEConnectListener onConnectFailure status="
                    + status + ",bleException:" + bleException.getMessage());

            String mac = gatt.getDevice().getAddress().toUpperCase();
            close(mac);
            pensignal.onConnectFailed();
            pensignal.onException(bleException);

            curMac = null;
            clearBleDevices();
            queue.clear();
            gProgressNum = 0;
            connectCount = 0;
            queueCommand.clear();
            CONNECTED_DEVICE_TYPE = -1;// 该值置为-1状态
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BLELogUtil.e(TAG, "BLEConnectListener onServicesDiscovered status="
                    + status);

            // Only successful discovery starts the descriptor chain; any other status closes the
            // link and reports a failed connection.
            if (status == BluetoothGatt.GATT_SUCCESS) {// 发现服务成功
                String mac = gatt.getDevice().getAddress().toUpperCase();
                setCommandNotify(mac);

            } else {
                String mac = gatt.getDevice().getAddress().toUpperCase();
                close(mac);
                pensignal.onConnectFailed();

                curMac = null;
                CONNECTED_DEVICE_TYPE = -1;// 该值置为-1状态
            }

        }

        @Override
        public void onDisConnected(BluetoothGatt gatt, int status, int newState) {
            // A dropped link gets the same full reset as a failure, but is reported through
            // onDisconnected to both listeners.
            mDelayHandler.removeCallbacks(timeOut.mConnectTimeOutRunnable);
            String mac = gatt.getDevice().getAddress().toUpperCase();
            BLELogUtil.e(TAG, "BLEConnectListener onDisConnected mac=" + mac);
            close(mac);
            clearBleDevices();
            queue.clear();
            gProgressNum = 0;
            connectCount = 0;
            queueCommand.clear();
            CONNECTED_DEVICE_TYPE = -1;// 该值置为-1状态
            pensignal.onDisconnected();
            if (deviceListener != null) {
                deviceListener.onDisconnected();
            }
        }

        @Override
        public void onReConnect(BluetoothGatt gatt, int status) {
            // With reconnect enabled, the link is closed and, after 500 ms, found again by
            // scanning while connectCount is 0 to 3; after that the attempt is reported as failed
            // and the state is reset.
            mDelayHandler.removeCallbacks(timeOut.mConnectTimeOutRunnable);
            if (null != gatt) {
                if (isReconnect){
                    BLELogUtil.i(TAG, "onReConnect count=" + connectCount);
                    String mac = gatt.getDevice().getAddress();
                    close(mac);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (connectCount<=3) {
                        reConnect(mac);
                        connectCount++;
                        Log.i(TAG, "onReConnect: "+connectCount);
                    }else {
                        Log.i(TAG, "onReConnect: "+"------------");
                        // Only statuses 8, 133 and 62 also report an exception before the failure
                        // callback.
                        if (status == 8||status == 133||status == 62){
                            pensignal.onException(new BLEException("连接失败"));
                        }
                        pensignal.onConnectFailed();
                        curMac = null;
                        queue.clear();
                        queueCommand.clear();
                        gProgressNum = 0;
                        connectCount = 0;
                    }
                }else{//断线重连关闭
                    // With reconnect disabled, the link gets the same teardown as onConnectFailure
                    // and is reported as a failed connection.
                    String mac = gatt.getDevice().getAddress().toUpperCase();
                    close(mac);
                    curMac = null;
                    clearBleDevices();
                    queue.clear();
                    gProgressNum = 0;
                    connectCount = 0;
                    queueCommand.clear();
                    CONNECTED_DEVICE_TYPE = -1;
                    pensignal.onConnectFailed();
                }
            }
        }

    };

    /**
     * Sends the pen the seconds elapsed since 2010-01-01 00:00:00. At 2010-01-02 00:00:05 the
     * difference is 86405000 ms, and 86405 s is sent.
     */
    public void ReqAdjustRTC() {
        String str2000 = "2010-01-01 00:00:00";
        String str;
        Date dt1;
        Date dt2;

        // Formatting the current time and parsing it back drops the milliseconds, and both times
        // use the default time zone, so the offset is in whole local seconds.
        str = format.format(new Date(System.currentTimeMillis()));

        try {
            dt1 = format.parse(str);
            dt2 = format.parse(str2000);

            long lDiff = dt1.getTime() - dt2.getTime();
            lDiff = lDiff / 1000;// 除以1000是为了转换成秒
            BLELogUtil.i(TAG, "ReqAdjustRTC  diff time: " + lDiff + ",d1:"
                    + dt1.getTime() + ",d2:" + dt2.getTime());
            setPenRtc(lDiff);
        } catch (Exception E) {
            BLELogUtil.e(TAG, "error:" + E.getMessage());

        }
    }

    /***
     * 获取点读笔名字
     */
    public void getPenName() {
        // Single-item requests like this one clear bIsReqAllStatus before sending.
        bIsReqAllStatus = false;
        command.ReqPenName();
    }


    /**
     * 获取蓝牙固件版本信息
     */
    public void getPenBTFirmVersion() {
        bIsReqAllStatus = false;
        command.ReqPenFirmware();
    }

    /**
     * 获取测试板MCU版本信息
     */
    public void ReadPenTestMcuVersion() {
        bIsReqAllStatus = false;
        command.readPenTestMcuVersion();
    }

    /**
     * 获取点读笔MCU版本信息
     */
    public void getPenMcuFirmVersion() {
        bIsReqAllStatus = false;
        command.ReqMCUPenFirmware();
    }

    /**
     * 自定义命令，透传
     */
    public void ReadPenCommandData(byte[] commandData) {
        bIsReqAllStatus = false;
        command.readPenCommandData(commandData);
    }

    /**
     * 进入升级模式
     */
    public void reqPenMcuUpgrade() {
        // Enters upgrade mode with endConfig cleared, so a 0xF8/0x01/0x02 reply is ignored until
        // reqPenYModem is called.
        endConfig = false;
        command.ReqPenMcuUpgrade();
    }

    /**
     * 数据类型
     *
     * @param type
     */
    public void reqPenMcuReply(int type) {
        command.reqPenMcuReply(type + "");//Ymodem
    }

    /**
     * 开启Ymodem
     */
    public void reqPenYModem() {
        // Sets endConfig first, so the pen's 0xF8/0x01/0x02 reply leads splitOfflineData to send
        // ReqPenYModem(false) again.
        endConfig = true;
        command.ReqPenYModem(false);
    }

    /***
     * 获取点读笔MAC地址
     */
    public void getPenMac() {
        bIsReqAllStatus = false;
        command.ReqPenMac();
    }

    /***
     * 获取点读笔电池状态
     */
    public void getPenPowerStatus() {
        bIsReqAllStatus = false;
        command.ReqPenBattery();
    }

    /***
     * 获取RTC Unix时间
     */
    public void getPenRtc() {
        bIsReqAllStatus = false;
        command.ReqPenTime();
    }

    /***
     * 获取点读笔自动关机时间
     */
    public void getPenAutoShutDownTime() {
        bIsReqAllStatus = false;
        command.ReqPenAutoOffTime();
    }

    /***
     * 获取点读笔内存使用量
     */
    public void getPenUsedMemory(){
        bIsReqAllStatus = false;
        command.ReqPenUsedMem();
    }


    /**
     * 固件升级
     */
    public UpdateFirmwareUtil updateMCUAndBTWith(OnUpdateFirmwareListener updateFirmwareListener) {
        return command.updateMCUAndBTWith(updateFirmwareListener);
    }

    /**
     * 固件升级
     */
    public int updateMCUAndBTWith(OnUpdateFirmwareListener updateFirmwareListener,
                                  String updateMCUFirmwareFilePath,
                                  String updateBTFirmwareFilePath) {
        return command.updateMCUAndBTWith(updateFirmwareListener, updateMCUFirmwareFilePath, updateBTFirmwareFilePath);
    }


    /**
     * 获取设备开机模式
     */
    public void getPenAutoPowerOnMode() {
        bIsReqAllStatus = false;
        command.ReqPenAutoOnMode();
    }

    /**
     * 获取响铃
     */
    public void getPenBeepMode() {
        bIsReqAllStatus = false;
        command.ReqPenBeep();
    }

    /***
     * 获取感压灵敏度
     */
    public void getPenSensitivityConfig() {
        bIsReqAllStatus = false;
        command.ReqPenSensitivity();
    }

    /**
     * 获取笔LED配置数值
     */
    public void getPenLedConfig() {
        bIsReqAllStatus = false;
        command.ReqPenLED();
    }

    /**
     * 获取设备的CustomerID
     */
    private void getPenCustomerID() {
        bIsReqAllStatus = false;
        command.ReqCustomerID();
    }

    /***
     * 获取设备PenType
     */
    public void getPenType() {
        bIsReqAllStatus = false;
        command.ReqPenType();
    }

    /***
     * 获取设备DotType
     */
    public void getPenDotType() {
        bIsReqAllStatus = false;

        command.ReqPenDotType();
    }

    /***
     * 获取笔的坐标数据格式
     */
    private void getPenRowDataType() {
        bIsReqAllStatus = false;
        command.ReqPenDataType();
    }

    /**
     * 获取LED开关
     */
    public void getPenEnableLED() {
        bIsReqAllStatus = false;
        command.ReqPenEnableLED();
    }

    /***
     * 获取离线数据条数
     */
    public void getPenOfflineDataList() {
        BLELogUtil.d(TAG, "Check Pen Offline data Count...");
        bIsReqAllStatus = false;
        command.ReqPenOffLineDataList();
    }

    /***
     * 获取断点离线数据条数
     */
    public void getPenBreakPointOfflineDataList() {
        BLELogUtil.d(TAG, "Check Pen BreakPoint Offline data Count...");
        bIsReqAllStatus = false;
        command.ReqPenBreakPointOfflineDataList();
    }

    /***
     * 获取压感数据条数
     */
    public void getPenPressure() {
        BLELogUtil.d(TAG, "Check Pen Offline data Count...");
        bIsReqAllStatus = false;
        command.ReqPenPressure();
    }

    /***
     * 获取笔的所有状态
     */
    public void getPenAllStatus() {
        Log.i(TAG, "getPenAllStatus:============ " + PenUtils.mPenType);
        // 获取
        bIsReqAllStatus = true;
        BLELogUtil.d(TAG, "Strat Get Pen Status...");
        // Pen types 8 to 11 also set PenUtils.is130GetPenAllStatus before the request is sent.
        if (PenUtils.mPenType == 8 || PenUtils.mPenType == 9 || PenUtils.mPenType == 10 || PenUtils.mPenType == 11) {
            PenUtils.is130GetPenAllStatus = true;
        }

        command.getPenAllStatus();
    }

    /***
     * 设置笔的名字
     */
    public void setPenName(String name) {
        bIsReqAllStatus = false;
        command.WritePenName(name);
    }

    /***
     * 设置笔的Mac地址
     */
    public void setPenMac(byte[] mac) {
        bIsReqAllStatus = false;
        command.WritePenMac(mac);
    }


    /***
     * 设置笔的时间
     */
    public void setPenRtc(long rtc) {
        bIsReqAllStatus = false;
        command.WritePenTime(rtc);
    }


    /***
     * 设置笔的开机模式
     */
    public void setPenAutoPowerOnMode(Boolean enable) {
        command.WritePenAutoOnMode(enable);
    }

    /***
     * 设置笔的声音开关
     */
    public void setPenBuzzerBuzzesDummyGuard() {
    }

    public void setPenBeepMode(Boolean enable) {
        command.WritePenBeep(enable);
    }


    /***
     *设置 bleBeep响铃
     */
    public void setPenBuzzerBuzzes(String time, String frequency) {
        command.WritePenBuzzerBuzzes(time, frequency);
    }

    /***
     * 设置笔的自动关机时间
     */
    public void setPenAutoShutDownTime(short time) {
        command.WritePenAutoOffTime(time);
    }

    /**
     * 恢复出厂设置默认
     */
    public void setPenFactoryReset() {
        // For pen type 3, offline notes are deleted 200 ms after the reset command, on the delay
        // handler.
        command.WritePenFactoryRst();
        if (PenUtils.mPenType == 3) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RemoveOfflineData();
                }
            }, 200);
        }
    }

    public void setPenSensitivity(short value) {
        command.WritePenSensitivity(value);
    }

    /**
     * 设置笔LED配置
     */
    public void setPenLedConfig(int value) {
        command.WritePenLED(value);
    }

    /**
     * 设备连接状态回调
     */
    public void setDeviceListener(TQLDeviceListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    private TQLDeviceListener deviceListener;

    /**
     * 设置笔的CustomerID
     */
    private void setPenCustomerId(int dotType_customerIDH, int dotType_customerIDL) {

        command.WriteCustomerID(dotType_customerIDH, dotType_customerIDL);
    }

    /***
     * 写PenDotType点类型
     */
    private void setPenDotType(byte xyFormat) {
        command.WritePenDotType(xyFormat);
    }

    /**
     * 写LED灯开关
     */
    public void setPenEnableLED(Boolean enable) {
        command.WritePenEnableLED(enable);
    }

    private void setPenPointPara() {
        command.WritePenPointPara();
    }

    public void setOTAModel() {
        command.WritePenOTA();
    }

    // 插入离线笔记模式
    private void setPenConfirmRecOfflineData(boolean isInsert) {
        command.WritePenOffLineConfirm(isInsert);
    }

    /**
     * 开始或停止传输离线数据
     */
    public void ReqOfflineDataTransfer(boolean bfirst) {

        // true starts the transfer and false stops it, as the log text shows.
        BLELogUtil.d(TAG, "Start/Stop transfer:" + bfirst);
        command.WritePenOffLineTransfer(bfirst);
    }

    /***
     * 发送MCU数据
     */
    public void ReqOfflineDataMcu(byte[] value) {

        command.sendMcuData(value);
    }

    /**
     * 删除笔上的离线笔记
     */
    public void RemoveOfflineData() {
        BLELogUtil.d(TAG, "UpLoad Offline data Success...");
        command.WriteDeleteOfflineData();
    }

    /**
     * 暂停或继续传输离线数据
     */
    public void PauseOrContinueOfflineData(boolean isStop) {
        BLELogUtil.d(TAG, "Pause/Continue transfer:" + isStop);
        command.WriteOfflineDataPauseOrContinue(isStop);
    }

    // 设置是否开启无效码
    public void reqInvalidCode(boolean isOpen) {
        BLELogUtil.d(TAG, "reqInvalidCode :" + isOpen);
        command.reqInvalidCode(isOpen);
    }

    /**
     * 设置无效码
     * @param code
     */
    public void setInvalidCode(String code){
        BLELogUtil.d(TAG, "setInvalidCode :" + code);
        command.setInvalidCode(code);
    }

    // 读文件测试
    public synchronized void readTestData(String testPath) {
        if (null == testPath || testPath.equals("")) {
            return;
        }
        IsSaveLogChand = false;
        if (IsSaveLog) {
            IsSaveLog = false;
            IsSaveLogChand = true;
        }
        try {
            List<String> datas = BLEFileUtil.readFileToList(testPath);

            if (IsSaveLogChand) {
                // 恢复保存日志
                IsSaveLog = true;
            }
            if (null != datas && datas.size() > 0) {
                int len = datas.size();
                for (int i = 0; i < len; i++) {

                    if (null != datas.get(i) && !datas.get(i).trim().equals("")) {
                        splitReadTestData(datas.get(i));
                    }
                }
            }
        } catch (IOException e) {
            Log.e("解析文件异常", "解析文件出现异常 e = " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Each line holds space-separated hex bytes. For example, "0A FF" becomes 0x0A and 0xFF; a
     * line whose byte count is not a multiple of 10 is ignored.
     */
    private void splitReadTestData(String content) {
        String[] str = content.split(" ");
        byte[] bt = new byte[str.length];
        int[] nt = new int[str.length];
        for (int i = 0; i < str.length; i++) {
            // A token that is not hex makes parseInt throw NumberFormatException, which is not
            // caught here or by readTestData's IOException handler.
            nt[i] = Integer.parseInt(str[i], 16);
            bt[i] = (byte) nt[i];
        }
        int dataCount = bt.length;

        if (dataCount % 10 == 0) {

            for (int i = 0; i < dataCount / 10; i++) {

                byte[] tmpOnline = new byte[10];

                System.arraycopy(bt, i * 10, tmpOnline, 0, 10);

                // 拆包
                try {
                    if (IsSplitFiltration) {
                        penData.splitFiltration(tmpOnline, false);
                    } else {
                        penData.split(tmpOnline, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public void setLogStatus(boolean isSaveLog) {
        this.IsSaveLog = isSaveLog;
    }

    public boolean getLogStatus() {
        return IsSaveLog;
    }

    public boolean getIsSplitFiltration() {
        return IsSplitFiltration;
    }

    public void setIsSplitFiltration(boolean isSplitFiltration) {
        IsSplitFiltration = isSplitFiltration;
    }

    public boolean getIsSplitMigration() {
        return IsSplitMigration;
    }

    public void setIsSplitMigration(boolean isSplitMigration) {
        IsSplitMigration = isSplitMigration;
    }

    public void setEnableBluetooth() {
        // Switches the adapter directly, without the user prompt that enableBluetooth shows.
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    public void setDisableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().disable();
    }

    public TQLPenSignal getTQLPenSignal() {
        return pensignal;
    }

    public String getCurMac() {
        return curMac;
    }

    public int getConnectedDeviceType() {
        return CONNECTED_DEVICE_TYPE;
    }

    public PenCommand getCommand() {
        return this.command;
    }

    public PenCommandNotify getNotify() {
        return this.notify;
    }

    public PenData getPenData() {
        return this.penData;
    }

    public TimeOut getTimeOut() {
        return this.timeOut;
    }

    // 离线数据数量
    public void setOfflineNum(int offlineNum) {
        // Set it before an offline transfer; a value of zero turns off progress callbacks.
        this.gOfflineNum = offlineNum;
    }

    // 获取离线数据
    public int getOfflineNum() {
        return gOfflineNum;
    }

    // 离线数据进度
    public void setProgressNum(int progressNum) {
        // Reset to zero before a new transfer so the percentage starts at the beginning.
        this.gProgressNum = progressNum;
    }

    // 获取离线数据进度
    public int getProgressNum() {
        return gProgressNum;
    }


    @Deprecated
    private void setXYDataFormat(int gXYDataFormat) {
        BLELogUtil.d(TAG, "------setXYDataFormat-----");
        this.gXYDataFormat = gXYDataFormat;
    }

}
