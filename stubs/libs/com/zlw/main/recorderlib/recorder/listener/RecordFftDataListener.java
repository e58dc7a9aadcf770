/*
 * Stand-in for ZlwAudioRecorder's RecordFftDataListener (library not served): the spectrum of the sound
 * being recorded, one level (0-127) per frequency band.
 */
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordFftDataListener {
    void onFftData(byte[] data);
}
