/*
 * EventBus payloads that App posts from the pen's callbacks (on the pen worker thread). Each class
 * carries the values of one callback in public fields that the subscribers read.
 */
package com.sollario.hgpen.util;

import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.bean.ElementCode;
import com.midera.tqlpencomm.bean.PenStatus;

/**
 * Each payload is a static nested class, so it is created without an Events instance. EventBus
 * picks subscribers by class, so every type here is its own event even when the fields match.
 */
public class Events {

    public static class DeviceConnecting {
        public String name;
        public String address;

        public DeviceConnecting(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

    /**
     * Carries no values; the type alone tells the subscriber that the pen connected.
     */
    public static class DeviceConnected {
    }

    /**
     * Carries no values, like DeviceConnected.
     */
    public static class DeviceDisconnected {
    }

    /**
     * b is true for a live dot and false for a dot of an offline transfer.
     */
    public static class ReceiveDot {
        public Dot dot;
        public boolean b;

        public ReceiveDot(Dot dot, boolean b) {
            this.dot = dot;
            this.b = b;
        }
    }

    /**
     * Has the same fields as ReceiveDot but is a separate type, so a subscriber can handle one
     * without receiving the other.
     */
    public static class ReceiveDotErrorPage {
        public Dot dot;
        public boolean b;

        public ReceiveDotErrorPage(Dot dot, boolean b) {
            this.dot = dot;
            this.b = b;
        }
    }

    public static class ReceiveOffline {
        public int offlineNum;

        public ReceiveOffline(int offlineNum) {
            this.offlineNum = offlineNum;
        }
    }

    /**
     * This class and the other classes that hold only isSucceed carry just whether the pen
     * reported success. Which request it answers is known only from the class.
     */
    public static class ReceiveOfflineDataTransferResponse {
        public boolean isSucceed;

        public ReceiveOfflineDataTransferResponse(boolean isSucceed) {
            this.isSucceed = isSucceed;
        }
    }

    /**
     * finished and progress are stored as given; no range is checked here.
     */
    public static class ReceiveOfflineProgress {
        public boolean finished;
        public int progress;

        public ReceiveOfflineProgress(boolean finished, int progress) {
            this.finished = finished;
            this.progress = progress;
        }
    }

    public static class ReceiveOfflineDeleteStatus {
        public boolean isSucceed;

        public ReceiveOfflineDeleteStatus(boolean isSucceed) {
            this.isSucceed = isSucceed;
        }
    }

    public static class ReceiveSetNameResponse {
        public boolean isSucceed;

        public ReceiveSetNameResponse(boolean isSucceed) {
            this.isSucceed = isSucceed;
        }
    }

    /**
     * penStatus is null when the callback that posted it only changed App's cached pen values.
     */
    public static class ReceiveStatus {
        public PenStatus penStatus;

        public ReceiveStatus(PenStatus penStatus) {
            this.penStatus = penStatus;
        }
    }

    public static class ReceiveElementCode {
        public ElementCode elementCode;
        public long size;

        public ReceiveElementCode(ElementCode elementCode, long size) {
            this.elementCode = elementCode;
            this.size = size;
        }
    }

    /**
     * The text is kept as passed, with no formatting or null check.
     */
    public static class ReceiveError {
        public String error;

        public ReceiveError(String error) {
            this.error = error;
        }
    }

    public static class ReceiveBuzzes {
        public boolean isSucceed;

        public ReceiveBuzzes(boolean isSucceed) {
            this.isSucceed = isSucceed;
        }
    }

    public static class ReceiveInvalidCode {
        /**
         * The array is stored, not copied, so a subscriber that changes its bytes changes them for
         * every other subscriber of the same event.
         */
        public byte[] data_invalid;

        public ReceiveInvalidCode(byte[] data_invalid) {
            this.data_invalid = data_invalid;
        }
    }
}
