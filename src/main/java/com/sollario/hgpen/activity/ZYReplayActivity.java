/*
 * Replays the handwriting of one notebook page in two modes. Stroke mode draws dots loaded from
 * shared preferences and replays them under a popup with play, pause and speed controls. Sound
 * mode plays a recorded clip through MediaHelper and redraws the dots stored with that recording.
 * Audio entries arrive as LiveEventBus events, which set audioPath and audioDots and prepare the
 * player. Each replay runs on its own background thread that walks a dot list by index, sleeps
 * between dots and parks on a lock while its pause flag is set. The pen view's first layout pass
 * triggers the initial switch into stroke mode.
 */
package com.sollario.hgpen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.common.collect.ArrayListMultimap;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.Dot;
import com.sollario.hgpen.R;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.GetAudioListResp;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.PostDotListBean;
import com.sollario.hgpen.model.AudioLocalModel;
import com.sollario.hgpen.surfaceview.DrawView;
import com.sollario.hgpen.util.ColorUtil;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.MediaHelper;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.util.Timeutils;
import com.sollario.hgpen.view.PopupListener;
import com.sollario.hgpen.view.PopupReplay;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for the back button, the two mode tabs, the audio play
 * button and the select-audio button.
 */
public class ZYReplayActivity extends BaseActivity implements View.OnClickListener {

    // region 1.定义
    /**
     * 画笔控件
     * 本地已保存的动作数据（按页码存取）
     */
    private DrawView mPenView;
    private ArrayListMultimap<Integer, Dot> dot_number = ArrayListMultimap.create();
    /**
     * 存储动作的数据（按页码存取）
     */
    private HashMap<Integer, ArrayListMultimap> map = new HashMap<Integer, ArrayListMultimap>();
    /**
     * 页面宽高（毫米）
     */
    private double A5_WIDTH, A5_HEIGHT;
    /**
     * 背景宽高
     */
    private int BG_WIDTH, BG_HEIGHT;
    /**
     * Guards measurePenView so BG_WIDTH and BG_HEIGHT are captured only once, from the first
     * layout pass.
     */
    private boolean hasMeasured = false;


    /**
     * 当前页面ID
     * 实际页面ID
     * 当前笔记本ID
     */
    private int gCurPageID = -1, mPageId = -1;
    /**
     * Default 100 matches the fallback used when the intent carries no book ID.
     */
    private int gCurBookID = 100;
    /**
     * 画笔颜色/画笔粗细/倍速/总数/当前数
     */
    private int gColor = 1, gWidth = 1, gSpeed = 1, gReplayTotalNumber = 0, gReplayCurrentNumber = 0;
    /**
     * 回放
     */
    private static final int MSG_REPLAY = 0;

    private PenCommAgent penCommAgent;
    private PopupWindow popup;
    /**
     * 回放线程
     */
    private volatile Thread runReplayThread;
    private boolean isActiveActivity;
    private ImageView iv_back;
    private TextView tv_draw_replay_top, tv_sound_replay_top;
    private LinearLayout ll_bottom;
    private View layout_replay_sound;
    private ImageView iv_replay_sound_start;
    private TextView tv_replay_sound_current_time, tv_replay_sound_total_time;
    /**
     * 音频播放SeekBar
     */
    private SeekBar audio_seekbar;
    private TextView tv_select_audio;
    /**
     * 音频播放器
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Playback position in milliseconds, written by the timer thread and formatted for the
     * current-time label.
     */
    private int currentPosition;
    /**
     * 播放进度定时器
     */
    private Timer timer;
    /**
     * 拖动条是否正在拖动
     */
    private boolean isSeekBarChanging;
    /**
     * Assigned only by getAudioList from the parsed server response.
     */
    private GetAudioListResp getAudioListResp;
    private ArrayList<File> audioFiles;
    /**
     * 音频未开始/播放/暂停  0/1/2
     */
    private int audioState = 0;

    /**
     * 播放哪一个音频
     */
    private String audioPath;
    /**
     * 音频网络路径
     */
    private String voiceUrl;

    /**
     * Set true by the refresh_audio_list event so the next LOCAL_AUDIO_PAGE_NUM result redraws the
     * audio dots; nothing in this class sets it back to false.
     */
    private boolean isNeedDraws = false;
    private AudioLocalModel audioLocalModel;

