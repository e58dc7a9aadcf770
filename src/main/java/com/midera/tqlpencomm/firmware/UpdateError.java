/*
 * Byte result codes for parsing the firmware files and checking their keys.
 */
package com.midera.tqlpencomm.firmware;

public class UpdateError {

    public static byte SUCCESS = 0;
    public static byte FileError = 1;
    public static byte FileKeyError = 2;

}
