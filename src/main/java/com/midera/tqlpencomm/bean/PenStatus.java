/*
 * Plain public fields, filled one by one as replies are parsed. A field whose reply has not
 * arrived yet keeps its Java default: null, 0 or false.
 */
package com.midera.tqlpencomm.bean;

/**
 * Pen settings and readings gathered from the pen's replies, sent whole through
 * onReceivePenAllStatus once the last reply of an all-status request has arrived.
 */
public class PenStatus {

    public String mPenName;
    public String mPenType;
    public String mPenMac;
    public String mBtFirmware;
    public String mPenMcuVersion;
    public String mPenCustomer;
    public long mPenTime;
    public int mPenBattery;
    public int mPenMemory;
    public int mPenAutoOffTime;
    public int mPenSensitivity;
    public int mPenLedConfig;
    public int mPenTwentyPressure;
    public int mPenThirdPressure;
    public int mPenDotType;
    public int mPenDataType;
    public boolean mPenPowerOnMode;
    public boolean mPenBeep;
    public boolean mPenEnableLed;

    /**
     * Logs only some fields. Customer, LED config, both pressures, dot type and data type are left
     * out of the text.
     */
    @Override
    public String toString() {
        return "PenStatus{name=" + mPenName + ", type=" + mPenType + ", mac=" + mPenMac
                + ", bt=" + mBtFirmware + ", mcu=" + mPenMcuVersion + ", battery=" + mPenBattery
                + ", time=" + mPenTime + ", autoOff=" + mPenAutoOffTime + ", memory=" + mPenMemory
                + ", sensitivity=" + mPenSensitivity + ", beep=" + mPenBeep
                + ", powerOn=" + mPenPowerOnMode + ", enableLed=" + mPenEnableLed + "}";
    }
}
