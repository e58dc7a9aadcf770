package com.midera.tqlpencomm;

/**
 * An error of the Bluetooth LE layer (scan, connection or write), carried to the listeners with
 * its message.
 */
public class BLEException extends Exception {

    public BLEException(String message) {
        super(message);
    }
}
