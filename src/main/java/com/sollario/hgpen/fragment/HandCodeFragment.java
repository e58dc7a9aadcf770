/*
 * Runs the handwriting screen for one notebook: dots from a connected smart pen arrive through
 * EventBus, are filtered and mapped onto the canvas, and are drawn on the DrawView `mPenView` and
 * stored as PostDot records. Each pen page number has one PostDotListBean in `allPageMap`, and
 * `postDotListBean` always points at the bean for the page being shown. When the pen lands on
 * another page, the old page is saved through the host activity's PageLocalModel and the new page
 * is loaded: from memory if it is there, otherwise from local storage, with the result coming back
 * through LiveEventBus observers. Two flags, `isChangePage` and `isDrawOldPage`, drop incoming
 * dots while a page is loading. On top of the pen input, the screen offers on-screen doodling with
 * undo and redo, an eraser, audio recording tied to strokes, favourites, titles, recognition,
 * sharing and cloud sync, plus offline-data and firmware menus.
 */
package com.sollario.hgpen.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.google.common.collect.ArrayListMultimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.pen.PenUtils;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLEFileUtil;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.sollario.hgpen.R;
import com.sollario.hgpen.activity.AboutActivity;
import com.sollario.hgpen.activity.BitErrorActivity;
import com.sollario.hgpen.activity.ParameterActivity;
import com.sollario.hgpen.activity.RecognitionActivity;
import com.sollario.hgpen.activity.SearchActivity;
import com.sollario.hgpen.activity.ZYHandwrittenActivity;
import com.sollario.hgpen.activity.ZYMainNoteActivity;
import com.sollario.hgpen.activity.ZYPageTabActivity;
import com.sollario.hgpen.activity.ZYReplayActivity;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BindEventBus;
import com.sollario.hgpen.bean.AddNotePageResponse;
import com.sollario.hgpen.bean.GetAudioListResp;
import com.sollario.hgpen.bean.HttpNormalResponse;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.PostDotListBean;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.bean.UploadFileResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.db.PageTable;
import com.sollario.hgpen.listener.NotDoubleClickListener;
import com.sollario.hgpen.manager.CallbackManage;
import com.sollario.hgpen.manager.UpdateSynchronizeManage;
import com.sollario.hgpen.model.MainNoteModel;
import com.sollario.hgpen.model.PageLocalModel;
import com.sollario.hgpen.ota.BtMcuActivity;
import com.sollario.hgpen.ota.McuActivity;
import com.sollario.hgpen.ota.OTAActivity;
import com.sollario.hgpen.surfaceview.DrawView;
import com.sollario.hgpen.surfaceview.NormalPen;
import com.sollario.hgpen.util.AppUtils;
import com.sollario.hgpen.util.Base64Utils;
import com.sollario.hgpen.util.BitmapUtils;
import com.sollario.hgpen.util.ColorUtil;
import com.sollario.hgpen.util.DataUtils;
import com.sollario.hgpen.util.DotUtils;
import com.sollario.hgpen.util.Events;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.IgnoreFailureTypeAdapterFactory;
import com.sollario.hgpen.util.OfflineRecognitionManage;
import com.sollario.hgpen.util.SPUtils;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.util.ShareUtils;
import com.sollario.hgpen.util.Timeutils;
import com.sollario.hgpen.view.CenterDialog;
import com.sollario.hgpen.view.PopupCheckListener;
import com.sollario.hgpen.view.PopupColor;
import com.sollario.hgpen.view.PopupDeviceInfo;
import com.sollario.hgpen.view.PopupEraserWidth;
import com.sollario.hgpen.view.PopupListener;
import com.sollario.hgpen.view.PopupMore;
import com.sollario.hgpen.view.PopupOffline;
import com.sollario.hgpen.view.PopupOfflineProgress;
import com.sollario.hgpen.view.PopupRecord;
import com.sollario.hgpen.view.PopupReplay;
import com.sollario.hgpen.view.PopupShare;
import com.sollario.hgpen.view.PopupWidth;
import com.sollario.hgpen.view.SelectorImageView;
import com.zlw.main.recorderlib.RecordManager;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class HandCodeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "HandCodeFragment";
    private static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TQL/";
    public static final String event_addCollect = "event_addCollect";
    private static final int MSG_REPLAY = 0;
    private static final boolean isSaveLog = false;
    public static final String click_page_tab = "click_page_tab";
    public static boolean isBessel = true;//是否是贝塞尔曲线  默认是贝塞尔
    public static boolean isTvOutEditEnable = true;//触点笔默认可操作
    /**
     * Read once from preferences when the class is loaded; showToolMorePopup reads it again so
     * that the switch reflects the latest stored value.
     */
    public static boolean isAutoGetOfflineData = SharePreferencesUtils.getInstance().getBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA);//是否自动获取离线数据
    private boolean hasMeasured = false;
    private DrawView mPenView;
    /**
     * The page number the pen reports (Dot.PageID), not the local database row id. It is -1 until
     * the launching intent supplies one, and processEachDot changes it whenever a PEN_DOWN arrives
     * on another page.
     */
    private int gCurPageID = -1;
    /**
     * Book id of the current page. initData overwrites the default of 100 from the intent, or from
     * preferences when the intent has no book id.
     */
    private int gCurBookID = 100;
    /**
     * Colour slot 1 to 8, turned into a colour by SetPenColor. The colour buttons in popupListener
     * set the same numbers.
     */
    private int gColor = 1;
    /**
     * Width slot 1 to 4, turned into a stroke width by getGWidth. drawOldData sets it back to 1
     * after every page redraw.
     */
    private int gWidth = 1;
    private int gSpeed = 1;
    private int gProgress = 0;
    private int gReplayTotalNumber = 0;
    private int gReplayCurrentNumber = 0;
    /**
     * Screen size is stored in static fields by onCreateView and is later handed to offline
     * recognition and to RecognitionActivity.
     */
    public static int myScreenHeight;
    public static int myScreenWidth;
    private double A5_HEIGHT;
    private double A5_WIDTH;
    private int BG_WIDTH;
    private int BG_HEIGHT;
    private PenCommAgent penCommAgent;
    protected static final int PERMISSION_REQUEST = 40;//请求码
    private PopupWindow popup;
    private PopupDeviceInfo popupDeviceInfo;
    private PopupWindow movePopup;
    private PopupRecord popupRecord;
    private PopupShare popupShare;
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm：");
    /**
     * Captured once, when the fragment object is created. The time_title sent by addContent and
     * postTitle is based on this value, not on the time of the save.
     */
    long currentTimeMillis = System.currentTimeMillis();
    /**
     * Set in onAttach, which runs before onCreateView and every later callback, so the view code
     * can use it without a null check.
     */
    private ZYMainNoteActivity activity;
    /**
     * When true, processDots drops every incoming dot before any filtering.
     */
    private boolean bIsReplay;
    private String tmpLog;

    /**
     * Multimap from page id to the raw pen Dots received, filled by saveData and cleared by
     * cleanPage.
     */
    private ArrayListMultimap<Integer, Dot> dot_number = ArrayListMultimap.create();//PageID
    /**
     * Book id to dot multimap. saveData stores the same dot_number instance under every book id it
     * sees, so getRecognitionData filters by page id only.
     */
    private HashMap<Integer, ArrayListMultimap> map = new HashMap<>();//BookID
    //点的数据
    private HashMap<Integer, PostDotListBean> allPageMap = new HashMap<>();//保存全部页
    private HashMap<Integer, SearchContentResponse.SearchContentEntity> allSearchContentMap = new HashMap<>();//保存加载的本地页
    /**
     * The bean of the page being shown. allPageMap keeps one such bean per pen page number, and
     * most writes put it back under gCurPageID so that the map and this field refer to the same
     * page data.
     */
    private PostDotListBean postDotListBean = new PostDotListBean();

    //录音utils
    final RecordManager recordManager = RecordManager.getInstance();
    /**
     * Path of the most recent recording. The REFRESH_LOCAL_AUDIO_RESULT observer replaces it with
     * the renamed file path.
     */
    private String audioPath; //录音文件路径
    private String uploadAudioUrl; //上传的录音文件网络路径
    private String screenshotUrl; //上传的截屏图片网络路径
    private String startTime; //录音开始时间
    private String endTime; //录音结束时间
    //手写布局   上方bar 下方bar
    private RelativeLayout pen_layout;
    private ImageView iv_color, iv_width, iv_clear, iv_pen_connect;
    private View li_save;
    private LinearLayout ll_bottom;
    private View layout_hand_code_title_top;//上方导航栏
    private ImageView iv_back_hand_code_title_top;//后退
    private TextView tv_top_title;//标题

    /**
     * True while the on-screen doodle tools are shown. switchEraser uses it to decide whether
     * turning the eraser off returns to doodle drawing or ends doodling.
     */
    private boolean isTypeDoodlePen = false; //当前是否使用画笔模式
    private ImageView iv_note_tool_copy;//复制
    private ImageView iv_note_tool_play;//播放
    private ImageView iv_note_tool_tab;//书签
    private ImageView iv_note_tool_collection;//收藏
    private ImageView iv_note_tool_share;//分享
    private ImageView iv_note_tool_edit;//涂鸦
    private ImageView iv_note_tool_mic;//录音
    private ImageView iv_redo;
    private ImageView iv_undo;
    private LinearLayout ll_tool_top_layout;//下方工具条布局
    private RelativeLayout rl_edit_top_layout;//下方编辑布局
    private View li_out_edit;//退出编辑模式
    private View tv_replay_sound_current_time;//录音布局
    SelectorImageView iv_width_1, iv_width_2, iv_width_3, iv_width_4;

    /**
     * Favourite state of the current page. It is refreshed whenever a page is loaded and copied
     * into the saved entity by addLocalContent.
     */
    private boolean isCollected = false;//是否被收藏
    private boolean isAddNotePage = false;//是否被新增页
    private MainNoteModel mainNoteModel = new MainNoteModel();
    /**
     * Cached recognition result. It is cleared whenever new pen dots arrive, doodle strokes are
     * merged or the page is cleaned, so that recognition runs again on the changed page.
     */
    String recognizeText = "";//识别返回文本

    /**
     * Flat list of the current page's pen dots, rebuilt by drawPostData, extended with merged
     * doodle dots and emptied by cleanPage. Server-side recognition in ifNeedToRecognizeText reads
     * this list.
     */
    private List<PostDot> postDotAllList = new ArrayList<>();
    /**
     * Local note row id of the current page. A value of -1 means the page has no stored row yet,
     * which checkIsNewAddPage treats as a page that still has to be added.
     */
    private int mPageID = -1;
    public int checkNum = 1;
    /**
     * Set whenever strokes, a title or replaced data change the page. Together with non-empty dot
     * lists it makes the back button ask before leaving.
     */
    private boolean isNeedShowSaveDialog;//是否显示保存笔记弹窗，默认不显示
    /**
     * Set when the save dialog was opened by the back button, so that the save result observer
     * uploads and finishes the activity. Cancelling the dialog clears it.
     */
    private boolean isNeedFinishActivity;//需要结束掉页面
    public String showInfo = "";

    /**
     * Read once when the fragment is created. Every local save, audio entry and sync upload uses
     * its uid.
     */
    private UserInfoResponse.UserInfoEntity userInfoEntity = SharePreferencesUtils.getInstance().getUserInfo();
    long startTimes = 0;

    long mStartTime = 0;
    /**
     * Guards against starting a second recording. It is cleared when a recording starts and set
     * again in onResume and after the audio row is saved.
     */
    private boolean isUserMic = true;//开关防止用户重复点击
    /**
     * Starts true, so receiveDot ignores pen dots until a load result observer, or searchContent
     * without a page number, sets it false. The FIND_LOCAL_PAGES_BY_PAGE_NUM observer sets it true
     * again when no stored page is found.
     */
    private boolean isChangePage = true;//页面切换中   过滤数据队列产生的其余点
    /**
     * While false, processEachDot drops dots for the current page. searchContent clears it, and
     * drawing the page or a load result sets it back to true.
     */
    private boolean isDrawOldPage = true;//初始为true 第一页 默认能画画
    /**
     * Tracks whether the doodle undo icons have already been switched on after the first new
     * doodle stroke, so the observer changes them only once per doodle session.
     */
    private boolean isUndo = false;

    /**
     * Hex colour written into every PostDot that comes from the pen. SetPenColor updates it; it
     * starts as black, matching gColor 1.
     */
    String postDotColor = ColorUtil.int2Hex(Color.BLACK);
    /**
     * Entity for the page as stored locally. It is replaced by load results and rebuilt by
     * addLocalContent when a new page is added.
     */
    private SearchContentResponse.SearchContentEntity mSearchContent;

    //笔迹录音 临时存放数据表示
    List<PostDot> recordingAllDots = new ArrayList<>();
    /**
     * True between startRecord and the finish callback of the recording popup. While it is set,
     * savePostData also copies every stored pen dot into recordingAllDots.
     */
    boolean isRecording = false;

    /**
     * Handler created on the thread that builds the fragment. It refreshes the counters of a
     * PopupReplay when MSG_REPLAY arrives and delays the closing of the offline progress popup.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_REPLAY is handled, and only when the current popup is a PopupReplay; any
            // other popup or message is ignored.
            switch (msg.what) {
                case MSG_REPLAY:
                    if (popup != null && popup instanceof PopupReplay) {
                        ((PopupReplay) popup).setTotalNumber(gReplayTotalNumber);
                        ((PopupReplay) popup).setCurrentNumber(gReplayCurrentNumber);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inflates the layout, records the screen size, finds every control and sends all toolbar
     * clicks to onClick. The layout listener is attached here so that the canvas is measured after
     * its first layout pass.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hand, container, false);
        // Display metrics come from the activity's WindowManager, which is why `activity` has to
        // be set in onAttach first.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        myScreenHeight = mDisplayMetrics.heightPixels;
        myScreenWidth = mDisplayMetrics.widthPixels;

        mPenView = view.findViewById(R.id.penview);
        //添加监听
        mPenView.getViewTreeObserver().addOnGlobalLayoutListener(viewLayoutListener);
        // The popups of this screen are all placed relative to ll_bottom.
        ll_bottom = view.findViewById(R.id.ll_bottom);
        iv_width = view.findViewById(R.id.iv_width);
        iv_color = view.findViewById(R.id.iv_color);
        iv_clear = view.findViewById(R.id.iv_clear);

        pen_layout = view.findViewById(R.id.pen_layout);

        layout_hand_code_title_top = view.findViewById(R.id.layout_hand_code_title_top);
        iv_back_hand_code_title_top = view.findViewById(R.id.iv_back_hand_code_title_top);
        tv_top_title = view.findViewById(R.id.tv_top_title);
        iv_note_tool_copy = view.findViewById(R.id.iv_note_tool_copy);
        iv_note_tool_play = view.findViewById(R.id.iv_note_tool_play);
        iv_note_tool_tab = view.findViewById(R.id.iv_note_tool_tab);
        iv_note_tool_collection = view.findViewById(R.id.iv_note_tool_collection);
        iv_note_tool_share = view.findViewById(R.id.iv_note_tool_share);
        iv_note_tool_edit = view.findViewById(R.id.iv_note_tool_edit);
        iv_note_tool_mic = view.findViewById(R.id.iv_note_tool_mic);
        tv_replay_sound_current_time = view.findViewById(R.id.tv_replay_sound_current_time);
        iv_pen_connect = view.findViewById(R.id.iv_pen_connect);
        li_save = view.findViewById(R.id.li_save);
        iv_width_1 = view.findViewById(R.id.iv_width_1);
        iv_width_2 = view.findViewById(R.id.iv_width_2);
        iv_width_3 = view.findViewById(R.id.iv_width_3);
        iv_width_4 = view.findViewById(R.id.iv_width_4);

        //触点笔操作
        iv_back_hand_code_title_top.setOnClickListener(this);
        // All of these controls share the single onClick switch below, keyed by view id.
        iv_note_tool_copy.setOnClickListener(this);
        iv_note_tool_play.setOnClickListener(this);
        iv_note_tool_tab.setOnClickListener(this);
        iv_note_tool_collection.setOnClickListener(this);
        iv_note_tool_share.setOnClickListener(this);
        iv_note_tool_edit.setOnClickListener(this);
        iv_note_tool_mic.setOnClickListener(this);
        iv_pen_connect.setOnClickListener(this);
        li_save.setOnClickListener(this);
        iv_width.setOnClickListener(this);
        iv_color.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        view.findViewById(R.id.iv_more).setOnClickListener(this);
        tv_top_title.setOnClickListener(this);

        //画笔操作
        ll_tool_top_layout = view.findViewById(R.id.ll_tool_top_layout);
        rl_edit_top_layout = view.findViewById(R.id.rl_edit_top_layout);//画笔编辑状态view
        li_out_edit = view.findViewById(R.id.li_out_edit);
        iv_redo = view.findViewById(R.id.iv_redo);
        iv_undo = view.findViewById(R.id.iv_undo);

        li_out_edit.setOnClickListener(this);
        iv_redo.setOnClickListener(this);
        iv_undo.setOnClickListener(this);
        return view;


    }

    /**
     * Resizes the pen view's layout parameters to the background size DrawView reports, so the
     * view matches its page image.
     */
    private void resetPenViewSize() {
        ViewGroup.LayoutParams params = mPenView.getLayoutParams();
        params.width = mPenView.getBG_WIDTH();
        params.height = mPenView.getBG_HEIGHT();
        mPenView.setLayoutParams(params);
    }


    /**
     * Stores the host activity cast to ZYMainNoteActivity. requireActivity throws if the fragment
     * is not attached, and the cast fails for any other host type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept in a field because the page models, the audio model and the loading dialog all live
        // on the host activity.
        activity = (ZYMainNoteActivity) requireActivity();
    }

    /**
     * Loading starts only after the view exists, because initData writes to tv_top_title and
     * mPenView.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for events, reads the page to show from the intent and starts loading it.
        initData();
    }

    /**
     * Order matters here: observers and the EventBus subscription come first so that load results
     * are not missed, then the page ids are read, then the background and pen mode are set, and
     * only then searchContent is called.
     */
    private void initData() {
        Log.d(TAG, "initData: ");
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        initListener();

        // The pen agent is fetched here and again in onResume and onActivityResult, because onStop
        // sets it to null.
        if (penCommAgent == null) {
            penCommAgent = PenCommAgent.GetInstance(activity.getApplication());
        }
        tv_top_title.setText(Timeutils.millSecondsFormatDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));

        mSearchContent = new SearchContentResponse.SearchContentEntity();
        //获取遥控的pageID
        gCurPageID = activity.getIntent().getIntExtra(Constants.EXTRA_KEY_PAGE_ID, -1);
        //获取真实的pageID
        mPageID = activity.getIntent().getIntExtra(Constants.EXTRA_KEY_REAL_PAGE_ID, -1);
        //获取bookID
        gCurBookID = activity.getIntent().getIntExtra(Constants.EXTRA_KEY_BOOK_ID, -1);
        // A missing book id (-1) falls back to the book id stored in preferences. That value must
        // be a numeric string, because Integer.valueOf throws on anything else.
        if (gCurBookID == -1) {
            gCurBookID = Integer.valueOf(SharePreferencesUtils.getInstance().getStringValue(Constants.EXTRA_KEY_BOOK_ID));
        }
        Log.e("825", "蓝牙笔绘 -- initData bookId " + gCurBookID + " -- newPageNum " + gCurPageID);
        // The background is loaded before setNoteParameter and searchContent, because
        // setBackgroundImage also resets the view, which would wipe any strokes drawn earlier.
        setBackgroundImage(gCurPageID);
        //同步背景至前台
        Constants.BACKSTAGE_CURRENT_PAGE_ID = gCurPageID;
        // Pen mode 0 is used when App.isDrawStoke is on and mode 1 otherwise.
        // outDoodleModeRefreshData applies the same choice when leaving doodle mode.
        if (App.isDrawStoke) {
            mPenView.setPenMode(0);
        } else {
            mPenView.setPenMode(1);
        }

        Log.e("888", "searchContent---initData时 " + gCurPageID);
        // Tells the view which book and page it now shows, before any dots are drawn.
        mPenView.setNoteParameter(gCurBookID, gCurPageID);
        // The real page id from the intent is discarded here. The id is set again from the loaded
        // page data by searchContent or the FIND_LOCAL_PAGES_BY_PAGE_NUM observer.
        mPageID = -1;
        // Loads the page, from memory or local storage, and leaves isDrawOldPage false until
        // loading has finished.
        searchContent(gCurPageID);
        Log.d("TAG", "HandCodeFragment==initData()==gCurPageID===" + gCurPageID + ",,,gWidth: " + gWidth + ",,,gColor: " + gColor);
    }

    /**
     * Registers LiveEventBus observers bound to the fragment's lifecycle. Results from the page,
     * audio and recognition models arrive only through these observers, so each handler below is
     * the second half of an asynchronous call started elsewhere in the fragment.
     */
    private void initListener() {
        //更新识别文本

        LiveEventBus.get("update_recognition_text", String.class).observe(HandCodeFragment.this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                // Stores text produced by recognition elsewhere, so that sharing and saving can
                // reuse it instead of recognising again.
                recognizeText = result;
                Log.e("hhh", "识别更新返回 result " + result);
            }
        });

        // The two observers below only show a toast for a saved or failed recording.
        LiveEventBus.get("save_video_success", String.class).observe(HandCodeFragment.this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                showToast(getString(R.string.save_audio_success));
            }
        });
        LiveEventBus.get("save_video_fail", String.class).observe(HandCodeFragment.this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                showToast(getString(R.string.save_audio_fail));
            }
        });
        // Each doodle stroke the view reports switches the undo and redo icons to their enabled
        // state once. Leaving doodle mode clears isUndo, so the next doodle session switches them
        // again.
        LiveEventBus.get("refresh_hand_dot", PostDot.class).observe(HandCodeFragment.this, new Observer<PostDot>() {
            @Override
            public void onChanged(PostDot result) {
                if (result != null) {
                    if (!isUndo) {
                        //可以执行撤销
                        iv_redo.setImageResource(R.mipmap.handwritten_revoke_ic);
                        iv_undo.setImageResource(R.mipmap.handwritten_unrevoke_ic_1);
                        isUndo = true;
                        Log.e("NULL", "修改撤销键状态");
                    }
                }
            }
        });
        //新增数据
        LiveEventBus.get("refresh_local_pages_result", Integer.class).observe(HandCodeFragment.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                // Result codes from the local page model. Codes 1 and 2 re-enable pen input and
                // page drawing; code 5 also reloads the just-added page so that its new row id
                // reaches mPageID; code 6 only re-enables input. Any other code falls straight
                // through to the shared tail below.
                switch (result) {
                    // A null Integer would throw when unboxed in the switch, so the poster must
                    // always send a code.
                    case 1:
                        isChangePage = false;
                        isDrawOldPage = true;
                        Log.e("888", "蓝牙笔绘 1--" + gCurPageID + "页 新增成功! " + System.currentTimeMillis());
                        break;
                    case 2:
                        isChangePage = false;
                        isDrawOldPage = true;
                        break;
                    case 5:
                        //新增后数据
                        showToast("" + getString(R.string.save_success));
                        isChangePage = false;
                        // Asks the page model to look up the page just added. The answer comes
                        // back through the FIND_LOCAL_PAGES_BY_PAGE_NUM observer, which fills in
                        // mPageID.
                        tryAddLocalSearchContent(gCurBookID, gCurPageID);
                        Log.e("888", "蓝牙笔绘 3--" + gCurPageID + "页 新增成功! " + System.currentTimeMillis());
                        break;
                    case 6:
                        isChangePage = false;
                        showToast("" + getString(R.string.save_success));
                        break;
                }
                // Every save result clears the unsaved flag, whatever its code.
                isNeedShowSaveDialog = false;
                // When the save came from the back button, the local database is uploaded and the
                // text file is synced under "<uid>.txt" before the activity closes. For example,
                // uid 42 is uploaded as "42.txt". A null or empty upload result stops the chain
                // here without finishing.
                if (isNeedFinishActivity) {
                    UpdateSynchronizeManage.uploadLocalSQL(userInfoEntity.getUid(), new CallbackManage.Callback() {
                        @Override
                        public void onFinish(Object md) {
                            if (md != null && !md.equals("")) {
                                //上传云同步文件
                                String uid = userInfoEntity.getUid();
                                UpdateSynchronizeManage.updateTxt((String) md, uid + ".txt", new CallbackManage.Callback() {

                                    @Override
                                    public void onFinish(Object md) {
                                        showAndFinish(getResources().getString(R.string.synchronization_success));
                                    }

                                    @Override
                                    public void onFail(Object md) {
                                        showAndFinish(getResources().getString(R.string.synchronization_fail));
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFail(Object md) {
                            showAndFinish(getResources().getString(R.string.synchronization_fail));
                        }
                    });
                }
            }
        });

        // Replaces the cached page entity without redrawing anything.
        LiveEventBus.get("UPDATE_SEARCH_ENTITY", Serializable.class).observe(HandCodeFragment.this, new Observer<Serializable>() {
            @Override
            public void onChanged(Serializable result) {

                if (result != null) {
                    mSearchContent = (SearchContentResponse.SearchContentEntity) result;
                }
            }
        });
        // Receives the result of a local page lookup. A non-null entity is merged into the current
        // page and drawn. A null result means the page is not stored yet, so pen input stays
        // blocked while checkIsNewAddPage creates it.
        LiveEventBus.get("FIND_LOCAL_PAGES_BY_PAGE_NUM", Serializable.class).observe(HandCodeFragment.this, new Observer<Serializable>() {
            @Override
            public void onChanged(Serializable result) {
                if (result != null) {
                    mSearchContent = (SearchContentResponse.SearchContentEntity) result;
                    // An entity without a note id cannot give a row id, so it is ignored and pen
                    // input stays blocked.
                    if (TextUtils.isEmpty(mSearchContent.getNote_id())) return;
                    // The note id must be numeric, because Integer.valueOf throws otherwise.
                    mPageID = Integer.valueOf(mSearchContent.getNote_id());
                    //有则点击加载
                    isChangePage = false;
                    Log.e("866", "有则点击加载 -- 加载 成功 获取本地id  " + mPageID + " -- content " + mSearchContent.getContent().size());
                    loadLocalSearchContent(mSearchContent);
                    // Once, with the first page loaded: the dots that arrived before this screen.
                    if (App.getInstance().isSaveDot) getBeforeDot();

                    long currentTimeMillis = System.currentTimeMillis();
                    // startTimes is set only when RecognitionActivity is opened, so this timing
                    // log appears only after that.
                    if (startTimes > 0) {
                        Log.e("866", "新增页 本地数据总计耗时 " + (startTimes - currentTimeMillis));
                    }
                    // Keeps the loaded entity by row id. Nothing in this class reads the map back.
                    allSearchContentMap.put(mPageID, mSearchContent);
                } else {
                    isChangePage = true;
                    // mPageID is still -1 at this point for a page that was never saved, so
                    // checkIsNewAddPage adds it.
                    checkIsNewAddPage("" + gCurPageID, mPageID);
                }
            }
        });

        // Runs after a recording has been stored locally. It looks up the new audio row by page id
        // and path, renames the file after that id, writes the new path back to the row and allows
        // recording again. popupRecord must still exist, because its renameFile is used.
        LiveEventBus.get("REFRESH_LOCAL_AUDIO_RESULT", Integer.class).observe(HandCodeFragment.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                switch (result) {
                    case 1:
                        showToast(getString(R.string.save_success));
                        break;
                    case 2:
                        showToast("" + getString(R.string.save_success));
                        break;
                }
                Log.e("add", "新增音频 本地音频数据更新返回 result " + result);
                // The id lookup depends on audioPath still holding the path passed to
                // addAudioLocal, so the path must not change between saving and this result.
                String audioId = activity.audioLocalModel.selectNewAudioLocal("" + mPageID, audioPath);
                Log.e("add", "新增音频 本地音频数据更新返回 audioId " + audioId);
                audioPath = popupRecord.renameFile(audioPath, audioId);
                Log.e("tag", " 最新路径：" + audioPath);
                activity.audioLocalModel.updatePathById(audioId, audioPath);
                // Re-enables the microphone button guard cleared in gotoMic.
                isUserMic = true;
            }
        });


        // Subscribed with an empty handler; events on this key have no effect here.
        LiveEventBus.get("REFRESH_OLD_DATA_UI", String.class).observe(HandCodeFragment.this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
            }
        });
    }

    /**
     * Toast and finish are posted to the UI thread because the sync callbacks that call this may
     * run on another thread.
     */
    private void showAndFinish(String msg) {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

    /**
     * Refreshes the token, makes recording possible again and re-creates the pen agent that onStop
     * released. If no pen is connected but a previous device name and address are stored, it asks
     * the activity to reconnect, then sets the connection icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity.getToken();
        isUserMic = true;
        // onStop sets penCommAgent to null, so each resume fetches the shared instance again.
        if (penCommAgent == null) {
            Log.i(TAG, "onResume penCommAgent==null");
            penCommAgent = PenCommAgent.GetInstance(activity.getApplication());
        }
        String deviceName = SharePreferencesUtils.getInstance().getStringValue(SPKey.LAST_CONNECTED_DEVICE_NAME);
        String deviceAddress = SharePreferencesUtils.getInstance().getStringValue(SPKey.LAST_CONNECTED_DEVICE_ADDRESS);

        Log.d("TAG", "HandCodeFragment==onResume==deviceName: " + deviceName + ",,,deviceAddress: " + deviceAddress);
        // Both stored values must be non-null strings, because isEmpty is called on them.
        if (!App.getInstance().isDeviceConnected() && !deviceName.isEmpty() && !deviceAddress.isEmpty()) {
            activity.deviceConnect(deviceName, deviceAddress);
        }
        if (App.getInstance().isDeviceConnected()) {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_connected);
        } else {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_disconnected);
        }

    }

    /**
     * Dispatches every toolbar click by view id. Pen tools, doodle tools, recording, saving and
     * navigation all go through this one switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With a pen connected, the device popup is shown; otherwise the device search screen
            // opens.
            case R.id.iv_pen_connect://连接触点笔
                if (App.getInstance().isDeviceConnected()) {
                    showDeviceInfoPopup();
                } else {
                    activity.goToActivity(SearchActivity.class);
                }
                break;
            // Back first offers to save unsaved strokes, then stops any recording and finally
            // either deletes an empty new page or simply closes.
            case R.id.iv_back_hand_code_title_top:
                //判断 保存 再退出
                if (isNeedShowSaveDialog) {
                    //校验真实数据
                    if (!postDotListBean.getPostDotPenList().isEmpty() || !postDotListBean.getPostDotHandList().isEmpty()) {
                        // The save dialog finishes the activity only after the save result
                        // arrives, through the refresh_local_pages_result observer.
                        isNeedFinishActivity = true;
                        showSaveDialog();
                        break;
                    }
                }
                // Also stops a second back press from acting while the activity is already
                // closing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The recording is stopped before leaving, so its audio can still be stored.
                if (popupRecord != null && isRecording) {
                    popupRecord.outRecord();
                }
                //如果是新增页 但是数据都没有 不保存
                checkIsNullPage(mPageID, new CallbackManage.Callback() {
                    @Override
                    public void onFinish(Object md) {
                        // The page model answers true when the stored page has no content, in
                        // which case its row is deleted before closing.
                        if ((boolean) md) {
                            //删除页
                            Log.e("888", "删除该页----- " + md);
                            App.greenDaoManager.deletePageByPageId(mPageID);
                            activity.finish();
                        } else {
                            //返回页面
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFail(Object md) {

                    }
                });
                break;
            // The eraser button toggles its selected state, and switchEraser applies the matching
            // pen mode.
            case R.id.iv_clear:
                //橡皮擦
                if (iv_clear.isSelected()) {
                    iv_clear.setSelected(false);
                    switchEraser(false);
                } else {
                    iv_clear.setSelected(true);
                    switchEraser(true);
                }
                break;
            // Picking a colour or width turns the eraser off first, so the new setting applies to
            // drawing and not to erasing.
            case R.id.iv_color:
                //颜色
                if (mIsEraser) {
                    iv_clear.setSelected(false);
                    switchEraser(false);
                }
                showColorPopup();
                break;
            case R.id.iv_width:
                //笔宽
                if (mIsEraser) {
                    iv_clear.setSelected(false);
                    switchEraser(false);
                }
                showWidthPopup();
                break;
            case R.id.iv_more:
                showMorePopup();
                break;
            case R.id.tv_top_title:
                //修改标题
                showEditTitleDialog();
                break;
            case R.id.iv_note_tool_copy:
                //复制
                showLangugeCheck("gotoRecognition");
                break;
            case R.id.iv_note_tool_play:
                //播放
                if (gCurPageID < 0) {
                    // Replay needs a page. The page data is handed over through preferences as
                    // JSON and not through the intent, and the intent carries only the ids.
                    return;
                }
                Intent intent = new Intent(activity, ZYReplayActivity.class);
                // The whole bean, pen and doodle lists included, is serialised into one preference
                // value that ZYReplayActivity reads back.
                SharePreferencesUtils.getInstance()
                        .putStringValue(Constants.EXTRA_KEY_PostDotListBean, new Gson().toJson(postDotListBean));
                intent.putExtra(Constants.EXTRA_KEY_BOOK_ID, gCurBookID);
                intent.putExtra(Constants.EXTRA_KEY_PAGE_ID, gCurPageID);
                intent.putExtra(Constants.EXTRA_KEY_REAL_PAGE_ID, mPageID);
                startActivity(intent);
                break;
            case R.id.iv_note_tool_tab:
                //书签
                goToZYPageTabActivity();
                break;
            case R.id.iv_note_tool_collection:
                //收藏
                if (gCurPageID < 0) {
                    return;
                }
                // The double-click guard applies to both directions of the favourite toggle.
                if (Timeutils.isNotDoubleClick()) {
                    if (isCollected) {
                        cancelCollect();
                    } else {
                        // If the page has no server note id yet, isHaveNotePage starts adding it
                        // and returns false. addNotePage then calls addCollect itself once the id
                        // arrives.
                        if (isHaveNotePage(event_addCollect)) {
                            addCollect();
                        }
                    }
                }
                break;
            case R.id.iv_note_tool_share:
                //分享
                showSharePopup();
                break;
            case R.id.iv_note_tool_edit:
                //编辑
                mPenView.setPenMode(2);
                // Doodle mode uses pen mode 2, the current pen colour and width, and both undo
                // icons in their idle look.
                mPenView.setPenColor(postDotColor);
                mPenView.setPenWidth(getGWidth(gWidth));
                iv_redo.setImageResource(R.mipmap.handwritten_revoke_ic);
                iv_undo.setImageResource(R.mipmap.handwritten_unrevoke_ic);
                //笔迹绘制工具
                rl_edit_top_layout.setVisibility(View.VISIBLE);
                ll_tool_top_layout.setVisibility(View.GONE);
                // While doodling, receiveDot ignores pen dots, because currentPenMode is 2.
                isTypeDoodlePen = true;

                //同步新增 手绘线条操作 手绘数据 如果当前页面是新增之后的则需要新增处理
                checkIsNewAddPage("" + gCurPageID, mPageID);

                break;
            // Leaving doodle mode hides the doodle tools, merges the doodle strokes into the page
            // data, redraws them with the normal pen and restores the user's pen colour and width.
            case R.id.li_out_edit:
                //退出编辑
                isTypeDoodlePen = false;
                ll_tool_top_layout.setVisibility(View.VISIBLE);
                rl_edit_top_layout.setVisibility(View.GONE);
                iv_redo.setImageResource(R.mipmap.handwritten_revoke_ic);
                iv_undo.setImageResource(R.mipmap.handwritten_unrevoke_ic);
                // Lets the refresh_hand_dot observer switch the undo icons on again in the next
                // doodle session.
                isUndo = false;
                //退出编辑 数据还原处理
                outDoodleModeRefreshData();
                // SetPenColor only recognises slots 1 to 8; any other gColor leaves the previous
                // colour in place.
                SetPenColor(gColor);
                mPenView.setPenWidth(getGWidth(gWidth));

                break;
            case R.id.iv_redo:
                // After redo or undo, checkIsUndo reads the view's state and sets both icons.
                mPenView.redo();

                checkIsUndo();
                break;
            case R.id.iv_undo:
                //画笔编辑状态撤销
                mPenView.undo();

                checkIsUndo();
                break;
            // Recording starts only after the user confirms the dialog.
            case R.id.iv_note_tool_mic:
                //录音
                showTrueDialog();
                break;
            case R.id.li_save:
                //保存
                if (gCurPageID < 0) {
                    return;
                }
                // Any running recording is stopped first, so that its audio is stored with this
                // save.
                if (isRecording) {
                    popupRecord.outRecord();
                }
                // Doodle strokes still on the canvas are merged into the page data before saving,
                // so they are included.
                if (mPenView.mPen instanceof NormalPen) {
                    ll_tool_top_layout.setVisibility(View.VISIBLE);
                    rl_edit_top_layout.setVisibility(View.GONE);
                    outDoodleModeRefreshData();
                }
                if (Timeutils.isNotDoubleClick()) {
                    // Saves the page locally, then uploads the local database and syncs
                    // "<uid>.txt". Sync results are shown through the HOME_SHOW_TOAST LiveEventBus
                    // key, because this screen may already be gone.
                    addLocalContent("" + gCurPageID, false);
                    showToast(" " + getString(R.string.save_success));

                    // The token is refreshed before the upload that follows.
                    activity.getToken();
                    UpdateSynchronizeManage.uploadLocalSQL(userInfoEntity.getUid(), new CallbackManage.Callback() {
                        @Override
                        public void onFinish(Object md) {
                            if (md != null && !md.equals("")) {
                                //上传云同步文件
                                String uid = userInfoEntity.getUid();
                                UpdateSynchronizeManage.updateTxt((String) md, uid + ".txt", new CallbackManage.Callback() {

                                    @Override
                                    public void onFinish(Object md) {
                                        LiveEventBus.get("HOME_SHOW_TOAST").post(getResources().getString(R.string.synchronization_success));
                                    }

                                    @Override
                                    public void onFail(Object md) {
                                        LiveEventBus.get("HOME_SHOW_TOAST").post(getResources().getString(R.string.synchronization_fail));
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFail(Object md) {
                            LiveEventBus.get("HOME_SHOW_TOAST").post(getResources().getString(R.string.synchronization_fail));
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the dialog style globally to the iOS look before building the confirm dialog. Returning
     * false from a button listener lets the dialog close itself.
     */
    private void showTrueDialog() {
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.menuTextInfo = new TextInfo()
                .setFontColor(ContextCompat.getColor(activity, R.color.color_E75628));

        MessageDialog messageDialog = MessageDialog.build(activity)
                .setTitle(getString(R.string.is_to_mic))
                .setMessage("")
                .setCancelButton(getString(R.string.cancel), new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {

                        return false;
                    }
                })
                .setButtonOrientation(LinearLayout.HORIZONTAL)
                .setOkButton(getString(R.string.confirm), new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // Recording starts from the OK button; cancelling does nothing else.
                        gotoMic();

                        return false;
                    }
                });
        messageDialog.show();

    }

    /**
     * Starts a recording for the current page, at most once at a time. If isUserMic is already
     * false, or the click repeats too fast, the mic controls are only made visible again.
     */
    private void gotoMic() {
        // isUserMic is cleared before the page check, so for a negative page it stays false until
        // onResume.
        if (Timeutils.isNotDoubleClick() && isUserMic) {
            //开始录音
            isUserMic = false;
            // A negative page id means there is no page to attach the audio to.
            if (gCurPageID < 0) {
                return;
            }
            //同步新增 手绘线条操作 手绘数据 如果当前页面是新增之后的则需要新增处理
            checkIsNewAddPage("" + gCurPageID, mPageID);
            // Start time in epoch milliseconds as a string. addAudioLocal stores it with the
            // recording.
            startTime = System.currentTimeMillis() + "";

            String uid = userInfoEntity.getUid();
            // Per-user folder passed to the recorder; for uid 42 it is "/42/SmartPenDB/".
            String DB_PATH = "/" + uid + "/SmartPenDB/";
            // Both mic controls stay hidden until the recording popup's stop listener shows them
            // again.
            tv_replay_sound_current_time.setVisibility(View.INVISIBLE);
            iv_note_tool_mic.setVisibility(View.INVISIBLE);
            showPopupRecord(DB_PATH);

        } else {
            tv_replay_sound_current_time.setVisibility(View.VISIBLE);
            iv_note_tool_mic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the redo and undo icons from the view's undo state code, 0 to 3. The suffix-1 images
     * are used for the available actions, and unknown codes leave the icons unchanged.
     */
    private void checkIsUndo() {
        switch (mPenView.isUndo()) {
            case 0:
                //不可输出
                iv_redo.setImageResource(R.mipmap.handwritten_revoke_ic);
                iv_undo.setImageResource(R.mipmap.handwritten_unrevoke_ic);
                break;
            case 1:
                //均不可输出
                iv_redo.setImageResource(R.mipmap.handwritten_revoke_ic_1);
                iv_undo.setImageResource(R.mipmap.handwritten_unrevoke_ic_1);
                break;
            case 2:
                //可恢复
                iv_redo.setImageResource(R.mipmap.handwritten_revoke_ic);
                iv_undo.setImageResource(R.mipmap.handwritten_unrevoke_ic_1);
                break;
            case 3:
                //可撤销
                iv_redo.setImageResource(R.mipmap.handwritten_revoke_ic_1);
                iv_undo.setImageResource(R.mipmap.handwritten_unrevoke_ic);
                break;
        }
    }

    /**
     * Shows a language menu before recognition or text sharing. The same menu serves both; msg is
     * passed on to checkLang to choose the action.
     */
    private void showLangugeCheck(String msg) {
        // A menu that is still open is closed first, so two menus never stack.
        if (bottomMenu != null && bottomMenu.isShow) {//应避免BottomSheet重复弹出
            bottomMenu.doDismiss();
        }
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        // Menu order is Korean, English, Chinese. checkLang relies on this order: index 0 becomes
        // ko_KR, 1 becomes en_US and 2 becomes zh_CN.
        bottomMenu = BottomMenu.show(activity, new String[]{getString(R.string.language_kr), getString(R.string.language_en), getString(R.string.language_cn)}
                , new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        checkLang(msg, index);
                    }
                }).setTitle(getString(R.string.check_language_recognition))
                .setCancelButtonText(getString(R.string.cancel));
    }

    /**
     * The open language menu, kept so that a new request or a choice can close it.
     */
    BottomMenu bottomMenu = null;

    /**
     * Any value of des other than "gotoRecognition" shares text. An index outside 0 to 2 does
     * nothing.
     */
    private void checkLang(String des, int index) {
        if (bottomMenu != null && bottomMenu.isShow) {
            bottomMenu.doDismiss();
        }
        switch (index) {
            case 0:
                if (des.equals("gotoRecognition")) {
                    goToRecognitionActivity("", "ko_KR");
                } else {
                    shareText("ko_KR");

                }
                break;
            case 1:
                if (des.equals("gotoRecognition")) {
                    goToRecognitionActivity("", "en_US");
                } else {
                    shareText("en_US");

                }
                break;
            case 2:
                if (des.equals("gotoRecognition")) {
                    goToRecognitionActivity("", "zh_CN");
                } else {
                    shareText("zh_CN");

                }
                break;
        }
    }

    /**
     * Copies the dots of every doodle path into the page's pen list and stores the bean under
     * gCurPageID. Unlike outDoodleModeRefreshData, it leaves the doodle data in the view.
     */
    private void checkAddHandList() {
        if (mPenView.mPen instanceof NormalPen) {
            NormalPen mPen = (NormalPen) mPenView.mPen;
            // The map put runs on every path, but it always stores the same bean under the same
            // key.
            for (NormalPen.DrawPath drawPath : mPen.getDoodlePathList()) {
                postDotListBean.getPostDotPenList().addAll(drawPath.dotList);
                allPageMap.put(gCurPageID, postDotListBean);
                Log.e("test", "手绘数据加入到--数据集合-- " + drawPath.color);
            }
        }
    }

    /**
     * True while the eraser is active. The colour and width buttons use it to switch the eraser
     * off before opening their popups.
     */
    private boolean mIsEraser;
    /**
     * Selected eraser size. The values 7 to 11 are passed straight to setPenWidth, and this
     * starting value matches the first eraser button.
     */
    int gEraserIndex = 7;

    /**
     * The eraser is doodle pen mode 2 drawing in transparent colour at width 6, and the eraser
     * size popup is opened at once. Turning it off returns to doodle drawing or, outside doodle
     * mode, merges and leaves doodle mode.
     */
    private void switchEraser(boolean newEraser) {
        if (newEraser) {
            mPenView.setPenMode(2);
            mPenView.setPenColor(ColorUtil.int2Hex(Color.TRANSPARENT));
            mPenView.setPenWidth(6);
            showEraserWidthPopup();
        } else {
            if (isTypeDoodlePen) {
                mPenView.setPenMode(2);
                SetPenColor(gColor);
                mPenView.setPenWidth(getGWidth(gWidth));
            } else {
                //退出编辑 数据还原处理
                outDoodleModeRefreshData();
            }
        }
        // The flag is updated last, after the pen state has been switched.
        mIsEraser = newEraser;
    }

    /**
     * Merges the on-screen doodle strokes into the page and redraws them with the normal pen. The
     * doodle dots are collected, appended to postDotAllList and the pen list, removed from the
     * doodle layer, and replayed one by one with their own colour and width.
     */
    private void outDoodleModeRefreshData() {
        // Collected before the doodle data is cleared, because the redraw loop below still needs
        // the dots.
        List<PostDot> doodlePostDotList = new ArrayList<>();
        // Only a NormalPen has doodle paths; with any other pen nothing is merged and the redraw
        // loop has no dots.
        if (mPenView.mPen instanceof NormalPen) {
            NormalPen mPen = (NormalPen) mPenView.mPen;
            for (NormalPen.DrawPath drawPath : mPen.getDoodlePathList()) {
                doodlePostDotList.addAll(drawPath.dotList);
                recognizeText = "";
                Log.e("test", "=== doodlePostDotList=== " + drawPath.dotList.size());
            }

            // Only a non-empty doodle marks the page as unsaved.
            if (doodlePostDotList.size() > 0) {
                //是否保存笔记为true
                isNeedShowSaveDialog = true;

                postDotAllList.addAll(doodlePostDotList);
                postDotListBean.getPostDotPenList().addAll(doodlePostDotList);
                allPageMap.put(gCurPageID, postDotListBean);
            }
            // Must come after the dots are copied out; otherwise the paths would be lost before
            // they were merged.
            mPen.clearDoodleData(); //清理doodle数据
        }
        //重新绘制正常数据
        if (App.isDrawStoke) {
            // Leaves doodle mode 2, using the same App.isDrawStoke choice as initData.
            mPenView.setPenMode(0);
        } else {
            mPenView.setPenMode(1);
        }
        // Each dot sets its own colour and width before being drawn, so mixed strokes are restored
        // exactly as drawn.
        for (int i = 0; i < doodlePostDotList.size(); i++) {
            PostDot postDot = doodlePostDotList.get(i);
            //还原颜色
            mPenView.setPenColor(postDot.getLineHexColor());
            //还原宽度
            mPenView.setPenWidth(postDot.getPendWidth());
            mPenView.processDot(postDot.getDrawPointX(), postDot.getDrawPointY(), postDot.getDrawForce(), postDot.getDrawType(), Color.parseColor(postDot.getLineHexColor()));
        }
        //还原手绘的笔宽度和颜色
        SetPenColor(gColor);
        // Restores the user's pen colour and width after the per-dot values used by the replay.
        mPenView.setPenWidth(getGWidth(gWidth));
    }


    /**
     * 立即保存弹框
     */
    private void showSaveDialog() {
        // Three-button dialog: save stores the page, "no save" deletes an empty new page and
        // closes, cancel stays and clears the finish request.
        CenterDialog dialog = new CenterDialog(activity, R.style.customDialog);
        dialog.setCenterStr1(getString(R.string.save_edits_title));
        // After this save, the refresh_local_pages_result observer sees isNeedFinishActivity and
        // finishes after syncing.
        dialog.setOnMoreOnclickListener(getString(R.string.save), new CenterDialog.onMoreOnclickListener() {
            @Override
            public void onMoreClick() {
                //保存数据
                if (popupRecord != null && isRecording) {
                    popupRecord.outRecord();
                }
                // Pending doodle strokes are added to the pen list before saving.
                checkAddHandList();
                addLocalContent("" + gCurPageID, false);
                showToast(getString(R.string.save_success));
                dialog.dismiss();
            }
        });
        // Leaves without saving, and without deleting a page that already has content.
        dialog.setOnCenterOnclickListener(getString(R.string.no_save), new CenterDialog.onCenterOnclickListener() {
            @Override
            public void onCenterClick() {
                //不保存回退到上一个页
                checkIsNullPage(mPageID, new CallbackManage.Callback() {
                    @Override
                    public void onFinish(Object md) {
                        if ((boolean) md) {
                            //删除页
                            Log.e("888", "删除该页----- " + md);
                            App.greenDaoManager.deletePageByPageId(mPageID);
                            activity.finish();
                        } else {
                            //返回页面
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFail(Object md) {

                    }
                });


                dialog.dismiss();
            }
        });
        dialog.setOnNoOnclickListener(getString(R.string.cancel), new CenterDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // Only the finish request is cleared; the unsaved flag stays set, so the next back
                // press asks again.
                isNeedFinishActivity = false;
                dialog.dismiss();
            }
        });
        dialog.show();
        // The mode is set after show, so that the dialog's views already exist.
        dialog.setDialogMode("MORE_CHECK");
    }

    /**
     * Creates a local page row when newPageID is negative. An existing id only logs. The new row's
     * id arrives later through the refresh_local_pages_result code 5 lookup.
     */
    private void checkIsNewAddPage(String pageNum, int newPageID) {

        //如果当前页面是新增之后的则需要新增处理
        if (newPageID < 0) {
            //需要新增页操作
            Log.e("824", "无则新增 --pageNum " + pageNum + "  需要新增页---  " + newPageID);
            // isAddPage true makes addLocalContent start from a new empty entity.
            addLocalContent(pageNum, true);
        } else {
            //存在pageID
            Log.e("HandCodeFragment", "检查新增异常 mPageID " + newPageID);
        }
    }

    /**
     * Asks the page model whether the stored page is empty and reports through callback. A
     * negative id finishes the host activity immediately and never calls callback.
     */
    private void checkIsNullPage(int mPageID, CallbackManage.Callback callback) {
        Log.e("824", "检查 --checkIsNullPage   mPageID " + mPageID);
        if (mPageID < 0) {
            //无界面 返回
            activity.finish();
            return;
        }
        // The answer arrives through callback as a Boolean. Both callers cast it to boolean.
        activity.pageLocalModel.checkPageIsNull(mPageID, callback);
    }

    /**
     * Builds the offline-data menu with its auto-fetch switch and click handlers, using the latest
     * stored auto-fetch preference.
     */
    private void showToolMorePopup() {
        isAutoGetOfflineData = SharePreferencesUtils.getInstance().getBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA);
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_tool_more, null);
        ImageView iv_note_tool_page_tab = contentView.findViewById(R.id.iv_note_tool_page_tab);
        LinearLayout ll_get_offline_data = contentView.findViewById(R.id.ll_get_offline_data);
        LinearLayout ll_auto_offline = contentView.findViewById(R.id.ll_auto_offline);
        ImageView iv_clean_data = contentView.findViewById(R.id.iv_clean_data);
        CheckBox ck_offline_switch = contentView.findViewById(R.id.ck_offline_switch);
        if (isAutoGetOfflineData) {
            ck_offline_switch.setChecked(true);
        } else {
            ck_offline_switch.setChecked(false);

        }

        // The page tab entry only closes the menu.
        iv_note_tool_page_tab.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                popupWindow.dismiss();

            }
        });

        // Fetching offline data needs a connected pen; without one, the device popup is shown.
        ll_get_offline_data.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                popupWindow.dismiss();

                //获取笔记页数 list
                if (App.getInstance().isDeviceConnected()) {
                    showOfflinePopup();
                } else {
                    showDeviceInfoPopup();
                }
            }
        });

        // Tapping the row toggles the check box and stores the new value under
        // AUTO_GET_OFFLINE_DATA. The static isAutoGetOfflineData is not updated here.
        ll_auto_offline.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                if (ck_offline_switch.isChecked()) {
                    ck_offline_switch.setChecked(false);
                    SharePreferencesUtils.getInstance().putBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA, false);
                } else {
                    ck_offline_switch.setChecked(true);
                    SharePreferencesUtils.getInstance().putBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA, true);
                }
            }
        });

        // Clearing asks for confirmation in showClearDialog before cleanPage runs.
        iv_clean_data.setOnClickListener(new NotDoubleClickListener() {
            @Override
            public void onNotDoubleClick(View v) {
                popupWindow.dismiss();
                showClearDialog();
            }
        });


        // Focusable and outside-touchable let a tap outside or the back key close the menu.
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * An empty input is ignored. A non-empty title updates the header and the page bean and marks
     * the page as unsaved, so it is stored on the next save.
     */
    private void showEditTitleDialog() {
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        InputDialog.show(activity, getString(R.string.edit_title), "", getString(R.string.confirm), getString(R.string.cancel))
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        if (!TextUtils.isEmpty(inputText)) {
                            tv_top_title.setText(inputText);
                            postDotListBean.setTitle(inputText);
                            allPageMap.put(gCurPageID, postDotListBean);
                            isNeedShowSaveDialog = true;
                        }
                        // Returning false lets the dialog close after the button handler.
                        return false;
                    }
                })
                .setCancelButton(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        return false;
                    }
                })
                .show();
    }

    /**
     * Both pen events refresh the icon from App's connection state, not from the event itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePenStatus(Events.DeviceConnected event) {
        if (App.getInstance().isDeviceConnected()) {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_connected);
        } else {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_disconnected);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePenStatus(Events.DeviceDisconnected event) {
        if (App.getInstance().isDeviceConnected()) {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_connected);
        } else {
            iv_pen_connect.setImageResource(R.mipmap.home_pen_disconnected);
        }
    }

    /**
     * Only logs; the pen agent and popups are released in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    /**
     * Closes every popup and the shared dialog and drops the pen agent reference. onResume fetches
     * the agent again.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop:");
        if (movePopup != null && movePopup.isShowing()) {
            movePopup.dismiss();
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // The one `dialog` field is shared by the clear, status, connect and delete dialogs, so
        // closing it here covers whichever was shown last.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (penCommAgent != null) {
            penCommAgent = null;
        }
    }

    /**
     * Opens the bookmark screen with the pen page, book and local row ids. Without a page, it only
     * shows a toast.
     */
    private void goToZYPageTabActivity() {
        if (gCurPageID >= 0) {
            Intent intent = new Intent(activity, ZYPageTabActivity.class);
            intent.putExtra(Constants.EXTRA_KEY_BOOK_ID, gCurBookID);
            intent.putExtra(Constants.EXTRA_KEY_PAGE_ID, gCurPageID);
            intent.putExtra(Constants.EXTRA_KEY_REAL_PAGE_ID, mPageID);
            startActivity(intent);
        } else {
            showToast(getString(R.string.please_select_page_number));
        }
    }

    /**
     * 检查是否需要新增
     */
    private boolean isHaveNotePage(String fromWhere) {
        // A non-empty server note id means the page already exists on the server. Otherwise
        // addNotePage is started and false is returned, so the caller must not act on the page
        // yet.
        if (Constants.BACKSTAGE_PAGE_NOTE_ID != null && !Constants.BACKSTAGE_PAGE_NOTE_ID.isEmpty()) {
            return true;
        } else {
            addNotePage(fromWhere);
            return false;
        }
    }

    /**
     * 新增该页
     */
    private void addNotePage(String fromWhere) {
        // Creates the page on the server, then stores the note id it returns. When called for a
        // favourite, it then completes the favourite, and in every successful case it sends the
        // current title.
        if (gCurPageID < 0) {
            return;
        }
        Log.d("TAG", "===addNotePage===");
        HashMap<String, String> params = new HashMap<>();
        params.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        params.put("pageNum", String.valueOf(gCurPageID));
        // The server reply is handled on the callback; a failure is ignored and the note id stays
        // empty.
        Api.configForm("/api/index/addContent", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                Log.d("TAG", "555---: " + res);
                AddNotePageResponse addNotePageResponse = new Gson().fromJson(res, AddNotePageResponse.class);
                if (addNotePageResponse != null && "200".equals(addNotePageResponse.getCode())) {
                    // Global note id, read later by addCollect, cancelCollect and postTitle.
                    Constants.BACKSTAGE_PAGE_NOTE_ID = addNotePageResponse.getData().getNote_id();
                    //是否收藏
                    if (event_addCollect.equals(fromWhere)) {
                        addCollect();
                    }
                    // The title is sent only after the note id exists, because postTitle returns
                    // early without one.
                    postTitle();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Writes the canvas bitmap as a PNG, sends it as a base64 data URL and keeps the returned
     * image path in screenshotUrl. Every outcome, including a failed file write, continues to
     * ifNeedToRecognizeText and then addContent, so the page is uploaded even without an image.
     */
    private void uploadScreenshotFile(Bitmap bitmap) {
        String imageName = "NoteImage.png";
        File screenshotFile = BitmapUtils.viewSaveToFile(bitmap, App.APP_FILE_PATH, imageName);
        if (screenshotFile == null) {
            ifNeedToRecognizeText();
            return;
        }
        // The server expects the image inline, in the form "data:image/png;base64," followed by
        // the file's base64 text.
        String screenshotUrl = "data:image/png;base64," + Base64Utils.fileToBase64(screenshotFile.getAbsolutePath());
        HashMap<String, String> params = new HashMap<>();
        params.put("base64_img", screenshotUrl);
        params.put("type", "image");
        Api.configForm("/api/index/base64Img", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                UploadFileResponse response = new Gson().fromJson(res, UploadFileResponse.class);
                if (response != null && "200".equals(response.getCode())) {
                    // Qualified with the class name because the local variable above hides the
                    // field.
                    HandCodeFragment.this.screenshotUrl = response.getData().getImg_path();
                } else {
                    Log.d("TAG", "===uploadScreenshotFile===fail: " + (response != null ? response.getMsg() : null));
                }

                ifNeedToRecognizeText();
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("TAG", "uploadScreenshotFile===onFailure: " + e.getMessage());
                ifNeedToRecognizeText();
            }
        });
    }

    /**
     * Uses the cached recognition text when there is one; otherwise asks MainNoteModel to
     * recognise postDotAllList and uploads after the result arrives.
     */
    private void ifNeedToRecognizeText() {
        if (!TextUtils.isEmpty(recognizeText)) {
            addContent();
        } else {
            mainNoteModel.getRecognizeText(postDotAllList, new MainNoteModel.RecognizeTextCallback() {
                @Override
                public void onResult(String result) {
                    recognizeText = result;
                    addContent();
                }
            });
        }
    }

    /**
     * Uploads the whole page as a form: ids, canvas size, recognised text, optional audio and
     * image paths, both dot lists as base64-encoded JSON, the title and a time title. The reply is
     * checked for code "200", and a pending back-button exit then finishes the activity.
     */
    private void addContent() {
        HashMap<String, String> params = new HashMap<>();

        params.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        params.put("pageNum", String.valueOf(gCurPageID));
        // The canvas size in pixels is sent with the dots, so that a device with another canvas
        // size can rescale them, as loadLocalSearchContent does.
        params.put("phonew", String.valueOf(mPenView.getBG_WIDTH()));
        params.put("phoneh", String.valueOf(mPenView.getBG_HEIGHT()));
        params.put("message", recognizeText);
        if (uploadAudioUrl != null) {
            params.put("voice_url", uploadAudioUrl);
        }
        if (screenshotUrl != null) {
            params.put("image_url", screenshotUrl);
        }
        // Pen dots go in "content" and doodle dots in "handContent", each as Gson JSON wrapped by
        // Base64Utils.encodeWord.
        if (postDotListBean.getPostDotPenList() != null) {
            String jsonContent = new Gson().toJson(postDotListBean.getPostDotPenList());
            String base64Content = Base64Utils.encodeWord(jsonContent);
            params.put("content", base64Content);
        }
        //上传两组数据
        if (postDotListBean.getPostDotHandList() != null) {
            String jsonContent = new Gson().toJson(postDotListBean.getPostDotHandList());
            String base64Content = Base64Utils.encodeWord(jsonContent);
            params.put("handContent", base64Content);
        }
        params.put("title", tv_top_title.getText().toString().trim());
        // The time title uses the fragment's creation time plus the weekday text from Timeutils.
        params.put("time_title", Timeutils.millSecondsFormatDate(currentTimeMillis, "yyyy.MM.dd HH:mm") + " " + Timeutils.getWeekStr(activity, currentTimeMillis));
        Api.configForm("/api/index/addContent", params).postFormRequest(new ApiCallback() {

            @Override
            public void onSuccess(final String res) {
                // A reply that arrives after the activity is closing is ignored.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The reply is handled on the UI thread, because it shows toasts and changes flags
                // that the UI reads.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoadingDialog();
                        // Lenient Gson with IgnoreFailureTypeAdapterFactory, so that odd fields in
                        // the reply are not treated as a failed save.
                        Gson gson = new GsonBuilder().setLenient()
                                .registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory()).create();
                        HttpNormalResponse response = gson.fromJson(res, HttpNormalResponse.class);
                        if (response != null && "200".equals(response.getCode())) {
                            showToast(getString(R.string.save_success));
                            isNeedShowSaveDialog = false;
                        } else {
                            showToast(getString(R.string.save_fail));
                        }

                        // Runs on success and on an error code alike, so a pending exit always
                        // completes.
                        if (isNeedFinishActivity) {
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // On a failed request, the loading dialog is hidden and a pending exit still
                // finishes.
                activity.hideLoadingDialog();
                if (isNeedFinishActivity) {
                    //需结束页面
                    activity.finish();
                }
            }
        });
    }

    /**
     * Writes the current page into the local store through the host's PageLocalModel. It starts
     * from a new entity when adding a page or when none is cached, fills in ownership, canvas
     * size, text, favourite, media and both dot lists, and passes isAddPage on, so that the model
     * inserts or updates.
     */
    private void addLocalContent(String pageNum, boolean isAddPage) {
        PageLocalModel pageLocalModel = activity.pageLocalModel;
        // A new entity starts with a null note id, empty media fields and empty dot lists. A null
        // note id marks the row as not yet stored.
        if (mSearchContent == null || isAddPage) {
            mSearchContent = new SearchContentResponse.SearchContentEntity();
            mSearchContent.setNote_id(null);//是否属于新增 默认null
            mSearchContent.setVoice_url("");
            mSearchContent.setImage_url("");
            mSearchContent.setContent(new ArrayList<>());
            mSearchContent.setHandContent(new ArrayList<>());
            mSearchContent.setAddtime(System.currentTimeMillis() + "");
            mSearchContent.setVoice_id("");
            mSearchContent.setRemark("");
            mSearchContent.setBookmarkID("");
            mSearchContent.setPageNum(pageNum);
        }
        // These fields are refreshed on every save, so an existing entity always carries the
        // latest canvas size and text.
        mSearchContent.setUserId(userInfoEntity.getUid());
        mSearchContent.setBook_id(Constants.BACKSTAGE_BOOK_ID);
        mSearchContent.setUpdatetime(System.currentTimeMillis() + "");
        mSearchContent.setPhoneh(String.valueOf(mPenView.getBG_HEIGHT()));
        mSearchContent.setPhonew(String.valueOf(mPenView.getBG_WIDTH()));
        mSearchContent.setMessage(recognizeText);
        mSearchContent.setIsDelete("0");
        // The favourite flag is stored as the string "1" or "0".
        if (isCollected) {
            mSearchContent.setIs_collect("1");
        } else {
            mSearchContent.setIs_collect("0");
        }
        // Audio and image paths are only overwritten when an upload produced them; otherwise the
        // entity keeps its earlier values.
        if (uploadAudioUrl != null) {
            mSearchContent.setVoice_url(uploadAudioUrl);
        }
        if (screenshotUrl != null) {
            mSearchContent.setImage_url(screenshotUrl);
        }
        //剩下的字段 每画一笔就更新至内存中
        if (postDotListBean.getPostDotPenList() != null) {
            // The dot lists come from postDotListBean, so whatever is in memory for the page at
            // this moment is what gets stored.
            mSearchContent.setContent(postDotListBean.getPostDotPenList());
        }

        if (postDotListBean.getPostDotHandList() != null) {
            mSearchContent.setHandContent(postDotListBean.getPostDotHandList());
        }
        mSearchContent.setUpdatetime(System.currentTimeMillis() + "");

        //标题设置
        String title = tv_top_title.getText().toString().trim();
        mSearchContent.setTitle(title);
        Log.e("888", "新增页参数" + mSearchContent.toString());
        // The result arrives through the refresh_local_pages_result observer and not through a
        // return value.
        pageLocalModel.updateLocalNote(mSearchContent, userInfoEntity.getUid(), isAddPage);
    }

    /**
     * Stores a given entity as an update: it fills in ownership, page number, canvas size,
     * favourite, media and title, but leaves the entity's dot lists as they are.
     */
    private void saveLocalContent(String pageNum, SearchContentResponse.SearchContentEntity searchContentEntity) {
        PageLocalModel pageLocalModel = activity.pageLocalModel;
        searchContentEntity.setUserId(userInfoEntity.getUid());
        searchContentEntity.setBook_id(Constants.BACKSTAGE_BOOK_ID);
        searchContentEntity.setPageNum(pageNum);
        searchContentEntity.setUpdatetime(System.currentTimeMillis() + "");
        searchContentEntity.setPhoneh(String.valueOf(mPenView.getBG_HEIGHT()));
        searchContentEntity.setPhonew(String.valueOf(mPenView.getBG_WIDTH()));

        if (isCollected) {
            searchContentEntity.setIs_collect("1");
        } else {
            searchContentEntity.setIs_collect("0");
        }

        if (uploadAudioUrl != null) {
            searchContentEntity.setVoice_url(uploadAudioUrl);
        }
        if (screenshotUrl != null) {
            searchContentEntity.setImage_url(screenshotUrl);
        }
        searchContentEntity.setUpdatetime(System.currentTimeMillis() + "");

        //标题设置
        String title = tv_top_title.getText().toString().trim();
        searchContentEntity.setTitle(title);
        Log.e("888", "保存参数" + searchContentEntity.toString());
        // Always an update, because isAddPage is false.
        pageLocalModel.updateLocalNote(searchContentEntity, userInfoEntity.getUid(), false);
    }

    /**
     * Asks the page model to find the stored page for this book and page number; the result
     * reaches the FIND_LOCAL_PAGES_BY_PAGE_NUM observer. Negative page numbers are ignored.
     */
    private void tryAddLocalSearchContent(int gCurBookID, int gCurPageID) {
        if (gCurPageID < 0) {
            return;
        }
        // Both ids are passed as strings, together with the user id.
        activity.pageLocalModel.localLocalNoteByPageNum(userInfoEntity.getUid(), String.valueOf(gCurBookID), String.valueOf(gCurPageID));

    }

    /**
     * Sends the header title and time title for the global note id; without that id nothing is
     * sent. Both reply branches are empty, so the result does not change anything here.
     */
    private void postTitle() {
        if ((Constants.BACKSTAGE_PAGE_NOTE_ID == null) || Constants.BACKSTAGE_PAGE_NOTE_ID.isEmpty()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("note_id", Constants.BACKSTAGE_PAGE_NOTE_ID);
        params.put("title", tv_top_title.getText().toString().trim());
        params.put("time_title", Timeutils.millSecondsFormatDate(currentTimeMillis, "yyyy.MM.dd HH:mm") + " " + Timeutils.getWeekStr(activity, currentTimeMillis));
        // The reply is parsed, but both outcomes leave the UI untouched.
        Api.configForm("/api/index/saveContent", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                HttpNormalResponse httpNormalResponse = new Gson().fromJson(res, HttpNormalResponse.class);
                if (httpNormalResponse != null) {
                    if ("200".equals(httpNormalResponse.getCode())) {
                        //修改标题成功
                    } else {
                        //修改标题失败
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * 收藏
     */
    private void addCollect() {

        // Needs a non-null, non-empty global note id; isEmpty would throw on null.
        if (Constants.BACKSTAGE_PAGE_NOTE_ID.isEmpty()) {
            Log.d("TAG", "===未知PageID===");
            return;
        }
        // The icon and flag change first; the bean and the local row then store the favourite
        // constant.
        isCollected = true;
        iv_note_tool_collection.setImageResource(R.mipmap.note_tool_collection_s);
        // The bean is put back under gCurPageID, so switching pages and back keeps the favourite
        // state.
        if (postDotListBean != null) {
            postDotListBean.setIs_collect(Constants.BACKSTAGE_PAGE_IS_COLLECTED);
            allPageMap.put(gCurPageID, postDotListBean);
            // A page not stored yet has no note id here; addLocalContent stores it later with
            // isCollected. Otherwise the note id is the key used to update the row.
            if (mSearchContent != null && !TextUtils.isEmpty(mSearchContent.getNote_id())) {
                long notePageId = Long.parseLong(mSearchContent.getNote_id());
                PageTable pageTable = DaoUtil.search2PageTable(mSearchContent);
                pageTable.setIsCollect(Constants.BACKSTAGE_PAGE_IS_COLLECTED);
                // The entity is converted to a PageTable by DaoUtil before only the collect field
                // is changed and written.
                App.greenDaoManager.updateOnePage(pageTable, notePageId);
            }
        }
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Mirror of addCollect: it stores the not-collected constant in the bean and the local
        // row, and has the same requirements on the note ids.
        if (Constants.BACKSTAGE_PAGE_NOTE_ID.isEmpty()) {
            Log.d("TAG", "===未知PageID===");
            return;
        }
        isCollected = false;
        iv_note_tool_collection.setImageResource(R.mipmap.menu_collection);
        postDotListBean.setIs_collect(Constants.BACKSTAGE_PAGE_NOT_COLLECTED);
        allPageMap.put(gCurPageID, postDotListBean);
        // As in addCollect, a page not stored yet has no note id here.
        if (mSearchContent != null && !TextUtils.isEmpty(mSearchContent.getNote_id())) {
            long notePageId = Long.parseLong(mSearchContent.getNote_id());
            PageTable pageTable = DaoUtil.search2PageTable(mSearchContent);
            pageTable.setIsCollect(Constants.BACKSTAGE_PAGE_NOT_COLLECTED);
            App.greenDaoManager.updateOnePage(pageTable, notePageId);
        }
    }


    /**
     * Returns true and shows the connect dialog when no pen is connected. Callers return straight
     * away on true.
     */
    private boolean isDeviceDisconnect() {
        boolean isDisConnect = false;
        if (!App.getInstance().isDeviceConnected()) {
            isDisConnect = true;
            showGoConnectDialog();
        }
        return isDisConnect;
    }

    /**
     * Request 1000 returns a chosen file whose dot data is read by the pen agent on a background
     * thread. Request 60 with result 61 returns an edited PostDotListBean that replaces the page's
     * data and is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Without RESULT_OK, nothing is read.
            case 1000:
                Log.d(TAG, "onActivityResult: resultCode=" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    final Uri path = data.getData();
                    // 得到文件路径
                    // 读取路径下的文档点的数据
                    if (penCommAgent == null) {
                        // onStop may have dropped the agent while the picker was open.
                        penCommAgent = PenCommAgent.GetInstance(activity.getApplication());
                    }
                    Log.d(TAG, "onActivityResult: path=" + path + ",path2=" + (path != null ? path.getPath() : null));
                    if (path != null) {
                        final String path2 = FileUtils.getRealPathFromURI(activity, path);
                        // The canvas is cleared before the file's dots are replayed.
                        if (mPenView != null) {
                            mPenView.reset();
                        }
                        // The read runs off the UI thread; any dots it produces reach the fragment
                        // through the normal EventBus dot path.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                penCommAgent.readTestData(path2);
                            }
                        }).start();
                    }
                }
                break;
            // Only result code 61 with data counts; any other result leaves the page unchanged.
            case 60:
                if (resultCode == 61 && data != null) {
                    Serializable extra = data.getSerializableExtra(Constants.EXTRA_KEY_PostDotListBean);

                    Log.d("TAG", "ZYHandwrittenActivity_RESULT: " + extra);
                    if (extra != null && extra instanceof PostDotListBean) {
                        // The returned bean replaces postDotListBean and its map entry, and the
                        // page is redrawn from it.
                        isNeedShowSaveDialog = true;
                        postDotListBean = (PostDotListBean) extra;
                        //保存点的数据
                        allPageMap.put(gCurPageID, postDotListBean);
                        mPenView.reset();
                        drawPostData(gCurPageID);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replays dots that App cached before this screen existed. The first cached dot is forced to
     * PEN_DOWN, so savePostData's isDown gate accepts the stroke even if the cache starts
     * mid-stroke. App's isSaveDot is then cleared so no more dots are cached; onDestroy sets it
     * again.
     */
    private void getBeforeDot() {
        List<Dot> receiveDotList = App.getInstance().receiveDotList;
        for (int i = 0; i < receiveDotList.size(); i++) {
            // For example, a cache that starts with a PEN_MOVE would otherwise be dropped until
            // the next PEN_DOWN.
            if (i == 0) {
                receiveDotList.get(0).type = Dot.DotType.PEN_DOWN;
                receiveDotList.set(0, receiveDotList.get(0));
                Log.e("xy", "getBeforeDot x " + receiveDotList.get(0).x + "  y " + receiveDotList.get(0).y);
            }
            processDots(receiveDotList.get(i));
        }
        App.getInstance().isSaveDot = false;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Records the canvas size once, on the first layout pass. Later layouts do not change BG_WIDTH
     * or BG_HEIGHT.
     */
    private void measurePenView() {
        if (!hasMeasured) {
            hasMeasured = true;
            //画图片的画板的宽度
            BG_WIDTH = mPenView.getMeasuredWidth();
            //画图片的画板的高度
            BG_HEIGHT = mPenView.getMeasuredHeight();
            Log.d(TAG, "measureImgView: BG_WIDTH=" + BG_WIDTH + ",BG_HEIGHT=" + BG_HEIGHT);
        }
    }

    /**
     * One-shot layout listener. It removes itself after the first call, so the measurement never
     * repeats.
     */
    private ViewTreeObserver.OnGlobalLayoutListener viewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Log.d("TAG", "===onGlobalLayout===");
            measurePenView();
            //移除监听
            mPenView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * True from a PEN_DOWN until the matching PEN_UP. savePostData ignores dots while it is false.
     */
    private boolean isDown = false;

    /**
     * Stores the count of offline dots the pen reports. A successful delete resets it to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOfflineNumber(Events.ReceiveOffline offline) {
        Log.d(TAG, "receiveOfflineNumber : " + offline.offlineNum);
        offlineNumber = offline.offlineNum;
    }

    /**
     * Keeps the latest progress and latches endOffline once a finished flag arrives. The progress
     * popup is shown only while showProgress is set; otherwise any open popup is closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOfflineProgress(Events.ReceiveOfflineProgress offline) {
        Log.d(TAG, "receiveOfflineProgress : " + offline.progress + "," + offline.finished);
        gProgress = offline.progress;
        // Once true, endOffline stays true for later events; later events cannot clear it.
        if (!endOffline) {
            endOffline = offline.finished;
        }
        if (showProgress) {
            showOfflineProgressPopup(offline.progress);
        } else {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    /**
     * Reports whether the pen accepted the offline transfer request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOfflineProgress(Events.ReceiveOfflineDataTransferResponse offline) {
        BLELogUtil.i(TAG, "receiveOfflineProgress : " + offline.isSucceed);
        if (offline.isSucceed) {
            showToast(getString(R.string.ztcg));
        } else {
            showToast(getString(R.string.ztsb));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOfflineDeleteStatus(Events.ReceiveOfflineDeleteStatus offline) {
        BLELogUtil.i(TAG, "receiveOfflineDeleteStatus : " + offline.isSucceed);
        if (offline.isSucceed) {
            showToast(getString(R.string.offline_delete_success));
            // A successful delete means the pen holds no offline data, so the count is set to 0.
            offlineNumber = 0;
        } else {
            showToast(getString(R.string.offline_delete_failed));
        }
    }


    /**
     * Entry point for live pen dots. Priority 1 places this subscriber ahead of lower-priority
     * subscribers to the same event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void receiveDot(Events.ReceiveDot event) {
        // Pen dots are ignored in pen mode 2, used by the doodle and eraser tools, so they do not
        // mix with on-screen strokes.
        if (mPenView.currentPenMode == 2) return;

        final Dot dot = event.dot;
        showHandCode(dot);
        // Any new dot makes the cached recognition text stale.
        recognizeText = "";

        // While a page is loading (isChangePage true), dots are dropped, so that dots from the
        // queue do not land on the wrong page.
        if (!isChangePage) {
            processDots(dot);
        }
    }

    /**
     * Drops dots during replay; otherwise passes them on to processEachDot.
     */
    private void processDots(final Dot dot) {
        if (bIsReplay) {
            return;
        }
        processEachDot(dot);
    }

    //处理点的坐标
    private void processEachDot(final Dot dot) {
        // Filters and routes one dot. Dots with negative force, no type or negative ids are
        // dropped; dots from section 2, owner 200 are moved into one of two areas or dropped. A
        // PEN_DOWN on another page switches pages, and other dots are stored only while
        // isDrawOldPage allows it.
        if (dot.force < 0) {
            return;
        }
        if (dot.type == null) return;
        final int BookID = dot.BookID;
        final int PageID = dot.PageID;
        // Negative page or book ids are dropped before any page switch can happen.
        if (PageID < 0 || BookID < 0) return;

        // Dots from this section and owner are remapped from one of two coordinate windows to the
        // origin. Anything outside both windows is dropped.
        if (dot.SectionID == 2 && dot.OwnerID == 200) {
            // Example: x 500, y 100 lies inside the first window and becomes x 95, y 80.
            if (dot.x > 405 && dot.y > 20 && dot.x < 615 && dot.y < 175) {
                Log.e(TAG, "processEachDot: 小尺寸板");
                dot.x = dot.x - 405;
                dot.y = dot.y - 20;
            } else if (dot.x <= 0 || dot.y <= 200 || dot.x >= 260 || dot.y >= 390) {
                Log.e(TAG, "processEachDot: return");
                return;
            } else {
                Log.e(TAG, "processEachDot: 大尺寸板");
                dot.x = dot.x + 0;
                dot.y = dot.y - 200;
            }

        }

        // Only a PEN_DOWN can start a page switch; move and up dots always belong to the page
        // already shown.
        if (dot.type == Dot.DotType.PEN_DOWN) {
            //处理新页
            if (PageID != gCurPageID) {
                // The view is moved to the new page, and its background is loaded and reset,
                // before any dot of the new page is drawn.
                mPenView.setLastBookId();
                mPenView.setNoteParameter(BookID, PageID);
                setBackgroundImage(PageID);
                //书本类型变化
                if (BookID != gCurBookID && mPenView.isChangLayout()) {
                    Log.d("TAG", "===mPenView.isChangLayout()===");
                    // For a different book whose layout changes, the page switch (saving the old
                    // page and loading the new one) runs only once the view reports its new size.
                    mPenView.setOnSizeChangeListener(new DrawView.OnSizeChangeListener() {
                        @Override
                        public void onSizeChanged(int w, int h, int oldw, int oldh) {
                            //更换pageNum ,bookNumID
                            gCurBookID = Integer.valueOf(SharePreferencesUtils.getInstance().getStringValue(Constants.EXTRA_KEY_BOOK_ID));
                            SharePreferencesUtils.getInstance().putStringValue(Constants.EXTRA_KEY_PAGE_NUM, gCurPageID + "");
                            gCurPageID = PageID;
                            saveOldPage(mPageID);
                            mPageID = -1;
                            searchContent(gCurPageID);
                            Log.e("data_error", "onSizeChanged 001");
                        }
                    });
                } else if (gCurPageID != PageID) {
                    //切换新的点数据 需要更换 更新页数据 匹配容器 不同 则需更新保存
                    gCurBookID = Integer.valueOf(SharePreferencesUtils.getInstance().getStringValue(Constants.EXTRA_KEY_BOOK_ID));
                    // The old page number is stored before gCurPageID changes, because saveOldPage
                    // reads it back from preferences to know which page to store.
                    SharePreferencesUtils.getInstance().putStringValue(Constants.EXTRA_KEY_PAGE_NUM, gCurPageID + "");
                    // From here on gCurPageID names the new page, while postDotListBean still
                    // holds the old page's data until searchContent replaces it.
                    gCurPageID = PageID;
                    // Saves or deletes the old page using its row id; only then is the row id
                    // cleared for the new page.
                    saveOldPage(mPageID);
                    // The new page has no row id until loading finds one.
                    mPageID = -1;
                    // searchContent clears isDrawOldPage, so the new page's first stroke is
                    // dropped while it loads.
                    searchContent(gCurPageID);
                    Log.e("data_error", "onSizeChanged 002");
                }
            } else if (isDrawOldPage) {
                //同一页 旧数据
                //加载数据 点
                savePointData(dot, BookID, PageID);
                // The PEN_DOWN that reaches this branch was stored by the savePointData call
                // above.
                Log.e("data_error", "onSizeChanged 003");
            }
        } else if (isDrawOldPage) {

            // Move and up dots for the current page are stored while drawing is allowed.
            savePointData(dot, BookID, PageID);
            Log.e("data_error", "onSizeChanged 003");
        }
    }

    //获取计算后的pointX and pointY
    private float pointX;
    /**
     * Canvas coordinates of the latest dot, set by savePointData.
     */
    private float pointY;

    /**
     * Converts a dot to canvas coordinates, marks the page as unsaved, then stores it as a PostDot
     * and as a raw Dot.
     */
    private void savePointData(Dot dot, int bookID, int pageID) {
        // The integer and fractional parts of each coordinate are combined by
        // DotUtils.joiningTogether before scaling.
        float x0 = DotUtils.joiningTogether(dot.x, dot.fx);
        float y0 = DotUtils.joiningTogether(dot.y, dot.fy);
        //判断其他类型 坐标换算
        if (PenUtils.penDotType == 18) {
            // With penDotType 18, the ab_x and ab_y values are scaled instead of the combined
            // coordinates. Both paths scale between the paper size and the canvas size through
            // DotUtils.getPoint with the same factor.
            pointX = DotUtils.getPoint(dot.ab_x, mPenView.getBG_WIDTH(), mPenView.getPAPER_WIDTH(), 1.524);
            pointY = DotUtils.getPoint(dot.ab_y, mPenView.getBG_HEIGHT(), mPenView.getPAPER_HEIGHT(), 1.524);
        } else {
            pointX = DotUtils.getPoint(x0, mPenView.getBG_WIDTH(), mPenView.getPAPER_WIDTH(), 1.524);
            pointY = DotUtils.getPoint(y0, mPenView.getBG_HEIGHT(), mPenView.getPAPER_HEIGHT(), 1.524);
        }
        // savePostData sets the pen colour again, from postDotColor, before drawing.
        mPenView.setPenColor(dot.color);
        mPenView.setPenWidth(getGWidth(gWidth));
        int f1 = dot.force;
        // Any stored pen dot makes the back button offer to save.
        isNeedShowSaveDialog = true;
        // Draws and stores the dot as a PostDot in canvas coordinates.
        savePostData(dot, pointX, pointY);
        // The raw dot is also stored by page id for getRecognitionData.
        saveData(dot, gColor, gWidth);
    }

    /**
     * Turns a pen dot into a PostDot (type 0 down, 1 move, 2 up) with the current width and
     * colour, draws it and adds it to the page's pen list. Dots that arrive before any PEN_DOWN
     * are built but neither drawn nor stored.
     */
    private void savePostData(Dot dot, float pointX, float pointY) {
        PostDot postDot = new PostDot();

        // A dot of any other type keeps the PostDot's default draw type.
        if (dot.type == Dot.DotType.PEN_DOWN) {
            postDot.setDrawType(0);
            isDown = true;
        } else if (dot.type == Dot.DotType.PEN_MOVE) {
            postDot.setDrawType(1);
        } else if (dot.type == Dot.DotType.PEN_UP) {
            postDot.setDrawType(2);
        }
        // Example: a PEN_MOVE at canvas 120.5, 300 becomes a type-1 PostDot at 120.5, 300 with the
        // width from getGWidth(gWidth).
        postDot.setDrawPointX(pointX);
        postDot.setDrawPointY(pointY);
        postDot.setPendWidth(getGWidth(gWidth));
        // Stored dots take the selected pen colour, not the colour the pen itself reports.
        postDot.setLineHexColor(postDotColor);
        postDot.setTimelong(System.currentTimeMillis());
        postDot.setDrawForce(dot.force);

        //只处理落笔之后的点
        if (isDown) {
            // The view's colour and width are set from the PostDot, so that live drawing looks
            // exactly like a later replay of the same dot.
            mPenView.setPenColor(postDot.getLineHexColor());
            mPenView.setPenWidth(postDot.getPendWidth());
            Log.e("werror", " 蓝牙笔 数据后 笔宽度 " + postDot.getPendWidth() + " --gWidth " + gWidth);
            mPenView.processDot(postDot.getDrawPointX(), postDot.getDrawPointY(), postDot.getDrawForce(), postDot.getDrawType(), Color.parseColor(postDot.getLineHexColor()));

            //保存点相关数据
            postDotListBean.getPostDotPenList().add(postDot);
            // Stored under the dot's own page id; for dots that reach this point, that is the
            // current page.
            allPageMap.put(dot.PageID, postDotListBean);
            //录音中每一笔都缓存下来
            if (isRecording) {
                // While recording, stroke dots are also kept for the audio entry, which lets a
                // replay line strokes up with the audio.
                recordingAllDots.add(postDot);
            }

            // PEN_UP closes the stroke, and the next dots wait for a new PEN_DOWN.
            if (dot.type == Dot.DotType.PEN_UP) {
                isDown = false;
            }
        }
    }

    //绘画当前旧页数据
    private void drawPostData(int newPageNum) {
        //收集好数据后绘制曲线
        PostDotListBean postDotListBean = allPageMap.get(newPageNum);
        // A page missing from memory has nothing to draw, so drawing is simply allowed again.
        if (postDotListBean == null) {
            isDrawOldPage = true;
            return;
        }
        Log.e("824", "内存中数据集合 " + postDotListBean.getPostDotPenList().size() + " -- hand " + postDotListBean.getPostDotHandList());
        // postDotAllList is rebuilt from the page's pen dots, so that recognition reads what is on
        // screen.
        postDotAllList = new ArrayList<>();
        //说明包含数据
        if (postDotListBean.getPostDotPenList() != null) {
            postDotAllList.addAll(postDotListBean.getPostDotPenList());
        }
        //收集后绘制出来

        mPenView.setNoteParameter(gCurBookID, newPageNum);
        // drawOldData resets the width to 1, so SetPenColor and the width call that follow restore
        // the colour and a width of 1.
        drawOldData(postDotAllList);
        //还原手绘的笔宽度和颜色
        SetPenColor(gColor);
        mPenView.setPenWidth(getGWidth(gWidth));
        // The view is made visible after drawing, in case dismissPenView hid it.
        mPenView.setVisibility(View.VISIBLE);
    }

    /**
     * Replays stored dots in order, each with its own colour and width, then sets isDrawOldPage
     * true and the width slot back to 1.
     */
    public void drawOldData(List<PostDot> postDots) {

        mStartTime = System.currentTimeMillis();
        Log.e("drawsEraser", " REFRESH_OLD_DATA_UI run ... ");
        // Color.parseColor throws on a malformed hex string, so every stored dot must carry a
        // valid colour.
        for (int i = 0; i < postDots.size(); i++) {
            PostDot postDot = postDots.get(i);
            //还原颜色
            mPenView.setPenColor(postDot.getLineHexColor());
            //还原宽度
            mPenView.setPenWidth(postDot.getPendWidth());

            mPenView.processDot(postDot.getDrawPointX(), postDot.getDrawPointY(), postDot.getDrawForce(), postDot.getDrawType(), Color.parseColor(postDot.getLineHexColor()));
        }
        //重置旧页绘制开关
        isDrawOldPage = true;
        // After any redraw, the selected width goes back to slot 1 and width 1.0.
        gWidth = 1;
        mPenView.setPenWidth(1.0f);
        float elapsedTime = (System.currentTimeMillis() - mStartTime);
        Log.e("TEST_NULL", " drawPostData 绘制当前页数据 size " + postDots.size() + " ---- 耗时 " + elapsedTime);
    }

    /**
     * 加载页数据：内存中有则直接绘制，否则读取本地
     */
    private void searchContent(int newPageNum) {

        // 切换点时都默认为在检查本地数据中，不进行画线
        isDrawOldPage = false;
        // Without a page number, nothing is loaded and drawing is allowed right away.
        if (newPageNum < 0) {
            mPenView.setVisibility(View.VISIBLE);
            isDrawOldPage = true;
            isChangePage = false;
            return;
        }
        // Pages seen before in this session are drawn from memory; others start empty and are
        // looked up in local storage.
        Set<Integer> integers = allPageMap.keySet();
        // Counts page loads; only incremented here.
        checkNum = checkNum + 1;
        // A page in memory is drawn at once, and its note id, favourite state and title are
        // restored. The stored copy is also requested through updateSearchLocalContent.
        if (integers.contains(newPageNum)) {
            postDotListBean = allPageMap.get(newPageNum);
            drawPostData(newPageNum);
            // The global note id follows the page being shown, so favourites and title changes go
            // to the right note.
            Constants.BACKSTAGE_PAGE_NOTE_ID = postDotListBean.getNote_id();
            // A row id must be numeric, because Integer.valueOf throws otherwise.
            if (postDotListBean.getNote_id() != null) {
                mPageID = Integer.valueOf(postDotListBean.getNote_id());
            }
            //判断是否当前收藏
            if (Constants.BACKSTAGE_PAGE_IS_COLLECTED.equals(postDotListBean.getIs_collect())) {
                isCollected = true;
                iv_note_tool_collection.setImageResource(R.mipmap.note_tool_collection_s);
            } else {
                isCollected = false;
                iv_note_tool_collection.setImageResource(R.mipmap.menu_collection);
            }
            //加载当前页
            if (postDotListBean.getTitle() != null) {
                if (!postDotListBean.getTitle().isEmpty()) {
                    //显示标题
                    tv_top_title.setText(postDotListBean.getTitle());
                }
            }
            mPenView.setVisibility(View.VISIBLE);
            Log.e("888", "蓝牙笔绘 --获取当前页内存中数据  " + newPageNum);
            // The local model is asked for the stored copy as well; its answer reaches the
            // observers in initListener.
            updateSearchLocalContent(newPageNum);
        } else {
            //集合中没有包含数据 新增 判断当前页数
            isCollected = false;
            iv_note_tool_collection.setImageResource(R.mipmap.menu_collection);
            // A new page starts with no server note id and is not a favourite.
            Constants.BACKSTAGE_PAGE_NOTE_ID = "";
            postDotListBean = new PostDotListBean();
            //初始化放入集合
            postDotListBean.setPostDotPenList(new ArrayList<>());
            postDotListBean.setPostDotHandList(new ArrayList<>());
            // The empty bean is put into the map before the lookup, so that loadLocalSearchContent
            // appends into it.
            allPageMap.put(newPageNum, postDotListBean);
            // New pages get the current date and time as their title until a stored title replaces
            // it.
            tv_top_title.setText(Timeutils.millSecondsFormatDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
            //显示本地未保存数据
            searchLocalContent(newPageNum);
            Log.e("888", "蓝牙笔绘 --获取当前页数据--内存中没有该数据  ");
        }
    }

    /**
     * Stores the page being left, using the page number saved in preferences. A page with pen dots
     * is saved; an empty page is checked and deleted when its stored copy has no content. Nothing
     * happens when the stored number is negative (no page) or equals the new page.
     */
    private void saveOldPage(int oldPageId) {
        //旧的 数据保存
        int oldPageNum = Integer.valueOf(SharePreferencesUtils.getInstance().getStringValue(Constants.EXTRA_KEY_PAGE_NUM));
        Log.e("888", "蓝牙笔绘 --旧的页码 realPageId " + oldPageNum + " 新的码 " + gCurPageID);
        // The preference must hold a numeric string, because Integer.valueOf throws otherwise.
        if (oldPageNum >= 0 && oldPageNum != gCurPageID) {
            mSearchContent.getVoice_url();
            Log.e("888", "蓝牙笔绘 --旧的页码 oldPageNum " + oldPageNum + "  size " + postDotListBean.getPostDotPenList().size() + " oldPageId " + oldPageId);
            // postDotListBean still belongs to the old page here, because searchContent runs after
            // this.
            if (postDotListBean.getPostDotPenList().size() > 0) {
                //更新数据 or 新增
                addLocalContent("" + oldPageNum, false);
            } else {

                // checkIsNullPage finishes the activity at once when oldPageId is negative.
                checkIsNullPage(oldPageId, new CallbackManage.Callback() {
                    @Override
                    public void onFinish(Object md) {
                        if ((boolean) md) {
                            //删除页
                            Log.e("888", "删除该页-----oldPageId " + oldPageId + " -- " + md);
                            App.greenDaoManager.deletePageByPageId(oldPageId);
                        }
                    }

                    @Override
                    public void onFail(Object md) {

                    }
                });

            }
        }
    }

    /**
     * Starts the lookup for a page that is not in memory, with the loading dialog shown around the
     * call.
     */
    private void searchLocalContent(int newPageNum) {
        activity.showLoadingDialog(activity, getString(R.string.loading));
        tryAddLocalSearchContent(gCurBookID, newPageNum);
        activity.hideLoadingDialog();
    }

    /**
     * Requests the stored copy of a page already in memory.
     */
    private void updateSearchLocalContent(int newPageNum) {
        activity.pageLocalModel.loadingSearchContent(userInfoEntity.getUid(), "" + gCurBookID, "" + newPageNum);
    }

    /**
     * Merges a stored page into postDotListBean: it copies the metadata, restores the note id,
     * favourite state and title, and appends the stored pen dots, rescaled when they were saved on
     * a canvas of another size. The bean is then filed under the entity's page number and the
     * current page is redrawn.
     */
    private void loadLocalSearchContent(SearchContentResponse.SearchContentEntity searchContentEntity) {
        Log.e("888", "mSearchContent-start( " + searchContentEntity.toString());
        // These are copied into the bean that is already current, so a page that was empty in
        // memory takes on the stored values.
        postDotListBean.setVoice_url(searchContentEntity.getVoice_url());
        postDotListBean.setNote_id(searchContentEntity.getNote_id());
        postDotListBean.setIs_collect(searchContentEntity.getIs_collect());
        //标题内存赋值
        postDotListBean.setTitle(searchContentEntity.getTitle());
        postDotListBean.setPhonew(searchContentEntity.getPhonew());
        postDotListBean.setPhoneh(searchContentEntity.getPhoneh());
        postDotListBean.setRemark(searchContentEntity.getRemark());
        postDotListBean.setIsDelete(searchContentEntity.getIsDelete());
        postDotListBean.setVoice_id(searchContentEntity.getVoice_id());

        // The global note id is set from the stored page, so favourite and title calls reach it.
        Constants.BACKSTAGE_PAGE_NOTE_ID = postDotListBean.getNote_id();

        //判断是否当前收藏
        if (Constants.BACKSTAGE_PAGE_IS_COLLECTED.equals(postDotListBean.getIs_collect())) {
            isCollected = true;
            iv_note_tool_collection.setImageResource(R.mipmap.note_tool_collection_s);
        } else {
            isCollected = false;
            iv_note_tool_collection.setImageResource(R.mipmap.menu_collection);
        }
        //加载当前页
        if (postDotListBean.getTitle() != null) {
            if (!postDotListBean.getTitle().isEmpty()) {
                //显示标题
                tv_top_title.setText(postDotListBean.getTitle());
            }
        }

        // The entity's page number must be numeric, because parseInt throws otherwise.
        int newPageNum = Integer.parseInt(searchContentEntity.getPageNum());
        //如果含有点集合 直接绘制
        if (searchContentEntity.getContent() != null && searchContentEntity.getContent() instanceof List) {
            //如果尺寸和屏幕展示画布大小不一致 需要更改尺寸
            if (TextUtils.isEmpty(postDotListBean.getPhonew()) || TextUtils.isEmpty(postDotListBean.getPhoneh())
                    || (DataUtils.String2Double2Int(postDotListBean.getPhonew()) == mPenView.getBG_WIDTH()
                    && DataUtils.String2Double2Int(postDotListBean.getPhoneh()) == mPenView.getBG_HEIGHT())) {
                //加载后 组装数据直接拿来用
                postDotListBean.getPostDotPenList().addAll(searchContentEntity.getContent());
            } else {
                //need reSize
                for (int i = 0; i < searchContentEntity.getContent().size(); i++) {
                    // Reached when both saved sizes are present and differ from the canvas.
                    // Example: a page saved at width 1080 and shown on a 720-wide canvas takes
                    // this branch, while one saved at 720 is added unchanged above.
                    PostDot postDot = searchContentEntity.getContent().get(i);
                    // Always true here, because an empty width or height would have taken the
                    // branch above.
                    if (!TextUtils.isEmpty(postDotListBean.getPhonew()) && !TextUtils.isEmpty(postDotListBean.getPhoneh())) {
                        // Each coordinate is converted from the saved canvas size to the current
                        // size by DotUtils.getScreenPoint, width for x and height for y.
                        postDot.setDrawPointX(DotUtils.getScreenPoint(postDot.getDrawPointX(), Double.parseDouble(postDotListBean.getPhonew()), mPenView.getBG_WIDTH()));
                        postDot.setDrawPointY(DotUtils.getScreenPoint(postDot.getDrawPointY(), Double.parseDouble(postDotListBean.getPhoneh()), mPenView.getBG_HEIGHT()));
                    }
                    // Stored dots are appended, so dots already in memory stay ahead of them.
                    postDotListBean.getPostDotPenList().add(postDot);
                }

            }
        }

        Log.e("888", "mSearchContent-end ) " + postDotListBean.getPostDotPenList().size());

        //保存点的数据
        Log.e("888", "allPageMap.put " + newPageNum + " -- " + gCurPageID);

        // Filed under the stored page number, which may differ from gCurPageID if the pen moved on
        // while loading.
        allPageMap.put(newPageNum, postDotListBean);
        // Redraws the page being shown, which re-enables drawing.
        drawPostData(gCurPageID);
    }

    /**
     * Views of the dot-detail dialog, created once in showHandCode.
     */
    private RelativeLayout ll_show_hand_code;
    private TextView tv_Sid_hand;
    private TextView tv_Oid_hand;
    private TextView tv_Pid_hand;
    private TextView tv_Bid_hand;
    private TextView tv_x_hand;
    private TextView tv_y_hand;
    private TextView tv_force_hand;
    private Dialog dialogData;
    private Dialog dialogInvalid;
    private TextView tvInvalidCode;
    private Switch swSaveLog;
    private Switch swFilterAlgorithm;
    private Switch swDrawStroke;

    /**
     * Shows the raw ids, position and force of a dot in a small dialog at the top left. The dialog
     * is built once and reused, and is shown only while App.isShowHandCode is on.
     */
    private void showHandCode(Dot data_hand) {
        //只需创建一次弹窗
        if (dialogData == null) {
            //获取自定义的dialogs风格
            dialogData = new Dialog(activity, R.style.customDialog2);
            //根据我们自己的xml文件获取弹窗布局
            View localView_invalid = LayoutInflater.from(getActivity()).inflate(R.layout.buttom_view_dot_data, null);
            //内容区域添加到弹窗
            ll_show_hand_code = localView_invalid.findViewById(R.id.ll_show_hand_code);
            tv_Sid_hand = localView_invalid.findViewById(R.id.tv_Sid_hand);
            tv_Oid_hand = localView_invalid.findViewById(R.id.tv_Oid_hand);
            tv_Pid_hand = localView_invalid.findViewById(R.id.tv_Pid_hand);
            tv_Bid_hand = localView_invalid.findViewById(R.id.tv_Bid_hand);
            tv_x_hand = localView_invalid.findViewById(R.id.tv_x_hand);
            tv_y_hand = localView_invalid.findViewById(R.id.tv_y_hand);
            tv_force_hand = localView_invalid.findViewById(R.id.tv_force_hand);
            dialogData.setContentView(localView_invalid);
            //设置window的样式
            Window window = dialogData.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 10;//X轴
            params.y = 100;//Y轴
            params.width = 500;//宽度
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//高度，值表示可以自己实现高度
            window.setAttributes(params);
            window.setGravity(Gravity.TOP | Gravity.LEFT);
        }
        // The dialog is built even when the switch is off, but it is filled and shown only while
        // it is on.
        if (App.isShowHandCode) {
            tv_Sid_hand.setText("SID =" + data_hand.SectionID);
            tv_Oid_hand.setText("OID =" + data_hand.OwnerID);
            tv_Bid_hand.setText("BID =" + data_hand.BookID);
            tv_Pid_hand.setText("PID =" + data_hand.PageID);
            tv_x_hand.setText("X =" + data_hand.ab_x);
            tv_y_hand.setText("Y =" + data_hand.ab_y);
            tv_force_hand.setText("Force =" + data_hand.force);
            //弹窗展示
            dialogData.show();
        }
    }

    /**
     * Closes the dot-detail dialog if it is open.
     */
    public void dismissDialog() {
        if (dialogData != null && dialogData.isShowing()) {
            dialogData.dismiss();
        }
    }

    /**
     * Shows or hides the canvas; a null view is ignored.
     */
    public void dismissPenView(boolean isShowOrNot) {
        if (mPenView != null) {
            if (isShowOrNot) {
                mPenView.setVisibility(View.VISIBLE);
            } else {
                mPenView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Gives callers the popup currently tracked in `popup`, which may be any of the width, colour,
     * eraser or offline popups.
     */
    public PopupWindow reqPopWindow() {
        return popup;
    }


    /**
     * The page number is mapped by App.getImagePageId to a background image id, which the view
     * loads with the value 300.
     */
    private void setBackgroundImage(int pageid) {
        //加载虚拟ncode背景，加载完背景后需要先reset
        int virtualNcodeImageId = App.getImagePageId(pageid);
        // The canvas is reset right after the image is replaced, so strokes from the previous page
        // do not remain.
        mPenView.replaceBackgroundImage(virtualNcodeImageId, 300);
        mPenView.reset();
    }

    //数据加入资源库
    private void saveData(Dot dot, int color, int width) {
        //同一个PageID (dot队列遇到了PageID相同的添加在同一个dot_number里)
        dot_number.put(dot.PageID, dot);
        // Both branches store the same dot_number multimap under the dot's book id.
        if (dot.BookID != gCurBookID) {
            map.put(dot.BookID, dot_number);//键值映射
        } else {//是同一个BookID，切换的过程中dot队列遇到了之前的键值（实现同一本book的切换）
            map.put(dot.BookID, dot_number);
        }
    }

    /**
     * Returns all raw dots stored for one page. The book id must already have dots stored, because
     * a missing entry makes map.get return null.
     */
    public List<Dot> getRecognitionData(int bookID, int pageID) {
        List<Dot> dots = new ArrayList<>();
        // Because every book id maps to the same multimap, only the page id actually filters the
        // dots.
        ArrayListMultimap mapData = map.get(bookID);
        for (Object key : mapData.keySet()) {
            // Example: a page id of 12 returns every dot stored under key 12, in the order they
            // arrived.
            if ((int) key == pageID) {//整页数据在同一个pageID
                for (Object value : mapData.get((int) key)) {
                    dots.add((Dot) value);
                }
            }
        }
        return dots;
    }
    //=====================================手绘==================================================//

    private void showEraserWidthPopup() {
        // 设置layout在PopupWindow中显示的位置
        popup = new PopupEraserWidth(activity);
        ((PopupEraserWidth) popup).setListener(popupListener);
        ((PopupEraserWidth) popup).setSelectIndex(gEraserIndex);
        // The popup is placed directly above ll_bottom. With its top at y 1800 and a popup height
        // of 300, it is shown at y 1500, full width.
        int width = ((PopupEraserWidth) popup).getPopupWidth();
        int height = ((PopupEraserWidth) popup).getPopupHeight();
        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);

        Log.d(TAG, "showPopup:location=" + location[0] + "," + location[1] + ",popupWidth=" + width + ",popupHeight=" + height);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the width and colour popups, this one has no special path for older platform
        // versions.
        popup.showAtLocation(ll_bottom, Gravity.TOP, location[0], location[1] - height);
    }

    /**
     * 显示笔宽popupWindow
     */
    private void showWidthPopup() {
        // 设置layout在PopupWindow中显示的位置
        popup = new PopupWidth(activity);
        ((PopupWidth) popup).setListener(popupListener);
        ((PopupWidth) popup).setSelectColor(gColor);
        ((PopupWidth) popup).setSelectIndex(gWidth);
        // Opens the width popup with the current colour and width selected. Choices come back
        // through popupListener.
        int width = ((PopupWidth) popup).getPopupWidth();
        int height = ((PopupWidth) popup).getPopupHeight();
        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);

        Log.d(TAG, "showPopup:location=" + location[0] + "," + location[1] + ",popupWidth=" + width + ",popupHeight=" + height);
        // Below API 24, the popup is anchored to the bottom with an offset of 105 and made
        // focusable; newer versions place it directly above ll_bottom.
        if (Build.VERSION.SDK_INT < 24) {
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            popup.showAtLocation(ll_bottom, Gravity.BOTTOM, 0, 105);
        } else {
            // Example: with the bar top at y 1700 and a popup height of 250, the popup appears at
            // y 1450.
            popup.showAtLocation(ll_bottom, Gravity.TOP, location[0], location[1] - height);
        }
    }


    /**
     * 显示颜色popupWindow
     */
    private void showColorPopup() {
        // 设置layout在PopupWindow中显示的位置
        popup = new PopupColor(activity);
        ((PopupColor) popup).setListener(popupListener);
        ((PopupColor) popup).setSelectIndex(gColor);

        // Same placement as the width popup; only the colour slot is preselected.
        int width = ((PopupColor) popup).getPopupWidth();
        int height = ((PopupColor) popup).getPopupHeight();
        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);

        if (Build.VERSION.SDK_INT < 24) {
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            popup.showAtLocation(ll_bottom, Gravity.BOTTOM, 0, 105);
        } else {
            popup.showAtLocation(ll_bottom, Gravity.TOP, location[0], location[1] - height);
        }
    }


    /**
     * 清除弹窗
     */
    private void showClearDialog() {
        // Reuses the shared dialog and replaces its content. It cannot be closed by back or an
        // outside touch, so the user must choose.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.customDialog);
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_clear, null);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        TextView tv_ok = contentView.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cleanPage();
            }
        });
        dialog.setContentView(contentView);
        // Only the explicit buttons close this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Clears the canvas, the raw dot store, the dot lists of the current page and the cached
     * recognition text. Local storage is not touched until the next save.
     */
    private void cleanPage() {
        if (mPenView != null) {
            mPenView.reset();
        }
        dot_number.clear();
        postDotListBean.getPostDotPenList().clear();
        postDotListBean.getPostDotHandList().clear();
        postDotAllList.clear();
        recognizeText = "";
    }

    /**
     * 显示录音popupWindow
     */
    private void showPopupRecord(String DB_PATH) {
        // 设置layout在PopupWindow中显示的位置
        popupRecord = new PopupRecord(activity);
        // A new recording popup is created for each recording. The finish listener stores the
        // audio with the dots drawn meanwhile, and the stop listener shows the mic controls again.
        popupRecord.setPath(DB_PATH);
        // On finish, the page's row id and the dots collected while recording are stored, then the
        // dot list is cleared for the next recording.
        popupRecord.setPopupRecordListener(new PopupRecord.PopupRecordListener() {
            @Override
            public void onFinishResult(File result) {
                isRecording = false;
                audioPath = result.getAbsolutePath();
                endTime = System.currentTimeMillis() + "";
                Log.e("PATH", " audioPath " + audioPath);
                addAudioLocal(audioPath, mPageID, recordingAllDots);
                recordingAllDots.clear();
            }
        });
        // Restores the mic controls that gotoMic hid.
        popupRecord.setStopListener(new PopupRecord.StopListener() {
            @Override
            public void onStopResult() {
                tv_replay_sound_current_time.setVisibility(View.VISIBLE);
                iv_note_tool_mic.setVisibility(View.VISIBLE);
            }
        });

        // Recording starts only when the popup is not already shown; recordingAllDots is replaced
        // with a new list so earlier dots are not mixed in.
        if (popupRecord != null && !popupRecord.isShowing()) {
            popupRecord.showAtLocation(ll_bottom, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            popupRecord.startRecord();
            isRecording = true;
            // Replaced after isRecording is set, so that dots arriving in between go into the old
            // list.
            recordingAllDots = new ArrayList<>();
        }
    }

    /**
     * Builds a new local audio entry with the page's row id, the stroke dots, the canvas size, the
     * file path and the start and end times. The dots are also passed as base64-encoded JSON. The
     * model's answer reaches the REFRESH_LOCAL_AUDIO_RESULT observer.
     */
    private void addAudioLocal(String videoURL, int pageID, List<PostDot> dotListRecord) {
        GetAudioListResp.AudioEntity audioEntity = new GetAudioListResp.AudioEntity();
        // A null vid marks a new entry, in the same way as a null note id does for pages.
        audioEntity.setVid(null);//是否属于新增 默认null
        audioEntity.setUserID(userInfoEntity.getUid());
        audioEntity.setBook_id(Constants.BACKSTAGE_BOOK_ID);
        audioEntity.setPageId(pageID + "");
        audioEntity.setContent(dotListRecord);
        audioEntity.setPhoneh(String.valueOf(mPenView.getBG_HEIGHT()));
        audioEntity.setPhonew(String.valueOf(mPenView.getBG_WIDTH()));
        audioEntity.setVideo_url(videoURL);
        //标题设置
        String title = Timeutils.millSecondsFormatDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm");
        audioEntity.setTitle(title);
        audioEntity.setStart(startTime);
        audioEntity.setEnd(endTime);
        audioEntity.setUpdateTime(System.currentTimeMillis() + "");
        audioEntity.setCreateTime(System.currentTimeMillis() + "");
        audioEntity.setRemark("");

        Gson gson = new Gson();
        // The dots are stored twice: in the entity, and as encoded text for the model.
        String findDotList = Base64Utils.encodeWord(gson.toJson(dotListRecord));
        Log.e("add", "新增音频 addAudioLocal pageID" + pageID);
        activity.audioLocalModel.updateLocalAudio(audioEntity, userInfoEntity.getUid(), findDotList);
    }

    /**
     * Closes whatever popup the shared field holds, shown or not.
     */
    private void hideReplayPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * 显示分享popupWindow
     */
    private void showSharePopup() {
        // 设置layout在PopupWindow中显示的位置
        if (popupShare == null) {
            // The share popup is created once and reused; its listener is set again each time.
            popupShare = new PopupShare(activity);
        }
        // Image and PDF sharing both start from a canvas screenshot; text sharing first asks for a
        // language.
        popupShare.setListener(new PopupShare.PopupShareListener() {
            @Override
            public void clickShareImage() {
                screenshot(mPenView, "shareImage");
            }

            @Override
            public void clickShareText() {
                showLangugeCheck("shareText");
            }

            @Override
            public void clickSharePdf() {
                screenshot(mPenView, "sharePDF");
            }
        });
        // Centred over the fragment's root view.
        popupShare.showAtLocation(getView(), Gravity.CENTER, 0, 0);

    }

    /**
     * When no recognised text is cached, offline recognition runs in the chosen language, and the
     * result is shared as a text file or a toast reports that there is no text.
     */
    private void shareText(String language) {
        if (TextUtils.isEmpty(recognizeText)) {
            OfflineRecognitionManage offlineRecognitionManager = new OfflineRecognitionManage();
            offlineRecognitionManager.getInstance(activity.getApplicationContext(), myScreenWidth, myScreenHeight);
            offlineRecognitionManager.recognitionText(language, new CallbackManage.Callback() {
                @Override
                public void onFinish(Object md) {
                    shareTextData(String.valueOf(md));
                }

                @Override
                public void onFail(Object md) {
                    showToast(getString(R.string.no_text_content));
                }

            });
        } else {
            shareTextData(recognizeText);
        }
    }

    private void shareTextData(String result) {
        //创建一个txt文档
        FileUtils.deleteFile(App.APP_FILE_PATH + "NoteText.txt");
        // The file is deleted and written again, so it holds only the latest text.
        FileUtils.writeTxtToFile(result, App.APP_FILE_PATH, "NoteText.txt");
        String filePath = App.APP_FILE_PATH + "NoteText.txt";
        ShareUtils.shareFile(activity, "Share Text", filePath);
    }

    /**
     * Bitmap of the last screenshot, shared between screenshot and its PixelCopy callback.
     */
    Bitmap mScreenBitmap = null;

    /**
     * Captures the canvas and hands the bitmap on according to whereFrom: "save_data" uploads it,
     * "shareImage" and "sharePDF" share it, and any other value only captures.
     */
    public void screenshot(SurfaceView surfaceView, final String whereFrom) {
        mScreenBitmap = Bitmap.createBitmap(surfaceView.getWidth(),
                surfaceView.getHeight(), Bitmap.Config.ARGB_8888);

        // From API 24 on, PixelCopy reads the surface asynchronously and calls back on the
        // handler's thread. Older versions draw the view into a bitmap synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        Log.i("TAG", "===screenshot===SUCCESS ");
                        // "save_data" and the share options are checked separately, so both an
                        // upload and a share could come from one value.
                        if ("save_data".equals(whereFrom)) {
                            uploadScreenshotFile(mScreenBitmap);
                        }
                        if ("shareImage".equals(whereFrom)) {
                            shareImage(mScreenBitmap);
                        } else if ("sharePDF".equals(whereFrom)) {
                            sharePDF(mScreenBitmap);
                        }

                    } else {
                        Log.i("TAG", "===screenshot===FAILED");
                    }
                }
            };
            // A new Handler on the calling thread receives the copy result; a failed copy is only
            // logged.
            PixelCopy.request(surfaceView, mScreenBitmap, listener, new Handler());

        } else {
            mScreenBitmap = AppUtils.createViewBitmap(mPenView);
            if ("save_data".equals(whereFrom)) {
                uploadScreenshotFile(mScreenBitmap);
            }
            if ("shareImage".equals(whereFrom)) {
                shareImage(mScreenBitmap);
            } else if ("sharePDF".equals(whereFrom)) {
                sharePDF(mScreenBitmap);
            }
        }

    }

    /**
     * Writes the bitmap as NoteImage.png and shares it; a failed write shows a fail toast.
     */
    private void shareImage(Bitmap bitmap) {
        String imageName = "NoteImage.png";
        File screenshotFile = BitmapUtils.viewSaveToFile(bitmap, App.APP_FILE_PATH, imageName);
        if (screenshotFile != null) {
            Log.d("TAG", "===screenshotFile===" + screenshotFile.getAbsolutePath());
            //分享
            ShareUtils.shareImage(activity, "Share Image", screenshotFile.getAbsolutePath());
        } else {
            showToast(getString(R.string.fail));
        }
    }

    /**
     * Turns the saved image into NotePDF.pdf and shares that file. The same file names are reused,
     * so each share overwrites the last.
     */
    private void sharePDF(Bitmap bitmap) {
        String imageName = "NoteImage.png";
        File screenshotFile = BitmapUtils.viewSaveToFile(bitmap, App.APP_FILE_PATH, imageName);
        if (screenshotFile != null) {
            //生成PDF
            String src = screenshotFile.getAbsolutePath();
            String dest = App.APP_FILE_PATH + "NotePDF.pdf";
            FileUtils.imageToPDF(src, dest);

            //分享
            ShareUtils.shareFile(activity, "Share File", dest);
        } else {
            showToast(getString(R.string.fail));
        }
    }

    /**
     * Reuses the more-options popup when it already is a PopupMore. Placement follows the same
     * rules as the colour popup, but aligned to the right.
     */
    private void showMorePopup() {
        if (movePopup == null || !(movePopup instanceof PopupMore)) {
            movePopup = new PopupMore(activity);
        }
        ((PopupMore) movePopup).setListener(popupListener);
        ((PopupMore) movePopup).setCheckedListener(popupCheckListener);
        int width = ((PopupMore) movePopup).getPopupWidth();

        int height = ((PopupMore) movePopup).getPopupHeight();
        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);

        if (Build.VERSION.SDK_INT < 24) {
            movePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            movePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            movePopup.setFocusable(true);
            movePopup.showAtLocation(ll_bottom, Gravity.BOTTOM | Gravity.RIGHT, 0, 105);
        } else {
            movePopup.showAtLocation(ll_bottom, Gravity.TOP | Gravity.RIGHT, location[0], location[1] - height);
        }
    }

    /**
     * 离线数据点击
     */
    private void showOfflinePopup() {
        // Creates or reuses the offline popup and wires its buttons to popupListener; below API 24
        // it is also given wrap-content sizes and made focusable.
        if (popup == null || !(popup instanceof PopupOffline)) {
            popup = new PopupOffline(activity);
        }
        ((PopupOffline) popup).setListener(popupListener);
        int width = ((PopupOffline) popup).getPopupWidth();
        int height = ((PopupOffline) popup).getPopupHeight();
        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);

        Log.d(TAG, "showPopup:location=" + location[0] + "," + location[1] + ",popupWidth=" + width + ",popupHeight=" + height);
        if (Build.VERSION.SDK_INT < 24) {
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
        }
        popup.showAtLocation(ll_bottom, Gravity.TOP | Gravity.RIGHT, location[0], location[1] - height);
    }

    /**
     * 展示离线数据进度弹窗
     */
    private void showOfflineProgressPopup(int progress) {
        // The progress popup is created and shown once; later calls only update its progress.
        // Closing it clears showProgress and the pen utility flags for firmware upgrade and
        // offline requests.
        if (popup == null || !(popup instanceof PopupOfflineProgress)) {
            popup = new PopupOfflineProgress(activity);
            ((PopupOfflineProgress) popup).setListener(popupListener);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Log.i(TAG, "OnDismissListener");
                    showProgress = false;
                    PenUtils.isMcuUpgrade = false;
                    PenUtils.isReqOfflineData = false;
                }
            });
            if (Build.VERSION.SDK_INT < 24) {
                popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setFocusable(true);
            }
            popup.showAtLocation(mPenView, Gravity.CENTER, 0, 0);
        }
        ((PopupOfflineProgress) popup).setProgress(progress);
        // Once progress reaches 100 and the transfer has reported finished, the popup closes after
        // 200 ms.
        if (progress == 100 && endOffline) {
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((PopupOfflineProgress) popup).dismiss();
                    showProgress = false;
                }
            }, 200);
        }
    }

    /**
     * One dialog shared by the clear, pen status, connect and delete dialogs; each replaces its
     * content before showing.
     */
    private Dialog dialog;

    /**
     * 显示设备状态弹窗
     */
    private void showPenStatusDialog() {
        // Shows the pen's name, MAC and battery. Changing pens disconnects before opening the
        // device search.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.customDialog);
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_pen_status, null);
        RelativeLayout rl_close = contentView.findViewById(R.id.rl_close);
        TextView tv_pen_name = contentView.findViewById(R.id.tv_pen_name);
        TextView tv_pen_mac = contentView.findViewById(R.id.tv_pen_mac);
        TextView tv_pen_battery = contentView.findViewById(R.id.tv_pen_battery);
        TextView tv_change_pen = contentView.findViewById(R.id.tv_change_pen);

        tv_pen_name.setText(getString(R.string.pen_name, App.getInstance().getDeviceName()));
        tv_pen_mac.setText("MAC: " + App.getInstance().getDeviceAddress());
        tv_pen_battery.setText(getString(R.string.pen_battery, App.getInstance().getDeviceBattery()));
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The disconnect happens before the search screen opens, so the new pen does not compete
        // with the old one.
        tv_change_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                App.getInstance().deviceDisConnect();
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Asks the user to connect a pen; connecting opens the device search screen.
     */
    private void showGoConnectDialog() {
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.customDialog);
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_go_connect, null);
        TextView cancel = contentView.findViewById(R.id.cancel);
        TextView connect = contentView.findViewById(R.id.connect);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示设备信息popupWindow
     */
    private void showDeviceInfoPopup() {
        // The device popup is created once. Change pen disconnects and opens the search screen.
        if (popupDeviceInfo == null) {
            popupDeviceInfo = new PopupDeviceInfo(activity);
        }
        popupDeviceInfo.setListener(new PopupDeviceInfo.PopupDeviceInfoListener() {
            @Override
            public void clickChangePen() {
                App.getInstance().deviceDisConnect();
                activity.goToActivity(SearchActivity.class);
            }
        });
        popupDeviceInfo.updateData();
        popupDeviceInfo.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Count of offline dots reported by the pen.
     */
    private int offlineNumber;
    /**
     * showProgress decides whether progress events show the popup; endOffline latches the finished
     * flag; startOffline is cleared when a transfer stops.
     */
    private boolean showProgress, endOffline, startOffline;


    /**
     * Logs the invalid code as hex and shows it when invalid-code display is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveInvalidCode(Events.ReceiveInvalidCode event) {
        Log.d(TAG, "InvalidCodeReporting 无效码: " + BLEByteUtil.bytesToHexString(event.data_invalid));
        showInvalidCode(event.data_invalid);
    }

    /**
     * Shows the invalid-code dialog at the top centre, only while App.isInvalidCode is on. The
     * dialog is created on the first call, and its text is set on every call.
     */
    private void showInvalidCode(byte[] data_hand) {
        if (App.isInvalidCode) {
            //只需创建一次弹窗
            if (dialogInvalid == null) {
                //获取自定义的dialogs风格
                dialogInvalid = new Dialog(activity, R.style.customDialog2);
                //根据我们自己的xml文件获取弹窗布局
                View localView_invalid = LayoutInflater.from(getActivity()).inflate(R.layout.buttom_view_invalid_code, null);
                //内容区域添加到弹窗
                tvInvalidCode = localView_invalid.findViewById(R.id.tv_invalid_code);
                dialogInvalid.setContentView(localView_invalid);
                //设置window的样式
                Window window = dialogInvalid.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.y = 120;//Y轴
                params.width = 500;//宽度
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//高度，值表示可以自己实现高度
                window.setAttributes(params);
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
            tvInvalidCode.setText(getResources().getString(R.string.currentInvalid) + "\n" + BLEByteUtil.bytesToHexString(data_hand));
            //弹窗展示
            dialogInvalid.show();
        }

    }

    /**
     * 获取离线数据
     */
    private void getOfflineData() {
        Log.d(TAG, "showProgress:" + showProgress + ",getDeviceType--->" + App.getInstance().getDeviceType() + "==" + App.mBattery + ",offlineNumber=" + offlineNumber);
        // The same request as home's; home, below this screen, stores the pages when it finishes.
        dismissPopup();
        startOffline = true;
        endOffline = false;
        showProgress = true;
        PenUtils.isReqOfflineData = true;
        penCommAgent.ReqOfflineDataTransfer(true);
    }

    /**
     * Opens recognition when the page has pen or doodle dots; otherwise shows a toast. The page
     * data is handed over as JSON in preferences, while the intent carries the language, the
     * cached text and the screen size.
     */
    private void goToRecognitionActivity(String From, String langeuge) {
        if (postDotListBean.getPostDotPenList().size() <= 0 && postDotListBean.getPostDotHandList().size() <= 0) {
            showToast(getResources().getString(R.string.no_data_recognition));
        } else {
            startTimes = System.currentTimeMillis();
            Intent intent = new Intent(activity, RecognitionActivity.class);
            intent.putExtra(Constants.EXTRA_KEY_WHERE_FROM, From);
            intent.putExtra(Constants.EXTRA_RECOGNITION_TEXT, recognizeText);
            intent.putExtra(Constants.EXTRA_KEY_WIDTH, myScreenWidth);
            intent.putExtra(Constants.EXTRA_KEY_HEIGHT, myScreenHeight);
            intent.putExtra("LANG", langeuge);
            Log.e("测量", "BG_WIDTH " + BG_WIDTH + " BG_HEIGHT " + BG_HEIGHT + " 测量宽 " + mPenView.getMeasuredWidth() + " 测量高 " + mPenView.getMeasuredHeight());
            // The bean is serialised into preferences, as for replay, because the intent does not
            // carry it.
            SharePreferencesUtils.getInstance()
                    .putStringValue(Constants.EXTRA_KEY_PostDotListBean, new Gson().toJson(postDotListBean));
            Log.e("xxx", "跳转识别页面 耗时 " + (startTimes - System.currentTimeMillis()));
            startActivity(intent);
        }

    }

    /**
     * A null pen status refreshes the settings switches from the current pen and app state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveStatus(Events.ReceiveStatus event) {
        BLELogUtil.i(TAG, "receiveStatus: " + event.penStatus);
        if (event.penStatus == null) {
            updateStatus();
        }
    }

    /**
     * Each switch is only set once popupCheckListener has stored it; until then it is null and
     * skipped. The agent must be non-null when the log or filter switch is set.
     */
    private void updateStatus() {
        if (swDrawStroke != null) {
            swDrawStroke.setChecked(App.isDrawStoke);
        }
        if (swSaveLog != null) {
            swSaveLog.setChecked(penCommAgent.getLogStatus());
        }
        if (swFilterAlgorithm != null) {
            swFilterAlgorithm.setChecked(penCommAgent.getIsSplitFiltration());
        }

    }

    /**
     * One toast reused for every message, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast mToast;

    private void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Shows a toast from a worker thread. The thread must have no Looper yet, because
     * Looper.prepare throws otherwise, and Looper.loop keeps the thread busy until its looper
     * quits.
     */
    public void showToastSync(String msg) {
        Looper.prepare();
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        Looper.loop();
    }


    /**
     * Reuses the connect layout with new texts to confirm deleting offline data. Confirming asks
     * the pen agent to remove it, and the result arrives as a ReceiveOfflineDeleteStatus event.
     */
    private void deleteDataDialog() {
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.customDialog);
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_go_connect, null);
        TextView cancel = contentView.findViewById(R.id.cancel);
        TextView connect = contentView.findViewById(R.id.connect);
        TextView tv_connect_tip = contentView.findViewById(R.id.tv_connect_tip);
        connect.setText(getResources().getString(R.string.ok));
        tv_connect_tip.setText(getResources().getString(R.string.isDeleteData));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                penCommAgent.RemoveOfflineData();
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Pauses or resumes the offline transfer according to the progress popup's state. Device type
     * 0 only gets a "not supported" toast, and nothing happens when another popup is current.
     */
    private void pauseOrContinue() {
        if (popup instanceof PopupOfflineProgress) {
            // A paused popup means the next press resumes, so true is passed; otherwise false
            // pauses.
            if (((PopupOfflineProgress) popup).isPause()) {
                if (App.getInstance().getDeviceType() == 0) {
                    Toast.makeText(activity, "不支持", Toast.LENGTH_SHORT).show();
                } else {
                    penCommAgent.PauseOrContinueOfflineData(true);
                    Log.d(TAG, "pauseOrContinue: continue");
                }
            } else {
                if (App.getInstance().getDeviceType() == 0) {
                    Toast.makeText(activity, "不支持", Toast.LENGTH_SHORT).show();
                } else {
                    penCommAgent.PauseOrContinueOfflineData(false);
                    Log.d(TAG, "pauseOrContinue: pause");
                }
            }
        }
    }

    /**
     * Turns colour slot 1 to 8 into a hex colour, the matching icon and the view's pen colour. Any
     * other slot leaves all three unchanged.
     */
    public void SetPenColor(int gColor) {
        // Example: slot 5 stores the hex of rgb 254, 208, 47 in postDotColor, which savePostData
        // then writes into every new dot.
        switch (gColor) {
            case 1:
                postDotColor = ColorUtil.int2Hex(Color.BLACK);
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_bk);
                mPenView.setPenColor(postDotColor);
                break;
            case 2:
                postDotColor = ColorUtil.int2Hex(Color.RED);
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_r);
                mPenView.setPenColor(postDotColor);
                break;
            case 3:
                postDotColor = ColorUtil.int2Hex(Color.BLUE);
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_bl);
                mPenView.setPenColor(postDotColor);
                break;
            case 4:
                postDotColor = ColorUtil.int2Hex(Color.GREEN);
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_g);
                mPenView.setPenColor(postDotColor);
                break;
            case 5:
                postDotColor = ColorUtil.int2Hex(Color.rgb(254, 208, 47));
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_y);
                mPenView.setPenColor(postDotColor);
                break;
            case 6:
                postDotColor = ColorUtil.int2Hex(Color.rgb(255, 143, 33));
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_o);
                mPenView.setPenColor(postDotColor);
                break;
            case 7:
                postDotColor = ColorUtil.int2Hex(Color.rgb(145, 75, 140));
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_pu);
                mPenView.setPenColor(postDotColor);
                break;
            case 8:
                postDotColor = ColorUtil.int2Hex(Color.rgb(216, 141, 156));
                iv_color.setImageResource(R.mipmap.handwritten_pen_color_pi);
                mPenView.setPenColor(postDotColor);
                break;
        }
    }

    /**
     * Closes the shared popup only if it is showing.
     */
    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }


    //测试解析描述文件
    public void testReadLogData() {
        // After 5 seconds, reads a JSON list of Dots from a fixed file and sends each dot through
        // processDots on the UI thread, as if it came from the pen. A missing or empty file stops
        // quietly.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                String jsonString = null;
                try {
                    jsonString = BLEFileUtil.readFile("/mnt/sdcard/tql/test.txt");

                } catch (IOException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                // An empty or unreadable file returns before parsing, so Gson never sees null
                // text.
                if (TextUtils.isEmpty(jsonString)) return;
                List<Dot> dotList = gson.fromJson(jsonString, new TypeToken<List<Dot>>() {
                }.getType());
                final int size = dotList.size();
                for (int i = 0; i < size; i++) {
                    final Dot dot = dotList.get(i);
                    // Each dot is posted to the UI thread on its own, in file order.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processDots(dot);
                        }
                    });
                }
            }
        }, 5000);

    }

    /**
     * Handles the debug switches of the more popup: hand-code display, invalid-code reporting, SDK
     * log saving and the split filter. Each change ends with updateStatus, so the switches are set
     * again from the real state.
     */
    PopupCheckListener popupCheckListener = new PopupCheckListener() {
        @Override
        public void checkedChanged(CompoundButton checkButton, boolean b) {
            switch (checkButton.getId()) {
                case R.id.sw_hand_code:
                    //显示或关闭手写码
                    Log.e(TAG, "手写码值-------" + b);
                    App.isShowHandCode = b;
                    // Turning hand-code display off also closes the dialog if it was created.
                    if (!App.isShowHandCode) {
                        if (dialogData != null) {
                            dialogData.dismiss();
                        }
                    }
                    break;
                case R.id.sw_invalid_code:
                    Log.e(TAG, "无效码-------" + b);
                    App.isInvalidCode = b;
                    // Turning invalid codes on asks the pen to report them; turning off only
                    // clears the flag.
                    if (App.isInvalidCode) {
                        penCommAgent.reqInvalidCode(App.is415Pen);
                    }
                    break;
                case R.id.sw_save_log:
                    Log.e(TAG, "保存日志功能-------" + b);
                    App.isSaveSDKLog = b;
                    swSaveLog = checkButton.findViewById(R.id.sw_save_log);
                    // Log saving needs storage access. The first time, an explanation dialog comes
                    // first; later, the permission is requested directly, with index 1 meaning
                    // "set log status".
                    boolean mPermissionTip = (boolean) SPUtils.get(activity, Constants.FIRST_SAVE, false);
                    Log.i(TAG, "onResume mPermissionTip::" + mPermissionTip);
                    if (mPermissionTip) {
                        requestPermission1(1);
                    } else {
                        initPermissionsTip(1);
                    }
                    break;
                case R.id.sw_filter_algorithm:
                    swFilterAlgorithm = checkButton.findViewById(R.id.sw_filter_algorithm);
                    App.isShowAlgorithm = b;
                    // The filter setting goes to the pen agent and is also kept in App.
                    penCommAgent.setIsSplitFiltration(b);
                    break;
            }
            // Runs for every switch, including ones not matched above.
            updateStatus();
        }
    };

    /**
     * Handles clicks from the width, colour, eraser, more, offline and progress popups by view id.
     * Screens that need a pen first check the connection and stop if it is missing.
     */
    PopupListener popupListener = new PopupListener() {
        @Override
        public void click(int viewId) {
            switch (viewId) {
                case R.id.ll_setting:
                    // Settings, bit error, offline menu and the firmware screens all need a
                    // connected pen; isDeviceDisconnect shows the connect dialog and stops them.
                    if (isDeviceDisconnect()) return;
                    Intent intent = new Intent(activity, ParameterActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_bit_error:
                    if (isDeviceDisconnect()) return;
                    App.isNoGoToMain = true;
                    Intent intentBit = new Intent(activity, BitErrorActivity.class);
                    startActivity(intentBit);
                    break;
                case R.id.ll_offline_number:
                    //获取笔记页数 list
                    penCommAgent.getPenOfflineDataList();
                    break;
                case R.id.ll_breakpoint_offline:
                    //获取离线断点页数据
                    penCommAgent.getPenBreakPointOfflineDataList();
                    break;
                case R.id.ll_txt:
                    boolean mPermissionTip = (boolean) SPUtils.get(activity, Constants.FIRST_SAVE, false);
                    Log.i(TAG, "onResume mPermissionTip::" + mPermissionTip);
                    if (mPermissionTip) {
                        requestPermission1(2);
                    } else {
                        initPermissionsTip(2);
                    }
                    break;
                case R.id.tv_pause_continue:
                    pauseOrContinue();
                    break;
                case R.id.tv_pause_stop:
                case R.id.ll_stop_offline:
                    // Stopping asks the pen to end the transfer, clears the flags and closes the
                    // popup.
                    penCommAgent.ReqOfflineDataTransfer(false);
                    startOffline = false;
                    showProgress = false;
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    break;
                case R.id.ll_offline:
                    if (isDeviceDisconnect()) return;
                    showOfflinePopup();
                    break;
                case R.id.ll_start_offline:
                    getOfflineData();
                    break;
                case R.id.ll_delete_offline:
                    deleteDataDialog();
                    break;
                case R.id.ll_mcu:
                    if (isDeviceDisconnect()) return;
                    Intent intentMcu = new Intent(activity, McuActivity.class);
                    intentMcu.putExtra("addr", App.getInstance().getDeviceAddress());
                    intentMcu.putExtra("type", App.getInstance().getDeviceType());
                    startActivity(intentMcu);
                    break;
                case R.id.ll_mcu_ota:
                    if (isDeviceDisconnect()) return;
                    Intent intentMcuOta = new Intent(activity, BtMcuActivity.class);
                    intentMcuOta.putExtra("addr", App.getInstance().getDeviceAddress());
                    intentMcuOta.putExtra("type", App.getInstance().getDeviceType());
                    startActivity(intentMcuOta);
                    break;
                case R.id.ll_bt:
                    if (isDeviceDisconnect()) return;
                    Intent intentOta = new Intent(activity, OTAActivity.class);
                    intentOta.putExtra("addr", App.getInstance().getDeviceAddress());
                    intentOta.putExtra("type", App.getInstance().getDeviceType());
                    startActivity(intentOta);
                    break;
                // The colour buttons set slots 1 to 8, which SetPenColor turns into colours, and
                // then close the popup.
                case R.id.iv_color_black:
                    gColor = 1;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_red:
                    gColor = 2;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_blue:
                    gColor = 3;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_green:
                    gColor = 4;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_yellow:
                    gColor = 5;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_orange:
                    gColor = 6;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_purple:
                    gColor = 7;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_pink:
                    gColor = 8;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                // The width buttons set slots 1 to 4; getGWidth turns slot n into width n.
                case R.id.iv_width_1:
                    gWidth = 1;
                    mPenView.setPenWidth(getGWidth(gWidth));
                    dismissPopup();
                    break;
                case R.id.iv_width_2:
                    gWidth = 2;
                    mPenView.setPenWidth(getGWidth(gWidth));
                    dismissPopup();
                    break;
                case R.id.iv_width_3:
                    gWidth = 3;
                    mPenView.setPenWidth(getGWidth(gWidth));
                    dismissPopup();
                    break;
                case R.id.iv_width_4:
                    gWidth = 4;
                    mPenView.setPenWidth(getGWidth(gWidth));
                    dismissPopup();
                    break;
                case R.id.ll_handwritten:
                    Intent intentHand = new Intent(activity, ZYHandwrittenActivity.class);
                    intentHand.putExtra(Constants.EXTRA_KEY_BOOK_ID, gCurBookID);
                    intentHand.putExtra(Constants.EXTRA_KEY_PAGE_ID, gCurPageID);
                    intentHand.putExtra(Constants.EXTRA_KEY_PostDotListBean, postDotListBean);
                    startActivityForResult(intentHand, 60);
                    break;
                case R.id.ll_about:
                    Intent intentAbout = new Intent(activity, AboutActivity.class);
                    startActivity(intentAbout);
                    break;

                // The eraser buttons pass widths 7 to 11 straight to the view and remember the
                // index for the next time the popup opens.
                case R.id.iv_eraser_1:
                    gEraserIndex = 7;
                    mPenView.setPenWidth(7);
                    dismissPopup();
                    break;
                case R.id.iv_eraser_2:
                    gEraserIndex = 8;
                    mPenView.setPenWidth(8);
                    dismissPopup();
                    break;
                case R.id.iv_eraser_3:
                    gEraserIndex = 9;
                    mPenView.setPenWidth(9);
                    dismissPopup();
                    break;
                case R.id.iv_eraser_4:
                    gEraserIndex = 10;
                    mPenView.setPenWidth(10);
                    dismissPopup();
                    break;
                case R.id.iv_eraser_5:
                    gEraserIndex = 11;
                    mPenView.setPenWidth(11);
                    dismissPopup();
                    break;
                // Curve and line drawing can only be chosen while App.isDrawStoke is off;
                // otherwise a toast asks to turn that setting off.
                case R.id.tv_beiSaiEr:
                    if (App.isDrawStoke) {
                        showToast("请关闭笔锋");
                    } else {
                        isBessel = true;
                        showToast("设置贝塞尔成功");
                    }
                    break;
                case R.id.tv_lineTo:
                    if (App.isDrawStoke) {
                        showToast("请关闭笔锋");
                    } else {
                        showToast("设置直线成功");
                        isBessel = false;
                    }
                    break;
                // The algorithm buttons flip static flags in PenUtils or settings on the pen
                // agent, then confirm with a toast.
                case R.id.tv_close_8clockAlgorithm:
                    showToast("关闭8点算法成功");
                    PenUtils.is8ClockAlgorithm = false;
                    break;
                case R.id.tv_opne_8clockAlgorithm:
                    showToast("打开8点算法成功");
                    PenUtils.is8ClockAlgorithm = true;
                    break;
                case R.id.tv_Migration_open:
                    penCommAgent.setIsSplitMigration(true);
                    showToast("打开偏移锯齿算法成功");
                    break;
                case R.id.tv_Migration_close:
                    showToast("关闭偏移锯齿算法成功");
                    penCommAgent.setIsSplitMigration(false);
                    break;
            }
        }
    };

    //权限操作
    private int index;
    /**
     * Set while a permission request is pending, so that repeated taps do not start another. Every
     * result path clears it.
     */
    private boolean isRequesting;

    /**
     * dialog提示
     */
    private void initPermissionsTip(int mIndex) {
        // First-time explanation before asking for storage access. Agreeing stores FIRST_SAVE, so
        // later requests skip this dialog, and then requests the permission.
        final Dialog mServiceDialog = new Dialog(activity, R.style.customDialog);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_service_agreement, null);
        mServiceDialog.setContentView(contentView);
        mServiceDialog.setCancelable(false);
        TextView tv_title = contentView.findViewById(R.id.tv_title);
        TextView tv_msg = contentView.findViewById(R.id.tv_msg);
        View views = contentView.findViewById(R.id.views);
        TextView tv_confirm = contentView.findViewById(R.id.tv_confirm);
        TextView tv_confirm_agree = contentView.findViewById(R.id.tv_confirm_agree);
        tv_title.setText(getResources().getString(R.string.permissions_tips1));
        tv_msg.setText(getResources().getString(R.string.permissions_tips_save));
        views.setVisibility(View.GONE);
        tv_confirm.setVisibility(View.GONE);
        tv_confirm.setText(getString(R.string.cancel));
        tv_confirm_agree.setText(getString(R.string.toSet));
        ImageView ivClose = contentView.findViewById(R.id.tv_cancel);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mServiceDialog.dismiss();
            }
        });
        // Only the agree button continues; closing the dialog abandons the request.
        tv_confirm_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mServiceDialog.dismiss();
                // Stored before the request, so the explanation is shown only once.
                SPUtils.put(activity, Constants.FIRST_SAVE, true);
                requestPermission1(mIndex);
            }
        });
        mServiceDialog.show();
    }

    /**
     * Requests storage access, then either turns on SDK log saving (mIndex 1) or opens the file
     * picker (any other value). When access is already granted, the action runs at once; otherwise
     * it runs from the permission result.
     */
    private void requestPermission1(int mIndex) {
        // Stored in a field because the permission results arrive later and must know which action
        // to run.
        index = mIndex;
        // From API 33 on, access counts as granted only with all-files access; otherwise the media
        // and camera permissions are requested through RxPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!Environment.isExternalStorageManager()) {
                // A request already pending stops a second one.
                if (isRequesting) return;
                isRequesting = true;
                String[] per = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA};
                rexPermission2(per);
                return;
            } else {
                if (mIndex == 1) {
                    penCommAgent.setLogStatus(App.isSaveSDKLog);
                } else {
                    FileUtils.openFilePath(activity);
                }
            }
        } else {
            // Before API 33, WRITE_EXTERNAL_STORAGE is checked and requested with request code 40.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The flag is cleared again by the result handling.
                if (isRequesting) return;
                isRequesting = true;
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST);
                return;
            } else {
                if (mIndex == 1) {
                    penCommAgent.setLogStatus(App.isSaveSDKLog);
                } else {
                    FileUtils.openFilePath(activity);
                }
            }
        }
        Log.i(TAG, "requestPermission1");
    }

    /**
     * Asks for all given permissions at once. RxPermissions reports true only when every one is
     * granted, and then the action chosen by index runs.
     */
    private void rexPermission2(String[] per) {
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        rxPermissions.request(per)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // Granting clears the pending flag and runs the stored action.
                        if (aBoolean) {
                            Log.d(TAG, "rexPermission HandCodeFragment 允许了所有权限!");
                            isRequesting = false;
                            if (index == 1) {
                                penCommAgent.setLogStatus(App.isSaveSDKLog);
                            } else {
                                FileUtils.openFilePath(activity);
                            }
                        } else {
                            Log.d(TAG, "rexPermission HandCodeFragment 未授权部分权限，部分功能不能使用!");

                            // On refusal, both dialog buttons only clear the pending flag and
                            // close; neither retries.
                            new android.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                                    .setTitle(R.string.permissions_tips1)
                                    .setMessage(R.string.permissions_tips_save)
                                    .setPositiveButton(R.string.toSet, (di, which) -> {
                                        isRequesting = false;
                                        di.cancel();
                                    })
                                    .setNegativeButton(R.string.cancel, (di, which) -> {
                                        isRequesting = false;
                                        di.dismiss();
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });
    }

    /**
     * Handles request code 40 from the pre-API-33 path: a grant runs the stored action, a refusal
     * explains and clears the pending flag. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because this request asks for a single permission.
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRequesting = false;
                if (index == 1) {
                    penCommAgent.setLogStatus(App.isSaveSDKLog);
                } else {
                    FileUtils.openFilePath(activity);
                }
            } else {
                new android.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle(R.string.permissions_tips1)
                        .setMessage(R.string.permissions_tips_save)
                        .setPositiveButton(R.string.toSet, (di, which) -> {
                            isRequesting = false;
                            di.cancel();
                        })
                        .setNegativeButton(R.string.cancel, (di, which) -> {
                            isRequesting = false;
                            di.dismiss();
                        })
                        .create()
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves the last page, stops events and recording, and releases the handler, page bean and
     * canvas.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: HandCodeFragment");
        // The last pen page number is stored under LAST_PAGE_ID.
        SharePreferencesUtils.getInstance().putIntValue(SPKey.LAST_PAGE_ID, gCurPageID);
        EventBus.getDefault().unregister(this);
        // The dots cached in App are cleared, and caching is turned on again, reversing
        // getBeforeDot.
        App.getInstance().receiveDotList.clear();
        App.getInstance().isSaveDot = true;
        // A running recording is stopped, so the recorder does not keep the microphone.
        if (popupRecord != null) {
            popupRecord.stopRecord();
            popupRecord = null;
        }

        // Pending delayed work, such as closing the progress popup, is removed before the handler
        // is dropped.
        mHandle.removeCallbacksAndMessages(null);
        mHandle = null;
        postDotListBean = null;

        mPenView = null;

        map.clear();
    }

    /**
     * Turns width slot 1 to 4 into the same number as a float. Any other value, such as 0 or 7,
     * gives 1.
     */
    private float getGWidth(int gWidth) {
        float mWidth = 1;
        switch (gWidth) {
            case 1:
                mWidth = 1;
                break;
            case 2:
                mWidth = 2;
                break;
            case 3:
                mWidth = 3;
                break;
            case 4:
                mWidth = 4;
                break;
        }
        return mWidth;
    }

    /**
     * Turns a width value into a display width: 2, 3 and 4 become 1.5, 2.0 and 2.5, and 7 to 11
     * become 4, 11, 18, 25 and 32. The value is truncated to an int for the switch, and unlisted
     * values pass through unchanged.
     */
    private float getNewWidths(float gWidth) {
        float mWidth = gWidth;
        switch ((int) gWidth) {
            case 2:
                mWidth = 1.5f;
                break;
            case 3:
                mWidth = 2.0f;
                break;
            case 4:
                mWidth = 2.5f;
                break;
            case 7:
                mWidth = 4.0f;
                break;
            case 8:
                mWidth = 11.0f;
                break;
            case 9:
                mWidth = 18.0f;
                break;
            case 10:
                mWidth = 25.0f;
                break;
            case 11:
                mWidth = 32.0f;
                break;
        }
        return mWidth;
    }

    /**
     * Reverses getNewWidths for its listed results: 1.5 gives 2, 2.0 gives 3, 2.5 gives 4, and 4,
     * 11, 18, 25 and 32 give 7 to 11. Other values pass through, so getOldWidth(getNewWidths(9))
     * is 18 back to 9.
     */
    private float getOldWidth(float gWidth) {
        if (gWidth == 1.5f) {
            gWidth = 2.0f;
        } else if (gWidth == 2.0f) {
            gWidth = 3.0f;
        } else if (gWidth == 2.5f) {
            gWidth = 4.0f;
        } else if (gWidth == 4.0f) {
            gWidth = 7.0f;
        } else if (gWidth == 11.0f) {
            gWidth = 8.0f;
        } else if (gWidth == 18.0f) {
            gWidth = 9.0f;
        } else if (gWidth == 25.0f) {
            gWidth = 10.0f;
        } else if (gWidth == 32.0f) {
            gWidth = 11.0f;
        }
        return gWidth;
    }
}
