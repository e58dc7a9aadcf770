/*
 * Parses the unsolicited and reply notification packets a connected pen sends, and turns each into
 * a typed callback on the registered TQLPenSignal. Byte 0 of a packet picks the branch, byte 1 is
 * usually a length or sub-status, and the payload starts at byte 2. Most branches also cancel the
 * matching timeout Runnable that PenCommAgent's timeout holder posted on the shared Handler when
 * the request went out. Settings read back are gathered into one PenStatus, which is sent whole
 * once the last reply for the current pen type arrives. Pen type, MAC and the pause/continue flag
 * are kept between packets, so later packets depend on what came before.
 */
package com.midera.tqlpencomm.pen;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.ElementCode;
import com.midera.tqlpencomm.bean.PenStatus;
import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.midera.tqlpencomm.util.LogUtils;

import java.util.Arrays;

/***********************************************************************************
 * @Description: 笔被动上传数据解析回调
 * @Packge: com.midera.tqlpencomm.pen
 **********************************************************************************/
public class PenCommandNotify {
    private static final String TAG = "PenCommandNotify";
    private PenCommAgent penCommAgent;
    private TQLPenSignal penSignal;
    /**
     * Same Handler the timeout Runnables were posted on; removeCallbacks only cancels them if they
     * were posted to this instance, and offlineEndCheckSum also posts its delayed completion here.
     */
    private Handler handler;
    /**
     * Created once in the constructor and filled in field by field as replies arrive, so the
     * PenStatus passed to onReceivePenAllStatus is always this same, still-changing instance.
     */
    private PenStatus status;
    /**
     * Last index passed to checkElementCode, used to tell whether the same code was read again.
     */
    private long tmpElementCode = 0;
    /**
     * Number of consecutive repeats of tmpElementCode; reset to 0 whenever a different index
     * arrives.
     */
    private int times = 0;
    /**
     * Filled only by a MAC notification; the shutdown notification disconnects only if this has
     * been set.
     */
    private String mac;
    /**
     * Starts at -1 and is set only by a pen-type notification, so the branches that send
     * all-status for certain pen types do nothing until that packet has been seen.
     */
    private int penType = -1;
    /**
     * True after a pause has been acknowledged; it makes the next upload-start acknowledgement be
     * reported as a continue response rather than a fresh start.
     */
    private boolean bIsContinueOffline;

    /**
     * The agent provides the timeout Runnables and the follow-up calls (offline count, disconnect,
     * logging); the handler must be the one those Runnables are posted on.
     */
    public PenCommandNotify(PenCommAgent penCommAgent, Handler handler) {
        this.penCommAgent = penCommAgent;
        this.handler = handler;
        status = new PenStatus();
    }

    /**
     * Until this is called, penNotifyCommand logs an error and ignores every packet, including the
     * ones that would update state or cancel timeouts.
     */
    public void setPenSignal(TQLPenSignal penSignal) {
        this.penSignal = penSignal;
    }

    /******************************通知解析回调******************************/
    public void penNotifyCommand(byte[] receiviedbytes) {
        // Read before the try block, so a null or empty array throws to the caller instead of
        // being caught below.
        byte ack_command = receiviedbytes[0];
        BLELogUtil.d(TAG, "penNotifyCommand ======= " + BLEByteUtil.bytesToHexString(receiviedbytes));
        // Every payload index below is read without a length check; a packet that is too short
        // raises an index exception, which the catch at the end swallows after printing it.
        try {
            // With no listener set, nothing is parsed: cached state such as mac and penType stays
            // unchanged, and pending timeouts are not removed.
            if (penSignal != null) {
                // Case labels are signed byte values, so for example -111 matches 0x91 on the wire
                // and 72 matches 0x48.
                switch (ack_command) {
                    case -111: // NOTIFY_READ_MCU_UNIQUE_CODE
                        // Acknowledgement packets in this switch use byte 2 as a result code,
                        // where 0 means success and any other value is reported as false.
                        boolean mReadPenMcuUniqueCodeStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_READ_MCU_UNIQUE_CODE :" + mReadPenMcuUniqueCodeStatus);
                        // Only the timeout is cancelled here; no listener callback is made for
                        // this acknowledgement.
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReadPenMcuUniqueCodeTimeOutRunnable);
                        break;
                    case -45: // NOTIFY_SENSITIVITY_STATUS
                        boolean mSenstivityStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_SENSITIVITY_STATUS:" + mSenstivityStatus);
                        penSignal.onPenSensitivitySetUpResponse(mSenstivityStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenSensitivityTimeOutRunnable);
                        break;
                    case -47: // NOTIFY_SENSITIVITY
                        // Stored in the PenUtils static as well as in status, so other code
                        // reading PenUtils sees the latest value without a callback.
                        byte penSenstivity = (byte) (receiviedbytes[2] & 0xFF);
                        BLELogUtil.d(TAG, "NOTIFY_SENSITIVITY:" + penSenstivity);
                        PenUtils.mPenSensitivity = penSenstivity;
                        status.mPenSensitivity = penSenstivity;
                        penSignal.onReceivePenSensitivity(penSenstivity);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenSensitivityTimeOutRunnable);
                        break;
                    case -93: // NOTIFY_NAME_STATUS
                        boolean mNameStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_NAME_STATUS:" + mNameStatus);
                        penSignal.onPenNameSetupResponse(mNameStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenNameTimeOutRunnable);
                        break;
                    case -95: // NOTIFY_NAME
                        // Byte 1 gives the name length and the bytes that follow are decoded as
                        // UTF-8; for example length 3 followed by 41 42 43 gives "ABC".
                        int nameLenth = receiviedbytes[1] & 0xFF;
                        byte[] byetname = new byte[nameLenth];
                        System.arraycopy(receiviedbytes, 2, byetname, 0, nameLenth);
                        String penName = new String(byetname, "UTF-8");
                        BLELogUtil.d(TAG, "NOTIFY_NAME:" + penName);
                        status.mPenName = penName;
                        penSignal.onReceivePenName(penName);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenNameTimeOutRunnable);
                        break;

                    case -83: // NOTIFY_TIME_STATUS
                        boolean mTimeStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_TIME_STATUS:" + mTimeStatus);
                        penSignal.onPenTimetickSetupResponse(mTimeStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenTimeTimeOutRunnable);
                        break;
                    case -85: // NOTIFY_TIME
                        // Four bytes, least significant first: bytes 2..5 = 10 20 30 40 give
                        // 0x40302010.
                        int b3 = receiviedbytes[2] & 0xFF;
                        int b2 = (receiviedbytes[3] << 8) & 0xFF00;
                        int b1 = (receiviedbytes[4] << 16) & 0xFF0000;
                        int b0 = (receiviedbytes[5] << 24) & 0xFF000000;
                        long time = (long) (b3 | b2 | b1 | b0);
                        BLELogUtil.d(TAG, "NOTIFY_TIME:" + time);
                        status.mPenTime = time;
                        penSignal.onReceivePenTime(time);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenTimeTimeOutRunnable);
                        break;

