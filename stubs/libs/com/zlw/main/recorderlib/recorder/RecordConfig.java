/*
 * Stand-in for ZlwAudioRecorder's RecordConfig (library not served): only its RecordFormat, which gives
 * the recording file's extension.
 */
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    public enum RecordFormat {
        MP3(".mp3");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
