/*
 * Stand-in for ZlwAudioRecorder's RecordManager (library not served): records from the microphone with
 * Android's AudioRecord (16 kHz, mono, 16-bit) on a worker thread into a new file "record_<time>" in the
 * directory set, and reports, on the main thread, the state, the loudness and spectrum of each 0.1 s of
 * sound, errors, and the finished file. Android has no public MP3 encoder, so the file (named with the
 * format's extension) holds the samples as PCM in a WAVE (RIFF) container, which Android's MediaPlayer
 * recognises by its content.
 */
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records on a plain thread that start() opens itself, whereas the library's RecordManager hands
 * recording to its RecordService, which an app must declare in its manifest.
 */
public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final int SAMPLE_RATE = 16000;
    private static RecordManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean showLog;
    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.MP3;
    private String recordDir;
    private volatile RecordState state = RecordState.IDLE;

    private RecordResultListener resultListener;
    private RecordFftDataListener fftDataListener;
    private RecordStateListener stateListener;
    private RecordSoundSizeListener soundSizeListener;

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /** Recordings go to the app's files directory until changeRecordDir names another. */
    public void init(Application application, boolean showLog) {
        this.showLog = showLog;
        recordDir = application.getFilesDir().getAbsolutePath();
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        this.format = format;
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public void setRecordFftDataListener(RecordFftDataListener listener) {
        fftDataListener = listener;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        soundSizeListener = listener;
    }

    public void start() {
        if (state == RecordState.RECORDING) {
            log("already recording");
            return;
        }
        File dir = new File(recordDir);
        dir.mkdirs();
        File file = new File(dir, "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + format.getExtension());
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            error("the microphone could not be opened");
            return;
        }
        setState(RecordState.RECORDING);
        log("recording into " + file);
        new Thread(() -> record(recorder, file), TAG).start();
    }

    /** The worker sees the new state, reports the last sound it read, then STOP. */
    public void stop() {
        if (state == RecordState.RECORDING) {
            state = RecordState.STOP;
        }
    }

    private void record(AudioRecord recorder, File file) {
        short[] samples = new short[SAMPLE_RATE / 10];
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        long length = 0;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]); // the WAVE header, written once the length is known
            recorder.startRecording();
            while (state == RecordState.RECORDING) {
                int read = recorder.read(samples, 0, samples.length);
                if (read < 0) {
                    error("reading the microphone failed: " + read);
                    break;
                }
                bytes.clear();
                bytes.asShortBuffer().put(samples, 0, read);
                out.write(bytes.array(), 0, read * 2);
                length += read * 2;
                report(samples, read);
            }
            recorder.stop();
            setState(RecordState.STOP);
            out.seek(0);
            out.write(header(length));
        } catch (IOException | IllegalStateException e) {
            error("recording failed: " + e.getMessage());
            setState(RecordState.IDLE);
            return;
        } finally {
            recorder.release();
        }
        log("finished " + file + ", " + length + " bytes of sound");
        setState(RecordState.FINISH);
        main.post(() -> {
            if (resultListener != null) {
                resultListener.onResult(file);
            }
        });
    }

    /** Loudness in dB of the mean square of the samples, and the spectrum of their first 256. */
    private void report(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += samples[i] * (double) samples[i];
        }
        int decibels = count == 0 || sum / count < 1 ? 0 : (int) (10 * Math.log10(sum / count));
        byte[] spectrum = count >= 256 ? spectrum(samples) : null;
        main.post(() -> {
            if (soundSizeListener != null) {
                soundSizeListener.onSoundSize(decibels);
            }
            if (fftDataListener != null && spectrum != null) {
                fftDataListener.onFftData(spectrum);
            }
        });
    }

    /** Radix-2 FFT of 256 samples; each of the 128 bands becomes a level 0-127 (90 dB range). */
    private static byte[] spectrum(short[] samples) {
        int n = 256;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) {
            re[Integer.reverse(i) >>> 24] = samples[i];
        }
        for (int len = 2; len <= n; len <<= 1) {
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(-2 * Math.PI * k / len);
                    double wi = Math.sin(-2 * Math.PI * k / len);
                    int a = start + k;
                    int b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
        byte[] levels = new byte[n / 2];
        for (int k = 0; k < n / 2; k++) {
            double level = Math.hypot(re[k], im[k]) / (n / 2) / 32768;
            levels[k] = (byte) Math.max(0, Math.round(127 + 127 * 20 * Math.log10(level + 1e-9) / 90));
        }
        return levels;
    }

    private static byte[] header(long dataLength) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataLength));
        h.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        h.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
        h.putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
        return h.array();
    }

    private void setState(RecordState newState) {
        state = newState;
        main.post(() -> {
            if (stateListener != null) {
                stateListener.onStateChange(newState);
            }
        });
    }

    private void error(String message) {
        log(message);
        main.post(() -> {
            if (stateListener != null) {
                stateListener.onError(message);
            }
        });
    }

    private void log(String message) {
        if (showLog) {
            Log.d(TAG, message);
        }
    }
}
