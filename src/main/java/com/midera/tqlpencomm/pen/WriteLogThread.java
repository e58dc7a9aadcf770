/*
 * Runs a background thread that appends raw byte packets as hex text lines to per-day log files,
 * keeping online and offline data in separate files. Producers call addData from any thread, and
 * run drains the concurrent queue in FIFO order. Each packet is written to a shared
 * external-storage folder and, once BLEFileUtil.mContext is set, also to an app-specific "journal"
 * folder. When the queue empties, run broadcasts media-scan intents for the files, then polls once
 * a second until the thread is interrupted or setThreadLive(false) is called.
 */
package com.midera.tqlpencomm.pen;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLEFileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WriteLogThread extends Thread {

    /**
     * Computed once, when the class loads.
     */
    private static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TQL/";
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Raw queue type, so each polled element must be cast back to DataLog.
     */
    private ConcurrentLinkedQueue tempQueue = new ConcurrentLinkedQueue();
    /**
     * Checked only after each one-second sleep, so clearing it stops the loop once the current
     * drain and sleep finish.
     */
    private volatile boolean isThreadLive = true;
    /**
     * Stays null until the first write that finds a context, and is fixed from then on.
     */
    String fileNameCaChe;

    public boolean isThreadLive() {
        return isThreadLive;
    }

    public void setThreadLive(boolean threadLive) {
        isThreadLive = threadLive;
    }

    /**
     * The array is queued by reference, so a caller that reuses the buffer before it is written
     * changes what is logged.
     */
    public void addData(byte[] data, boolean isOnline) {
        DataLog log = new DataLog(data, isOnline);
        tempQueue.add(log);
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted() && isThreadLive) {
                while (!tempQueue.isEmpty()) {
                    DataLog log = (DataLog) tempQueue.poll();
                    writeLogDataToFile(log.data, log.isOnline);
                    // The scan runs only once the queue is empty, so a burst of packets triggers a
                    // single scan. It targets only the online or offline file matching the last
                    // drained packet.
                    if (tempQueue.isEmpty() && BLEFileUtil.mContext != null) {
                        Log.e("存储原始数据", "前去写数据  去刷新文件了");
                        String App_Name = format.format(new Date(System.currentTimeMillis())).substring(0, 10);
                        String fileName;
                        fileName = log.isOnline ? App_Name + "dataOnline.txt" : App_Name + "dataOffline.txt";
                        BLEFileUtil.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path + fileName))));
                        // mContext was non-null here, so the write just made has already filled
                        // fileNameCaChe.
                        BLEFileUtil.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fileNameCaChe + fileName))));
                    }
                }
                sleep(1000);
            }
            // After the loop ends, the thread waits ten seconds before finishing, and an interrupt
            // during that wait ends it at once.
            sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void writeLogDataToFile(byte[] data, boolean isOnline) {
        if (BLEFileUtil.mContext != null && fileNameCaChe == null) {
            fileNameCaChe = BLEFileUtil.mContext.getExternalFilesDir("journal").getAbsolutePath() + "/TQL/";
        }
        // The first ten characters of the timestamp are the yyyy-MM-dd part, so each day starts a
        // new file.
        String App_Name = format.format(new Date(System.currentTimeMillis())).substring(0, 10);

        String fileName;
        fileName = isOnline ? App_Name + "dataOnline.txt" : App_Name + "dataOffline.txt";

        String content = BLEByteUtil.bytesToHexString(data) + "\r\n";
        Log.i("存储原始数据","前去写数据 " + BLEByteUtil.bytesToHexString(data));
        try {
            // Both writes append. If the first one throws, the catch skips the second.
            BLEFileUtil.writeFile(path + fileName, content, true);
            if (fileNameCaChe != null)
                BLEFileUtil.writeFile(fileNameCaChe + fileName, content, true);
        } catch (IOException e) {
            Log.e("存储原始数据","前去写数据 "+ e.toString());
            e.printStackTrace();
        }
    }

    static class DataLog {

        public DataLog(byte[] Data, boolean isOnline) {
            this.data = Data;
            this.isOnline = isOnline;
        }

        public byte[] data;
        public boolean isOnline;
    }
}
