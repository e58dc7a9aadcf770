/*
 * Shows a recording bar with a running elapsed-time label and a stop control while audio is
 * captured through the shared RecordManager. startRecord starts the recorder and a one-second
 * Timer that posts each tick on the "record_update_time" LiveEventBus channel, and the observer
 * registered in initView writes the ticks into the label. The stop control, outRecord and dismiss
 * all stop the recorder and the timer, and the first two notify StopListener before doing so. The
 * saved file arrives through the result listener and goes to PopupRecordListener.
 */
package com.sollario.hgpen.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.Timeutils;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PopupRecord extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View view,tv_record_stop;
    private TextView tv_record_time;
    private RecordManager recordManager;
    private Timer timer;
    private PopupRecordListener mPopupRecordListener;
    private StopListener mStopListener;

    public PopupRecord(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        recordManager = RecordManager.getInstance();
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_record_stop,null);
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.EXACTLY));
        setContentView(view);
        initView();
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    private void calWidthAndHeight(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int mWidth = metrics.widthPixels;
        setWidth(mWidth );
    }

    private void initView() {
        // Because the bar is neither focusable nor outside-touchable, taps outside pass through to
        // the screen behind and do not close it.
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(android.R.style.Animation_Dialog);

        tv_record_time = view.findViewById(R.id.tv_record_time);

        tv_record_stop = view.findViewById(R.id.tv_record_stop);
        tv_record_stop.setOnClickListener(this);

        // The cast requires the constructor's Context to be a LifecycleOwner, such as an activity,
        // and binds the observation to that owner's lifecycle.
        LiveEventBus.get("record_update_time", String.class).observe((LifecycleOwner) mContext, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                tv_record_time.setText(s);
            }
        });
        initRecord();
    }

    private void initRecord() {
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                Log.d("TAG", "===录音文件===："+ result.getAbsolutePath());
                if(mPopupRecordListener != null){
                    mPopupRecordListener.onFinishResult(result);
                }
            }
        });

        recordManager.setRecordFftDataListener(new RecordFftDataListener() {
            @Override
            public void onFftData(byte[] data) {

            }
        });

        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                switch (state) {
                    case PAUSE:
                        break;
                    case IDLE:

                        break;
                    case RECORDING:
                        break;
                    case STOP:
                        break;
                    case FINISH:
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onError(String error) {
                Log.d("TAG", "===onStateChange===onError: " + error);
            }
        });
        recordManager.setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int soundSize) {

            }
        });

    }

    /**
     * A new timer is created on every call. Its first tick runs with no delay, so the first value
     * posted is for 1000 ms, then 2000, 3000 and so on each second, each formatted by Timeutils.
     * Ticks run on the Timer's own thread and reach the label only through the event bus.
     */
    public void startRecord(){
        if (recordManager == null){
            recordManager = RecordManager.getInstance();
        }
        recordManager.start();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            private long duration = 0;
            @Override
            public void run() {
                duration += 1000;
                String curr = Timeutils.generateTimeForString(duration);
                LiveEventBus.get("record_update_time").post(curr);
            }
        }, 0, 1000);
    }

    public void stopRecord(){
        if (recordManager != null){
            recordManager.stop();
            // Clearing the fields makes a repeated call do nothing. This matters because the stop
            // control and outRecord call stopRecord and then dismiss, which calls it again.
            recordManager = null;
        }
        if (timer!= null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_record_stop:
                // StopListener is called before recording stops and without a null check, so
                // setStopListener must be called before the stop control is tapped or outRecord is
                // used.
                mStopListener.onStopResult();
                stopRecord();
                dismiss();
                break;
        }
    }

    public void outRecord(){
        mStopListener.onStopResult();
        stopRecord();
        dismiss();
    }

    public void setPopupRecordListener(PopupRecordListener popupRecordListener) {
        this.mPopupRecordListener = popupRecordListener;
    }

    public interface PopupRecordListener{
        public void onFinishResult(File file);
    }

    public void setStopListener(StopListener stopListener) {
        this.mStopListener = stopListener;
    }

    public interface StopListener{
        public void onStopResult();
    }

    /**
     * 设置目录
     * @param path
     */
    public void setPath(String path) {
        //设置录音保存路径
        String filePath = App.RECORD_PATH + path;
        // The folder name is appended to App.RECORD_PATH as is, so any separator must be part of
        // one of them. A failure to create the directory is only printed, and the finally block
        // still points the recorder at filePath.
        try {
            FileUtils.makeDirectory(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            RecordManager.getInstance().changeRecordDir(filePath);
        }

    }

    /**
     * 修改文件名称
     * @param name
     */
    public String renameFile(String path,String name){
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the file untouched and
        // returns path unchanged. Otherwise the file is renamed to name plus ".mp3", and the
        // result of FileUtils.getFileHead is returned.
        if (!TextUtils.isEmpty(name)){
            FileUtils.chageFileName(path, name + ".mp3");
            return FileUtils.getFileHead(path,name);
        }else {
            return path;
        }

    }


    /**
     * Every dismissal, whatever caused it, stops recording and the timer.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Log.d("TAG", "PopupRecord===dismiss===");
        stopRecord();
    }
}
