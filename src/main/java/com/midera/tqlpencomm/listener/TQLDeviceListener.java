package com.midera.tqlpencomm.listener;

/**
 * Link state only, for helpers (such as the firmware updater) that follow the connection
 * beside the app's TQLPenSignal.
 */
public interface TQLDeviceListener {

    void onConnected();

    void onDisconnected();
}
