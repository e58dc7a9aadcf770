package com.sollario.hgpen.jobs;

import static com.sollario.hgpen.JobSupport.click;
import static com.sollario.hgpen.JobSupport.idle;
import static com.sollario.hgpen.JobSupport.post;
import static com.sollario.hgpen.JobSupport.startNext;
import static com.sollario.hgpen.JobSupport.startServer;
import static com.sollario.hgpen.JobSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.standin.StandInPen;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.sollario.hgpen.R;
import com.sollario.hgpen.activity.*;
import com.sollario.hgpen.api.*;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.db.DaoUtil;
import com.sollario.hgpen.db.PageTable;
import com.sollario.hgpen.model.PageLocalModel;
import com.sollario.hgpen.server.ReplacementServer;
import com.sollario.hgpen.surfaceview.*;
import com.sollario.hgpen.util.DotUtils;
import com.sollario.hgpen.util.SharePreferencesUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** The notebook, connecting the pen, writing with it, note history and sync, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class NotebookPenJobsTest {
    private static final String MAC = "C0:11:22:33:44:99";
    private ReplacementServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Preferences and static fields survive from the previous test, so they are cleared before
        // anything else starts.
        freshInstall();
        server = startServer();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Grants every permission the package requests, so no permission prompt stands between a
        // screen and its work.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        // The pen agent is a shared instance, so its devices are cleared to keep one test's pen
        // out of the next.
        PenCommAgent.GetInstance(RuntimeEnvironment.getApplication()).clearBleDevices();
        server.stop();
    }

    @Test
    public void homeListsPagesNewPageRenameDeleteDrawerAndHistory() throws Exception {
        var c = signedIn("ann@example.com");
        ZYHomeActivity home = c.get();
        save(0, "Groceries");
        save(2, "Lecture");
        // Pausing and resuming the home screen makes it list the two pages just saved.
        c.pause().resume();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertRows(list, "Groceries", "Lecture");
        // With pages 0 and 2 taken, the new-page button opens page 1.
        click(home, R.id.iv_new_page);
        assertOpens(nextIntent(), 1);
        clickRow(list, 1);
        assertOpens(nextIntent(), 2);

        NavigationView nav = home.findViewById(R.id.navigation_view);
        int[] items = {R.id.menu_collection, R.id.menu_course, R.id.menu_tab, R.id.menu_lxsj, R.id.menu_setting};
        Class<?>[] screens = {ZYCollectListActivity.class, ZYCalendarActivity.class, ZYTagActivity.class,
                ZYOfflineActivity.class, ZYSettingActivity.class};
        // Drawer items and screens are paired by index; pick waits out the drawer's filter before
        // each item.
        for (int i = 0; i < items.length; i++) {
            pick(nav, items[i]);
            assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
        }
        // The shared-meeting item shows a dialog instead of starting a screen.
        pick(nav, R.id.menu_shared_meeting);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_create_meeting).isShown());
        pick(nav, R.id.menu_notebook); // note history: every page, each opens in the note screen
        RecyclerView all = startNext(ZYNoteHistoryActivity.class).findViewById(R.id.recyclerView);
        assertRows(all, "Groceries", "Lecture");
        clickRow(all, 1);
        assertOpens(nextIntent(), 2);

        // A long press opens the choice dialog: tv_content1 then a named answer renames,
        // tv_content2 deletes.
        row(list, 0).performLongClick();
        answer(null, R.id.tv_content1);
        answer("Shopping", R.id.tv_content4);
        assertRows(list, "Shopping", "Lecture");
        // The rename must reach the stored page too, not just the row.
        waitUntil(() -> "Shopping".equals(page(0).getTitle()));
        row(list, 1).performLongClick();
        answer(null, R.id.tv_content2);
        assertRows(list, "Shopping");
        waitUntil(() -> page(2) == null);

        // With all 64 pages taken, the new-page button says the notebook is full.
        for (int i = 1; i < 64; i++) save(i, "Page " + i);
        // Pages 1 to 63 plus page 0 fill 64 slots; the resume reloads the list before the button
        // is tried.
        c.pause().resume();
        waitUntil(() -> list.getAdapter().getItemCount() == 64);
        click(home, R.id.iv_new_page);
        assertEquals(home.getString(R.string.notes_has_max_number_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectPenFromHomeShowsItsInfoAndReconnectsOnReturn() throws Exception {
        StandInPen pen = StandInPen.install(MAC, "Desk pen");
        pen.battery = 64;
        var c = signedIn("bob@example.com");
        ZYHomeActivity home = c.get();
        // The connect button opens the device search screen while no pen is connected.
        click(home, R.id.iv_pen_connect);
        SearchActivity search = startNext(SearchActivity.class);
        ListView devices = search.findViewById(R.id.lv_devices);
        waitUntil(() -> devices.getCount() == 1);
        // Picking the only device makes the search screen finish with result code 11 and the
        // battery level reach App.
        devices.performItemClick(null, 0, 0);
        waitUntil(search::isFinishing);
        assertEquals(11, shadowOf(search).getResultCode());
        waitUntil(() -> App.mBattery == 64);
        // With a pen connected, the same button shows the pen's info popup instead.
        click(home, R.id.iv_pen_connect);
        View info = popup();
        assertEquals("Desk pen", text(info, R.id.tv_pen_name));
        assertEquals(MAC, text(info, R.id.tv_pen_free_memory));
        assertEquals("64%", text(info, R.id.tv_battery));
        info.findViewById(R.id.rl_close).performClick();

        // After a disconnect and a new battery level, stopping and restarting the home screen
        // reconnects; waiting for 41 shows the reading is fresh.
        App.getInstance().deviceDisConnect();
        waitUntil(() -> !PenCommAgent.GetInstance(home.getApplication()).isConnect(MAC));
        pen.battery = 41;
        c.pause().stop().restart().resume();
        waitUntil(() -> App.getInstance().isDeviceConnected() && App.mBattery == 41);
        click(home, R.id.iv_pen_connect);
        assertEquals("41%", text(popup(), R.id.tv_battery));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void penWritingOpensItsPageDrawsAndSwitchesPagesWithColourWidthEraserDotCodesAndADotFile() throws Exception {
        StandInPen pen = StandInPen.install(MAC, "Desk pen");
        ZYHomeActivity home = signedIn("cid@example.com").get();
        // Connects directly by name and address, without the search screen.
        home.deviceConnect("Desk pen", MAC);
        waitUntil(() -> App.getInstance().isDeviceConnected());
        // The app asks the activity manager which screen is on top, so the home screen is reported
        // before the pen writes.
        top(home);
        // A stroke on page 0 with no note screen open makes the app start the note screen for page
        // 0.
        write(pen, 0, 40);
        Intent open = waitForStart();
        assertOpens(open, 0);
        // Robolectric only records the start, so the note screen is built from the recorded
        // intent.
        ZYMainNoteActivity note = Robolectric.buildActivity(ZYMainNoteActivity.class, open).setup().get();
        top(note);
        DrawView view = note.findViewById(R.id.penview);
        // x 30 is the middle of the stroke's 20 to 40 span; OR-ing in full alpha compares only the
        // colour channels.
        waitUntil(() -> ink(view, 30, 40) != 0);
        assertEquals(Color.BLACK, ink(view, 30, 40) | 0xFF000000);

        // another page: the first is saved with its dots, the canvas shows the new page
        write(pen, 1, 50);
        // Writing on page 1 saves page 0 with its dots and clears the canvas for the new page.
        waitUntil(() -> page(0) != null && dots(page(0)) > 0);
        waitUntil(() -> page(1) != null && ink(view, 30, 40) == 0);
        write(pen, 1, 60);
        waitUntil(() -> ink(view, 30, 60) != 0);

        // Red and the fourth width apply to the next stroke, so the stroke at height 80 is red and
        // inks more rows than the one at 60.
        click(note, R.id.iv_color);
        popup().findViewById(R.id.iv_color_red).performClick();
        click(note, R.id.iv_width);
        popup().findViewById(R.id.iv_width_4).performClick();
        write(pen, 1, 80);
        waitUntil(() -> ink(view, 30, 80) != 0 && thickness(view, 80) > thickness(view, 60));
        assertEquals(Color.RED, ink(view, 30, 80) | 0xFF000000);

        // the eraser: a finger across the red stroke
        click(note, R.id.iv_clear);
        assertTrue(popup().findViewById(R.id.iv_eraser_1).isShown());
        drag(view, 80);
        click(note, R.id.iv_clear);
        assertEquals(0, ink(view, 30, 80));
        assertEquals(Color.BLACK, ink(view, 30, 60) | 0xFF000000);

        // more → show dot codes: each pen dot's codes show in a dialog, until the switch is off
        click(note, R.id.iv_more);
        Switch codes = popup().findViewById(R.id.sw_hand_code);
        codes.performClick();
        write(pen, 1, 100);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitUntil(() -> "BID =7".equals(text(shown, R.id.tv_Bid_hand)) && "PID =1".equals(text(shown, R.id.tv_Pid_hand)));
        codes.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // more → read a dot data file: the picker's file (the pen's records in hex) is drawn on a cleared page
        ShadowEnvironment.addExternalDir("shared");
        click(note, R.id.iv_more);
        popup().findViewById(R.id.ll_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_agree).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        StringBuilder hex = new StringBuilder();
        for (byte[] record : pen.encodeStroke(7, 1, points(120))) hex.append(BLEByteUtil.bytesToHexString(record)).append('\n');
        Path file = Files.writeString(Files.createTempFile("dots", ".txt"), hex);
        // Returning the file's URI to the picker request makes the screen clear the page and draw
        // the file's stroke.
        shadowOf(note).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.toFile())));
        waitUntil(() -> ink(view, 30, 120) != 0);
        assertEquals(0, ink(view, 30, 60));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doodleWithUndoRedoThenLeavingAsksToSaveAndThePageReopensWithItsStrokes() throws Exception {
        var c = signedIn("dee@example.com");
        click(c.get(), R.id.iv_new_page);
        ZYMainNoteActivity note = startNext(ZYMainNoteActivity.class);
        DrawView view = note.findViewById(R.id.penview);
        waitUntil(() -> page(0) != null);
        // In edit mode a finger drag becomes one doodle path, which undo removes and redo puts
        // back.
        click(note, R.id.iv_note_tool_edit);
        drag(view, 40);
        List<NormalPen.DrawPath> doodle = ((NormalPen) view.mPen).mDoodlePathList;
        assertEquals(1, doodle.size());
        click(note, R.id.iv_undo);
        assertEquals(0, doodle.size());
        click(note, R.id.iv_redo);
        assertEquals(1, doodle.size());
        // Leaving edit mode draws the doodle on the canvas; its thickness is kept to compare after
        // reopening.
        click(note, R.id.li_out_edit);
        assertEquals(Color.BLACK, ink(view, 30, 40) | 0xFF000000);
        int drawn = thickness(view, 40);

        // Back asks whether to save; tv_content saves, and the screen finishes once the backup is
        // done.
        click(note, R.id.iv_back_hand_code_title_top);
        answer(null, R.id.tv_content); // asked to save: save
        waitUntil(note::isFinishing); // once backed up
        // The saved page holds more than 20 dots from the drag's 21 touch events.
        assertTrue(dots(page(0)) > 20);
        c.pause().resume();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        assertRows(list, page(0).getTitle());
        clickRow(list, 0);
        DrawView reopened = startNext(ZYMainNoteActivity.class).findViewById(R.id.penview);
        // The reopened page must redraw the stroke at the same thickness and colour.
        waitUntil(() -> thickness(reopened, 40) == drawn);
        assertEquals(Color.BLACK, ink(reopened, 30, 40) | 0xFF000000);
    }

    @Test
    public void savingBacksUpAndSigningInOnAFreshInstallRestoresThePages() throws Exception {
        click(signedIn("eve@example.com").get(), R.id.iv_new_page);
        ZYMainNoteActivity note = startNext(ZYMainNoteActivity.class);
        waitUntil(() -> page(0) != null);
        click(note, R.id.iv_note_tool_edit);
        drag(note.findViewById(R.id.penview), 40);
        click(note, R.id.li_save);
        // The backup is fetched by uid; a 200 status shows it reached the server.
        URL backup = new URL(ApiConfig.DOWNLOAD_FILE_APP + uid + ".txt");
        waitUntil(() -> dots(page(0)) > 20 && status(backup) == 200);
        String title = page(0).getTitle();

        freshInstall(); // and no local files
        // Files are deleted in reverse path order, so each directory's files go before the
        // directory.
        try (Stream<Path> files = Files.walk(Paths.get(App.RECORD_PATH, uid))) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        // With no session the splash leads to the login choice, where email login is picked.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(Duration.ZERO);
        Activity login = startNext(ZYLoginChoseActivity.class);
        click(login, R.id.btn_login_email);
        Activity a = startNext(ZYLoginActivity.class);
        ((TextView) a.findViewById(R.id.edit_account_number)).setText("eve@example.com");
        ((TextView) a.findViewById(R.id.edit_password)).setText("secret1");
        click(a, R.id.btn_confirm);
        waitUntil(a::isFinishing);
        // The restored page is listed under the title it had before, with its dots.
        RecyclerView list = home().get().findViewById(R.id.recyclerView);
        assertRows(list, title);
        assertTrue(dots(page(0)) > 20);
    }

    // ---- helpers ----

    /** No settings and a new process: these outlive each test's App. */
    private static void freshInstall() {
        // Preferences, session and notebook id are static or stored, so they persist between tests
        // in one JVM.
        SharePreferencesUtils.getInstance().clear();
        App.mSession = null;
        Constants.BACKSTAGE_BOOK_ID = "";
    }

    /** A registered user, signed in as the login screen leaves it; the app then starts from the splash. */
    private ActivityController<ZYHomeActivity> signedIn(String mail) throws Exception {
        // Registration needs the code the server recorded after sendEmail.
        post("/api/index/sendEmail", "email", mail);
        String res = post("/api/index/emailReg", "email", mail, "password", "secret1", "code", server.lastCode(mail));
        JsonObject data = JsonParser.parseString(res).getAsJsonObject().getAsJsonObject("data");
        uid = data.get("uid").getAsString();
        SharePreferencesUtils sp = SharePreferencesUtils.getInstance();
        sp.putStringValue(SPKey.USER_TOKEN, data.get("token").getAsString());
        sp.putStringValue(SPKey.USER_INFO, res);
        sp.putStringValue(SPKey.USER_ID, uid);
        // The splash reads the stored session and starts the home screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(Duration.ZERO);
        return home();
    }

    /** The home screen that the app started, once it has its notebook. */
    private static ActivityController<ZYHomeActivity> home() throws Exception {
        // Each recorded start is taken once, so this expects the home screen to be the next one.
        Intent intent = nextIntent();
        assertEquals(ZYHomeActivity.class.getName(), intent.getComponent().getClassName());
        var c = Robolectric.buildActivity(ZYHomeActivity.class, intent).setup();
        // The main looper runs in 200 ms steps until the home screen has set the notebook id.
        waitUntil(() -> { idle(Duration.ofMillis(200)); return !Constants.BACKSTAGE_BOOK_ID.isEmpty(); });
        return c;
    }

    private PageTable page(int num) {
        // Looks up the page in the current notebook; null when it is not stored.
        return App.greenDaoManager.selectPageByPageNum(uid, Constants.BACKSTAGE_BOOK_ID, "" + num);
    }

    /** Saves a page through the app's page model, as the note screen does. */
    private void save(int num, String title) throws Exception {
        String t = "" + System.currentTimeMillis();
        // Gson's default lenient reading accepts the single quotes and unquoted names of this
        // template.
        new PageLocalModel().updateLocalNote(new Gson().fromJson(String.format("{book_id:'%s',pageNum:'%d',title:'%s',"
                + "isDelete:'0',is_collect:'0',addtime:'%s',updatetime:'%s',content:[],handContent:[]}",
                Constants.BACKSTAGE_BOOK_ID, num, title, t, t), SearchContentResponse.SearchContentEntity.class), uid, false);
        // Waits until the page is in the database before returning.
        waitUntil(() -> page(num) != null);
    }

    /** Types text (if any) into the dialog shown and presses a button. */
    private static void answer(String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.findViewById(button).performClick();
        idle(Duration.ZERO);
    }

    private static void assertRows(RecyclerView list, String... want) throws InterruptedException {
        List<String> expected = Arrays.asList(want);
        // Up to 1000 tries of 20 ms plus looper idling, then a final comparison that reports the
        // difference.
        for (int i = 0; i < 1000 && !expected.equals(titles(list)); i++) {
            idle(Duration.ZERO);
            Thread.sleep(20);
        }
        assertEquals(expected, titles(list));
    }

    private static List<String> titles(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row must be bound here; unbound rows are not allowed for.
            shown.add(((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return shown;
    }

    private static View row(RecyclerView list, int position) {
        // Fixed 1080 by 1920 bounds let the RecyclerView bind holders without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a drawer item after the drawer's 500 ms double-tap filter (wall clock) has passed. */
    private static void pick(NavigationView nav, int item) throws InterruptedException {
        // Sleeping 600 ms exceeds the 500 ms filter on every pick.
        Thread.sleep(600);
        nav.getMenu().performIdentifierAction(item, 0);
    }

    private static void clickRow(RecyclerView list, int position) {
        // A second of main-thread time passes before the row's item_all view is clicked.
        idle(Duration.ofSeconds(1));
        row(list, position).findViewById(R.id.item_all).performClick();
    }

    /** The pen writes a stroke across x 20..40 at height y on a page of book 7 (pen code units). */
    private static void write(StandInPen pen, int page, float y) {
        // All strokes are on book 7; the page number picks the notebook page.
        pen.writeStroke(7, page, points(y));
    }

    private static float[][] points(float y) {
        // 41 points from x 20 to 40 in steps of 0.5: point 40 is at x 40.
        float[][] points = new float[41][];
        for (int i = 0; i < points.length; i++) points[i] = new float[]{20 + i * 0.5f, y};
        return points;
    }

    /** The pixel of the page's canvas under a point of the paper. */
    private static int ink(DrawView view, float x, float y) {
        Bitmap canvas = unchecked(() -> {
            // The cached bitmap is private, so it is read by reflection.
            Field f = DrawView.class.getDeclaredField("cacheBitmap");
            f.setAccessible(true);
            return (Bitmap) f.get(view);
        });
        return canvas.getPixel((int) px(view, x, false), (int) px(view, y, true));
    }

    /** Where a paper coordinate lands on the canvas. */
    private static float px(DrawView v, float units, boolean y) {
        // y selects the background and paper heights, otherwise the widths, and the same constant
        // is passed each time.
        return DotUtils.getPoint(units, y ? v.getBG_HEIGHT() : v.getBG_WIDTH(), y ? v.getPAPER_HEIGHT() : v.getPAPER_WIDTH(), 1.524);
    }

    /** Rows of the canvas inked at x = 30 within 8 units of height y. */
    private static int thickness(DrawView view, float y) {
        int n = 0;
        // 160 samples at 0.1 steps over 16 units; each inked sample counts, so a wider stroke
        // counts more.
        for (float v = y - 8; v < y + 8; v += 0.1f) n += ink(view, 30, v) != 0 ? 1 : 0;
        return n;
    }

    /** A finger drawn across the canvas at height y, over x 10..50. */
    private static void drag(DrawView view, float y) {
        long t = SystemClock.uptimeMillis();
        // 21 events 10 ms apart, down first and up last, moving x from 10 to 50 paper units in
        // steps of 2.
        for (int i = 0; i <= 20; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, px(view, 10 + 2 * i, false), px(view, y, true), 0));
        }
        idle(Duration.ZERO);
    }

    private static View popup() {
        // The content of the popup window shown last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int status(URL url) {
        // Opens the URL and returns the HTTP status.
        return unchecked(() -> ((HttpURLConnection) url.openConnection()).getResponseCode());
    }

    private static <T> T unchecked(Callable<T> f) {
        try {
            return f.call();
        } catch (Exception e) {
            // Checked exceptions become an AssertionError so lambdas can fail the test.
            throw new AssertionError(e);
        }
    }

    private static int dots(PageTable page) {
        // Counts the content entries of the page after converting it to the search entity.
        return DaoUtil.pageTable2Search(page).getContent().size();
    }

    /** The system's view of the running task: the activity on top (App asks for it). */
    private static void top(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        // Reports a single task whose top activity is the given screen.
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** The first activity started from now on, and any more started with it. */
    private static Intent waitForStart() throws InterruptedException {
        Intent[] first = new Intent[1];
        // Polls until a start is recorded, then drains any others started with it so later
        // nextIntent calls begin fresh.
        waitUntil(() -> (first[0] = nextIntent()) != null);
        while (nextIntent() != null) ;
        return first[0];
    }

    private static Intent nextIntent() {
        // Returns and consumes the oldest recorded start, or null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, int page) {
        assertEquals(ZYMainNoteActivity.class.getName(), intent.getComponent().getClassName());
        // The page number is an int extra; -1 marks it missing.
        assertEquals(page, intent.getIntExtra(Constants.EXTRA_KEY_PAGE_ID, -1));
    }
}
