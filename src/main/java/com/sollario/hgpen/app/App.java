/*
 * Application object that serves as the process-wide hub. onCreate sets the default language, the
 * storage and recording paths, and the recorder, then registers this object with the pen
 * communication agent. Every pen callback is turned into an EventBus event, and the pen's reported
 * properties are cached in static fields that screens read later. Live dots either open the note
 * screen or go to the error page. The greenDAO session is built lazily through initDataBase after
 * onCreate, because the database path depends on USER_ID and getInstance. Activities report their
 * lifecycle here, so activityNotTop and activityClear can work on that ordered list.
 */
package com.sollario.hgpen.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.myscript.iink.Engine;
import com.myscript.iink.uireferenceimplementation.FontUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.midera.tqlpencomm.BLEException;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.bean.ElementCode;
import com.midera.tqlpencomm.bean.PenStatus;
import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.pen.PenUtils;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.sollario.hgpen.R;
import com.sollario.hgpen.activity.BitErrorActivity;
import com.sollario.hgpen.activity.ZYLoginChoseActivity;
import com.sollario.hgpen.activity.ZYMainNoteActivity;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.db.GreenDaoContext;
import com.sollario.hgpen.db.GreenDaoManager;
import com.sollario.hgpen.util.BlockDetectByPrinter;
import com.sollario.hgpen.util.Events;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.MultiLanguageUtils;
import com.sollario.hgpen.util.SPUtils;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import greenDao.db.DaoMaster;
import greenDao.db.DaoSession;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered in onCreate as the agent's signal listener, so the callbacks below are handled at
 * process level no matter which screen is showing.
 */
public class App extends Application implements TQLPenSignal {

    /**
     * Ordered by recency: activityResume moves an entry to the end, so the last element is the
     * activity most recently resumed.
     */
    private ArrayList<BaseActivity> activities = new ArrayList<>();
    public static final String DB_NAME = "SmartPenDB";
    public static Map<String, Typeface> typefaceMap;//笔记、卡片字体
    private static Engine engine;

    public static DaoSession mSession;
    public static String USER_ID;
    public static String RECORD_PATH;
    public static String APP_FILE_PATH;
    public static DaoMaster.DevOpenHelper devOpenHelper;
    public static SQLiteDatabase db;
    public static GreenDaoManager greenDaoManager;
    /**
     * While true, every live dot from onReceiveDot is appended to receiveDotList. Nothing in this
     * class ever clears that list.
     */
    public boolean isSaveDot = true;//接收点阵的时候不写在数据库中
    public List<Dot> receiveDotList = new ArrayList<>();
    /**
     * Assigned at the start of onCreate. getInstance returns null before that, and the static
     * database helpers dereference it.
     */
    private static App instance;
    public static DisplayMetrics dm;
    public static boolean isDrawStoke = true; //默认画出笔迹
    public static boolean isShowAlgorithm = true;//默认开启坐标拟合
    public static boolean isShowHandCode;
    public static boolean isInvalidCode = false; //是否记录无效码
    public static boolean isNoGoToMain = false;//是否 禁止跳回主界面
    public static boolean isSaveSDKLog = false;//是否保存SDK日志到本地


