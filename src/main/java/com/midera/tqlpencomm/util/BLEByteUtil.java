/*
 * Byte helpers of the SDK: hex text for logs and replays (space-separated, so that
 * PenCommAgent.readTestData can split saved lines back into bytes), contiguous hex for number
 * parsing, MAC text, big-endian int conversion and the sum check of an MCU image, and the scan
 * filter that tells a pen's advertisement from other devices.
 */
package com.midera.tqlpencomm.util;

public class BLEByteUtil {

    /**
     * The pen advertises its command service (0xF100) in its list of 16-bit service UUIDs.
     */
    private static final int PEN_SERVICE_UUID16 = 0xF100;

    /**
     * "FE 01 A0": upper-case, one space between bytes, none at the ends; "" for null.
     */
    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * "FE01A0": the same digits with no separators, for Long.parseLong(text, 16).
     */
    public static String bytesToHexString2(byte[] data) {
        return bytesToHexString(data).replace(" ", "");
    }

    public static String Bytes2HexString(byte[] data) {
        return bytesToHexString2(data);
    }

    /**
     * The first len bytes as a Bluetooth address, "AA:BB:CC:DD:EE:FF".
     */
    public static String MacBytesToHexString(byte[] mac, int len) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len && i < mac.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", mac[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Walks the advertisement's [length, type, data] structures and accepts the record when a
     * list of 16-bit service UUIDs (type 0x02 or 0x03, little-endian) holds the pen's service.
     */
    public static boolean isToneSmartPen(byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {
                for (int j = i + 2; j + 1 <= i + length; j += 2) {
                    int uuid = (scanRecord[j] & 0xFF) | ((scanRecord[j + 1] & 0xFF) << 8);
                    if (uuid == PEN_SERVICE_UUID16) {
                        return true;
                    }
                }
            }
            i += length + 1;
        }
        return false;
    }

    /**
     * Hex text of a 10-byte offline element record (0xE1, length byte at most 8); "" when the
     * bytes are not such a record.
     */
    public static String getOriginText(byte[] record) {
        if (record == null || record.length != 10 || record[0] != (byte) 0xE1 || (record[1] & 0xFF) > 8) {
            return "";
        }
        return bytesToHexString(record);
    }

    /**
     * Four bytes, big-endian: 00 00 01 02 gives 258.
     */
    public static int bytesToInt(byte[] data) {
        return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }

    /**
     * The reverse of bytesToInt: exactly four bytes, big-endian.
     */
    public static byte[] intToBytes2(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Sum of all bytes taken unsigned, the check value the pen compares after an MCU image.
     */
    public static int calCheckSum2(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return sum;
    }
}
