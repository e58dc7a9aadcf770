package com.midera.tqlpencomm.util;

/**
 * Reads the payload of an offline element record (0xE1): byte 1 gives the payload length and the
 * payload starts at byte 2. "1" means the record carries nothing.
 */
public class SplitUtil {

    public String getText(byte[] record) {
        if (record == null || record.length < 3) {
            return "1";
        }
        int length = record[1] & 0xFF;
        if (length == 0 || length > record.length - 2) {
            return "1";
        }
        byte[] payload = new byte[length];
        System.arraycopy(record, 2, payload, 0, length);
        return BLEByteUtil.bytesToHexString(payload);
    }
}
