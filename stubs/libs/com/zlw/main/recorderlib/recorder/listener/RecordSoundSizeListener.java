/*
 * Stand-in for ZlwAudioRecorder's RecordSoundSizeListener (library not served): the loudness of the sound
 * being recorded, in decibels (0 for silence, about 90 for full scale).
 */
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {
    void onSoundSize(int soundSize);
}
