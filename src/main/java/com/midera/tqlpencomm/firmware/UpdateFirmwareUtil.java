/*
 * Runs a two-stage pen firmware upgrade. A .tqlotakey file and a .bin package are parsed and their
 * MD5 strings cross-checked. The MCU image is then streamed to the pen through PenCommAgent, and
 * the BT image is pushed over a separate BLE OTA connection through Device. MCU transfer is a
 * chain driven by acknowledgements: each packet is sent from the reply callback registered for the
 * one before. The class is the agent's device listener, and its static flags decide what
 * onDisconnected and onConnected do: reconnect and restart the MCU stage, or reconnect and begin
 * the BT stage. Timer tasks act as backups that force a disconnect when no transfer has started.
 */
package com.midera.tqlpencomm.firmware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.firmware.controller.Device;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;
import com.midera.tqlpencomm.listener.TQLDeviceListener;
import com.midera.tqlpencomm.pen.PenUtils;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLEFileUtil;
import com.midera.tqlpencomm.util.CRC16;
import com.midera.tqlpencomm.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateFirmwareUtil implements TQLDeviceListener {

    private OnUpdateFirmwareListener onUpdateFirmwareListener;
    private static final String TAG = "UpdateFirmware";

    /**
     * These flags are static, so they outlive this instance; onDisconnected and onConnected read
     * them to pick the recovery path. isGotoBt set means the next onConnected starts the BT stage.
     * isOTARunning marks the MCU stage from startMcuUpdate until the END packet succeeds.
     * isBtRunning marks the BT stage until Device reports state 1.
     */
    public static boolean isGotoBt = false;
    public static boolean isBtRunning = false;
    public static boolean isOTARunning = false;

    /**
     * Hex MD5 strings: the Key pair comes from the .tqlotakey file and the other pair from the
     * .bin header; startMcuUpdate needs all four non-empty and pairwise equal.
     */
    private String mKeyMcuMd5, mKeyBTMd5;
    private String mMcuMd5, mBTMd5;
    private PenCommAgent penCommAgent;
    private int byteMcuLengthInt, byteBtLengthInt;
    private byte[] byteBtLengthByte, byteMcuLengthByte;
    private String pAddress;
    private int pType;
    private int chkSum;
    private byte[] bytes;
    private File file;

    /**
     * Counts backup-timer timeouts that found no transfer started; it is shared by the MCU and BT
     * backups and reset to 0 when the END packet succeeds.
     */
    private int upgradeNumber;
    /**
     * mcuIndex 0 means the start packet goes next, and a value n from 1 to mcuMultiData.size()
     * means entry n-1 goes next; after the END packet it is raised by 100. mcu is the sequence
     * byte written into each data packet.
     */
    private int mcuIndex = 0;
    private int mcu = 0;

    /**
     * Set true once a data packet is sent (startMcuUpgrade) or a BT progress event arrives
     * (startBtUpgrade); either one stops its backup timer from forcing a disconnect.
     */
    private boolean startMcuUpgrade;
    private boolean startBtUpgrade;

    /**
     * Registers this object with setDeviceListener so connection changes reach onConnected and
     * onDisconnected. Both addresses start as the current MAC; pAddress keeps it for the BT stage,
     * while setPenType may change mAddress.
     */
    public UpdateFirmwareUtil(OnUpdateFirmwareListener onUpdateFirmwareListener, PenCommAgent penCommAgent) {
        this.onUpdateFirmwareListener = onUpdateFirmwareListener;
        this.penCommAgent = penCommAgent;
        mAddress = penCommAgent.getCurMac();
        pAddress = penCommAgent.getCurMac();
        penCommAgent.setDeviceListener(this);
    }
    
    /**
     * Address that onDisconnected reconnects to; setPenType may replace it with the OTA address.
     */
    private String mAddress = "";
    /**
     * MCU image split into packets by analysisMcuData; while it is empty, the start callback
     * splits the image and sends.
     */
    private ArrayList<byte[]> mcuMultiData = new ArrayList<>();

    /**
     * Picks the reconnect address. Pen types 2 and 16 use the OTA address; types 0, 1, 3 and 8,
     * and any unlisted type, keep the current MAC.
     */
    public void setPenType(int penType) {
        pType = penType;
        choseOtaMethod(mAddress, pType);
    }

    private void choseOtaMethod(String mAddress, int pType) {
        switch (pType) {
            case 0:
            case 1:
            case 3:
                this.mAddress = mAddress;
                break;
            case 2:
            case 16:
                setOtaMacAddress(mAddress);
                break;
            case 8:
                this.mAddress = mAddress;
                break;
        }
    }

    // OTA 地址为原 MAC 地址最后一个字节加 1
    private void setOtaMacAddress(String mAddress) {
        // The last byte wraps from FF to 00, so ...:EE:0F becomes ...:EE:10 and ...:EE:FF becomes
        // ...:EE:00. An address of 12 characters or fewer, or a non-hex ending (caught below),
        // leaves mAddress unchanged.
        if (!TextUtils.isEmpty(mAddress) && mAddress.length() > 12) {
            try {
                String mAddressTwo;
                int mVersion = Integer.parseInt(mAddress.substring(mAddress.length() - 2, mAddress.length()), 16);
                if (mVersion == 0xFF) {
                    mAddressTwo = "00";
                } else {
                    mVersion += 1;
                    String mVersionStr = Integer.toHexString(mVersion);
                    mVersionStr = mVersionStr.toUpperCase();
                    // Pads single hex digits: 0x04 plus 1 gives "5", stored as "05".
                    mAddressTwo = addZero(mVersionStr);
                }
                this.mAddress = mAddress.substring(0, mAddress.length() - 2) + mAddressTwo;
                Log.e(TAG, "mAddress=" + this.mAddress);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 4 when any input is missing (no file, a zero length or an empty MD5 string),
     * UpdateError.FileKeyError when key and package MD5s differ, and otherwise 0 after starting
     * the MCU stage. SplitBinKeyFile and SplitBinData must be called first, in either order.
     * onConnected calls this again after a reconnect while isOTARunning, which re-requests the
     * upgrade and arms another backup timer.
     */
    public int startMcuUpdate() {

        if (file == null) return 4;
        if (byteBtLengthInt == 0) return 4;
        if (byteMcuLengthInt == 0) return 4;
        if (TextUtils.isEmpty(mKeyBTMd5)) return 4;
        if (TextUtils.isEmpty(mBTMd5)) return 4;
        if (TextUtils.isEmpty(mKeyMcuMd5)) return 4;
        if (TextUtils.isEmpty(mMcuMd5)) return 4;

        if (mKeyBTMd5.equals(mBTMd5) && mKeyMcuMd5.equals(mMcuMd5)) {

            isOTARunning = true;
            // PenUtils.isMcuUpgrade is cleared only when the END packet succeeds.
            PenUtils.isMcuUpgrade = true;
            onUpdateFirmwareListener.updateMcuStart();

            penCommAgent.reqPenMcuUpgrade();

            // The pen's reply to reqPenMcuUpgrade triggers splitting and the first send; if
            // mcuMultiData still holds packets the reply is ignored, so a repeated reply does not
            // restart the transfer.
            penCommAgent.setStartMcuUpgrade(new PenCommAgent.StartMcuUpgrade() {

                @Override
                public void onStartMcuUpgrade(int code) {
                    if (mcuMultiData.size() == 0) {
                        synchronized (this) {
                            analysisMcuData();
                        }
                    }
                }
            });

            // Backup after 30 seconds: if no data packet has been sent yet, it counts a timeout
            // and disconnects only on odd counts (1st, 3rd, ...). The disconnect makes
            // onDisconnected reconnect and onConnected call startMcuUpdate again, which arms a new
            // timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, upgradeNumber + " / MCU,进入二十秒备份 重连 startMcuUpgrade = " + startMcuUpgrade);
                    if (!startMcuUpgrade) {
                        upgradeNumber++;
                        if (upgradeNumber % 2 != 0) {
                            penCommAgent.disconnect();
                        }
                    }
                }
            }, 30000);

            return 0;
        } else {
            return UpdateError.FileKeyError;
        }

    }

    /**
     * Starts the BT stage with the given image, replacing byteBtLengthByte, which is what
     * onServicesDiscovered sends.
     */
    public void startBTUpdate(byte[] byteBtLengthByteArray) {
        isBtRunning = true;
        byteBtLengthByte = byteBtLengthByteArray;
        otaUpdateMethod3(byteBtLengthByte);
    }

    BluetoothDevice mDevice;
    /**
     * Switches the agent to OTA mode, resolves pAddress (the original MAC, not mAddress) to a
     * device and connects after 5 seconds. A null image returns after setting OTA mode, without
     * scheduling the connection.
     */
    private void otaUpdateMethod3(byte[] byteBtLengthByte) {
        penCommAgent.setOTAModel();
        if (!TextUtils.isEmpty(pAddress)) {
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(pAddress);
        }

        if (byteBtLengthByte == null) {
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "进来定时器的功能");

                startConnect(mDevice);
            }
        }, 5000);
    }

    /**
     * isGotoBt is cleared before connecting so a later onConnected does not start the BT stage a
     * second time. The Device connects with the application context held in BLEFileUtil.mContext.
     */
    private void startConnect(BluetoothDevice mDevice) {
        Device device = new Device(mDevice, null, 0);
        device.setCallback(mDeviceCallback);
        isGotoBt = false;
        device.connect(BLEFileUtil.mContext.getApplicationContext());
    }

    /**
     * One Timer serves all delayed tasks; a cancelled java.util.Timer cannot schedule again, so
     * the BT backup replaces it after cancelling.
     */
    Timer timer = new Timer();

    private Device.Callback mDeviceCallback = new Device.Callback() {

        // The OTA transfer begins only once services are known, and it sends whatever
        // byteBtLengthByte holds at that moment.
        @Override
        public void onServicesDiscovered(Device device) {
            Log.e(TAG, "start ota:" + BLEByteUtil.bytesToHexString(byteBtLengthByte));
            device.startOta(byteBtLengthByte);
        }

        @Override
        public void onOtaStateChanged(Device device, int otaState) {
            // State 1 ends the BT stage, 2 reports progress and 0 reports failure; other values
            // are only logged.
            Log.e(TAG, "onOtaStateChanged   state = " + otaState);

            switch (otaState) {
                case 1:
                    Log.d(TAG, "ota success : ");
                    isBtRunning = false;
                    onUpdateFirmwareListener.updateBTSuccess();
                    break;
                case 2:
                    // Setting startBtUpgrade stops the 35-second backup from forcing a reconnect;
                    // progress 1 is taken as the start of the transfer.
                    startBtUpgrade = true;
                    isGotoBt = false;
                    Log.e(TAG, "ota progress : " + device.getOtaProgress() + "device==" + device.toString());

                    if (device.getOtaProgress() == 1) {
                        onUpdateFirmwareListener.updateBTStart();
                    }
                    onUpdateFirmwareListener.updateBTProgress(device.getOtaProgress());
                    break;
                case 0:
                    isGotoBt = false;
                    Log.d(TAG, "ota failure : ");
                    onUpdateFirmwareListener.updateBTFail();
                    break;
            }
        }

        @Override
        public void onConnected(Device bleDevice) {
        }

        @Override
        public void onDisconnected(Device bleDevice) {

        }

    };

    /**
     * Reads the whole file into one array sized by file.length(); the stream is closed even when
     * read throws.
     */
    private byte[] readFile(File file) throws IOException {
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream ios = new FileInputStream(file);
        try {
            ios.read(buffer);
        } finally {
            ios.close();
        }
        return buffer;
    }

    /**
     * Bytes 0-15 become the BT MD5 hex string and bytes 16-31 the MCU MD5 string. Returns
     * FileError for another suffix, a read failure or a file under 32 bytes, FileKeyError when the
     * .bin was split first and its MD5s differ, and otherwise SUCCESS. The key strings are stored
     * and reported before that comparison, so they are kept even on a mismatch.
     */
    public int SplitBinKeyFile(String pathKey) {
        if (!pathKey.endsWith(".tqlotakey")) {
            return UpdateError.FileError;
        }
        file = new File(pathKey);
        try {
            byte[] keyByte = readFile(file);

            byte[] byte1 = new byte[16];
            System.arraycopy(keyByte, 0, byte1, 0, 16);

            byte[] byteBT = new byte[16];
            System.arraycopy(keyByte, 16, byteBT, 0, 16);

            mKeyBTMd5 = BLEByteUtil.bytesToHexString(byte1);
            mKeyMcuMd5 = BLEByteUtil.bytesToHexString(byteBT);

            if (onUpdateFirmwareListener != null) {
                onUpdateFirmwareListener.splitKeyFileResult(mKeyBTMd5, mKeyMcuMd5);
            }

            if (!TextUtils.isEmpty(mBTMd5) && !TextUtils.isEmpty(mMcuMd5)) {
                if (!mBTMd5.equals(BLEByteUtil.bytesToHexString(byte1)) || !mMcuMd5.equals(BLEByteUtil.bytesToHexString(byteBT))) {
                    return UpdateError.FileKeyError;
                }
            }
            return UpdateError.SUCCESS;

        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            return UpdateError.FileError;
        }
    }

    /**
     * The 64-byte header holds, at offsets 4, 14, 18, 34, 44 and 48, the firmware version, BT
     * length, BT MD5, MCU version, MCU length and MCU MD5. The BT image starts at 64 and the MCU
     * image follows it, so a BT length of 1000 puts the MCU image at 1064. Returns FileError for
     * another suffix, a read error, a negative length or a file shorter than the lengths claim,
     * FileKeyError when a loaded key disagrees, and otherwise SUCCESS.
     */
    public int SplitBinData(String pathData) {

        if (!pathData.endsWith(".bin")) {
            return UpdateError.FileError;
        }

        file = new File(pathData);
        try {
            bytes = readFile(file);

            byte[] byte1 = new byte[10]; // 固件版本号
            System.arraycopy(bytes, 4, byte1, 0, 10);
            byte[] byte11 = new byte[4];
            System.arraycopy(bytes, 14, byte11, 0, 4); // byte11 ：BT程序文件的长度
            byte[] byte12 = new byte[16];
            System.arraycopy(bytes, 18, byte12, 0, 16); // byte12 BT程序文件的MD5值
            String mBTMd5 = BLEByteUtil.bytesToHexString(byte12);
            byteBtLengthInt = BLEByteUtil.bytesToInt(byte11);
            byte[] byte2 = new byte[10]; // MCU版本号
            System.arraycopy(bytes, 34, byte2, 0, 10);

            byte[] byte21 = new byte[4];
            System.arraycopy(bytes, 44, byte21, 0, 4); //  MCU程序文件的长度
            byte[] byte22 = new byte[16];
            System.arraycopy(bytes, 48, byte22, 0, 16); // MCU程序文件的MD5值
            String mMcuMd5 = BLEByteUtil.bytesToHexString(byte22);
            byteBtLengthByte = new byte[byteBtLengthInt]; // 有用的BT升级的文件回调值
            System.arraycopy(bytes, 64, byteBtLengthByte, 0, byteBtLengthInt);
            byteMcuLengthInt = BLEByteUtil.bytesToInt(byte21);
            byteMcuLengthByte = new byte[byteMcuLengthInt]; // 有用的MCU升级的文件回调值
            System.arraycopy(bytes, 64 + byteBtLengthInt, byteMcuLengthByte, 0, byteMcuLengthInt);
            // Checksum over the MCU image only; sendMcuData puts it in the start packet.
            chkSum = BLEByteUtil.calCheckSum2(byteMcuLengthByte);

            if (onUpdateFirmwareListener != null) {
                onUpdateFirmwareListener.splitFileResult(byteBtLengthInt, mBTMd5, byteMcuLengthInt, mMcuMd5);
            }

            // The locals above shadow these fields. The fields are set after the listener has seen
            // the values and before the key comparison, so startMcuUpdate can check them again.
            this.mBTMd5 = mBTMd5;
            this.mMcuMd5 = mMcuMd5;

            if (!TextUtils.isEmpty(mKeyBTMd5) && !TextUtils.isEmpty(mKeyMcuMd5)) {
                if (!mKeyBTMd5.equals(mBTMd5) || !mKeyMcuMd5.equals(mMcuMd5)) {
                    return UpdateError.FileKeyError;
                }
            }

        } catch (IOException | IndexOutOfBoundsException | NegativeArraySizeException e) {
            e.printStackTrace();
            return UpdateError.FileError;
        }

        return UpdateError.SUCCESS;
    }

    /**
     * 整个固件 设置BUFF 为 16字节为单独的固件包，组成发送
     */
    private void analysisMcuData() {
        // The packet count is rounded up: a 100-byte image gives 6*16 = 96 < 100, so 7 packets,
        // the last one 4 bytes. An exact multiple of 16 ends with a full 16-byte packet.
        // startMcuUpdate refuses a zero MCU length before this runs.
        mcuMultiData.clear();

        int length = byteMcuLengthByte.length;

        Integer integer = byteMcuLengthByte.length / 16;

        Log.e(TAG, "mcu文件总长度 " + byteMcuLengthByte.length + ",," + "mcu文件总包数 ==" + integer);

        int packSizeTOTAL = length / 16;

        if (packSizeTOTAL * 16 < length) {
            packSizeTOTAL = packSizeTOTAL + 1;
        }

        // 将 mcu byte 按 16 字节拆分，并放到 arrayList 等待发送
        for (int i = 0; i < packSizeTOTAL; i++) {

            // 判断，最后一包,如果小于16次，则 单独处理
            if (i == (packSizeTOTAL - 1)) {

                byte[] bytes = new byte[byteMcuLengthByte.length - i * 16];
                System.arraycopy(byteMcuLengthByte, i * 16, bytes, 0, byteMcuLengthByte.length - i * 16);

                mcuMultiData.add(bytes);
            } else {
                byte[] sectionBytes = new byte[16];
                System.arraycopy(byteMcuLengthByte, i * 16, sectionBytes, 0, 16);
                mcuMultiData.add(sectionBytes);
            }
        }

        // 最后一包 如果是12个字节，则分解成两个包
        byte[] bytes = mcuMultiData.get(mcuMultiData.size() - 1);

        // A 12-byte tail becomes an 8-byte and a 4-byte packet, so a 44-byte image is sent as 16,
        // 16, 8 and 4 bytes. With the code choice in sendMcuData these two packets get 0xA1 and
        // 0xA0 instead of 0xA2.
        if (bytes.length == 12) {
            bytes = mcuMultiData.remove(mcuMultiData.size() - 1);
            byte[] left8byte = new byte[8];
            byte[] right4byte = new byte[4];

            System.arraycopy(bytes, 0, left8byte, 0, 8);
            mcuMultiData.add(left8byte);
            System.arraycopy(bytes, 8, right4byte, 0, 4);
            mcuMultiData.add(right4byte);
        }

        // mcuIndex is not reset here, so sending continues from its current value; it is 0 on a
        // first run and after a successful END.
        sendMcuData();
    }


    /**
     * 发送 mcu 的分包数据
     */
    private void sendMcuData() {

        CRC16 crc16 = new CRC16();
        // mcuIndex 0 builds the start packet: 0xA1, 0x00, the checksum bytes, the MCU length
        // big-endian, then the CRC of bytes 2 to 9 (checksum and length) in the rest of the
        // 12-byte buffer.
        if (mcuIndex == 0) {

            ByteBuffer byteBuffer = ByteBuffer.allocate(6 + 6);
            ByteBuffer crcByteBuffer = ByteBuffer.allocate(8);

            byte[] startMcuByte;

            byteBuffer.put((byte) 0xA1); // 分包升级代码，固定 0xA1
            // 地址，固定 00
            byteBuffer.put((byte) 0x00);

            byte[] newByte3 = BLEByteUtil.intToBytes2(chkSum);
            Log.e(TAG, "MCU长度  McuLengthByteByte:" + chkSum +
                    ",newByte3:" + BLEByteUtil.bytesToHexString(newByte3));

            for (byte b : newByte3) {
                byteBuffer.put(b);
            }

            Log.e(TAG, "file.length():" + file.length());

            byteBuffer.put((byte) ((byteMcuLengthInt >> 24) & 0xFF)); // byteMcuLengthByte.length
            byteBuffer.put((byte) ((byteMcuLengthInt >> 16) & 0xFF));
            byteBuffer.put((byte) ((byteMcuLengthInt >> 8) & 0xFF));
            byteBuffer.put((byte) (byteMcuLengthInt & 0xFF));

            startMcuByte = byteBuffer.array(); // 发送的字节

            for (int i = 0; i < startMcuByte.length; i++) {
                if (i >= 2 && i < 10) {
                    crcByteBuffer.put(startMcuByte[i]);
                }
            }


            Log.e(TAG, "CRC校验 数据:" + BLEByteUtil.bytesToHexString(crcByteBuffer.array()));

            // 整合byte 数据
            byte[] crcByte = crc16.calcCRC(crcByteBuffer.array());

            for (byte b : crcByte) {
                byteBuffer.put(b);
            }
            // 添加完成 之后的新数组
            startMcuByte = byteBuffer.array();

            // A 0x06 reply accepts the start packet and moves to the first data packet at mcuIndex
            // 1 with sequence 1; any other reply goes to updateMcuFail and the chain stops.
            final byte[] firstPacket = startMcuByte;
            penCommAgent.setMCUUpgrade(new PenCommAgent.MCUPenCmdInterface() {
                @Override
                public void startMCUUpgrade(byte b) {
                    LogUtils.i(TAG, "CRC校验 第一包回调:" + BLEByteUtil.bytesToHexString(firstPacket) + ",,cmd:" + b);
                    if (b == 0x06) {
                        // 第一包校验通过，发送下一包数据
                        mcuIndex = mcuIndex + 1;
                        mcu++;
                        // 事件 发送给APP 改变 进度条
                        onUpdateFirmwareListener.updateMcuProgress(0);
                        sendMcuData();

                    } else {
                        onUpdateFirmwareListener.updateMcuFail(b);
                    }
                }
            });

            penCommAgent.ReqOfflineDataMcu(startMcuByte);
        } else {

            // Marks that data is flowing, which stops the 30-second backup from disconnecting.
            startMcuUpgrade = true;

            // mcuMultiData 中每包最多 16 字节，直接发送
            byte[] bytes = mcuMultiData.get(mcuIndex - 1);

            // The frame is a code byte, a sequence byte, the payload and two trailing bytes for
            // the CRC of the payload alone. Because mcuIndex advances only on 0x06, a rejected
            // packet is rebuilt from the same entry.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4 + bytes.length);
            ByteBuffer TQLByteBuffer = ByteBuffer.allocate(bytes.length);

            byte[] McuMulOrderByte;

            // The sequence byte wraps, so the packet after sequence 255 carries 0.
            if (mcu > 255) {
                mcu = 0;
            }

            // The code depends on payload size: 9 to 16 bytes use 0xA2, exactly 4 bytes use 0xA0,
            // and any other size uses 0xA1.
            byteBuffer.put(bytes.length > 8 ? (byte) 0xA2 : (bytes.length == 4 ? (byte) 0xA0 : (byte) 0xA1));
            // Padding the decimal string and parsing it back yields mcu itself, so the byte is the
            // sequence number, e.g. 7.
            int mcuInt = Integer.parseInt(addZero(mcu + ""));
            byteBuffer.put((byte) mcuInt);

            byteBuffer.put(bytes);

            McuMulOrderByte = byteBuffer.array(); // 发送的字节

            // The last two array bytes are still zero here; indices 2 to length-3 copy exactly the
            // payload into the CRC input.
            for (int i = 0; i < McuMulOrderByte.length; i++) {
                if (i >= 2 && i < McuMulOrderByte.length - 2) {
                    TQLByteBuffer.put(McuMulOrderByte[i]);
                }
            }

            byte[] crcByte = crc16.calcCRC(TQLByteBuffer.array());

            for (byte b : crcByte) {
                byteBuffer.put(b);
            }

            // On 0x06, progress is computed from the index just acknowledged, so with 7 packets
            // the acks report 14, 28, 42, 57, 71, 85 and 100. Any other reply sends the same
            // packet again.
            penCommAgent.setMCUUpgrade(new PenCommAgent.MCUPenCmdInterface() {
                @Override
                public void startMCUUpgrade(byte b) {
                    if (b == 0x06) {
                        onUpdateFirmwareListener.updateMcuProgress(mcuIndex * 100 / mcuMultiData.size());

                        mcu++;
                        if (mcuIndex <= mcuMultiData.size()) {
                            mcuIndex = mcuIndex + 1;
                        }

                        // After the last packet's ack, mcuIndex-1 equals the packet count, so the
                        // single-byte 0x04 END command is sent instead of more data.
                        if ((mcuIndex - 1) == mcuMultiData.size()) {

                            ByteBuffer byteBuffer8 = ByteBuffer.allocate(1);

                            byte[] endOrderBytes;

                            byteBuffer8.put((byte) 0x04);

                            // 所有数据包发送完毕之后，需要发送END 包
                            endOrderBytes = byteBuffer8.array();

                            penCommAgent.setReqEndOrderCmd(new PenCommAgent.ReqEndOrderCmdInterface() {

                                @Override
                                public void ReqEndOrderCmd(int result) {
                                    // 笔对 END 包的返回值
                                    Log.e(TAG, "最后结果：：：" + result);
                                    // Result 0 while the BT stage has not begun resets the MCU
                                    // state and marks the BT stage as running, so the next
                                    // disconnect leads onConnected to the BT OTA connection. It
                                    // then asks the pen for YModem and reports success. Result 10
                                    // is ignored; any other result is reported as failure.
                                    if (result == 0 && !isBtRunning) {
                                        mcu = 0;
                                        mcuIndex = 0;
                                        mcuMultiData.clear();
                                        PenUtils.isMcuUpgrade = false;
                                        isBtRunning = true;
                                        isOTARunning = false;
                                        upgradeNumber = 0;
                                        penCommAgent.reqPenYModem();
                                        onUpdateFirmwareListener.updateMcuSuccess();
                                    } else if (result != 10) {
                                        onUpdateFirmwareListener.updateMcuFail(result);
                                    }
                                }
                            });

                            penCommAgent.ReqOfflineDataMcu(endOrderBytes);
                            // 将 index 增加 100，防止在回调的时候，再次执行发送
                            mcuIndex = mcuIndex + 100;
                        } else {
                            // After the END packet mcuIndex exceeds the packet count by at least
                            // 100, so a stray ack sends nothing here.
                            if (mcuIndex <= mcuMultiData.size()) {
                                sendMcuData();
                            }
                        }
                    } else {
                        sendMcuData();
                    }
                }
            });

            penCommAgent.ReqOfflineDataMcu(byteBuffer.array());

        }
    }

    /**
     * Left-pads a one-character string with "0", so "A" gives "0A"; longer strings, such as "1F",
     * pass through unchanged.
     */
    private String addZero(String str) {
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * isOTARunning takes priority, and the MCU stage restarts from startMcuUpdate. Otherwise
     * isGotoBt, set by onDisconnected or by the backup below, starts the BT OTA connection after 1
     * second.
     */
    @Override
    public void onConnected() {
        LogUtils.e(TAG, " 重连成功回调  : 断开连接,isOTARunning:" + isOTARunning + ",isBtRunning:" + isBtRunning);

        if (isOTARunning) {
            startMcuUpdate();
        } else if (isGotoBt) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, "1500 = 进入otaUpdateMethod3 byteBtLengthByte = " + byteBtLengthByte.length);
                    otaUpdateMethod3(byteBtLengthByte);
                }
            }, 1000);

            // 蓝牙升级 备份：一旦我发送了bt升级的回调之后，笔要是不提交数据，就 是 开启线程定时 发送数据包
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, "蓝牙升级,备份,二十秒秒发送主线程 startBtUpgrade = " + startBtUpgrade);
                    // After 35 seconds with no BT progress, this counts a timeout, sets isGotoBt
                    // and disconnects, so onDisconnected reconnects and onConnected retries the BT
                    // stage. Once upgradeNumber reaches 5, the next firing cancels all pending
                    // tasks, replaces the timer and reports BT failure, whatever startBtUpgrade
                    // holds.
                    if (upgradeNumber < 5) {
                        if (!startBtUpgrade) {
                            upgradeNumber++;
                            isGotoBt = true;
                            penCommAgent.disconnect();
                        }
                    } else {
                        timer.cancel();
                        timer = new Timer();
                        onUpdateFirmwareListener.updateBTFail();
                    }
                }
            }, 35000);

        }

    }

    /**
     * Reconnects to mAddress while either stage runs. During the BT stage it also sets isGotoBt so
     * onConnected starts the BT OTA connection. With neither flag set, a disconnect is left alone.
     */
    @Override
    public void onDisconnected() {
        LogUtils.e(TAG, " 断开   : 断开连接,isOTARunning:" + isOTARunning + ",isBtRunning:" + isBtRunning);


        if (isOTARunning) {
            penCommAgent.connect(mAddress);
        } else if (isBtRunning) {
            isGotoBt = true;
            penCommAgent.connect(mAddress);
        }
    }
}
