package com.sollario.hgpen.jobs;

import static com.sollario.hgpen.JobSupport.waitTicking;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.*;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.pen.AngleUtil;
import com.midera.tqlpencomm.standin.StandInPen;
import com.sollario.hgpen.JobSupport;
import com.sollario.hgpen.R;
import com.sollario.hgpen.activity.*;
import com.sollario.hgpen.api.*;
import com.sollario.hgpen.app.*;
import com.sollario.hgpen.bean.*;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.db.*;
import com.sollario.hgpen.model.*;
import com.sollario.hgpen.server.ReplacementServer;
import com.sollario.hgpen.surfaceview.*;
import com.sollario.hgpen.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.*;

/** Offline pen data, recording beside a page, replaying a page. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAudioReplayJobsTest {
    private static final String MAC = "C0:11:22:33:44:77", MAIL = "eve@x.org";
    private static final Gson GSON = new Gson();
    /**
     * Every controller opened, in opening order, so tearDown can pause, stop and destroy them in
     * reverse.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final SharePreferencesUtils sp = SharePreferencesUtils.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    private StandInPen pen;
    private String uid;

    /** A signed-in user, a pen, a microphone, a player. */
    @Before
    public void signedIn() throws Exception {
        // Preferences and the static book id outlive a test, so both are reset first; page() looks
        // pages up under that book id.
        sp.clear();
        Constants.BACKSTAGE_BOOK_ID = "";
        server = JobSupport.startServer();
        JobSupport.post("/api/index/sendEmail", "email", MAIL);
        // Registration needs the code the server issued to the sendEmail request for this address,
        // which lastCode reads back.
        String user = JobSupport.post("/api/index/emailReg", "email", MAIL, "password", "secret1", "code", server.lastCode(MAIL));
        UserInfoResponse.UserInfoEntity me = GSON.fromJson(user, UserInfoResponse.class).getData();
        uid = me.getUid();
        // The token, the id and the raw registration reply go where the app reads its signed-in
        // user.
        sp.putStringValue(SPKey.USER_TOKEN, me.getToken());
        sp.putStringValue(SPKey.USER_ID, uid);
        sp.putStringValue(SPKey.USER_INFO, user);
        App.initDataBase(true);
        pen = StandInPen.install(MAC, "Pen-O");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every sample is 8000, a constant nonzero level. The read then sleeps size × 62.5
                // µs, so a 1600-sample read takes 100 ms and recordings grow at real speed.
                Arrays.fill(data, offset, offset + size, (short) 8000);
                LockSupport.parkNanos(size * 62_500L); // as slow as a 16 kHz microphone
                return size;
            }
        });
        // Every source reports a 3000 ms length, which the replay seek bar's maximum is checked
        // against.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        // Reversed so that screens opened later, which sit on top, are torn down before the ones
        // beneath them.
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        PenCommAgent.GetInstance(app).clearBleDevices();
        server.stop();
    }

    @Test
    public void offlineSwitchKeptPenDataDeletedAndFetchedPagesSaved() throws Exception {
        ZYOfflineActivity offline = open(ZYOfflineActivity.class, null).get();
        CheckBox auto = offline.findViewById(R.id.ck_offline_switch);
        tap(auto); // no pen: it offers to connect one
        tap(dialog().findViewById(R.id.connect));
        // Connect only starts the search screen, and the test doesn't open it, so the switch must
        // stay off and the preference unset.
        assertEquals(SearchActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertFalse(auto.isChecked() || sp.getBooleanValue(SPKey.AUTO_GET_OFFLINE_DATA));
        // Makes the connection directly.
        App.getInstance().deviceConnect("Pen-O", MAC); // as the search screen does
        waitTicking(() -> App.getInstance().isDeviceConnected());
        tap(auto);
        // holdStroke leaves a stroke in the pen's offline store, so the clean step has something
        // to delete and the wait for a zero count means something.
        pen.holdStroke(1, 3, new float[]{20, 30}, new float[]{21, 30});
        tap(offline.findViewById(R.id.iv_clean));
        tap(dialog().findViewById(R.id.connect));
        waitTicking(() -> pen.offlineRecordCount() == 0);
        App.getInstance().deviceDisConnect();
        waitTicking(() -> !App.getInstance().isDeviceConnected());
        // The dialog count is taken before reopening. With the pen gone, the screen must show the
        // switch on from the saved preference without raising a new connect dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertTrue(((CheckBox) open(ZYOfflineActivity.class, null).get().findViewById(R.id.ck_offline_switch)).isChecked());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Switched on, home reconnects the pen, fetches its offline strokes and saves each page.
        pen.holdStroke(1, 2, new float[]{20, 30}, new float[]{21, 30.5f});
        pen.holdStroke(1, 5, new float[]{40, 60}, new float[]{40.5f, 60}, new float[]{41, 60});
        ActivityController<ZYHomeActivity> home = open(ZYHomeActivity.class, null);
        // Waits on all three conditions: both pages saved and the pen's offline store emptied by
        // the fetch.
        waitTicking(() -> page("2") != null && page("5") != null && pen.offlineRecordCount() == 0);
        // Gives home a pause and resume after the pages have landed, before its row count is
        // checked.
        home.pause().resume();
        RecyclerView rows = home.get().findViewById(R.id.recyclerView);
        waitTicking(() -> rows.getAdapter().getItemCount() == 2); // both listed

        // Page 5's stroke is on the stored canvas where the pen wrote it on A5 paper (148 x 210 mm).
        PageTable five = page("5");
        List<PostDot> dots = DaoUtil.pageTable2Search(five).getContent();
        // Expected ratio: x of 40 less the tilt offset, times 1.524, over the 148 mm width. It is
        // compared with the stored x over the stored phone width. For an offset of 0 that is 40 ×
        // 1.524 / 148 ≈ 0.412, within 0.002.
        assertEquals((40 - AngleUtil.AngleToOffsetX(pen.tilt)) * 1.524 / 148, dots.get(0).getDrawPointX() / Float.parseFloat(five.getPhonew()), 0.002);
        // Same rule on y over the 210 mm height: for an offset of 0, 60 × 1.524 / 210 ≈ 0.435.
        assertEquals((60 - AngleUtil.AngleToOffsetY(pen.tilt)) * 1.524 / 210, dots.get(0).getDrawPointY() / Float.parseFloat(five.getPhoneh()), 0.002);
    }

    @Test
    public void noteScreenOfflineMenuFetchesThePensDataIntoAPage() throws Exception {
        open(ZYHomeActivity.class, null); // the note screen opens from home, which stores fetched pages
        App.getInstance().deviceConnect("Pen-O", MAC);
        waitTicking(() -> App.getInstance().isDeviceConnected());
        pen.holdStroke(1, 6, new float[]{20, 30}, new float[]{21, 30});
        // The note is open on page 2 while the held stroke is on page 6, so the page saved here
        // comes only from the fetch.
        tap(openNote(2).findViewById(R.id.iv_more));
        // Each menu level is its own popup, taken as the latest popup window in turn.
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_offline));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_start_offline));
        waitTicking(() -> page("6") != null && pen.offlineRecordCount() == 0);
    }

    @Test
    public void recordingBesidePageIsKeptRenamedAndDeleted() throws Exception {
        savePage("4");
        // Recordings are keyed by the page's row id, not by its page number.
        long pageRow = page("4").getPrimaryId();
        ZYMainNoteActivity note = openNote(4);
        tap(note.findViewById(R.id.iv_note_tool_mic));
        ArrayList<View> ok = new ArrayList<>();
        // The confirm button is the first view in the dialog that shows the confirm string.
        dialog().getWindow().getDecorView().findViewsWithText(ok, note.getString(R.string.confirm), 1);
        tap(ok.get(0));
        // The recording bar is a popup, kept so that its stop button can be tapped and its closing
        // checked.
        PopupWindow bar = shadowOf(app).getLatestPopupWindow();
        File dir = new File(App.RECORD_PATH + "/" + uid + "/SmartPenDB/");
        // Waits until the fake microphone has grown some file in the user's record folder past
        // 6444 bytes.
        waitTicking(() -> Arrays.stream(dir.listFiles()).anyMatch(f -> f.length() > 6444));
        tap(bar.getContentView().findViewById(R.id.tv_record_stop));
        // Stopping must save exactly one audio row and name its mp3 after that row's id, so the
        // wait checks both.
        waitTicking(() -> audios(pageRow).size() == 1 && audios(pageRow).get(0).getMP3Path().endsWith("/" + audios(pageRow).get(0).getPrimaryId() + ".mp3"));
        AudioTable audio = audios(pageRow).get(0);
        File file = new File(audio.getMP3Path());
        assertTrue(file.length() > 6444 && !bar.isShowing());

        // The recordings list (via the replay screen) renames and deletes it.
        tap(note.findViewById(R.id.iv_note_tool_play));
        ZYReplayActivity replay = next(ZYReplayActivity.class);
        tap(replay.findViewById(R.id.tv_select_audio));
        RecyclerView rows = next(ZYRecordListActivity.class).findViewById(R.id.recyclerview_audio_list);
        // iv_deal opens a menu dialog; in it, tv_content1 leads to renaming and tv_content2 to
        // deleting.
        tap(row(rows, 0).findViewById(R.id.iv_deal));
        tap(dialog().findViewById(R.id.tv_content1));
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Lecture");
        // tv_content4 confirms the new name, which is read back by the row's id.
        tap(rename.findViewById(R.id.tv_content4));
        assertEquals("Lecture", App.greenDaoManager.selectAudioTableByVid(String.valueOf(audio.getPrimaryId())).getName());
        tap(row(rows, 0).findViewById(R.id.iv_deal));
        tap(dialog().findViewById(R.id.tv_content2));
        assertEquals(replay.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertTrue(audios(pageRow).isEmpty());
    }

    @Test
    public void replayRedrawsStrokesInOrderAndSoundWithItsStrokes() throws Exception {
        // Two strokes: down, move and up at y 40, then down and up at y 120. That makes five dots,
        // so the counter runs to 5/5.
        PostDot[] strokes = {dot(0, 30, 40), dot(1, 60, 40), dot(2, 60, 40), dot(0, 30, 120), dot(2, 60, 120)};
        PostDot[] spoken = {dot(0, 40, 80), dot(2, 90, 80)};
        savePage("7", strokes);
        saveAudio(page("7").getPrimaryId(), spoken);
        tap(openNote(7).findViewById(R.id.iv_note_tool_play));
        ZYReplayActivity replay = next(ZYReplayActivity.class);
        SeenPen seen = new SeenPen();
        ((DrawView) replay.findViewById(R.id.penview)).mPen = seen;
        View controls = shadowOf(app).getLatestPopupWindow().getContentView();
        View play = controls.findViewById(R.id.iv_replay_start);
        TextView count = controls.findViewById(R.id.tv_replay_number);

        // Paused while the first dot is drawn, it stops after it.
        seen.hold = true;
        play.performClick();
        assertTrue(seen.reached.tryAcquire(20, TimeUnit.SECONDS));
        play.performClick();
        seen.go.release();
        waitTicking(() -> count.getText().toString().equals("1/5"));
        assertEquals(drawn(strokes[0]), seen.dots);

        // The speed steps 1, 2, 3, 4; played on, the rest is drawn in order at 5 ms a dot.
        for (int i = 0; i < 3; i++) controls.findViewById(R.id.tv_replay_speed).performClick();
        // Waits until some thread's stack shows a wait inside pauseThread, so the replay is parked
        // before it is played on.
        JobSupport.waitUntil(() -> Thread.getAllStackTraces().values().stream().map(Arrays::toString).anyMatch(t -> t.contains("wait") && t.contains("pauseThread")));
        ShadowChoreographer.setPaused(true); // else each frame the screen draws moves the clock on too
        play.performClick();
        JobSupport.waitUntil(() -> count.getText().toString().equals("5/5"));
        assertEquals(drawn(strokes), seen.dots);
        // Dots 1 to 4 are three gaps apart, so at 5 ms a gap their times differ by exactly 15 ms.
        assertEquals(3 * 5, seen.times.get(4) - seen.times.get(1));
        ShadowChoreographer.setPaused(false);

        // The sound tab plays the recording picked in the list, with its seek bar, redrawing its strokes.
        tap(replay.findViewById(R.id.tv_sound_replay_top));
        // item_all on the first row picks the recording saved with the spoken strokes.
        tap(row(next(ZYRecordListActivity.class).findViewById(R.id.recyclerview_audio_list), 0).findViewById(R.id.item_all));
        // Equality, not containment: the board's dots must be exactly the recording's, which needs
        // SeenPen.clear to have emptied the list.
        waitTicking(() -> drawn(spoken).equals(seen.dots));
        SeekBar seek = replay.findViewById(R.id.audio_seekbar);
        assertEquals(3000, seek.getMax());
        seek.setProgress(2000);
        // After setting the progress, the test calls the listener's stop-tracking hook, as a
        // finger lifting off the bar would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        JobSupport.waitUntil(() -> MediaHelper.getInstance().mPlayer.getCurrentPosition() >= 2000);
    }

    /** The board's pen: notes dots drawn and when; can hold the drawing at one. */
    class SeenPen extends StrokePen {
        /**
         * Each entry is "type x,y", matching the format of drawn().
         */
        final List<String> dots = new CopyOnWriteArrayList<>();
        final List<Long> times = new CopyOnWriteArrayList<>();
        /**
         * reached tells the test that the drawing thread stopped at a held dot; go lets that
         * thread continue.
         */
        final Semaphore reached = new Semaphore(0), go = new Semaphore(0);
        /**
         * Volatile because the test thread sets it and the drawing thread reads it.
         */
        volatile boolean hold;
        boolean up; // StrokePen ends a stroke with a move of its own

        SeenPen() {
            super(app);
        }

        /**
         * Records one dot and its uptime. When hold is set, it clears hold so only this dot is
         * held, signals reached, then blocks until go is released.
         */
        void see(int type, float x, float y) {
            dots.add(type + " " + x + "," + y);
            times.add(SystemClock.uptimeMillis());
            if (hold) {
                hold = false;
                reached.release();
                go.acquireUninterruptibly();
            }
        }

        @Override public void onDown(float x, float y, int f, Canvas c) { see(0, x, y); super.onDown(x, y, f, c); }
        @Override public void onMove(float x, float y, int f, Canvas c) { if (!up) see(1, x, y); super.onMove(x, y, f, c); }
        /**
         * up stays set while super.onUp runs, so the move it makes is not recorded as a second
         * dot.
         */
        @Override public void onUp(float x, float y, int f, Canvas c) { see(2, x, y); up = true; super.onUp(x, y, f, c); up = false; }
        @Override public void clear() { dots.clear(); times.clear(); super.clear(); }
    }

    /**
     * Formats dots the same way see() does, so lists compare with equals; floats print as in 30.0.
     */
    private static List<String> drawn(PostDot... dots) {
        return Arrays.stream(dots).map(d -> d.getDrawType() + " " + d.getDrawPointX() + "," + d.getDrawPointY()).collect(Collectors.toList());
    }

    private static PostDot dot(int type, float x, float y) {
        // Gson reads the unquoted keys; every dot is black.
        return GSON.fromJson("{drawType:" + type + ",drawPointX:" + x + ",drawPointY:" + y + ",lineHexColor:'#FF000000'}", PostDot.class);
    }

    /** Saves a page as the note screen does. */
    private void savePage(String pageNum, PostDot... dots) throws InterruptedException {
        // The book id goes both into the static field and into preferences; page() looks up under
        // the static one.
        Constants.BACKSTAGE_BOOK_ID = "1";
        sp.putStringValue(Constants.EXTRA_KEY_BOOK_ID, "1");
        // The time is quoted, so addtime and updatetime arrive as strings.
        String time = "'" + System.currentTimeMillis() + "'";
        new PageLocalModel().updateLocalNote(GSON.fromJson("{book_id:'1',pageNum:'" + pageNum + "',isDelete:'0',addtime:" + time
                + ",updatetime:" + time + ",handContent:[],content:" + GSON.toJson(dots) + "}", SearchContentResponse.SearchContentEntity.class), uid, false);
        waitTicking(() -> page(pageNum) != null);
    }

    /** Saves a recording with strokes as the note screen does. */
    private void saveAudio(long pageRow, PostDot... dots) throws InterruptedException {
        // video_url names an mp3 the test never writes; the strokes go in as base64 of their JSON.
        new AudioLocalModel().updateLocalAudio(GSON.fromJson("{pageId:'" + pageRow + "',updateTime:'1',video_url:'" + App.RECORD_PATH + "/r.mp3'}",
                GetAudioListResp.AudioEntity.class), uid, Base64Utils.encodeWord(GSON.toJson(dots)));
        waitTicking(() -> audios(pageRow).size() == 1);
    }

    private List<AudioTable> audios(long pageRow) {
        return App.greenDaoManager.selectAudioTableByPageNum(String.valueOf(pageRow));
    }

    private PageTable page(String pageNum) {
        // Returns null until the row exists, which the waits on page() rely on.
        return App.greenDaoManager.selectPageByPageNum(uid, Constants.BACKSTAGE_BOOK_ID, pageNum);
    }

    private ZYMainNoteActivity openNote(int pageNum) throws InterruptedException {
        ZYMainNoteActivity note = open(ZYMainNoteActivity.class, new Intent().putExtra(Constants.EXTRA_KEY_PAGE_ID, pageNum)).get();
        // The note screen sets the static note id once it has loaded its page; waiting for it
        // keeps later taps from racing the load.
        waitTicking(() -> !Constants.BACKSTAGE_PAGE_NOTE_ID.isEmpty());
        return note;
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume before it is stored.
        screens.add(Robolectric.buildActivity(type, intent).setup());
        return (ActivityController<T>) screens.get(screens.size() - 1);
    }

    private <T extends Activity> T next(Class<T> type) {
        Parcel copy = Parcel.obtain(); // on a device, extras are parcelled
        shadowOf(app).getNextStartedActivity().writeToParcel(copy, 0);
        copy.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(copy);
        // Fails the test when the screen started is not the expected one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent).get();
    }

    /** Taps, slower than the double-tap filter. */
    private static void tap(View view) {
        // Zeroing the static last-click time makes the filter treat every tap as the first one.
        ReflectionHelpers.setStaticField(Timeutils.class, "lastClickTime", 0L);
        view.performClick();
        // 100 ms of the main looper then run the work the tap posted, such as a dialog opening.
        idle(100);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static View row(RecyclerView list, int position) {
        // A list that was never laid out has no view holders, so it is measured and laid out at
        // 1080 × 1920 before the lookup.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