    // endregion

    //回放使用
    private PostDotListBean postDotListBean = new PostDotListBean();
    /**
     * Receives MSG_REPLAY, which the stroke replay thread posts after every dot, and copies the
     * total and current counters into the popup.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPLAY:
                    if (popup != null && popup instanceof PopupReplay) {
                        ((PopupReplay) popup).setTotalNumber(gReplayTotalNumber);
                        ((PopupReplay) popup).setCurrentNumber(gReplayCurrentNumber);
                    }
                    break;
            }
        }
    };

    /**
     * Pen dots followed by hand dots, rebuilt by drawPostData and walked by the RunReplay thread.
     */
    private List<PostDot> postDotAllList = new ArrayList<>();
    /**
     * Audio entries for the page; the index carried by chose_audio points into this list, and the
     * list is handed to ZYRecordListActivity.
     */
    List<GetAudioListResp.AudioEntity> audioList = new ArrayList<>();

    @Override
    protected void initView() {
        // region 界面初始化

        // 笔迹控件注册布局变化监听器
        mPenView = findViewById(R.id.penview);
        // The listener runs measurePenView and the first switchLeft(true) once the view has a
        // size, then removes itself.
        mPenView.getViewTreeObserver().addOnGlobalLayoutListener(viewLayoutListener);

        iv_back = findViewById(R.id.iv_back);
        tv_draw_replay_top = findViewById(R.id.tv_draw_replay_top);
        tv_sound_replay_top = findViewById(R.id.tv_sound_replay_top);
        ll_bottom = findViewById(R.id.ll_bottom);
        layout_replay_sound = findViewById(R.id.layout_replay_sound);
        iv_replay_sound_start = findViewById(R.id.iv_replay_sound_start);
        tv_replay_sound_current_time = findViewById(R.id.tv_replay_sound_current_time);
        tv_replay_sound_total_time = findViewById(R.id.tv_replay_sound_total_time);
        tv_select_audio = findViewById(R.id.tv_select_audio);
        audio_seekbar = findViewById(R.id.audio_seekbar);
        // Starts disabled; its max and progress are set once the player reports it is prepared.
        audio_seekbar.setEnabled(false);
        audio_seekbar.setOnSeekBarChangeListener(new MySeekBar());


        iv_back.setOnClickListener(this);
        tv_draw_replay_top.setOnClickListener(this);
        tv_sound_replay_top.setOnClickListener(this);
        iv_replay_sound_start.setOnClickListener(this);
        tv_select_audio.setOnClickListener(this);
        audioLocalModel = new AudioLocalModel();


        // chose_audio carries the index picked in the record list. It swaps in that entry's audio
        // path and dots, redraws them, resets the time label to zero and, when a path exists,
        // prepares and starts playback.
        LiveEventBus.get("chose_audio", Integer.class)
                .observe(this, new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        //更新选择的音频
                        audioPath = FileUtils.getFileHead(audioList.get(integer).getVideo_url(), audioList.get(integer).getVid());
                        // An entry without content clears the dot list, so no stale strokes from
                        // the previous recording stay on screen.
                        if (audioList.get(integer).getContent() != null)
                            audioDots = audioList.get(integer).getContent();
                        else
                            audioDots = new ArrayList<>();
                        drawAudioDots();
                        audioState = 0;
                        currentPosition = 0;
                        String s = Timeutils.generateTimeForString(currentPosition);
                        tv_replay_sound_current_time.setText(s);
                        // An empty path skips preparing and starting the player, which avoids the
                        // toast in startAudio.
                        if (!audioPath.isEmpty()) {
                            initMediaPlayer();
                            startAudio();
                        }

                    }
                });
        // Reloads local audio for the real page ID; the result comes back through
        // LOCAL_AUDIO_PAGE_NUM, and isNeedDraws makes that handler redraw.
        LiveEventBus.get("refresh_audio_list", Object.class)
                .observe(this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        isNeedDraws = true;
                        audioLocalModel.loadAudiosByPageNum(mPageId + "");
                    }
                });
        // endregion
    }

    @Override
    protected void initData() {
        // region 数据初始化

        // region 一、接收传参
        gCurBookID = getIntent().getIntExtra(Constants.EXTRA_KEY_BOOK_ID, 100);
        // A missing page ID stays -1, which makes RunReplay and audioRunReplay return at once.
        gCurPageID = getIntent().getIntExtra(Constants.EXTRA_KEY_PAGE_ID, -1);
        // The real page ID is the key for local audio lookups, while gCurPageID is used for
        // drawing and backgrounds.
        mPageId = getIntent().getIntExtra(Constants.EXTRA_KEY_REAL_PAGE_ID, -1);
        // Stroke data comes from shared preferences, not the intent; if the stored string is
        // empty, the empty bean from the field initializer is kept.
        String postDotListBeanStr = SharePreferencesUtils.getInstance().getStringValue(Constants.EXTRA_KEY_PostDotListBean);
        if (!TextUtils.isEmpty(postDotListBeanStr)) {
            postDotListBean = new Gson().fromJson(postDotListBeanStr, PostDotListBean.class);
        }
        // endregion
        LiveEventBus.get("LOCAL_AUDIO_PAGE_NUM", Serializable.class)
                .observe(this, new Observer<Serializable>() {
                    @Override
                    public void onChanged(Serializable serializable) {

                        // The event payload is cast unchecked and is expected to be a list of
                        // audio entries.
                        List<GetAudioListResp.AudioEntity> audioEntities = (List<GetAudioListResp.AudioEntity>) serializable;
                        // The first entry is selected automatically: its path and dots become
                        // current and the player is prepared, but playback is not started.
                        if (null != audioEntities && audioEntities.size() > 0) {
                            audioList = audioEntities;
                            audioPath = FileUtils.getFileHead(audioList.get(0).getVideo_url(), audioList.get(0).getVid());
                            audioDots = audioList.get(0).getContent() != null ? audioList.get(0).getContent() : new ArrayList<PostDot>();
                            initMediaPlayer();
                        } else {
                            audioList.clear();
                            audioPath = "";
                        }
                        for (GetAudioListResp.AudioEntity audioEntity : audioList) {
                        }
                        if (isNeedDraws)
                            drawAudioDots();
                    }
                });
        // Initial load; results arrive asynchronously in the LOCAL_AUDIO_PAGE_NUM observer above.
        audioLocalModel.loadAudiosByPageNum(mPageId + "");
    }


    /**
     * Requests the page's audio list from the server by gCurPageID. On code "200" it selects the
     * first entry like the local handler does; any failure falls back to the local load, whose
     * result arrives through LOCAL_AUDIO_PAGE_NUM.
     */
    private void getAudioList(boolean isDrawAudioDots) {
        HashMap<String, String> map = new HashMap<>();
        map.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        map.put("pageNum", gCurPageID + "");
        Api.configForm("/api/index/getVideoList", map).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String model) {
                getAudioListResp = new Gson().fromJson(model, GetAudioListResp.class);
                // A null or non-200 response leaves the current audio state untouched.
                if (null != getAudioListResp && "200".equals(getAudioListResp.getCode())) {
                    List<GetAudioListResp.AudioEntity> audioEntities = getAudioListResp.getData();
                    if (null != audioEntities && audioEntities.size() > 0) {
                        audioList = audioEntities;
                        audioPath = FileUtils.getFileHead(audioList.get(0).getVideo_url(), audioList.get(0).getVid());
                        audioDots = audioList.get(0).getContent();
                        initMediaPlayer();
                    } else {
                        audioList.clear();
                        audioPath = "";
                    }
                    if (isDrawAudioDots)
                        drawAudioDots();
                }
            }

            @Override
            public void onFailure(Exception e) {
                audioLocalModel.loadAudiosByPageNum(mPageId + "");
            }
        });
    }

    /**
     * 点击事件
     * -- 返回
     * -- 音频开关
     * -- 切换绘制回放
     * -- 选择音频
     * -- 切换音频回放
     */
    @Override
    public void onClick(View v) {
        // Routes view clicks; the mode tabs act only when they change the mode, tracked by
        // isDraws.
        switch (v.getId()) {
            // region 1.点击事件
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_replay_sound_start:
                // audioState 0 starts from the beginning, 1 pauses and 2 resumes, so one button
                // cycles through all three.
                if (audioState == 0) {
                    startAudio();
                } else if (audioState == 1) {
                    pauseAudio();
                } else if (audioState == 2) {
                    resumeAudio();
                }
                break;
            case R.id.tv_draw_replay_top:
                // Pausing audio first stops both the clip and the audio dot thread before the
                // stroke view is redrawn.
                if (!isDraws) {
                    pauseAudio();
                    switchLeft(true);
                    isDraws = true;
                }
                break;
            case R.id.tv_select_audio:
                if (Timeutils.isNotDoubleClick()) {
                    Intent intent = new Intent(this, ZYRecordListActivity.class);
                    intent.putExtra(Constants.EXTRA_DATA, (Serializable) audioList);
                    startActivity(intent);
                }
                break;
            case R.id.tv_sound_replay_top:
                if (isDraws) {
                    // Sound mode needs a selected audio path; without one the activity stays in
                    // stroke mode and shows a toast.
                    if (null == audioPath || audioPath.isEmpty()) {
                        showToast(getString(R.string.no_audio_data));
                        return;
                    }

                    switchLeft(false);
                    isDraws = false;


                    // Choosing an entry in the record list posts chose_audio, which starts
                    // playback here.
                    Intent intent = new Intent(this, ZYRecordListActivity.class);
                    intent.putExtra(Constants.EXTRA_DATA, (Serializable) audioList);
                    startActivity(intent);

                }
                break;
            default:
                break;

            // endregion
        }
    }

    // region 5.多媒体音频播放

    private void initMediaPlayer() {
        // With no path nothing is prepared, and mMediaPlayer keeps its previous value.
        if (null != audioPath && !audioPath.isEmpty()) {
            // Cleared until the new clip is prepared, as a clip that fails to load releases the
            // shared player.
            mMediaPlayer = null;
            audio_seekbar.setEnabled(false);
            MediaHelper.getInstance().initMediaPlayer(audioPath, new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer = mp;
                    audio_seekbar.setProgress(0);
                    // The max equals the duration in milliseconds, so seek bar progress and player
                    // positions share one scale.
                    audio_seekbar.setMax(mMediaPlayer.getDuration());
                    audio_seekbar.setEnabled(true);
                    tv_replay_sound_total_time.setText(Timeutils.generateTimeForString(mMediaPlayer.getDuration()));
                }
            }, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion resets to state 0, so the next press goes through startAudio and
                    // restarts the dot replay from the first dot.
                    audioState = 0;
                    iv_replay_sound_start.setImageResource(R.mipmap.icon_play);
                }
            });
        }
    }

    private void startAudio() {
        // An empty path shows a toast and leaves audioState unchanged.
        if (audioPath.isEmpty()) {
            showToast(getString(R.string.no_audio_data));
            return;
        }
        MediaHelper.getInstance().start();
        startTimer();
        audioState = 1;
        iv_replay_sound_start.setImageResource(R.mipmap.icon_pause);
        // The pause flag is cleared before the new dot thread starts, so that thread does not park
        // on its first pass.
        audioReplayThread = null;
        resumeAudioReplay();
        audioRunReplay();
    }

    /**
     * Also called from onPause and the stroke tab. It sets audioState to 2 even when nothing was
     * playing, so the next play press goes to resumeAudio.
     */
    private void pauseAudio() {
        MediaHelper.getInstance().pause();
        audioState = 2;
        if (null != iv_replay_sound_start)
            iv_replay_sound_start.setImageResource(R.mipmap.icon_play);
        pauseAudioReplay();
    }

    private void resumeAudio() {
        MediaHelper.getInstance().resume();
        audioState = 1;
        iv_replay_sound_start.setImageResource(R.mipmap.icon_pause);
        resumeAudioReplay();
    }

    /**
     * Clearing mMediaPlayer makes the timer task and the updateUI runnable skip their work.
     */
    private void releaseAudio() {
        MediaHelper.getInstance().release();
        mMediaPlayer = null;
    }

    /**
     * While the thumb is dragged, isSeekBarChanging stops the timer from moving it; on release,
     * the player seeks to the thumb's position in milliseconds.
     */
    public class MySeekBar implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeekBarChanging = false;
            mMediaPlayer.seekTo(seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    }

    /**
     * Polls the player every 100 ms on a timer thread. Any earlier timer is cancelled first so
     * only one poller runs.
     */
    private void startTimer() {
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                        currentPosition = mMediaPlayer.getCurrentPosition();
                        if (!isSeekBarChanging) {
                            // The label is a view, so its text is set on the UI thread through
                            // runOnUiThread.
                            audio_seekbar.setProgress(currentPosition);
                            runOnUiThread(updateUI);
                        }
                        // Polling stops once the position reaches the duration; a later startAudio
                        // creates a new timer.
                        if (currentPosition >= mMediaPlayer.getDuration()) {
                            timer.cancel();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Runnable updateUI = new Runnable() {

                @Override
                public void run() {
                    if (null != mMediaPlayer) {
                        String s = Timeutils.generateTimeForString(currentPosition);
                        tv_replay_sound_current_time.setText(s);
                    }
                }
            };
        }, 0, 100);
    }

    /**
     * True in stroke mode. It starts true, so the first stroke-tab click does nothing; the layout
     * listener calls switchLeft(true) directly instead.
     */
    private boolean isDraws = true;

    /**
     * 左（是否是绘制）
     */
    private void switchLeft(boolean b) {
        //是否是绘制
        if (b) {
            // Stroke mode highlights its tab and hides the audio bar with INVISIBLE, which keeps
            // the layout height unchanged.
            tv_draw_replay_top.setSelected(true);
            tv_sound_replay_top.setSelected(false);
            tv_draw_replay_top.setTextColor(getResources().getColor(R.color.white));
            tv_sound_replay_top.setTextColor(getResources().getColor(R.color.result_view));
            ll_bottom.setVisibility(View.INVISIBLE);

            // The full page is drawn at once, then the popup is shown with its counter reset and
            // status 10 (waiting), so its play button will launch RunReplay.
            drawPostData();
            showReplayPopup();
            gReplayCurrentNumber = 0;
            ((PopupReplay) popup).setCurrentNumber(0);
            ((PopupReplay) popup).setStatus(10);
        } else {

            // The stroke replay thread stops before its next dot.
            pauseReplay();

            tv_draw_replay_top.setSelected(false);
            tv_sound_replay_top.setSelected(true);
            tv_sound_replay_top.setTextColor(getResources().getColor(R.color.white));
            tv_draw_replay_top.setTextColor(getResources().getColor(R.color.result_view));
            ll_bottom.setVisibility(View.VISIBLE);
            hideReplayPopup();
            drawAudioDots();
            // The player is rewound only if it has been prepared; audioState 0 makes the next play
            // press call startAudio.
            if (null != mMediaPlayer) {
                audioState = 0;
                audioReplayCurrentNumber = 0;
                mMediaPlayer.seekTo(0);
                audio_seekbar.setProgress(0);
                tv_replay_sound_current_time.setText(Timeutils.generateTimeForString(0L));
            }
        }
    }

    /**
     * Merges pen dots, then hand dots, into a new postDotAllList, which is also the list RunReplay
     * walks. It sets the page background and draws every dot at once.
     */
    private void drawPostData() {
        postDotAllList = new ArrayList<>();
        if (null != postDotListBean) {
            if (null != postDotListBean.getPostDotPenList()) {
                postDotAllList.addAll(postDotListBean.getPostDotPenList());
            }
        }

        if (null != postDotListBean) {
            if (null != postDotListBean.getPostDotHandList()) {
                postDotAllList.addAll(postDotListBean.getPostDotHandList());
            }
        }
        // Background resource for the page, drawn with the value 300 passed to
        // replaceBackgroundImage.
        int BGImgId = App.getImagePageId(gCurPageID);
        mPenView.replaceBackgroundImage(BGImgId, 300);
        mPenView.reset();
        mPenView.setNoteParameter(gCurBookID, gCurPageID);
        for (int i = 0; i < postDotAllList.size(); i++) {
            PostDot dot = postDotAllList.get(i);
            mPenView.setPenColor(dot.getLineHexColor());
            mPenView.setPenWidth(dot.getPendWidth());
            // The static drawing uses processPostDot, while the replay threads feed coordinates
            // into processDot.
            mPenView.processPostDot(dot);
        }
    }

    /**
     * Dots of the selected recording, shared by drawAudioDots and the audio replay thread.
     */
    private List<PostDot> audioDots = new ArrayList<>();

    /**
     * Draws every dot of the recording at once, then restores the default colour and width held in
     * gColor and gWidth.
     */
    private void drawAudioDots() {
        mPenView.reset();
        mPenView.setNoteParameter(gCurBookID, gCurPageID);
        for (int i = 0; i < audioDots.size(); i++) {
            PostDot dot = audioDots.get(i);
            mPenView.setPenColor(dot.getLineHexColor());
            mPenView.setPenWidth(dot.getPendWidth());
            mPenView.processDot(dot.getDrawPointX(), dot.getDrawPointY(), dot.getDrawForce(), dot.getDrawType(), Color.parseColor(dot.getLineHexColor()));
        }
        mPenView.setPenColor(gColor);
        mPenView.setPenWidth(gWidth);
    }

    /**
     * 显示回放PopupWindow
     */
    private void showReplayPopup() {
        // A popup must not be attached to a window that is closing.
        if (isFinishing())
            return;
        // One popup instance is reused, keeping its speed and status between mode switches.
        if (popup == null || !(popup instanceof PopupReplay)) {
            popup = new PopupReplay(this);
        }
        popup.setOutsideTouchable(false);
        popup.setFocusable(false);
        ((PopupReplay) popup).setListener(popupListener);
        ((PopupReplay) popup).setTotalNumber(gReplayTotalNumber);
        ((PopupReplay) popup).setCurrentNumber(gReplayCurrentNumber);
        ((PopupReplay) popup).setSpeed(gSpeed);
        // Showing a popup that is already visible is skipped; its fields were refreshed above
        // either way.
        if (popup != null && !popup.isShowing()) {
            popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 隐藏回放PopupWindow
     */
    private void hideReplayPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * 实时回放状态切换
     * 1.播放/暂停
     * 2.倍速
     */
    PopupListener popupListener = new PopupListener() {
        @Override
        public void click(int id) {
            switch (id) {
                case R.id.iv_replay_start:
                    // Popup status 10 (waiting) starts a new replay thread, 11 (playing) pauses it
                    // and 12 (paused) resumes it; resumeReplay runs before RunReplay so the new
                    // thread does not park.
                    if (((PopupReplay) popup).mStatus == 10) {
                        /*等待中<->开始*/
                        ((PopupReplay) popup).setStatus(11);
                        runReplayThread = null;
                        resumeReplay();
                        RunReplay(false);
                    } else if (((PopupReplay) popup).mStatus == 11) {
                        /*开始<->暂停*/
                        ((PopupReplay) popup).setStatus(12);
                        pauseReplay();
                    } else if (((PopupReplay) popup).mStatus == 12) {
                        /*暂停<->开始*/
                        ((PopupReplay) popup).setStatus(11);
                        resumeReplay();
                    }
                    break;
                case R.id.tv_replay_speed:/*倍速*/
                    // The speed is read again by the replay thread after each dot, so a change
                    // applies from the next dot on.
                    gSpeed = ((PopupReplay) popup).getSpeed();
                    break;
            }
        }
    };

    /**
     * "正式"暂停线程
     */
    private final Object lock = new Object();
    /**
     * Checked by the stroke replay thread before each dot; while it is true the thread waits on
     * lock.
     */
    private volatile boolean pause = false;

    /**
     * Only sets the flag; the thread parks when it next reaches its check.
     */
    void pauseReplay() {
        pause = true;
    }

    /**
     * The flag is cleared before notifyAll, so a woken thread leaves its wait loop instead of
     * parking again.
     */
    void resumeReplay() {
        synchronized (lock) {
            pause = false;
            lock.notifyAll();
        }
    }

    /**
     * While the flag is still set, blocks until notifyAll on lock; the caller's while loop
     * re-checks the flag after every wake.
     */
    void pauseThread() {
        synchronized (lock) {
            try {
                if (pause) lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 回放
     */
    public void RunReplay(final boolean iscurrentPage) {
        // Without a page ID there is nothing to replay, and no thread is started.
        if (gCurPageID < 0)
            return;
        // The canvas is cleared so the strokes reappear one dot at a time.
        mPenView.reset();
        runReplayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                gReplayCurrentNumber = 0;
                gReplayTotalNumber = postDotAllList.size();
                // The size is read on every pass, so a list replaced by drawPostData changes the
                // bound.
                while (Thread.currentThread() == runReplayThread && gReplayCurrentNumber < postDotAllList.size()) {
                    while (pause && Thread.currentThread() == runReplayThread) {
                        pauseThread();
                    }
                    // Checked again after a possible wait, because the list may have changed while
                    // the thread was parked.
                    if (Thread.currentThread() == runReplayThread && gReplayCurrentNumber < postDotAllList.size()) {
                        PostDot dot = postDotAllList.get(gReplayCurrentNumber);
                        mPenView.setPenColor(dot.getLineHexColor());
                        mPenView.setPenWidth(dot.getPendWidth());
                        mPenView.processDot(dot.getDrawPointX(), dot.getDrawPointY(), dot.getDrawForce(), dot.getDrawType(), Color.parseColor(dot.getLineHexColor()));
                        gReplayCurrentNumber++;
                        if ((popup instanceof PopupReplay) && popup.isShowing())
                            gSpeed = ((PopupReplay) popup).getSpeed();
                        // Delay per dot: speed 1 gives 20 ms, 2 gives 15, 3 gives 10 and 4 gives
                        // 5; any other value gives none. For example, 600 dots at speed 1 take at
                        // least 12 seconds.
                        switch (gSpeed) {
                            case 1:
                                SystemClock.sleep(20);
                                break;
                            case 2:
                                SystemClock.sleep(15);
                                break;
                            case 3:
                                SystemClock.sleep(10);
                                break;
                            case 4:
                                SystemClock.sleep(5);
                                break;
                        }
                        // mHandle is nulled in onDestroy, after which progress messages are
                        // skipped.
                        if (mHandle != null)
                            mHandle.sendEmptyMessage(MSG_REPLAY);
                    }
                }
                // Status returns to 10 when the list is done, so the next play press starts a
                // fresh replay.
                if (popup instanceof PopupReplay && Thread.currentThread() == runReplayThread)
                    ((PopupReplay) popup).setStatus(10);
            }
        });
        runReplayThread.start();
    }

    /**
     * 音频回放暂停"正式"暂停线程
     */
    private final Object audioReplayLock = new Object();
    /**
     * Checked by the audio dot thread before each dot; pauseAudio sets it and startAudio and
     * resumeAudio clear it.
     */
    private volatile boolean pauseAudioReplay = false;

    /**
     * Only sets the flag; the audio dot thread parks when it next reaches its check.
     */
    void pauseAudioReplay() {
        pauseAudioReplay = true;
    }

    /**
     * The flag is cleared before notifyAll, so the woken thread continues drawing.
     */
    void resumeAudioReplay() {
        synchronized (audioReplayLock) {
            pauseAudioReplay = false;
            audioReplayLock.notifyAll();
        }
    }

    /**
     * While the flag is still set, blocks until notifyAll on audioReplayLock; the caller re-checks
     * the flag afterwards.
     */
    void pauseAudioReplayThread() {
        synchronized (audioReplayLock) {
            try {
                if (pauseAudioReplay) audioReplayLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Index of the next audio dot, reset by the thread at start and by switchLeft(false).
     */
    private int audioReplayCurrentNumber = 0;
    private volatile Thread audioReplayThread;

    /**
     * Redraws the recording's dots at a fixed 30 ms each, paced by the loop and not by the player
     * position; for example, 1000 dots take at least 30 seconds.
     */
    public void audioRunReplay() {
        if (gCurPageID < 0) {
            return;
        }
        // The canvas is cleared so the recording's strokes reappear from the first dot.
        mPenView.reset();
        audioReplayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                audioReplayCurrentNumber = 0;
                while (Thread.currentThread() == audioReplayThread && audioReplayCurrentNumber < audioDots.size()) {
                    while (pauseAudioReplay && Thread.currentThread() == audioReplayThread) {
                        pauseAudioReplayThread();
                    }
                    if (Thread.currentThread() == audioReplayThread && audioReplayCurrentNumber < audioDots.size()) {
                        PostDot dot = audioDots.get(audioReplayCurrentNumber);
                        mPenView.setPenColor(dot.getLineHexColor());
                        mPenView.setPenWidth(dot.getPendWidth());
                        mPenView.processDot(dot.getDrawPointX(), dot.getDrawPointY(), dot.getDrawForce(), dot.getDrawType(), Color.parseColor(dot.getLineHexColor()));
                        audioReplayCurrentNumber++;
                        SystemClock.sleep(30);
                    }
                }
            }
        });
        audioReplayThread.start();
    }


    // endregion

    // region 6.绘制页面

    /**
     * 布局变化
     */
    private ViewTreeObserver.OnGlobalLayoutListener viewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Runs once: it captures the measured size, removes itself, then enters stroke mode, which
        // draws the page and shows the popup.
        @Override
        public void onGlobalLayout() {
            measurePenView();
            mPenView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            switchLeft(true);
        }
    };

    /**
     * 测量画笔控件宽高
     */
    private void measurePenView() {
        // Only the first measurement is kept, even if the view is laid out again.
        if (!hasMeasured) {
            hasMeasured = true;
            BG_WIDTH = mPenView.getMeasuredWidth();
            BG_HEIGHT = mPenView.getMeasuredHeight();
        }
    }

    /**
     * Converts the background bitmap's pixel size to millimetres as pixels / dpi * 25.4; for
     * example, 1748 px at 300 dpi gives about 148 mm.
     */
    private void calculateBookSize(int BgResId, int backgroundImageDpi) {
        Bitmap BG = BitmapFactory.decodeResource(getResources(), BgResId);
        Log.d(TAG, "calculateBookSize: width=" + BG.getWidth() + ",height=" + BG.getHeight());
        A5_WIDTH = BG.getWidth() / (double) backgroundImageDpi * 25.4f;
        A5_HEIGHT = BG.getHeight() / (double) backgroundImageDpi * 25.4f;
    }

    // endregion

    // region 7.恢复（颜色）

    /**
     * 根据颜色索引设置画笔颜色
     */
    private void setPenColor(int index) {
        // Maps a colour index from 0 to 8 to a hex colour on the pen view; any other index leaves
        // the colour unchanged.
        switch (index) {
            case 0:
                mPenView.setPenColor(ColorUtil.int2Hex(Color.GRAY));
                break;
            case 1:
                mPenView.setPenColor(ColorUtil.int2Hex(Color.RED));
                break;
            case 2:
                mPenView.setPenColor(ColorUtil.int2Hex(Color.rgb(192, 192, 0)));
                break;
            case 3:
                mPenView.setPenColor(ColorUtil.int2Hex(Color.rgb(0, 128, 0)));
                break;
            case 4:
                mPenView.setPenColor(ColorUtil.int2Hex(Color.rgb(0, 0, 192)));
                break;
            case 5:
                mPenView.setPenColor(ColorUtil.int2Hex(Color.BLUE));
                break;
            case 6:
                mPenView.setPenColor(ColorUtil.int2Hex(Color.BLACK));
                break;
            case 7:
                mPenView.setPenColor(ColorUtil.int2Hex(Color.MAGENTA));
                break;
            case 8:
                mPenView.setPenColor(ColorUtil.int2Hex(Color.CYAN));
                break;
        }
    }

    // endregion

    // region 8.页面生命周期

    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated by BaseActivity for this screen.
        return R.layout.activity_zyreplay;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio and its dot thread pause whenever the activity leaves the foreground.
        pauseAudio();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set true so the timer task stops moving the seek bar during teardown.
        isSeekBarChanging = true;
        if (popup != null && popup.isShowing())
            popup.dismiss();
        // Releases the shared MediaHelper player and clears mMediaPlayer, so the timer task skips
        // its polling.
        releaseAudio();
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // Both replay threads end when they next check whether they are still current.
        runReplayThread = null;
        audioReplayThread = null;
        resumeReplay();
        resumeAudioReplay();
        // With the handler null, the stroke thread no longer posts progress messages.
        mHandle = null;
        postDotListBean = null;
    }

    // endregion


}
