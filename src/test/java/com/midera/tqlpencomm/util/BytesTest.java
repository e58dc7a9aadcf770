/*
 * Unit checks of the pen library's CRC and byte helpers against hand-computed values, with no
 * Android runtime involved.
 */
package com.midera.tqlpencomm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class BytesTest {

    @Test
    public void crcIsXmodemHighByteFirst() {
        // "123456789" is the standard CRC check string, and its XMODEM CRC 0x31C3 comes back with
        // the high byte first.
        assertArrayEquals(new byte[]{0x31, (byte) 0xC3}, new CRC16().calcCRC("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void byteHelpersGiveKnownValues() {
        byte[] record = {(byte) 0xFE, 0x01, (byte) 0xA0};
        assertEquals("FE 01 A0", BLEByteUtil.bytesToHexString(record));
        // The separator-less hex must parse back to the same three bytes, here 16646560.
        assertEquals(0xFE01A0, Long.parseLong(BLEByteUtil.bytesToHexString2(record), 16));
        // Only the first 3 of the 4 bytes are joined, so 0x7F is left out.
        assertEquals("C0:11:0A", BLEByteUtil.MacBytesToHexString(new byte[]{(byte) 0xC0, 0x11, 0x0A, 0x7F}, 3));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, BLEByteUtil.intToBytes2(0x01020304));
        assertEquals(0x01020304, BLEByteUtil.bytesToInt(new byte[]{1, 2, 3, 4}));
        // The unsigned bytes are added without wrapping to a byte: 255 + 1 gives 256, not 0.
        assertEquals(256, BLEByteUtil.calCheckSum2(new byte[]{(byte) 0xFF, 0x01}));
        assertTrue(BLEByteUtil.isToneSmartPen(new byte[]{2, 1, 6, 5, 3, (byte) 0xF0, (byte) 0xFF, 0x00, (byte) 0xF1}));
        // A record whose fourth byte is 3 and which ends right after 0xF0 0xFF is rejected.
        assertFalse(BLEByteUtil.isToneSmartPen(new byte[]{2, 1, 6, 3, 3, (byte) 0xF0, (byte) 0xFF}));
    }
}
