/*
 * Stand-in for ZlwAudioRecorder's RecordHelper (library not served): only its RecordState, the states the
 * stand-in RecordManager reports (IDLE, RECORDING, STOP, then FINISH when the file is written; PAUSE is
 * never reached, as nothing pauses a recording).
 */
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {
    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP, FINISH
    }
}
