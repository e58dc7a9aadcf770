/*
 * Builds and sends every request of the agent. A request is [code, length, payload...], the same
 * framing as the pen's replies, and a request code is one below the code of its reply (0xA8
 * battery gets 0xA9, 0xC3 stop gets 0xC4, ...); the MCU-upgrade requests are answered with "F8
 * step value" packets on the offline channel instead. Requests go to the command service's write
 * characteristic (f100/f102); MCU image packets go to the offline service's write characteristic
 * (f200/f201), next to the notify channel on which the pen answers them. Over USB the same bytes
 * travel in a [type, length, payload] frame: 0xD0 for requests, 0xD2 for MCU packets, as the
 * replies come back. A request with a reply posts its TimeOut Runnable first; PenCommandNotify
 * removes it when the reply arrives.
 */
package com.midera.tqlpencomm.pen;

import android.os.Handler;

import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.TimeOut;
import com.midera.tqlpencomm.firmware.UpdateError;
import com.midera.tqlpencomm.firmware.UpdateFirmwareUtil;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.midera.tqlpencomm.util.UsbController;

import java.nio.charset.StandardCharsets;

public class PenCommand {
    private static final String TAG = "PenCommand";

    public static final String COMMAND_SERVICE_UUID = "0000f100-0000-1000-8000-00805f9b34fb";
    public static final String COMMAND_WRITE_CHAR_UUID = "0000f102-0000-1000-8000-00805f9b34fb";
    public static final String OFFLINE_SERVICE_UUID = "0000f200-0000-1000-8000-00805f9b34fb";
    public static final String OFFLINE_WRITE_CHAR_UUID = "0000f201-0000-1000-8000-00805f9b34fb";

    public static final int USB_COMMAND = 0xD0;
    public static final int USB_MCU_DATA = 0xD2;

    /**
     * How long a request waits for its reply before onWriteCmdResult reports its code.
     */
    public static final long CMD_TIME_OUT = 3000L;
    private static final long HEART_BEAT_PERIOD = 10000L;

    public static final int SUB_HEADER = 0x00;
    public static final int SUB_TYPE_BUZZER = 0x01;
    public static final int SUB_ACTION_BUZZER = 0x04;
    public static final int SET_INVALID_CODE = 0x26;
    public static final int REQ_INVALID_CODE = 0x28;
    public static final int HEART_BEAT = 0x40;
    public static final int SET_SAVE_OFFLINE_DATA = 0x47;
    public static final int REQ_MCU_TEST_VERSION = 0x49;
    public static final int SET_MAC = 0x4C;
    public static final int REQ_MCU_UNIQUE_CODE = 0x90;
    public static final int REQ_NAME = 0xA0;
    public static final int SET_NAME = 0xA2;
    public static final int REQ_MAC = 0xA4;
    public static final int REQ_BT_FIRMWARE = 0xA6;
    public static final int REQ_BATTERY = 0xA8;
    public static final int REQ_TIME = 0xAA;
    public static final int SET_TIME = 0xAC;
    public static final int REQ_AUTO_OFF_TIME = 0xB0;
    public static final int SET_AUTO_OFF_TIME = 0xB2;
    public static final int SET_FACTORY_RESET = 0xB4;
    public static final int REQ_USED_MEMORY = 0xB6;
    public static final int REQ_AUTO_ON_MODE = 0xB8;
    public static final int SET_AUTO_ON_MODE = 0xBA;
    public static final int REQ_BEEP = 0xBC;
    public static final int SET_BEEP = 0xBE;
    /**
     * Payload 0 asks for all stored data, 1 for what is left after an interrupted transfer.
     */
    public static final int REQ_OFFLINE_LIST = 0xC0;
    public static final int START_OFFLINE_TRANSFER = 0xC2;
    public static final int STOP_OFFLINE_TRANSFER = 0xC3;
    public static final int SET_OFFLINE_CONFIRM = 0xC6;
    public static final int DELETE_OFFLINE_DATA = 0xC8;
    public static final int PAUSE_OFFLINE_TRANSFER = 0xCB;
    public static final int CONTINUE_OFFLINE_TRANSFER = 0xCC;
    public static final int REQ_SENSITIVITY = 0xD0;
    public static final int SET_SENSITIVITY = 0xD2;
    public static final int REQ_LED = 0xD4;
    public static final int SET_LED = 0xD6;
    public static final int REQ_PRESSURE = 0xD8;
    public static final int REQ_MCU_FIRMWARE = 0xDA;
    public static final int REQ_CUSTOMER_ID = 0xDC;
    public static final int SET_CUSTOMER_ID = 0xDE;
    public static final int REQ_PEN_TYPE = 0xE4;
    public static final int REQ_DOT_TYPE = 0xE6;
    public static final int SET_DOT_TYPE = 0xE8;
    public static final int REQ_DATA_TYPE = 0xEA;
    public static final int REQ_ENABLE_LED = 0xEC;
    public static final int SET_ENABLE_LED = 0xEE;
    public static final int SET_POINT_PARA = 0xF2;
    public static final int SET_OTA = 0xF4;
    /**
     * MCU upgrade: enter upgrade mode, answer the pen's data-type question (its "F8 00 type"),
     * and start (1) or finish (0) a YMODEM session. The pen answers on the offline channel.
     */
    public static final int MCU_UPGRADE = 0xF7;
    public static final int MCU_UPGRADE_TYPE = 0xF8;
    public static final int MCU_YMODEM = 0xF9;