                    case -41: // NOTIFY_LED_STATUS
                        boolean mLedStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_LED_STATUS:" + mLedStatus);
                        penSignal.onPenLedConfigResponse(mLedStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenLEDTimeOutRunnable);
                        break;
                    case -43: // NOTIFY_LED
                        Log.i(TAG, "onReceivePenAllStatus:Constants.NOTIFY_LED");
                        byte mPenLedConfig = (byte) (receiviedbytes[2] & 0xFF);
                        BLELogUtil.d(TAG, "NOTIFY_LED:" + mPenLedConfig);
                        status.mPenLedConfig = mPenLedConfig;
                        penSignal.onReceivePenLedConfig(mPenLedConfig);
                        // With pen type 3 the LED reply is the point at which the collected status
                        // is sent; for other types a different reply does this.
                        if (penType == 3) {
                            penSignal.onReceivePenAllStatus(status);
                        }
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenLEDTimeOutRunnable);
                        break;

                    case -77: // NOTIFY_AUTOOFFTIME_STATUS
                        boolean mAutooffTimeStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_AUTOOFFTIME_STATUS:" + mAutooffTimeStatus);
                        penSignal.onPenAutoShutdownSetUpResponse(mAutooffTimeStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenAutoOffTimeTimeOutRunnable);
                        break;
                    case -79: { // NOTIFY_AUTOOFFTIME
                        // Two bytes starting at byte 2, low byte first, combined the same way as
                        // the other little-endian fields before being stored as a byte.
                        byte[] data16Byte = new byte[2];
                        System.arraycopy(receiviedbytes, 2, data16Byte, 0, 2);
                        int b3_ = (data16Byte[0] & 0xFF);
                        int b2_ = ((data16Byte[1] << 8) & 0xFF00);
                        byte mautoff = (byte) (b2_ | b3_);
                        BLELogUtil.d(TAG, "NOTIFY_AUTOOFFTIME:" + mautoff);
                        status.mPenAutoOffTime = mautoff;
                        penSignal.onReceivePenAutoOffTime(mautoff);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenAutoOffTimeTimeOutRunnable);
                        break;
                    }

                    case -69: // NOTIFY_AUTOONMODE_STATUS
                        boolean mAutoonmodeStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_AUTOONMODE_STATUS:" + mAutoonmodeStatus);
                        penSignal.onPenAutoPowerOnSetUpResponse(mAutoonmodeStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenAutoOnModeTimeOutRunnable);
                        break;

                    case -71: // NOTIFY_AUTOONMODE
                        // Value replies for on/off settings use the opposite sense from
                        // acknowledgements: byte 2 == 1 means enabled.
                        boolean mAutoondModel = (receiviedbytes[2] == 1);
                        BLELogUtil.d(TAG, "NOTIFY_AUTOONMODE:" + mAutoondModel);
                        status.mPenPowerOnMode = mAutoondModel;
                        penSignal.onReceivePenAutoPowerOnModel(mAutoondModel);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenAutoOnModeTimeOutRunnable);
                        break;

                    case -65: // NOTIFY_BEEP_STATUS
                        boolean mBeepStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_BEEP_STATUS:" + mBeepStatus);
                        penSignal.onPenBeepSetUpResponse(mBeepStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenBeepTimeOutRunnable);
                        break;

                    case -67: // NOTIFY_BEEP
                        boolean mBeepModel = (receiviedbytes[2] == 1);
                        BLELogUtil.d(TAG, "NOTIFY_BEEP:" + mBeepModel);
                        status.mPenBeep = mBeepModel;
                        penSignal.onReceivePenBeepModel(mBeepModel);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenBeepTimeOutRunnable);
                        break;

                    case -75: // NOTIFY_FACTORYRESET_STATUS
                        boolean mfactoryStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_FACTORYRESET_STATUS:" + mfactoryStatus);
                        penSignal.onPenFactoryResetSetUpResponse(mfactoryStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenFactoryRstTimeOutRunnable);
                        break;

                    case -73: // NOTIFY_USEDMEM
                        byte memPenUsed = (byte) (receiviedbytes[2] & 0xff);
                        BLELogUtil.d(TAG, "NOTIFY_USEDMEM:" + memPenUsed);
                        status.mPenMemory = memPenUsed;
                        penSignal.onReceivePenMemory(memPenUsed);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenUsedMemTimeOutRunnable);
                        break;

                    case -60: // NOTIFY_OFFLINE_STOP_STATUS
                        // Offline transfer control follows request/acknowledge pairs, each
                        // clearing its own timeout; the pause and upload-start branches below also
                        // share bIsContinueOffline.
                        boolean offlineStopStatu = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_STOP_STATUS:" + offlineStopStatu);
                        penSignal.onStopOfflineDownload(offlineStopStatu);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mStopPenOffLineTransferTimeOutRunnable);
                        break;

                    case -52: // NOTIFY_OFFLINE_PAUSE_STATUS
                        boolean bIspauseStatu = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_PAUSE_STATUS:" + bIspauseStatu);
                        // Only a successful pause arms the flag, so after a failed pause the next
                        // upload acknowledgement is still reported as a start.
                        if (bIspauseStatu) {
                            bIsContinueOffline = true;
                        }
                        penSignal.onPenPauseOfflineDataTransferResponse(bIspauseStatu);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mPauseOfflineDataTransferTimeOutRunnable);
                        break;

                    case -51: // NOTIFY_OFFLINE_CONTINUE_STATUS
                        boolean bIsContinueStatu = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_CONTINUE_STATUS:" + bIsContinueStatu);
                        // A direct continue acknowledgement closes the pause cycle, so a later
                        // upload acknowledgement is treated as a fresh start.
                        bIsContinueOffline = false;
                        penSignal.onPenContinueOfflineDataTransferResponse(bIsContinueStatu);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mContinueOfflineDataTransferTimeOutRunnable);
                        break;

                    case -55: // NOTIFY_OFFLINE_DELET_STATUS
                        boolean offlineDeleteStatu = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_DELET_STATUS:" + offlineDeleteStatu);
                        // On success the agent's offline count is reset to zero, since the stored
                        // data has been deleted; on failure the count is left as it was.
                        if (offlineDeleteStatu) {
                            BLELogUtil.d(TAG, "OFFLINE DELET DATA Success");
                            penCommAgent.setOfflineNum(0);
                        } else {
                            BLELogUtil.d(TAG, "OFFLINE DELET DATA Failure");
                        }
                        penSignal.onPenDeleteOfflineDataResponse(offlineDeleteStatu);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mDeleteOfflineDataTimeOutRunnable);
                        break;

                    case -57: // NOTIFY_OFFLINE_CONFIRM_STATUS
                        // Parsed and logged only; no listener callback follows, only the timeout
                        // is cancelled.
                        boolean offlineConfirmStatu = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_CONFIRM_STATUS:" + offlineConfirmStatu);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenOffLineConfirmTimeOutRunnable);
                        break;

                    case -63: { // NOTIFY_OFFLINE_INFO
                        byte[] data = new byte[4];
                        System.arraycopy(receiviedbytes, 2, data, 0, 4);
                        int b0_ = (data[0] & 0xFF);
                        int b1_ = ((data[1] << 8) & 0xFF00);
                        int b2_ = ((data[2] << 16) & 0xFF0000);
                        int b3_ = ((data[3] << 24) & 0xFF000000);
                        // Bytes 2..5 form a little-endian count that is divided by 10 for the
                        // agent; raw 1234 stores 123 and reports 1230 to the listener, because of
                        // integer division.
                        int offlineNum = (b0_ | b1_ | b2_ | b3_) / 10;
                        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_INFO PEN_OFFLINE_LIST:" + offlineNum);
                        penCommAgent.setOfflineNum(offlineNum);
                        // Reports offlineNum * 10 rather than the raw count, so the listener gets
                        // the count rounded down to a multiple of ten.
                        penSignal.onOfflineDataList(offlineNum * 10);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenOffLineDataListTimeOutRunnable);
                        break;
                    }

                    case -61: // NOTIFY_OFFLINE_UPLOAD_STATUS
                        boolean offlineDataUploadStatu = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_UPLOAD_STATUS:" + offlineDataUploadStatu);
                        if (offlineDataUploadStatu) {
                            BLELogUtil.d(TAG, "OFFLINE Start Success");
                            // A successful start resets the agent's progress counter so the new
                            // transfer's progress counts from zero.
                            penCommAgent.setProgressNum(0);
                        } else {
                            BLELogUtil.d(TAG, "OFFLINE Start Failure");
                        }
                        // Chooses the callback from the earlier pause: after a successful pause
                        // the same upload acknowledgement is reported as a continue response,
                        // otherwise as a start.
                        if (bIsContinueOffline) {
                            penSignal.onPenContinueOfflineDataTransferResponse(offlineDataUploadStatu);
                        } else {
                            penSignal.onStartOfflineDownload(offlineDataUploadStatu);
                        }
                        // Cleared on every upload acknowledgement, so only the first
                        // acknowledgement after a pause is routed to the continue callback.
                        bIsContinueOffline=false;
                        handler.removeCallbacks(penCommAgent.getTimeOut().mStartPenOffLineTransferTimeOutRunnable);
                        // Both timeouts are cancelled because either a start request or a continue
                        // request can lead to this same acknowledgement.
                        handler.removeCallbacks(penCommAgent.getTimeOut().mContinueOfflineDataTransferTimeOutRunnable);
                        break;

                    case -59: // NOTIFY_OFFLINE_END_STATUS
                        // Byte 1 selects the end-of-transfer format: 1 carries a plain result code
                        // in byte 2, and any other value carries a checksum handled by
                        // offlineEndCheckSum.
                        int STATUS = receiviedbytes[1] & 0xFF;
                        if (STATUS == 1) {
                            boolean offlineDataEndStatu = (receiviedbytes[2] == 0);
                            BLELogUtil.d(TAG, "NOTIFY_OFFLINE_END_STATUS:" + offlineDataEndStatu);
                            penSignal.onFinishedOfflineDownload(offlineDataEndStatu);
                        } else {
                            offlineEndCheckSum(receiviedbytes);
                        }
                        break;

                    case -31: // NOTIFY_READ_OIDFORMAT
                        Log.i(TAG, "penNotifyCommand:NOTIFY_READ_OIDFORMAT " + BLEByteUtil.Bytes2HexString(receiviedbytes));
                        // The raw packet goes to the agent's log before parsing, so it is recorded
                        // even when parsing later returns early or throws.
                        penCommAgent.saveLog(receiviedbytes, true);
                        // Top bit of byte 2 chooses the layout; byte 2 = 0x93 gives 1, and 0x13
                        // gives 0.
                        int flag1 = receiviedbytes[2] >> 7 & 0x0001;
                        long index = 0;
                        // A length byte of 8 takes priority over the flag: bytes 3 to the end are
                        // read as one big-endian hex number and shifted right by 10 bits, so a
                        // value of 0x2C00 gives index 11.
                        if (receiviedbytes[1] == 8) {
                            String dataStr = BLEByteUtil.bytesToHexString2(Arrays.copyOfRange(receiviedbytes, 3, receiviedbytes.length));
                            index = Long.parseLong(dataStr, 16) >> 10;
                        } else if (flag1 == 1) {
                            // Upper four bits of byte 2 give the code type; 0x93 gives type 9.
                            int oidType = (receiviedbytes[2] & 0xF0) >> 4;
                            Log.i(TAG, "---noidf--- " + oidType);
                            if (oidType == 9) {
                                // The low two bits of byte 2 (0..3) become a single leading hex
                                // digit in front of bytes 3..8, and the result is divided by 16;
                                // byte 2 = 0x91 with bytes 3..8 = 00 00 00 00 01 00 reads
                                // 0x1000000000100 and gives 0x100000000010.
                                index = Long.parseLong((receiviedbytes[2] & 0x03) + BLEByteUtil.bytesToHexString2(Arrays.copyOfRange(receiviedbytes, 3, 9)), 16) / 16;
                            } else {
                                // Other flagged types use bytes 8 to the end as a big-endian hex
                                // number with no scaling.
                                String dataStr1 = BLEByteUtil.bytesToHexString2(Arrays.copyOfRange(receiviedbytes, 8, receiviedbytes.length));
                                index = Long.parseLong(dataStr1, 16);
                            }
                        } else if (flag1 == 0) {
                            Log.e(TAG, "flag1 == 0");
                            // Without the flag, the upper four bits of byte 6 choose between a
                            // four-byte and a two-byte index near the end of the packet.
                            int oidType_ = receiviedbytes[6] & 0xF0;
                            if (oidType_ == 0x40) {
                                Log.i(TAG, "---OID3---");
                                int b3_ = receiviedbytes[13] & 0xFF;
                                int b2_ = (receiviedbytes[12] << 8) & 0xFF00;
                                int b1_ = (receiviedbytes[11] << 16) & 0xFF0000;
                                // Bytes 10..13 are read big-endian, but the mask keeps only the
                                // upper four bits of byte 10.
                                int b0_ = (receiviedbytes[10] << 24) & 0xF0000000;
                                index = b0_ | b1_ | b2_ | b3_;
                            } else if (((receiviedbytes[6] & 0xF0) == 0x00)) {
                                Log.i(TAG, "---OID2---");
                                // Two-byte form: bytes 12..13 big-endian, so 01 02 gives 258.
                                int b1_ = (receiviedbytes[12] << 8) & 0xFF00;
                                int b0_ = receiviedbytes[13] & 0xFF;
                                index = b1_ | b0_;
                            }
                        } else {
                            Log.e(TAG, "mPen_penOIDSize===" + flag1);
                        }
                        // Zero also covers packets that matched no layout; returning here skips
                        // checkElementCode, so the repeat counter is not touched.
                        if (index == 0) {
                            return;
                        }
                        Log.i(TAG, "penNotifyCommand:index " + index);
                        // Null is returned for negative values, and then no element-code callback
                        // is made.
                        ElementCode elementCode = checkElementCode(index);
                        if (elementCode != null) {
                            penSignal.onReceiveElementCode(elementCode, index);
                            BLELogUtil.d(TAG, "penNotifyCommand NOTIFY_ElementCode:" + elementCode);
                        }
                        break;

                    case -39: // NOTIFY_PRESSURE_VALUE
                        // Two 16-bit values, each stored low byte first: bytes 2..3 = 34 12 give
                        // 4660 for the first, and bytes 4..5 give the second in the same way.
                        int twentyPressure = (receiviedbytes[2] & 0xFF) + (receiviedbytes[3] << 8 & 0xFF00);
                        int thirdPressure = (receiviedbytes[4] & 0xFF) + (receiviedbytes[5] << 8 & 0xFF00);
                        BLELogUtil.d(TAG, "NOTIFY_PRESSURE_VALUE twenty:" + twentyPressure + ",threeHundred:" + thirdPressure);
                        status.mPenTwentyPressure = twentyPressure;
                        status.mPenThirdPressure = thirdPressure;
                        penSignal.onReceivePresssureValue(twentyPressure, thirdPressure);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenPressureTimeOutRunnable);
                        break;

                    case -27: // NOTIFY_PEN_TYPE
                        Log.i(TAG, "onReceivePenAllStatus:Constants.NOTIFY_PEN_TYPE");
                        // Kept in the field so later LED, enable-LED, shutdown and all-status
                        // decisions can use it; PenUtils also derives distance and angle settings
                        // from it.
                        penType = (byte) (receiviedbytes[2] & 0xFF);
                        PenUtils.setPenDisTanceAndAngle(penType);
                        // For pen type 3 the offline data list is requested right away, so an
                        // offline-info packet is expected to follow.
                        if (penType == 3) {
                            BLELogUtil.d(TAG, "PEN_T101A getPenOfflineDataList :" + penType);
                            penCommAgent.getPenOfflineDataList();

                        }
                        String penTypeStr = PenUtils.getPenTypeString(penType);
                        status.mPenType = penTypeStr;
                        BLELogUtil.d(TAG, "NOTIFY_PEN_TYPE penType:" + penType + "," + penTypeStr);
                        penSignal.onReceivePenTypeInt(penType);
                        penSignal.onReceivePenType(penTypeStr);
                        // Types 8 to 11 switch on the static flag that changes how the MCU version
                        // is formatted and whether a flash type is reported, so the pen type
                        // should be known before the MCU reply is parsed.
                        if (penType == 8 || penType == 9 || penType == 10
                                || penType == 11) {
                            PenUtils.is130GetPenAllStatus = true;
                        } else {
                            PenUtils.is130GetPenAllStatus = false;
                        }
                        // For these types the pen-type reply itself is the point at which
                        // all-status is sent.
                        if (PenUtils.is130GetPenAllStatus) {
                            penSignal.onReceivePenAllStatus(status);
                        }
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenTypeTimeOutRunnable);
                        break;

                    case -25: // pen dot type
                        // Stored in the PenUtils static as well as in status, where other code
                        // reads the dot type from.
                        byte penDotType = (byte) (receiviedbytes[2] & 0xFF);
                        PenUtils.penDotType = penDotType;
                        status.mPenDotType = penDotType;
                        penSignal.onReceivePenDotType(penDotType);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenDotTypeTimeOutRunnable);
                        break;

                    case -23: // NOTIFY_WRITE_PEN_DATATYPE
                        boolean dataTypeStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_WRITE_PEN_DATATYPE :" + dataTypeStatus);
                        penSignal.onPenDotTypeResponse(dataTypeStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenDotTypeTimeOutRunnable);
                        break;

                    case -21: // NOTIFY_READ_PEN_DATATYPE
                        byte penDataType = (byte) (receiviedbytes[2] & 0xFF);
                        BLELogUtil.d(TAG, "NOTIFY_READ_PEN_DATATYPE :" + penDataType);
                        status.mPenDataType = penDataType;
                        penSignal.onReceivePenDataType(penDataType);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenDataTypeTimeOutRunnable);
                        break;

                    case -17: // NOTIFY_WRITE_PENENABLE_LED
                        boolean mPenEnableLedStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_WRITE_PENENABLE_LED :" + mPenEnableLedStatus);
                        penSignal.onPenChangeLedColorResponse(mPenEnableLedStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenEnableLEDTimeOutRunnable);
                        break;

                    case -19: // NOTIFY_PENENABLE_LED
                        Log.i(TAG, "onReceivePenAllStatus:Constants.NOTIFY_PENENABLE_LED");
                        // Byte 2 == 1 means the enable-LED setting is on; this reply is where
                        // all-status is sent for pen types 1, 2, 5 and 16.
                        boolean cureentPenEnableLed = (receiviedbytes[2] == 1);
                        BLELogUtil.d(TAG, "NOTIFY_PENENABLE_LED :" + cureentPenEnableLed);
                        status.mPenEnableLed = cureentPenEnableLed;
                        penSignal.onReceivePenEnableLed(cureentPenEnableLed);
                        if (penType == 1 || penType == 2 ||
                                penType == 16 || penType == 5) {
                            penSignal.onReceivePenAllStatus(status);
                        }
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenEnableLEDTimeOutRunnable);
                        break;

                    case 72: // NOTIFY_WRITE_PEN_SAVE_OFFLINE_DATA_STATUS
                        // Only logged; the timeout is cancelled but no listener callback is made.
                        boolean mIsOfflineOnStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_WRITE_PEN_SAVE_OFFLINE_DATA_STATUS :" + mIsOfflineOnStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mWritePenSaveOfflineDataTimeOutRunnable);
                        break;
                    case -16: // NOTIFY_CHANGE_APPLED
                        // Sent without a request, so there is no timeout to cancel.
                        byte appledIndex = (byte) (receiviedbytes[2] & 0xFF);
                        BLELogUtil.d(TAG, "NOTIFY_WRITE_CHANGE_APPLED :" + appledIndex);
                        penSignal.onReceivePenHandwritingColor(appledIndex);
                        break;

                    case -13: // NOTIFY_WRITE_PENPOINT_PARA
                        boolean pointParaStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_WRITE_PENPOINT_PARA :" + pointParaStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenPointParaTimeOutRunnable);
                        break;

                    case -11: // NOTIFY_WRITE_OTA_PARA
                        boolean mIsOTAOnStatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_WRITE_OTA_PARA :" + mIsOTAOnStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenOtaTimeOutRunnable);
                        break;

                    case 69: // NOTIFY_PEN_SHUT_DOWN_STATUS
                        BLELogUtil.d(TAG, "NOTIFY_PEN_SHUT_DOWN_STATUS:");
                        // The disconnect needs the MAC learned from an earlier MAC notification;
                        // if none has arrived, the shutdown notice is only logged.
                        if (mac != null && !TextUtils.isEmpty(mac)) {
                            penCommAgent.disconnect(mac);
                        }
                        break;

                    case -91: // NOTIFY_READ_PEN_MAC
                        // Byte 1 gives the MAC length, and the raw bytes after it are formatted by
                        // BLEByteUtil; the result is also cached in mac for the shutdown branch.
                        int mac_leangth = receiviedbytes[1] & 0xFF;
                        byte[] byetmac_ = new byte[mac_leangth];
                        System.arraycopy(receiviedbytes, 2, byetmac_, 0, mac_leangth);
                        String pen_NotifyMac = BLEByteUtil.MacBytesToHexString(byetmac_, mac_leangth);
                        BLELogUtil.e(TAG, "NOTIFY_MAC:" + pen_NotifyMac);
                        mac = pen_NotifyMac;
                        status.mPenMac = pen_NotifyMac;
                        penSignal.onReceivePenMac(pen_NotifyMac);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenMacTimeOutRunnable);
                        break;

                    case -87: // NOTIFY_READ_ELECTRIC
                        byte penBattery = (byte) (receiviedbytes[2] & 0xFF);
                        // Byte 2 is the battery level and byte 3 == 1 means charging; only the
                        // level is stored in status.
                        boolean penChargingStatus = (receiviedbytes[3] == 1);
                        BLELogUtil.d(TAG, "NOTIFY_BATTERY:" + penBattery + ",PEN_CHARGING:" + penChargingStatus);
                        status.mPenBattery = penBattery;
                        penSignal.onReceivePenBattery(penBattery, penChargingStatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenBatteryTimeOutRunnable);
                        break;

                    case -89: // NOTIFY_READ_FIRMWARE
                        int btleangth = receiviedbytes[1] & 0xFF;
                        byte[] byetbt = new byte[btleangth];
                        System.arraycopy(receiviedbytes, 2, byetbt, 0, btleangth);
                        // Unlike the pen name, the firmware bytes are decoded with the platform's
                        // default charset.
                        String btFirmware = new String(byetbt);
                        BLELogUtil.d(TAG, "NOTIFY_FIRMWARE:" + btFirmware);
                        status.mBtFirmware = btFirmware;
                        penSignal.onReceivePenBtFirmware(btFirmware);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenFirmwareTimeOutRunnable);
                        break;

                    case -37: // NOTIFY_MCU
                        String mcuStr = null;
                        int mcu1 = receiviedbytes[4] & 0xFF;
                        int mcu2 = receiviedbytes[5] & 0xFF;
                        // Bytes 4 and 5 are the major and minor digits; how they are formatted
                        // depends on the static pen-type flag set by an earlier pen-type reply.
                        mcuStr = getMcuString(receiviedbytes, mcu1, mcu2);
                        LogUtils.i(TAG + "NOTIFY_MCU: " + BLEByteUtil.bytesToHexString(receiviedbytes));
                        LogUtils.d(TAG + "NOTIFY_MCUFIRMWARE:" + mcuStr);
                        status.mPenMcuVersion = mcuStr;
                        penSignal.onReceivePenMcuVersion(mcuStr);
                        // Byte 8 is read as a flash type only for pen types 8 to 11; for others it
                        // is ignored.
                        if (PenUtils.is130GetPenAllStatus) {
                            int flashType = receiviedbytes[8] & 0xFF;
                            penSignal.onReceivePenFlashType(flashType);
                        }
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqMCUPenFirmwareTimeOutRunnable);
                        break;

                    case -35: // NOTIFY_CUSTOMER_ID
                        // Two little-endian 16-bit numbers joined by a space: bytes 2..5 = 01 00
                        // 02 00 give "1 2".
                        int customerNum1 = (receiviedbytes[2] & 0xFF) + (receiviedbytes[3] << 8 & 0xFF00);
                        int customerNum2 = (receiviedbytes[4] & 0xFF) + (receiviedbytes[5] << 8 & 0xFF00);
                        String customerStr = customerNum1 + " " + customerNum2;
                        BLELogUtil.d(TAG, "NOTIFY_CUSTOMER_ID:" + customerStr);
                        status.mPenCustomer = customerStr;
                        penSignal.onReceivePenCustomer(customerStr);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mReqCustomerIDTimeOutRunnable);
                        break;

                    case -33: // NOTIFY_WRITE_CUSTOMERID
                        boolean mCustomerIDstatus = (receiviedbytes[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_WRITE_CUSTOMERID:" + mCustomerIDstatus);
                        penSignal.onPenWriteCustomerIDResponse(mCustomerIDstatus);
                        handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenCustomerIDTimeOutRunnable);
                        break;
                    case 41: // NOTIFY_INVALID_STATUS
                        // Falls through on purpose, so a status packet gives both the range report
                        // with the raw bytes and the set-code result taken from byte 2.
                        penSignal.onReceiveInvalidCodeReportingRange(receiviedbytes);
                        // falls through
                    case 39: // NOTIFY_WRITE_INVALID
                        // Reached either directly for an invalid-code write acknowledgement or by
                        // falling through from the status case above.
                        boolean mInvalidStatus = (receiviedbytes[2] == 0);
                        Log.i(TAG, "----set SET_PEN_INVALID_CODE----" + mInvalidStatus);
                        penSignal.onReceiveInvalidSetCode(mInvalidStatus);
                        break;

                    case 0: // NOTIFY_NULL_BUZZER
                        Log.d(TAG, "InvalidCode BUZZER: " + BLEByteUtil.bytesToHexString(receiviedbytes));
                        // Packets starting with 0 carry a sub-header: byte 1 is a type, byte 2 an
                        // action and byte 3 a length, and these pick the branch below.
                        byte type = receiviedbytes[1];
                        byte ac = receiviedbytes[2];
                        byte length = receiviedbytes[3];
                        // The three invalid-code forms break right away, so they never reach the
                        // generic raw-data callback at the end of this case.
                        if (type == 0x08 && ac == 0x05 && length == 0x00) {
                            penSignal.onReceiveInvalidCodeReportingRange(receiviedbytes);
                            break;
                        } else if (type == 0x08 && ac == 0x06 && length == 0x05) {
                            // Result byte is at index 5 in this form, after the sub-header, not at
                            // index 2.
                            boolean mInvalidReqStatus_ = (receiviedbytes[5] == 0x00);
                            Log.i(TAG, "----set REQ_PEN_INVALID_STATUS----" + mInvalidReqStatus_);
                            penSignal.onReceiveInvalidReqCode(mInvalidReqStatus_);
                            break;
                        } else if (type == 0x08 && ac == 0x06 && length == 0x04) {
                            boolean mInvalidReqStatus_ = (receiviedbytes[5] == 0x00);
                            Log.i(TAG, "----set SET_PEN_INVALID_STATUS----" + mInvalidReqStatus_);
                            penSignal.onReceiveInvalidSetCode(mInvalidReqStatus_);
                            break;
                        } else if (4 == receiviedbytes[2]) {
                            boolean bBuzzer = receiviedbytes[receiviedbytes.length - 1] == 0x00;
                            Log.i(TAG, "----set 蜂鸣器鸣叫是否成功----" + bBuzzer);
                            penSignal.onReceivePenBuzzerBuzzes(bBuzzer);
                        }
                        // Every packet in this case that did not match an invalid-code form is
                        // also handed over raw, whether or not the buzzer branch matched.
                        penSignal.onReceivePenBothCommandData(receiviedbytes);
                        break;

                    case 74: // MCU test code
                        // Byte 3 is appended to the cached MCU version string, so an MCU version
                        // reply is expected first; without one the text starts with "null".
                        int mcuTestIndex = receiviedbytes[3] & 0xFF;
                        // A packet longer than four bytes also carries a test version from bytes 4
                        // and 5, such as 2 and 7 giving "2.7"; otherwise the version is empty and
                        // the flag passed below is false.
                        String mcuTestVersion = receiviedbytes.length > 4
                                ? (receiviedbytes[4] & 0xFF) + "." + (receiviedbytes[5] & 0xFF) : "";
                        penSignal.onReceivePenMcuTestCode(status.mPenMcuVersion + "." + mcuTestIndex,
                                receiviedbytes.length > 4, mcuTestVersion);
                        break;

                    default:
                        // Unknown codes are only logged; no callback fires and no timeout is
                        // cancelled.
                        BLELogUtil.d(TAG, "unKnow Command");
                        break;
                }
            } else {
                BLELogUtil.e(TAG, "penSignal Callback is null");
            }
        } catch (Exception e) {
            // Any parse failure ends processing of this packet after printing the trace; callbacks
            // already made earlier in the same branch stay made.
            e.printStackTrace();
        }
    }

    /***
     * 计算坐标串码
     */
    private ElementCode checkElementCode(long elenment) {
        // Counts consecutive reads of the same index: the same value twice in a row sets times to
        // 1, and any new value resets it to 0.
        if (tmpElementCode == elenment) {
            times++;
        } else {
            times = 0;
        }
        // Updated before the sign check, so a negative value still becomes the comparison base for
        // the next call.
        tmpElementCode = elenment;
        ElementCode elementCode = null;
        // Only positive values are split; zero and negative values return null.
        if (elenment > 0) {
            elementCode = new ElementCode();
            // Low 16 bits give the index, and each of the next four bytes gives SD, SC, SB and SA
            // in turn: 0x0A0B0C0D1234 gives index 4660, SD 13, SC 12, SB 11, SA 10.
            elementCode.index = (int) (elenment % (256 * 256));
            long total = elenment / (256 * 256);
            long sc = total / 256;
            long sb = sc / 256;
            elementCode.SD = ((int) total) % 256;
            elementCode.SC = ((int) sc) % 256;
            elementCode.SB = ((int) sb) % 256;
            elementCode.SA = ((int) (sb / 256)) % 256;
        }
        return elementCode;
    }

    /*离线点阵数据结束校验和判断*/
    private void offlineEndCheckSum(byte[] receiviedbytes) {
        // The checksum is 16 bits, low byte first: bytes 2..3 = 10 02 give 528.
        int offlineEndStatuLow = receiviedbytes[2] & 0xFF;
        int offlineEndStatuHigh = (receiviedbytes[3] << 8) & 0xFF00;
        int sum = offlineEndStatuLow + offlineEndStatuHigh;
        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_END_STATUS:" + sum);
        // The sum is only logged; after a one-second delay on the shared handler the listener is
        // always told the download finished with true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                penSignal.onFinishedOfflineDownload(true);
            }
        }, 1000);
    }

    private String getMcuString(byte[] bytes, int mcu1, int mcu2) {
        String mcuStr;
        // Pen types 8 to 11 get a short form: prefix "B" or "V" by byte 2, then major*10+minor,
        // then byte 7.
        if (PenUtils.is130GetPenAllStatus) {
            int mcuF = bytes[2] & 0xFF;
            int mcuF2 = bytes[7] & 0xFF;
            // Digits are joined as decimal: major 1 and minor 2 give 12, so with byte 2 = 1 and
            // byte 7 = 5 the text is "V12.5".
            int mcu_version = mcu1 * 10 + mcu2;
            if (mcuF != 1) {
                mcuStr = "B" + mcu_version + "." + mcuF2;
            } else {
                mcuStr = "V" + mcu_version + "." + mcuF2;
            }
        } else {
            int mcuF = bytes[2] & 0xFF;
            // Byte 2 == 1 gives the "R" form with no suffix; any other value gives the "B" form
            // followed by "_" and byte 7.
            if (mcuF != 1) {
                int mcuF2 = bytes[7] & 0xFF;
                int mcu_version = mcu1 * 10 + mcu2;
                // A zero major digit adds a literal "0" before the version, so major 0 and minor 5
                // with byte 7 = 3 give "MCUF_B05_3", and major 1 and minor 2 give "MCUF_B12_3".
                if (mcu1 == 0) {
                    mcuStr = "MCUF_B0" + mcu_version + "_" + mcuF2;
                } else {
                    mcuStr = "MCUF_B" + mcu_version + "_" + mcuF2;
                }
            } else {
                // Same version arithmetic as above but with no byte 7 suffix: major 1 and minor 2
                // give "MCUF_R12".
                int mcu_version = mcu1 * 10 + mcu2;
                if (mcu1 == 0) {
                    mcuStr = "MCUF_R0" + mcu_version;
                } else {
                    mcuStr = "MCUF_R" + mcu_version;
                }
            }
            // Reads the PenUtils static pen type rather than this class's penType field, so the
            // extra prefix depends on what PenUtils currently holds.
            if (PenUtils.mPenType == 16) {
                mcuStr = "YX-201-" + mcuStr;
            }
        }
        return mcuStr;
    }
}
