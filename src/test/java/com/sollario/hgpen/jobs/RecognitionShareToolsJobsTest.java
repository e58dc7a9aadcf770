package com.sollario.hgpen.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.firmware.UpdateFirmwareUtil;
import com.midera.tqlpencomm.standin.StandInPen;
import com.sollario.hgpen.BuildConfig;
import com.sollario.hgpen.JobSupport;
import com.sollario.hgpen.R;
import com.sollario.hgpen.activity.AboutActivity;
import com.sollario.hgpen.activity.BitErrorActivity;
import com.sollario.hgpen.activity.ParameterActivity;
import com.sollario.hgpen.activity.RecognitionActivity;
import com.sollario.hgpen.activity.ZYHandwrittenActivity;
import com.sollario.hgpen.activity.ZYMainNoteActivity;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.PostDotListBean;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.model.PageLocalModel;
import com.sollario.hgpen.ota.BtMcuActivity;
import com.sollario.hgpen.ota.McuActivity;
import com.sollario.hgpen.ota.OTAActivity;
import com.sollario.hgpen.util.OfflineRecognitionManage;
import com.sollario.hgpen.util.SharePreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Recognition up to the engine's licence check, sharing a page, the pen's tool screens, the handwriting screen. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionShareToolsJobsTest {

    /** A signed-in user with page 3 of book 1 saved, holding one black stroke. */
    @Before
    public void signedInWithAWrittenPage() throws Exception {
        ((Map<?, ?>) field(FileProvider.class, null, "sCache")).clear(); // its folders are the first test's
        // Preferences describe signed-in user 7 with token t; no server is started in this file.
        SharePreferencesUtils sp = SharePreferencesUtils.getInstance();
        sp.putStringValue(SPKey.USER_TOKEN, "t");
        sp.putStringValue(SPKey.USER_INFO, "{\"code\":\"200\",\"data\":{\"uid\":\"7\",\"token\":\"t\"}}");
        sp.putStringValue(SPKey.USER_ID, "7");
        App.initDataBase(true);
        // The book id is set both statically and in preferences before the page is saved under
        // book 1.
        Constants.BACKSTAGE_BOOK_ID = "1";
        sp.putStringValue(Constants.EXTRA_KEY_BOOK_ID, "1");
        SearchContentResponse.SearchContentEntity page = new SearchContentResponse.SearchContentEntity();
        page.setBook_id("1");
        page.setPageNum("3");
        page.setIsDelete("0");
        page.setAddtime(String.valueOf(System.currentTimeMillis()));
        page.setUpdatetime(page.getAddtime());
        page.setContent(stroke());
        page.setHandContent(new ArrayList<>());
        // A one-element array, so the observer lambda can flip it.
        boolean[] saved = new boolean[1];
        Observer<Integer> done = code -> saved[0] = true;
        // Observed before the save so a quick save's event is not missed, and removed afterwards
        // so later saves don't reach it.
        LiveEventBus.get("refresh_local_pages_result", Integer.class).observeForever(done);
        new PageLocalModel().updateLocalNote(page, "7", false);
        JobSupport.waitUntil(() -> saved[0]);
        LiveEventBus.get("refresh_local_pages_result", Integer.class).removeObserver(done);
    }

    @After
    public void tearDown() {
        PenCommAgent agent = PenCommAgent.GetInstance(App.getInstance());
        agent.setDeviceListener(null);
        agent.clearBleDevices();
        // isBtRunning is static and would otherwise carry over into the next test.
        UpdateFirmwareUtil.isBtRunning = false;
    }

    @Test
    public void recognitionStopsAtTheEngineLicenceAndTheTextScreenSavesSharesAndReturnsItsText() throws Exception {
        ZYMainNoteActivity note = openNote();
        // Copy asks for a language in a dialog; English is chosen by its label.
        note.findViewById(R.id.iv_note_tool_copy).performClick();
        click(note.getString(R.string.language_en));
        RecognitionActivity text = JobSupport.startNext(RecognitionActivity.class);
        EditText box = text.findViewById(R.id.edit_recognition);
        // Waits until recognition gives up and the box shows the unrecognized text; the engine
        // staying null shows it never loaded.
        JobSupport.waitUntil(() -> text.getString(R.string.unrecognized).equals(box.getText().toString()));
        assertNull(OfflineRecognitionManage.engine);

        box.setText("Buy milk");
        // iv_right shares the box's current text as NoteText.txt.
        text.findViewById(R.id.iv_right).performClick();
        assertEquals("Buy milk", shared("NoteText.txt"));
        box.setText("Buy bread");
        // iv_left ends the screen with "Buy bread" in the box; the note screen's later text share
        // is expected to carry that text.
        text.findViewById(R.id.iv_left).performClick();
        assertTrue(text.isFinishing());
        // The note screen now shares the text it was given back.
        share(note, R.id.ll_share_text);
        click(note.getString(R.string.language_en));
        assertEquals("Buy bread", shared("NoteText.txt"));
    }

    @Test
    public void sharesThePageAsPictureAndSaysWhenThereIsNoText() throws Exception {
        ZYMainNoteActivity note = openNote();
        // The saved page has a stroke but no recognised text yet, so the text share only shows a
        // toast.
        share(note, R.id.ll_share_text);
        click(note.getString(R.string.language_en));
        assertEquals(note.getString(R.string.no_text_content), ShadowToast.getTextOfLatestToast());

        share(note, R.id.ll_share_image);
        // The image share starts its chooser later, so the test waits for a started activity
        // before reading the file.
        JobSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertFalse(shared("NoteImage.png").isEmpty());
    }

    @Test
    public void penParametersAreReadFromAndSetOnThePen() throws Exception {
        StandInPen pen = connectPen();
        more(openNote(), R.id.ll_setting);
        ParameterActivity screen = JobSupport.startNext(ParameterActivity.class);
        CheckBox beep = screen.findViewById(R.id.ck_beep);
        JobSupport.waitUntil(() -> shows(screen, R.id.tv_pen_name, R.string.param_name, "Pen-T")
                && shows(screen, R.id.tv_auto_off, R.string.param_auto_off, 20)
                && shows(screen, R.id.tv_sensitivity, R.string.param_sensitivity, 2) && beep.isChecked());

        ((EditText) screen.findViewById(R.id.et_pen_name)).setText("Desk pen");
        screen.findViewById(R.id.btn_set_name).performClick();
        ((EditText) screen.findViewById(R.id.et_auto_off)).setText("45");
        screen.findViewById(R.id.btn_set_auto_off).performClick();
        ((EditText) screen.findViewById(R.id.et_sensitivity)).setText("3");
        screen.findViewById(R.id.btn_set_sensitivity).performClick();
        // Clicking the checked beep box turns beep off on the pen.
        beep.performClick();
        // Each set goes to the pen and back, so the test waits for every new value, including beep
        // off on both the pen and the box.
        JobSupport.waitUntil(() -> shows(screen, R.id.tv_pen_name, R.string.param_name, "Desk pen")
                && shows(screen, R.id.tv_auto_off, R.string.param_auto_off, 45)
                && shows(screen, R.id.tv_sensitivity, R.string.param_sensitivity, 3) && !pen.beep && !beep.isChecked());
        assertEquals("Desk pen", pen.name);
        assertEquals(45, pen.autoOffMinutes);
        assertEquals(3, pen.sensitivity);
    }

    @Test
    public void dotErrorPageFirmwareUpdatesAndAbout() throws Exception {
        StandInPen pen = connectPen();
        ZYMainNoteActivity note = openNote();
        more(note, R.id.ll_bit_error);
        BitErrorActivity bitError = JobSupport.startNext(BitErrorActivity.class);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo(); // Robolectric lists no task
        task.topActivity = bitError.getComponentName();
        shadowOf((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // writeStroke sends live dots, unlike the offline holdStroke, so the bit-error screen must
        // count them and show the last one.
        pen.writeStroke(1, 9, new float[]{40, 50}, new float[]{41, 50}, new float[]{42, 50});
        JobSupport.waitUntil(() -> !shows(bitError, R.id.tv_dot_count, R.string.bit_error_count, 0)
                && ((TextView) bitError.findViewById(R.id.tv_last_dot)).getText().length() > 0);
        // The live dots start no other screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        more(note, R.id.ll_mcu);
        McuActivity mcu = JobSupport.startNext(McuActivity.class);
        byte[] image = new byte[200];
        // Byte i is i × 7 cut to a byte, for example index 40 gives 280, which becomes 24. Because
        // 7 is odd, no value repeats within 200 bytes, so images compare exactly.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        File[] files = firmware(image);
        ((EditText) mcu.findViewById(R.id.et_first_path)).setText(files[0].getPath());
        // A package cut short is a file error, and the screen can start again.
        File cut = Files.write(new File(files[1].getParentFile(), "cut.bin").toPath(), Arrays.copyOf(Files.readAllBytes(files[1].toPath()), 100)).toFile();
        ((EditText) mcu.findViewById(R.id.et_second_path)).setText(cut.getPath());
        mcu.findViewById(R.id.btn_start).performClick();
        // The file check runs within the click, so the error status is read right away.
        assertEquals(mcu.getString(R.string.ota_file_error), ((TextView) mcu.findViewById(R.id.tv_status)).getText().toString());
        ((EditText) mcu.findViewById(R.id.et_second_path)).setText(files[1].getPath());
        mcu.findViewById(R.id.btn_start).performClick();
        // After the MCU image the pen restarts, and the Bluetooth part follows.
        JobSupport.waitUntil(() -> updated(mcu));
        assertArrayEquals(image, pen.mcuImage());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, pen.btImage());

        more(note, R.id.ll_bt);
        OTAActivity ota = JobSupport.startNext(OTAActivity.class);
        // The Bluetooth image is the first 150 bytes of the MCU pattern, written to the same temp
        // folder.
        byte[] bt = Arrays.copyOf(image, 150);
        File btFile = Files.write(new File(files[0].getParentFile(), "bt.bin").toPath(), bt).toFile();
        ((EditText) ota.findViewById(R.id.et_first_path)).setText(btFile.getPath());
        ota.findViewById(R.id.btn_start).performClick();
        JobSupport.waitUntil(() -> updated(ota));
        assertArrayEquals(bt, pen.btImage());

        // The MCU and Bluetooth screen asks for the package first and its key second.
        more(note, R.id.ll_mcu_ota);
        BtMcuActivity both = JobSupport.startNext(BtMcuActivity.class);
        byte[] next = Arrays.copyOf(image, 120);
        // 120 bytes whose first 60 are 0x3C, so this image differs from the earlier MCU image and
        // a stale write would show.
        Arrays.fill(next, 0, 60, (byte) 0x3C);
        File[] pair = firmware(next);
        EditText first = both.findViewById(R.id.et_first_path), second = both.findViewById(R.id.et_second_path);
        assertEquals(both.getString(R.string.ota_bin_path), first.getHint().toString());
        assertEquals(both.getString(R.string.ota_key_path), second.getHint().toString());
        // The package goes in the first box and the key in the second, the reverse of the MCU
        // screen's order above.
        first.setText(pair[1].getPath());
        second.setText(pair[0].getPath());
        both.findViewById(R.id.btn_start).performClick();
        JobSupport.waitUntil(() -> updated(both));
        assertArrayEquals(next, pen.mcuImage());
        // The Bluetooth part comes from the package, whose 4-byte part is always 1, 2, 3, 4.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, pen.btImage());

        more(note, R.id.ll_about);
        AboutActivity about = JobSupport.startNext(AboutActivity.class);
        assertTrue(shows(about, R.id.tv_version, R.string.about_version, BuildConfig.VERSION_NAME));
    }

    @Test
    public void handwritingScreenDrawsErasesUndoesRedoesAndReturnsTheEditedPage() throws Exception {
        ZYMainNoteActivity note = openNote();
        // The page fragment, whose private dot list is read at the end.
        Fragment page = note.getSupportFragmentManager().findFragmentById(R.id.id_content);
        more(note, R.id.ll_handwritten);
        // The handwriting screen was started for a result, and its intent is reused to build it.
        ShadowActivity.IntentForResult started = shadowOf(note).getNextStartedActivityForResult();
        ZYHandwrittenActivity hand = Robolectric.buildActivity(ZYHandwrittenActivity.class, started.intent).setup().get();
        View canvas = hand.findViewById(R.id.penview);

        hand.findViewById(R.id.iv_color).performClick();
        popupClick(R.id.iv_color_red);
        hand.findViewById(R.id.iv_width).performClick();
        popupClick(R.id.iv_width_3);
        draw(canvas, 300);
        // In the expected list, the stroke drawn after iv_clear is white at width 20.
        hand.findViewById(R.id.iv_clear).performClick();
        draw(canvas, 400);
        // Undo then redo leaves the y 400 stroke in place.
        hand.findViewById(R.id.iv_undo).performClick();
        hand.findViewById(R.id.iv_redo).performClick();
        hand.findViewById(R.id.iv_width).performClick();
        popupClick(R.id.iv_width_1);
        draw(canvas, 500);
        // The width-1 stroke is undone, so it is missing from the result.
        hand.findViewById(R.id.iv_undo).performClick();
        hand.findViewById(R.id.iv_width).performClick();
        popupClick(R.id.iv_width_4);
        draw(canvas, 600);
        hand.findViewById(R.id.iv_redo).performClick(); // after a new stroke, nothing is left to redo
        hand.findViewById(R.id.tv_right).performClick();
        hand.findViewById(R.id.tv_right).performClick(); // saved twice, each width stays as drawn
        assertEquals(hand.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        hand.findViewById(R.id.iv_back).performClick();

        // Hands the handwriting screen's result code and intent back to the note screen, as if the
        // screen had returned.
        shadowOf(note).receiveResult(started.intent, shadowOf(hand).getResultCode(), shadowOf(hand).getResultIntent());
        List<String> strokes = new ArrayList<>();
        for (PostDot dot : ((PostDotListBean) field(page.getClass(), page, "postDotListBean")).getPostDotPenList()) {
            // Only dots with draw type 0 are collected, one per stroke, as colour/width.
            if (dot.getDrawType() == 0) strokes.add(dot.getLineHexColor() + "/" + dot.getPendWidth());
        }
        // The page's black stroke comes first, then red at 3, white at 20 and red at 4.
        assertEquals(List.of("#FF000000/1.0", "#FFFF0000/3.0", "#FFFFFFFF/20.0", "#FFFF0000/4.0"), strokes);
    }

    private static ZYMainNoteActivity openNote() throws InterruptedException {
        Intent intent = new Intent().putExtra(Constants.EXTRA_KEY_PAGE_ID, 3);
        ZYMainNoteActivity note = Robolectric.buildActivity(ZYMainNoteActivity.class, intent).setup().get();
        // The note screen sets the static note id once its page has loaded.
        JobSupport.waitUntil(() -> !Constants.BACKSTAGE_PAGE_NOTE_ID.isEmpty());
        return note;
    }

    private static StandInPen connectPen() throws InterruptedException {
        StandInPen pen = StandInPen.install("C0:11:22:33:44:66", "Pen-T");
        App.getInstance().deviceConnect("Pen-T", pen.getMac());
        JobSupport.waitUntil(() -> App.getInstance().isDeviceConnected());
        return pen;
    }

    /** Opens the note screen's more menu from its bottom bar and taps an entry. */
    private static void more(ZYMainNoteActivity note, int entry) {
        note.findViewById(R.id.iv_more).performClick();
        popupClick(entry);
    }

    private static Object field(Class<?> type, Object of, String name) throws ReflectiveOperationException {
        // of is null when the field is static, as with FileProvider's cache.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static void share(ZYMainNoteActivity note, int option) {
        note.findViewById(R.id.iv_note_tool_share).performClick();
        popupClick(option);
    }

    private static void popupClick(int id) {
        // Each menu is a popup, so the entry is looked up in the latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** The app file that the system share sheet was last given (checked), as text. */
    private static String shared(String name) throws Exception {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share must go through a chooser whose inner intent carries the file as its stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Object uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri is the failure message, so a wrong name shows what was shared instead.
        assertTrue(String.valueOf(uri), uri.toString().endsWith("/" + name));
        // Reads the file from the app's folder, which the shared uri names.
        return new String(Files.readAllBytes(new File(App.APP_FILE_PATH, name).toPath()), "UTF-8");
    }

    /** Whether a firmware screen shows the end of a successful update. */
    private static boolean updated(Activity screen) {
        return screen.getString(R.string.ota_bt_success).equals(((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
    }

    private static boolean shows(Activity screen, int view, int format, Object value) {
        // Formats the string resource with value and compares it with the view's text, for example
        // param_auto_off with 20.
        return screen.getString(format, value).equals(((TextView) screen.findViewById(view)).getText().toString());
    }

    /** A black stroke from (100, 100) to (200, 100), as stored dots. */
    private static List<PostDot> stroke() {
        List<PostDot> dots = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PostDot dot = new PostDot();
            // x runs 100, 150 and 200 at y 100, with draw types 0, 1 and 2 in that order.
            dot.set(100 + 50 * i, 100, 1);
            dot.setDrawType(i);
            dot.setLineHexColor("#FF000000");
            dots.add(dot);
        }
        return dots;
    }

    /** A finger stroke across the canvas at height y. */
    private static void draw(View canvas, float y) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All three events share time 0; x runs 100, 150 and 200 at the given y.
        for (int i = 0; i < 3; i++) canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100 + 50 * i, y, 0));
    }

    /** Clicks the view showing this text in the dialog on top. */
    private static void click(String text) {
        // find returns null when no view shows the text, and the click then fails the test.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    private static View find(View v, String text) {
        // Depth-first: returns the first TextView whose whole text matches, searching children in
        // order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Key file and package (64-byte header, 4-byte Bluetooth part, MCU part) as UpdateFirmwareUtil reads them. */
    private static File[] firmware(byte[] mcu) throws Exception {
        // The key file is 32 bytes of 0x5A; its halves are also copied into the package header.
        byte[] md5s = new byte[32];
        Arrays.fill(md5s, (byte) 0x5A);
        // 68 bytes are the 64-byte header plus the 4-byte Bluetooth part, and the MCU part follows
        // them.
        byte[] image = new byte[68 + mcu.length];
        // Byte 17 is set to 4, the length of the Bluetooth part.
        image[17] = 4;
        // Bytes 46 and 47 hold the MCU length high byte first: 200 gives 0 and 200, and 120 gives
        // 0 and 120.
        image[46] = (byte) (mcu.length >> 8);
        image[47] = (byte) mcu.length;
        // The key's first 16 bytes go to offset 18 and its last 16 to offset 48.
        System.arraycopy(md5s, 0, image, 18, 16);
        System.arraycopy(md5s, 16, image, 48, 16);
        System.arraycopy(new byte[]{1, 2, 3, 4}, 0, image, 64, 4);
        System.arraycopy(mcu, 0, image, 68, mcu.length);
        // Each call writes into its own new temp folder.
        File dir = Files.createTempDirectory("fw").toFile();
        File key = new File(dir, "pen.tqlotakey"), bin = new File(dir, "pen.bin");
        Files.write(key.toPath(), md5s);
        Files.write(bin.toPath(), image);
        // The key comes first and the package second, the order the MCU screen's boxes take.
        return new File[]{key, bin};
    }
}
