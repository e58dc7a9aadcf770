/*
 * The time-outs of the agent's requests. PenCommand posts the matching Runnable on the agent's
 * handler when it sends a request, and PenCommandNotify removes it when the pen's reply arrives.
 * A command Runnable that runs reports the request code through onWriteCmdResult. The connect
 * Runnable, posted by PenCommAgent.connect and removed by the connection callbacks, drops the
 * unfinished link and reports onConnectFailed.
 */
package com.midera.tqlpencomm;

import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.pen.PenCommand;
import com.midera.tqlpencomm.util.BLELogUtil;

public class TimeOut {
    private static final String TAG = "TimeOut";

    /**
     * Used only by the connect timeout, to stop the unfinished connection.
     */
    private final PenCommAgent penCommAgent;
    /**
     * Read when a Runnable runs, not when it is built, so a signal set after construction is still
     * used. While it is null, a timeout only logs; the connect timeout still calls stopConnect.
     */
    private TQLPenSignal penSignal;

    public TimeOut(PenCommAgent penCommAgent) {
        this.penCommAgent = penCommAgent;
    }

    public void setPenSignal(TQLPenSignal penSignal) {
        this.penSignal = penSignal;
    }

    /**
     * The agent posts and removes this exact instance. Handler.removeCallbacks matches by
     * identity, so the field must not be replaced while a post is pending. stopConnect runs before
     * onConnectFailed, so a listener that reconnects from onConnectFailed starts after the stop.
     */
    public Runnable mConnectTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            BLELogUtil.e(TAG, "connect time out");
            penCommAgent.stopConnect();
            if (penSignal != null) {
                penSignal.onConnectFailed();
            }
        }
    };

    /**
     * Each call builds a new Runnable that keeps the request code. The fields below call it once
     * each, so one request always uses the same instance to post and to remove. The code is logged
     * in hex; for example, a code of 26 shows as "1a".
     */
    private Runnable cmdTimeOut(final int code) {
        return new Runnable() {
            @Override
            public void run() {
                BLELogUtil.e(TAG, "command time out: " + Integer.toHexString(code));
                if (penSignal != null) {
                    // There is no separate timeout callback; the listener gets only the request
                    // code.
                    penSignal.onWriteCmdResult(code);
                }
            }
        };
    }

    /**
     * Instance field initializers run before the constructor body, so every Runnable exists once a
     * TimeOut is built. Posting the same Runnable again before removing it queues it twice, and
     * one removeCallbacks clears both.
     */
    public Runnable mReadPenMcuUniqueCodeTimeOutRunnable = cmdTimeOut(PenCommand.REQ_MCU_UNIQUE_CODE);
    public Runnable mReqPenNameTimeOutRunnable = cmdTimeOut(PenCommand.REQ_NAME);
    public Runnable mSetPenNameTimeOutRunnable = cmdTimeOut(PenCommand.SET_NAME);
    public Runnable mReqPenMacTimeOutRunnable = cmdTimeOut(PenCommand.REQ_MAC);
    public Runnable mReqPenFirmwareTimeOutRunnable = cmdTimeOut(PenCommand.REQ_BT_FIRMWARE);
    public Runnable mReqPenBatteryTimeOutRunnable = cmdTimeOut(PenCommand.REQ_BATTERY);
    public Runnable mReqPenTimeTimeOutRunnable = cmdTimeOut(PenCommand.REQ_TIME);
    public Runnable mSetPenTimeTimeOutRunnable = cmdTimeOut(PenCommand.SET_TIME);
    public Runnable mReqPenAutoOffTimeTimeOutRunnable = cmdTimeOut(PenCommand.REQ_AUTO_OFF_TIME);
    public Runnable mSetPenAutoOffTimeTimeOutRunnable = cmdTimeOut(PenCommand.SET_AUTO_OFF_TIME);
    public Runnable mSetPenFactoryRstTimeOutRunnable = cmdTimeOut(PenCommand.SET_FACTORY_RESET);
    public Runnable mReqPenUsedMemTimeOutRunnable = cmdTimeOut(PenCommand.REQ_USED_MEMORY);
    public Runnable mReqPenAutoOnModeTimeOutRunnable = cmdTimeOut(PenCommand.REQ_AUTO_ON_MODE);
    public Runnable mSetPenAutoOnModeTimeOutRunnable = cmdTimeOut(PenCommand.SET_AUTO_ON_MODE);
    public Runnable mReqPenBeepTimeOutRunnable = cmdTimeOut(PenCommand.REQ_BEEP);
    public Runnable mSetPenBeepTimeOutRunnable = cmdTimeOut(PenCommand.SET_BEEP);
    /**
     * The offline-transfer requests each have their own Runnable, so removing one request's
     * timeout leaves the timeouts of the other transfer steps pending.
     */
    public Runnable mReqPenOffLineDataListTimeOutRunnable = cmdTimeOut(PenCommand.REQ_OFFLINE_LIST);
    public Runnable mStartPenOffLineTransferTimeOutRunnable = cmdTimeOut(PenCommand.START_OFFLINE_TRANSFER);
    public Runnable mStopPenOffLineTransferTimeOutRunnable = cmdTimeOut(PenCommand.STOP_OFFLINE_TRANSFER);
    public Runnable mSetPenOffLineConfirmTimeOutRunnable = cmdTimeOut(PenCommand.SET_OFFLINE_CONFIRM);
    public Runnable mDeleteOfflineDataTimeOutRunnable = cmdTimeOut(PenCommand.DELETE_OFFLINE_DATA);
    public Runnable mPauseOfflineDataTransferTimeOutRunnable = cmdTimeOut(PenCommand.PAUSE_OFFLINE_TRANSFER);
    public Runnable mContinueOfflineDataTransferTimeOutRunnable = cmdTimeOut(PenCommand.CONTINUE_OFFLINE_TRANSFER);
    public Runnable mReqPenSensitivityTimeOutRunnable = cmdTimeOut(PenCommand.REQ_SENSITIVITY);
    public Runnable mSetPenSensitivityTimeOutRunnable = cmdTimeOut(PenCommand.SET_SENSITIVITY);
    public Runnable mReqPenLEDTimeOutRunnable = cmdTimeOut(PenCommand.REQ_LED);
    public Runnable mSetPenLEDTimeOutRunnable = cmdTimeOut(PenCommand.SET_LED);
    public Runnable mReqPenPressureTimeOutRunnable = cmdTimeOut(PenCommand.REQ_PRESSURE);
    public Runnable mReqMCUPenFirmwareTimeOutRunnable = cmdTimeOut(PenCommand.REQ_MCU_FIRMWARE);
    public Runnable mReqCustomerIDTimeOutRunnable = cmdTimeOut(PenCommand.REQ_CUSTOMER_ID);
    public Runnable mSetPenCustomerIDTimeOutRunnable = cmdTimeOut(PenCommand.SET_CUSTOMER_ID);
    public Runnable mReqPenTypeTimeOutRunnable = cmdTimeOut(PenCommand.REQ_PEN_TYPE);
    public Runnable mReqPenDotTypeTimeOutRunnable = cmdTimeOut(PenCommand.REQ_DOT_TYPE);
    public Runnable mSetPenDotTypeTimeOutRunnable = cmdTimeOut(PenCommand.SET_DOT_TYPE);
    public Runnable mReqPenDataTypeTimeOutRunnable = cmdTimeOut(PenCommand.REQ_DATA_TYPE);
    public Runnable mReqPenEnableLEDTimeOutRunnable = cmdTimeOut(PenCommand.REQ_ENABLE_LED);
    public Runnable mSetPenEnableLEDTimeOutRunnable = cmdTimeOut(PenCommand.SET_ENABLE_LED);
    public Runnable mWritePenSaveOfflineDataTimeOutRunnable = cmdTimeOut(PenCommand.SET_SAVE_OFFLINE_DATA);
    public Runnable mSetPenPointParaTimeOutRunnable = cmdTimeOut(PenCommand.SET_POINT_PARA);
    /**
     * Handled like every other command timeout: on expiry, only the SET_OTA code goes to
     * onWriteCmdResult.
     */
    public Runnable mSetPenOtaTimeOutRunnable = cmdTimeOut(PenCommand.SET_OTA);
}
