package com.midera.tqlpencomm.util;

/**
 * CRC-16 as YMODEM uses it for the MCU upgrade packets (CRC-16/XMODEM): polynomial 0x1021,
 * initial value 0, no reflection. The result is two bytes, high byte first, as it follows the
 * data in a packet. "123456789" gives 0x31C3.
 */
public class CRC16 {

    public byte[] calcCRC(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xFFFF;
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