    private final PenCommAgent penCommAgent;
    private final UsbController usbController;
    private final Handler handler;

    public PenCommand(PenCommAgent penCommAgent, UsbController usbController, Handler handler) {
        this.penCommAgent = penCommAgent;
        this.usbController = usbController;
        this.handler = handler;
    }

    private TimeOut timeOut() {
        return penCommAgent.getTimeOut();
    }

    private static byte[] packet(int code, byte... payload) {
        byte[] data = new byte[payload.length + 2];
        data[0] = (byte) code;
        data[1] = (byte) payload.length;
        System.arraycopy(payload, 0, data, 2, payload.length);
        return data;
    }

    private static byte flag(Boolean on) {
        return (byte) (on != null && on ? 1 : 0);
    }

    private void write(String service, String characteristic, int usbType, byte[] data) {
        BLELogUtil.d(TAG, "write " + BLEByteUtil.bytesToHexString(data));
        if (penCommAgent.getConnectedDeviceType() == 1) {
            byte[] frame = new byte[data.length + 2];
            frame[0] = (byte) usbType;
            frame[1] = (byte) data.length;
            System.arraycopy(data, 0, frame, 2, data.length);
            usbController.sendData(frame);
        } else {
            penCommAgent.writeData(penCommAgent.getCurMac(), service, characteristic, data);
        }
    }

    private void send(byte[] data, Runnable timeOutRunnable) {
        if (timeOutRunnable != null) {
            handler.postDelayed(timeOutRunnable, CMD_TIME_OUT);
        }
        write(COMMAND_SERVICE_UUID, COMMAND_WRITE_CHAR_UUID, USB_COMMAND, data);
    }

