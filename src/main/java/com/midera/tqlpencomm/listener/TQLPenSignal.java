/*
 * Callbacks the SDK gives to the app: link state, dots (live and offline), offline-transfer
 * progress, pen settings read back, set-command results, command time-outs and errors. Most of
 * them arrive on the SDK's data thread, not on the main thread.
 */
package com.midera.tqlpencomm.listener;

import com.midera.tqlpencomm.BLEException;
import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.bean.ElementCode;
import com.midera.tqlpencomm.bean.PenStatus;

public interface TQLPenSignal {

    /**
     * Helpers that implement TQLDeviceListener, such as the firmware updater, can follow the same
     * link state beside this callback.
     */
    void onConnected();

    void onDisconnected();

    void onConnectFailed();

    void onReceiveDot(Dot dot);

    void onReceiveOfflineStrokes(Dot dot);

    /**
     * Reply to REQ_OFFLINE_LIST, which ReqPenOffLineDataList sends with payload 0 and
     * ReqPenBreakPointOfflineDataList with payload 1.
     */
    void onOfflineDataList(int offlineNotes);

    void onPenPauseOfflineDataTransferResponse(boolean isSuccess);

    void onPenContinueOfflineDataTransferResponse(boolean isSuccess);

    void onStartOfflineDownload(boolean isSuccess);

    void onStopOfflineDownload(boolean isSuccess);

    void onFinishedOfflineDownload(boolean isSuccess);

    void onReceiveOfflineProgress(int progress);

    void onPenDeleteOfflineDataResponse(boolean isSuccess);

    /**
     * WritePenName sends the name as UTF-8 bytes after a single length byte.
     */
    void onPenNameSetupResponse(boolean isSuccess);

    void onReceivePenName(String penName);

    void onReceivePenType(String penType);

    void onReceivePenMac(String penMac);

    void onReceivePenBtFirmware(String penBtFirmware);

    void onReceivePenBattery(int penBattery, boolean bIsCharging);

    /**
     * WritePenTime sets this clock as little-endian seconds since 2010-01-01, local time.
     */
    void onReceivePenTime(long penTime);

    /**
     * WritePenAutoOffTime sets this value as minutes, little-endian in two bytes.
     */
    void onReceivePenAutoOffTime(int autoOffTime);

    void onReceivePenMemory(int penMemory);

    void onPenAutoShutdownSetUpResponse(boolean isSuccess);

    void onPenAutoPowerOnSetUpResponse(boolean isSuccess);

    void onPenBeepSetUpResponse(boolean isSuccess);

    void onReceivePenAutoPowerOnModel(boolean isOn);

    void onPenSensitivitySetUpResponse(boolean isSuccess);

    void onPenTimetickSetupResponse(boolean isSuccess);

    /**
     * WritePenSensitivity sends only the low byte of its short.
     */
    void onReceivePenSensitivity(int sensitivity);

    void onReceivePenBeepModel(boolean isOn);

    void onPenDotTypeResponse(boolean isSuccess);

    void onReceivePenHandwritingColor(int color);

    void onReceivePenLedConfig(int ledConfig);

    void onPenLedConfigResponse(boolean isSuccess);

    void onReceivePresssureValue(int minPressure, int maxPressure);

    void onPenFactoryResetSetUpResponse(boolean isSuccess);

    void onPenChangeLedColorResponse(boolean isSuccess);

    void onReceivePenCustomer(String customerId);

    /**
     * WriteCustomerID sends its two numbers as little-endian 16-bit halves, high number first.
     */
    void onPenWriteCustomerIDResponse(boolean isSuccess);

    void onReceivePenDotType(int dotType);

    void onReceiveInvalidReqCode(boolean isSuccess);

    /**
     * Answers getPenAllStatus, whose pen-type, LED and enable-LED requests go last so that the
     * status gathered for each pen type is complete.
     */
    void onReceivePenAllStatus(PenStatus status);

    void onReceivePenTypeInt(int penType);

    void onReceivePenEnableLed(boolean isOn);

    void onReceiveElementCode(ElementCode elementCode, long value);

    void onReceivePenDataType(byte dataType);

    void onReceivePenBothCommandData(byte[] data);

    /**
     * A command got no reply in time; the value is the request code of that command.
     */
    void onWriteCmdResult(int code);

    void onException(BLEException exception);

    /**
     * WritePenBuzzerBuzzes posts no time-out, so a lost buzzer reply never reaches
     * onWriteCmdResult.
     */
    void onReceivePenBuzzerBuzzes(boolean isSuccess);

    void onReceiveInvalidCodeReportingRange(byte[] data);

    /**
     * reqInvalidCode and setInvalidCode post no time-out either, so onWriteCmdResult never reports
     * them.
     */
    void onReceiveInvalidSetCode(boolean isSuccess);

    /**
     * readPenTestMcuVersion posts no time-out, so without a reply this callback simply never
     * comes.
     */
    void onReceivePenMcuTestCode(String mcuVersion, boolean mcuIsBoot, String bootVersion);

    void onReceivePenMcuVersion(String mcuVersion);

    void onReceivePenFlashType(int flashType);
}