    private static final String TAG = "App";
    private PenCommAgent mPenAgent;
    private String mDeviceBattery;
    private boolean mDeviceConnected;
    /**
     * Written only by onReceivePenTypeInt, which also writes the static mPenType.
     */
    private int mDeviceType;
    static {//静态代码块
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
                    // Runs when the App class is initialized, which is before any layout is
                    // inflated. Every SmartRefreshLayout that sets no header of its own gets this
                    // one.
                    @Override
                    public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                        return new ClassicsHeader(context);//指定为经典Header
                    }
                });

        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator(){
                    // Same mechanism for footers; the footer's drawable size is set to 20.
                    @Override
                    public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                        //指定为经典Footer
                        return new ClassicsFooter(context).setDrawableSize(20);
                    }
                });
    }




    public static App getInstance() {
        return instance;
    }

    /**
     * Returns the manifest versionCode, or 0 when the package lookup fails.
     */
    public static int getLocalVersion(Context context) {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup fails.
     */
    public static String getLocalVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    private void getDpi() {
        AssetManager mgr = getApplicationContext().getAssets();//得到AssetManager
        typefaceMap = FontUtils.loadFontsFromAssets(mgr);
    }

    public void gotoLoginActivity(){
        // Does nothing when the login chooser is already the top activity, so repeated calls don't
        // stack copies. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
        // Application context.
        if(!ZYLoginChoseActivity.class.getName().equals(getTopActivity())){
            Intent intent = new Intent(App.this, ZYLoginChoseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }
    /**
     * Tests the FLAG_DEBUGGABLE bit in ApplicationInfo.flags. If the lookup throws, the result
     * stays false.
     */
    public static boolean isDebuggable(Context context){
        boolean debuggable = false;

        PackageManager pm = context.getApplicationContext().getPackageManager();
        try{
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }catch(PackageManager.NameNotFoundException e){
            /*debuggable variable will remain false*/
        }

        return debuggable;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that code running later in onCreate, or from callbacks, can
        // reach getInstance.
        instance = this;
        BlockDetectByPrinter.start();
        registerActivityLifecycleCallbacks(MultiLanguageUtils.callbacks);
        mPenAgent = PenCommAgent.GetInstance(this);
        mPenAgent.setLogStatus(true);
        // From here on, pen events arrive at the TQLPenSignal methods of this object.
        mPenAgent.setTQLPenSignalListener(this);

        SharePreferencesUtils.getInstance().init(this);
        // Read before any database work, because setChangeVersion and reSetUserIdFileName build
        // paths from USER_ID.
        USER_ID = SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_ID);
        //初始化默认为中文
        if(SharePreferencesUtils.getInstance().getBooleanValue(SPKey.Init_APP)) {
            Log.d(TAG, "App -- Language22  : " + SPUtils.get(getApplicationContext(),SP_LANGUAGE, "") + " -- " + SPUtils.get(getApplicationContext(),SP_COUNTRY, ""));
        }else{
            SPUtils.put(getApplicationContext(), SP_LANGUAGE,"zh");
            SPUtils.put(getApplicationContext(), SP_COUNTRY,"CN");
            SharePreferencesUtils.getInstance().putBooleanValue(SPKey.Init_APP,true);
        }

        //初始化路径
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        // Above Android Q the app-specific external directory replaces the shared storage root.
        // Either way APP_FILE_PATH ends in "/".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            rootPath = getExternalFilesDir(null).getAbsolutePath();
        }
        APP_FILE_PATH = rootPath + "/";
        // 得到私有存储区 /data/data/包名/files目录
        RECORD_PATH = getApplicationContext().getFilesDir().getAbsolutePath();
        // The recorder singleton is initialized first, then switched to MP3 and pointed at
        // RECORD_PATH with a trailing slash.
        RecordManager.getInstance().init(this, false);

        //更改录音格式
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        //更改录音文件存储的文件夹
        RecordManager.getInstance().changeRecordDir(RECORD_PATH+"/");


    }

    private void changeLanguage(){
        String language = (String) SPUtils.get(getApplicationContext(),SP_LANGUAGE, "");
        String country  = (String) SPUtils.get(getApplicationContext(),SP_COUNTRY, "");
        if(!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country) && !MultiLanguageUtils.isSameWithSetting(this)){
            Locale myLocale = new Locale(language, country);
            MultiLanguageUtils.changeAppLanguage(getApplicationContext(), myLocale,false);
        }
    }

    public static void initDataBase(boolean isUpdateVersion){
        // Null or empty USER_ID is normalized to "0". For example, a null id leads
        // setChangeVersion to look at files/0/SmartPenDB.sqlite.
        if (USER_ID == null || USER_ID.equals("0")|| TextUtils.isEmpty(USER_ID) || USER_ID.equals("")){
            USER_ID = "0";
        }
        initGreenDao(isUpdateVersion);
        // Built after initGreenDao, so the manager is created once a session exists. getInstance
        // must already be non-null.
        greenDaoManager = new GreenDaoManager(getInstance());
    }

    private static void initGreenDao(boolean isUpdateVersion) {
        // Rebuilds only when there is no session yet or a rebuild is forced. Otherwise the
        // existing session is kept unchanged.
        if (mSession == null || isUpdateVersion){
            //先把已有数据库的version重置为1
            App.setChangeVersion();
            devOpenHelper = new DaoMaster.DevOpenHelper(new GreenDaoContext(), DB_NAME + ".sqlite");
            // 获取可写数据库
            db = devOpenHelper.getWritableDatabase();
            // 获取数据库对象
            DaoMaster daoMaster = new DaoMaster(db);
            // 获取Dao对象管理者
            mSession = daoMaster.newSession();
        }
    }
    public static void setChangeVersion(){
        // Path is filesDir/USER_ID/SmartPenDB.sqlite. For USER_ID "42" that is
        // .../files/42/SmartPenDB.sqlite.
        File file=FileUtils.getFileByPath(App.getInstance().getFilesDir().getAbsolutePath()+"/"+USER_ID+"/"+
                App.DB_NAME + ".sqlite");
        // A missing file means a fresh install or a new user. It is left for the helper to create.
        if (!file.exists()){
            return;
        }
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file.getPath(),null);
            if (db != null){
                // The version write is wrapped in a transaction that is marked successful before
                // it ends, so it is committed.
                try {
                    db.beginTransaction();
                    try {
                        db.setVersion(1);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    db.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void updateVersion(){
        GreenDaoContext context = new GreenDaoContext();
        // Returns silently unless initGreenDao has already opened a database.
        if (devOpenHelper == null || db == null ){
            return;
        }
        // Teardown order: clear the session's cached entities, then close the database, then close
        // the helper, before reopening.
        mSession.clear();
        db.close();
        devOpenHelper.close();
        devOpenHelper = new DaoMaster.DevOpenHelper(context, DB_NAME + ".sqlite");
        // 获取可写数据库
        db = devOpenHelper.getWritableDatabase();
        // Unlike initGreenDao, the version here is reset on the newly opened database, after the
        // helper has already opened it.
        db.setVersion(1);
        // 获取数据库对象
        DaoMaster daoMaster = new DaoMaster(db);
        // 获取Dao对象管理者
        mSession = daoMaster.newSession();
        // The manager is recreated once the new session is in place.
        greenDaoManager= new GreenDaoManager(App.getInstance());
    }

    public static DaoSession getDaoSession() {
        return mSession;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // 通过代理方式调用attachBaseContext
        super.attachBaseContext(MultiLanguageUtils.attachBaseContext(base));
    }

    /**
     * @函数名称:getImagePageId <br/>
     * @函数描述: 返回图片对应的ID，方便在加载图片的时候
     * @参数与返回值说明<br/>
     * @param id<br/>
     *            图片所在位置
     * @return int 图片对应的ID
     */
    public static int getImagePageId(int id) {
        // Builds the drawable name "page" + id. For example, id 5 looks up "page5" in this
        // package. Ids outside 0..63 fall back to page0 directly.
        String name = "page";
        App app = getInstance();
        if (id >= 0 && id < 64) {
            try {
                // 获取Drawable目录资源的Id
                return app.getResources().getIdentifier(name + id, "drawable", app.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                return R.drawable.page0;
            }
        } else {
            return R.drawable.page0;
        }
    }

    public static int getImagePageId2(int page) {
        return R.drawable.page0;
    }
    public static  Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        Bitmap newbm =null;
        if(bm!=null){
            int width = bm.getWidth();
            int height = bm.getHeight();

            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
             newbm = Bitmap.createBitmap(bm, 0, 0,  width, height, matrix, true);

        }
        return newbm;
    }

    private void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            //获取主线程对象
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void activityCreate(BaseActivity activity) {
        // Called when an activity is created. The entry stays until activityDestroy removes it.
        activities.add(activity);
    }

    public void activityResume(BaseActivity activity) {
        // Removing then re-adding moves an existing entry to the end, where activityNotTop looks
        // for the top activity.
        activities.remove(activity);
        activities.add(activity);
    }

    public void activityDestroy(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有的activity
     */
    public void activityClear() {
        // Clears each activity's dialogs before finishing it. The list itself is not emptied here.
        for (BaseActivity activity : activities) {
            activity.dialogClear();
            activity.finish();
        }
    }

    /**
     * 判断该activity是否在栈顶
     *
     * @param activity
     * @return
     */
    public boolean activityNotTop(BaseActivity activity) {
        // An empty list counts as "not top". Otherwise the argument is compared by reference with
        // the last entry.
        int size = activities.size();
        if (size == 0) {
            return true;
        }
        if (activity == activities.get(size - 1)) {
            return false;
        }
        return true;
    }


    public final void deviceConnect(String name, String address) {
        // The connected flag is cleared first, and becomes true again only in onConnected.
        mDeviceConnected = false;
        EventBus.getDefault().post(new Events.DeviceConnecting(name, address));
        // Uses the previous address before it is overwritten, so the old link is dropped before
        // the new one starts.
        if (mPenAgent.isConnect(mDeviceAddress)) {
            mPenAgent.disconnect(mDeviceAddress);
        }
        // An empty or null name is stored as "SmartPen". The name and address are persisted so the
        // last device can be found again.
        mDeviceName = TextUtils.isEmpty(name) ? "SmartPen" : name;
        mDeviceAddress = address;
        mPenAgent.connect(mDeviceAddress);
        SharePreferencesUtils.getInstance().putStringValue(SPKey.LAST_CONNECTED_DEVICE_NAME, mDeviceName);
        SharePreferencesUtils.getInstance().putStringValue(SPKey.LAST_CONNECTED_DEVICE_ADDRESS, mDeviceAddress);
    }

    public final void deviceDisConnect() {
        mDeviceConnected = false;
        // The address is kept after disconnecting, so isConnected still asks about the same
        // device.
        mPenAgent.disconnect(mDeviceAddress);
    }

    public final String getDeviceName() {
        return mDeviceName;
    }

    public final String getDeviceAddress() {
        return mDeviceAddress;
    }

    public final String getDeviceBattery() {
        return mDeviceBattery;
    }

    public final int getDeviceType() {
        return mDeviceType;
    }



    public final boolean isConnected() {
        // Asks the agent directly. isDeviceConnected instead returns the flag driven by callbacks,
        // and the two can differ while a connection is in progress.
        return mPenAgent.isConnect(mDeviceAddress);
    }

    public boolean isDeviceConnected() {
        return mDeviceConnected;
    }



    @Override
    public void onConnected() {
        mDeviceConnected = true;
        EventBus.getDefault().post(new Events.DeviceConnected());
    }

    @Override
    public void onDisconnected() {
        mDeviceConnected = false;
        EventBus.getDefault().post(new Events.DeviceDisconnected());
    }

    @Override
    public void onConnectFailed() {
        mDeviceConnected = false;
        // A failed connection posts the same DeviceDisconnected event as a real disconnect, so
        // subscribers cannot tell the two apart.
        EventBus.getDefault().post(new Events.DeviceDisconnected());
    }

    @Override
    public void onReceiveDot(Dot dot) {
        // Stores the dot before routing, whatever screen is showing.
        if (isSaveDot){
            receiveDotList.add(dot);
        }
        // Dots go only to the error page when BitErrorActivity is on top and isNoGoToMain is set.
        // Otherwise they lead to the note screen.
        if (BitErrorActivity.class.getName().equals(getTopActivity()) &&
                isNoGoToMain){
            EventBus.getDefault().post(new Events.ReceiveDotErrorPage(dot,true));
        }else{
            // The note screen is launched only when it isn't already on top. SINGLE_TOP and the
            // dot's PageID are passed along. The ReceiveDot event is posted in both cases.
            if(!ZYMainNoteActivity.class.getName().equals(getTopActivity())){
                Intent intent = new Intent(App.this, ZYMainNoteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Constants.EXTRA_KEY_PAGE_ID,dot.PageID);
                startActivity(intent);
            }
            // The true flag marks a live dot. Offline strokes post the same event with false.
            EventBus.getDefault().post(new Events.ReceiveDot(dot,true));
        }
    }
    public String getTopActivity()
    {
        // Reads the top activity of the first running task and returns its class name, which
        // callers compare with Class.getName().
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        return runningTaskInfos.get(0).topActivity.getClassName();
    }
    @Override
    public void onReceiveOfflineStrokes(Dot dot) {
        // Offline strokes skip receiveDotList and never launch a screen. They are only forwarded.
        EventBus.getDefault().post(new Events.ReceiveDot(dot,false));
    }

    @Override
    public void onOfflineDataList(int i) {
        EventBus.getDefault().post(new Events.ReceiveOffline(i));
    }

    @Override
    public void onPenPauseOfflineDataTransferResponse(boolean b) {
        EventBus.getDefault().post(new Events.ReceiveOfflineDataTransferResponse(b));
    }

    @Override
    public void onPenContinueOfflineDataTransferResponse(boolean b) {

    }

    @Override
    public void onStartOfflineDownload(boolean b) {

    }

    @Override
    public void onStopOfflineDownload(boolean b) {

    }

    @Override
    public void onFinishedOfflineDownload(boolean b) {
        // Completion is reported as a progress event with the done flag set and 100. Ordinary
        // progress uses false plus the percentage from the pen.
        EventBus.getDefault().post(new Events.ReceiveOfflineProgress(true,100));
    }

    @Override
    public void onReceiveOfflineProgress(int i) {
        EventBus.getDefault().post(new Events.ReceiveOfflineProgress(false,i));
    }

    @Override
    public void onPenDeleteOfflineDataResponse(boolean b) {
        EventBus.getDefault().post(new Events.ReceiveOfflineDeleteStatus(b));
    }

    @Override
    public void onPenNameSetupResponse(boolean b) {
        EventBus.getDefault().post(new Events.ReceiveSetNameResponse(b));
    }

    @Override
    public void onReceivePenName(String deviceName) {
        // Sets both mDeviceName and the static mPenName. The null payload means the new value
        // lives only in the static fields.
        mDeviceName = deviceName;
        mPenName = deviceName;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onReceivePenType(String s) {

    }

    @Override
    public void onReceivePenMac(String mac) {
        mBTMac = mac;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onReceivePenBtFirmware(String btFireware) {
        mFirmWare = btFireware;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onReceivePenBattery(int version, boolean charge) {
        // The first parameter is stored as a percentage. For example, 85 gives mDeviceBattery
        // "85%" and mBattery 85. The charge flag is not used.
        mDeviceBattery = version + "%";
        mBattery = version;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onReceivePenTime(long timer) {
        mTimer = timer;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onReceivePenAutoOffTime(int pentAutoOff) {
        mPowerOffTime = pentAutoOff;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onReceivePenMemory(int len) {
        mUsedMem = len;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onPenAutoShutdownSetUpResponse(boolean b) {

    }

    @Override
    public void onPenAutoPowerOnSetUpResponse(boolean b) {
        // The pending value in tmp_mPowerOnMode must be set before the command is sent. It is
        // copied into mPowerOnMode only when the pen confirms.
        if (b) mPowerOnMode = tmp_mPowerOnMode;
    }

    @Override
    public void onPenBeepSetUpResponse(boolean b) {
        // Same pending-value rule as power-on mode, here for tmp_mBeep and mBeep.
        if (b) mBeep = tmp_mBeep;

    }

    @Override
    public void onReceivePenAutoPowerOnModel(boolean powerOnMode) {
        mPowerOnMode = powerOnMode;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onPenSensitivitySetUpResponse(boolean b) {

    }

    @Override
    public void onPenTimetickSetupResponse(boolean b) {

    }

    @Override
    public void onReceivePenSensitivity(int sensitivity) {
        mPenSens = sensitivity;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onReceivePenBeepModel(boolean isOpen) {
        mBeep = isOpen;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onPenDotTypeResponse(boolean b) {

    }

    @Override
    public void onReceivePenHandwritingColor(int flag) {

    }

    @Override
    public void onReceivePenLedConfig(int color) {

    }

    @Override
    public void onPenLedConfigResponse(boolean b) {

    }

    /**
     * @param min 最小压感
     * @param max 最大压感
     */
    @Override
    public void onReceivePresssureValue(int min, int max) {
        // The minimum pressure goes to mTwentyPressure and the maximum to mThreeHundredPressure.
        mTwentyPressure = min;
        mThreeHundredPressure = max;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onPenFactoryResetSetUpResponse(boolean b) {

    }

    @Override
    public void onPenChangeLedColorResponse(boolean b) {

    }

    @Override
    public void onReceivePenCustomer(String customerID) {
        mCustomerID = customerID;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onPenWriteCustomerIDResponse(boolean b) {

    }

    @Override
    public void onReceivePenDotType(int dotType) {
        BLELogUtil.d(TAG, "NOTIFY_PEN_DOTTYPE :" + dotType);
    }

    @Override
    public void onReceiveInvalidReqCode(boolean success) {

    }

    @Override
    public void onReceivePenAllStatus(PenStatus penStatus) {
        // The only status event here that carries a payload. The others post null after updating
        // the static fields.
        EventBus.getDefault().post(new Events.ReceiveStatus(penStatus));
    }

    @Override
    public void onReceivePenTypeInt(int penType) {
        // Keeps the instance field and the static field in step.
        mDeviceType = penType;
        mPenType = penType;
        EventBus.getDefault().post(new Events.ReceiveStatus(null));
    }

    @Override
    public void onReceivePenEnableLed(boolean b) {
        // Stored without posting an event, so listeners only see it when some other update is
        // posted.
        mEnableLED = b;
    }

    @Override
    public void onReceiveElementCode(ElementCode elementCode, long size) {
        EventBus.getDefault().post(new Events.ReceiveElementCode(elementCode, size));
    }

    @Override
    public void onReceivePenDataType(byte b) {

    }

    @Override
    public void onReceivePenBothCommandData(byte[] bytes) {

    }

    @Override
    public void onWriteCmdResult(int i) {
        // The numeric result is sent as text. For example, 3 is posted as "3".
        EventBus.getDefault().post(new Events.ReceiveError(i+""));
    }

    @Override
    public void onException(BLEException e) {
        EventBus.getDefault().post(new Events.ReceiveError(e.getMessage()));
    }

    @Override
    public void onReceivePenBuzzerBuzzes(boolean b) {
        EventBus.getDefault().post(new Events.ReceiveBuzzes(b));
    }

    /**
     * 无效点参数查询
     * @param bytes
     */
    @Override
    public void onReceiveInvalidCodeReportingRange(byte[] bytes) {
        // Logged as hex, then the raw bytes are forwarded unchanged.
        Log.d(TAG, "InvalidCodeReporting  : " + BLEByteUtil.bytesToHexString(bytes));
        EventBus.getDefault().post(new Events.ReceiveInvalidCode(bytes));
    }

    /**
     * 无效点参数设置标志
     * @param b
     */
    @Override
    public void onReceiveInvalidSetCode(boolean b) {
        Log.i(TAG, "onReceiveInvalidSetCode :" + b);
    }

    /**
     * Static cache of pen properties, written by the callbacks above. The initializers are the
     * values shown until the pen reports its own.
     */
    public static String mDeviceName, mDeviceAddress;
    /**
     * Stays -1 until onReceivePenTypeInt runs. It is separate from PenUtils.mPenType, which the
     * MCU handlers check.
     */
    public static int mPenType = -1;
    public static int mUsedMem;//memory used to save offline data
    public static int mPenSens;
    public static String mMCUFirmWare = "MCU";
    public static String mBTMac ="00:00:00:00:00:00";
    public static String mFirmWare = "BT";
    public static String mCustomerID = "0000";//0x30 . 0x30 . 0x30 . 0x30

    public static int mBattery =100;
    /**
     * tmp_mBeep holds a requested value that is applied only when onPenBeepSetUpResponse reports
     * success.
     */
    public static boolean mBeep = true,tmp_mBeep;
    public static int mPowerOffTime = 20;
    public static long mTimer;
    public static boolean mEnableLED;
    public static boolean mCharging;

    //压感灵敏度
    public static int mTwentyPressure;
    public static int mThreeHundredPressure;
    public static String tmp_mPenName, mPenName = "NAME";
    public static boolean mPowerOnMode;

    public static boolean tmp_mPowerOnMode, tmp_mEnableLED;
    public static int tmp_mPenSens, tmp_mPowerOffTime;
    public static long tmp_mTimer;

    /**
     * Preference keys for the saved language and country that onCreate writes and logs.
     */
    public static String SP_LANGUAGE = "language";
    public static String SP_COUNTRY  = "country";

    public static int mUsbEnable;
    public static int mFlash;
    public static boolean isUsbOpen;
    public static boolean is415Pen;
    public static String is415BootPen;
    /**
     * 探测笔厂家的mcu指令
     *
     * @param mcuVersion
     * @param mcuIsBoot
     * @param bootVersion
     */
    @Override
    public void onReceivePenMcuTestCode(String mcuVersion, boolean mcuIsBoot, String bootVersion) {
        Log.i(TAG, " onReceivePenMcuTestCode : " + mcuVersion + ",var2:" + mcuIsBoot + ",var3:" + bootVersion);

        // Both values are stored for every pen type, before the type check below.
        is415Pen = mcuIsBoot;
        is415BootPen = bootVersion;
        // For PenUtils.mPenType 8 to 11 the MCU version comes from this callback.
        // onReceivePenMcuVersion covers every other type, so the two never both write mMCUFirmWare
        // for the same type.
        if(PenUtils.mPenType==8
                ||PenUtils.mPenType==9
                ||PenUtils.mPenType==10
                ||PenUtils.mPenType==11){

            mMCUFirmWare = mcuVersion;
            EventBus.getDefault().post(new Events.ReceiveStatus(null));
        }
    }
    @Override
    public void onReceivePenMcuVersion(String mcuVersion) {
        Log.i(TAG, " onReceivePenMcuVersion : " + mcuVersion);
        // The complement of the check in onReceivePenMcuTestCode.
        if(PenUtils.mPenType != 8
                && PenUtils.mPenType != 9
                && PenUtils.mPenType != 10
                && PenUtils.mPenType != 11){
            mMCUFirmWare = mcuVersion;
            EventBus.getDefault().post(new Events.ReceiveStatus(null));
        }
    }
    @Override
    public void onReceivePenFlashType(int flashType) {
        Log.i(TAG, "onReceivePenFlashType: "+flashType);
        // Stored without posting an event.
        mFlash = flashType;
    }

    /**
    * @Title: reSetUserIdFileName
    * @Description: 修改用户音频存放地址
    * @param newUserId  设置为新的userId
    */
    public static void reSetUserIdFileName(String newUserId){
        // Acts only while the id is still "0". It adopts the new id and passes RECORD_PATH + "/0"
        // and that id to FileUtils.chageFileName. Once USER_ID is non-zero, later calls do
        // nothing. USER_ID must be non-null here, which initDataBase ensures.
        if (USER_ID.equals("0")){
            USER_ID = newUserId;
            Log.e("rename","filepath:"+RECORD_PATH+"/"+"0"+"  userId: "+newUserId);
            FileUtils.chageFileName(RECORD_PATH+"/"+"0",newUserId);
        }
    }

    private void catchException(){
        //捕获子线程的非捕获的异常
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("捕获异常子线程:", Thread.currentThread().getName() +
                        "在:"+ throwable.getStackTrace()[0].getClassName());
            }
        });

        //主线程的捕获异常
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            //注意要把try catch放在while里面
            while (true) {
                try {
                    while (true) {
                        Looper.loop();//try catch 死循环
                    }
                }catch (Exception e){
                    Log.e("捕获异常主线程:",Thread.currentThread().getName()+
                            "在:"+e.getStackTrace()[0].toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