    /**
     * Sends a heartbeat every HEART_BEAT_PERIOD while the pen is on USB, so it does not switch off.
     */
    public void startHeartBeat() {
        handler.removeCallbacks(heartBeatRunnable);
        handler.post(heartBeatRunnable);
    }

    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (penCommAgent.getConnectedDeviceType() == 1) {
                send(packet(HEART_BEAT), null);
                handler.postDelayed(this, HEART_BEAT_PERIOD);
            }
        }
    };

    public void readPenMcuUniqueCode() {
        send(packet(REQ_MCU_UNIQUE_CODE), timeOut().mReadPenMcuUniqueCodeTimeOutRunnable);
    }

    public void ReqPenName() {
        send(packet(REQ_NAME), timeOut().mReqPenNameTimeOutRunnable);
    }

    public void ReqPenMac() {
        send(packet(REQ_MAC), timeOut().mReqPenMacTimeOutRunnable);
    }

    public void ReqPenFirmware() {
        send(packet(REQ_BT_FIRMWARE), timeOut().mReqPenFirmwareTimeOutRunnable);
    }

    public void ReqPenBattery() {
        send(packet(REQ_BATTERY), timeOut().mReqPenBatteryTimeOutRunnable);
    }

    public void ReqPenTime() {
        send(packet(REQ_TIME), timeOut().mReqPenTimeTimeOutRunnable);
    }

    public void ReqPenAutoOffTime() {
        send(packet(REQ_AUTO_OFF_TIME), timeOut().mReqPenAutoOffTimeTimeOutRunnable);
    }

    public void ReqPenUsedMem() {
        send(packet(REQ_USED_MEMORY), timeOut().mReqPenUsedMemTimeOutRunnable);
    }

    public void ReqPenAutoOnMode() {
        send(packet(REQ_AUTO_ON_MODE), timeOut().mReqPenAutoOnModeTimeOutRunnable);
    }

    public void ReqPenBeep() {
        send(packet(REQ_BEEP), timeOut().mReqPenBeepTimeOutRunnable);
    }

    public void ReqPenSensitivity() {
        send(packet(REQ_SENSITIVITY), timeOut().mReqPenSensitivityTimeOutRunnable);
    }

    public void ReqPenLED() {
        send(packet(REQ_LED), timeOut().mReqPenLEDTimeOutRunnable);
    }

    public void ReqPenPressure() {
        send(packet(REQ_PRESSURE), timeOut().mReqPenPressureTimeOutRunnable);
    }

    public void ReqMCUPenFirmware() {
        send(packet(REQ_MCU_FIRMWARE), timeOut().mReqMCUPenFirmwareTimeOutRunnable);
    }

    public void readPenTestMcuVersion() {
        send(packet(REQ_MCU_TEST_VERSION), null);
    }

    public void ReqCustomerID() {
        send(packet(REQ_CUSTOMER_ID), timeOut().mReqCustomerIDTimeOutRunnable);
    }

    public void ReqPenType() {
        send(packet(REQ_PEN_TYPE), timeOut().mReqPenTypeTimeOutRunnable);
    }

    public void ReqPenDotType() {
        send(packet(REQ_DOT_TYPE), timeOut().mReqPenDotTypeTimeOutRunnable);
    }

    public void ReqPenDataType() {
        send(packet(REQ_DATA_TYPE), timeOut().mReqPenDataTypeTimeOutRunnable);
    }

    public void ReqPenEnableLED() {
        send(packet(REQ_ENABLE_LED), timeOut().mReqPenEnableLEDTimeOutRunnable);
    }

    public void ReqPenOffLineDataList() {
        send(packet(REQ_OFFLINE_LIST, (byte) 0), timeOut().mReqPenOffLineDataListTimeOutRunnable);
    }

    public void ReqPenBreakPointOfflineDataList() {
        send(packet(REQ_OFFLINE_LIST, (byte) 1), timeOut().mReqPenOffLineDataListTimeOutRunnable);
    }

    /**
     * Custom bytes, passed through as they are.
     */
    public void readPenCommandData(byte[] data) {
        send(data, null);
    }

    /**
     * Asks for every setting. PenCommandNotify sends the gathered PenStatus on the reply that
     * comes last for the pen's type: pen type for types 8..11, LED for type 3, enable-LED for
     * 1, 2, 5 and 16. Those three go last, in that order, so each type's status is complete.
     */
    public void getPenAllStatus() {
        ReqPenName();
        ReqPenMac();
        ReqPenFirmware();
        ReqMCUPenFirmware();
        ReqPenBattery();
        ReqPenTime();
        ReqPenAutoOffTime();
        ReqPenUsedMem();
        ReqPenAutoOnMode();
        ReqPenBeep();
        ReqPenSensitivity();
        ReqPenPressure();
        ReqPenDotType();
        ReqPenType();
        ReqPenLED();
        ReqPenEnableLED();
    }

    public void WritePenName(String name) {
        send(packet(SET_NAME, name.getBytes(StandardCharsets.UTF_8)), timeOut().mSetPenNameTimeOutRunnable);
    }

    /**
     * The pen keeps the address it reports; it sends no reply.
     */
    public void WritePenMac(byte[] mac) {
        send(packet(SET_MAC, mac), null);
    }

    /**
     * Seconds since 2010-01-01 (local time), little-endian.
     */
    public void WritePenTime(long seconds) {
        send(packet(SET_TIME, (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)),
                timeOut().mSetPenTimeTimeOutRunnable);
    }

    public void WritePenAutoOnMode(Boolean enable) {
        send(packet(SET_AUTO_ON_MODE, flag(enable)), timeOut().mSetPenAutoOnModeTimeOutRunnable);
    }

    public void WritePenBeep(Boolean enable) {
        send(packet(SET_BEEP, flag(enable)), timeOut().mSetPenBeepTimeOutRunnable);
    }

    /**
     * Sounds the buzzer: a sub-header packet (0x00, type, action 4, length) with the duration
     * and frequency given as decimal text, one byte each. The reply is a sub-header packet too.
     */
    public void WritePenBuzzerBuzzes(String time, String frequency) {
        send(new byte[]{SUB_HEADER, SUB_TYPE_BUZZER, SUB_ACTION_BUZZER, 2,
                (byte) Integer.parseInt(time.trim()), (byte) Integer.parseInt(frequency.trim())}, null);
    }

    /**
     * Minutes, little-endian.
     */
    public void WritePenAutoOffTime(short minutes) {
        send(packet(SET_AUTO_OFF_TIME, (byte) minutes, (byte) (minutes >> 8)), timeOut().mSetPenAutoOffTimeTimeOutRunnable);
    }

    public void WritePenFactoryRst() {
        send(packet(SET_FACTORY_RESET), timeOut().mSetPenFactoryRstTimeOutRunnable);
    }

    public void WritePenSensitivity(short value) {
        send(packet(SET_SENSITIVITY, (byte) value), timeOut().mSetPenSensitivityTimeOutRunnable);
    }

    public void WritePenLED(int value) {
        send(packet(SET_LED, (byte) value), timeOut().mSetPenLEDTimeOutRunnable);
    }

    /**
     * Two numbers, each little-endian 16 bits, as the pen reports them.
     */
    public void WriteCustomerID(int customerIdH, int customerIdL) {
        send(packet(SET_CUSTOMER_ID, (byte) customerIdH, (byte) (customerIdH >> 8), (byte) customerIdL, (byte) (customerIdL >> 8)),
                timeOut().mSetPenCustomerIDTimeOutRunnable);
    }

    public void WritePenDotType(byte dotType) {
        send(packet(SET_DOT_TYPE, dotType), timeOut().mSetPenDotTypeTimeOutRunnable);
    }

    public void WritePenEnableLED(Boolean enable) {
        send(packet(SET_ENABLE_LED, flag(enable)), timeOut().mSetPenEnableLEDTimeOutRunnable);
    }

    public void WritePenPointPara() {
        send(packet(SET_POINT_PARA), timeOut().mSetPenPointParaTimeOutRunnable);
    }

    /**
     * Switches the pen's Bluetooth module into OTA mode for the firmware update.
     */
    public void WritePenOTA() {
        send(packet(SET_OTA), timeOut().mSetPenOtaTimeOutRunnable);
    }

    public void WritePenOffLineConfirm(boolean isInsert) {
        send(packet(SET_OFFLINE_CONFIRM, flag(isInsert)), timeOut().mSetPenOffLineConfirmTimeOutRunnable);
    }

    /**
     * true starts sending the stored data, false stops it.
     */
    public void WritePenOffLineTransfer(boolean start) {
        if (start) {
            send(packet(START_OFFLINE_TRANSFER), timeOut().mStartPenOffLineTransferTimeOutRunnable);
        } else {
            send(packet(STOP_OFFLINE_TRANSFER), timeOut().mStopPenOffLineTransferTimeOutRunnable);
        }
    }

    public void WriteDeleteOfflineData() {
        send(packet(DELETE_OFFLINE_DATA), timeOut().mDeleteOfflineDataTimeOutRunnable);
    }

    /**
     * true continues a paused transfer, false pauses it, as the app's offline screen passes it.
     */
    public void WriteOfflineDataPauseOrContinue(boolean isContinue) {
        if (isContinue) {
            send(packet(CONTINUE_OFFLINE_TRANSFER), timeOut().mContinueOfflineDataTransferTimeOutRunnable);
        } else {
            send(packet(PAUSE_OFFLINE_TRANSFER), timeOut().mPauseOfflineDataTransferTimeOutRunnable);
        }
    }

    public void reqInvalidCode(boolean isOpen) {
        send(packet(REQ_INVALID_CODE, flag(isOpen)), null);
    }

    /**
     * The code as text, sent in UTF-8.
     */
    public void setInvalidCode(String code) {
        send(packet(SET_INVALID_CODE, code.getBytes(StandardCharsets.UTF_8)), null);
    }

    public void ReqPenMcuUpgrade() {
        send(packet(MCU_UPGRADE), null);
    }

    /**
     * Answers the pen's data-type question with the type as decimal text.
     */
    public void reqPenMcuReply(String type) {
        send(packet(MCU_UPGRADE_TYPE, (byte) Integer.parseInt(type)), null);
    }

    public void ReqPenYModem(boolean start) {
        send(packet(MCU_YMODEM, flag(start)), null);
    }

    /**
     * One YMODEM packet of the MCU image, as UpdateFirmwareUtil built it.
     */
    public void sendMcuData(byte[] data) {
        write(OFFLINE_SERVICE_UUID, OFFLINE_WRITE_CHAR_UUID, USB_MCU_DATA, data);
    }

    public UpdateFirmwareUtil updateMCUAndBTWith(OnUpdateFirmwareListener listener) {
        return new UpdateFirmwareUtil(listener, penCommAgent);
    }

    /**
     * Reads the image (.bin) and key (.tqlotakey) files and starts the MCU update; returns the
     * first UpdateError code that is not SUCCESS, else startMcuUpdate's result.
     */
    public int updateMCUAndBTWith(OnUpdateFirmwareListener listener, String imagePath, String keyPath) {
        UpdateFirmwareUtil util = updateMCUAndBTWith(listener);
        int result = util.SplitBinData(imagePath);
        if (result == UpdateError.SUCCESS) {
            result = util.SplitBinKeyFile(keyPath);
        }
        if (result == UpdateError.SUCCESS) {
            result = util.startMcuUpdate();
        }
        return result;
    }
}
