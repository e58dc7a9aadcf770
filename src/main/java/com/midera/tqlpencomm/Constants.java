package com.midera.tqlpencomm;

import java.util.UUID;

/**
 * The pen's three notifying characteristics: strokes (service fff0), command replies (service
 * f100) and offline data (service f200). The agent routes each notification by these UUIDs.
 */
public class Constants {

    public static final UUID STROKE_NOTIFY_CHAR_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND_NOTIFY_CHAR_UUID = UUID.fromString("0000f101-0000-1000-8000-00805f9b34fb");
    public static final UUID OFFLINE_NOTIFY_CHAR_UUID = UUID.fromString("0000f202-0000-1000-8000-00805f9b34fb");
}
