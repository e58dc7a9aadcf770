/*
 * Runs shared meetings end to end on Robolectric. Setup registers one account directly on the
 * server, writes what a login would store, opens the home screen and opens the shared meeting
 * dialog from its drawer. Tests create a meeting as that user and join it as a second user id, by
 * switching the stored USER_ID before each note screen is built. They then check ink, erasing,
 * clearing, leaving and the history list. Boards are checked by reading DrawView's private cached
 * bitmap, dialogs by searching the latest one for text, and screens kept in opened are destroyed
 * newest first. Native graphics and a fixed screen size make both boards real bitmaps of one size.
 */
package com.sollario.hgpen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midera.tqlpencomm.standin.StandInPen;
import com.sollario.hgpen.JobSupport;
import com.sollario.hgpen.R;
import com.sollario.hgpen.activity.ZYHomeActivity;
import com.sollario.hgpen.activity.ZYMainNoteActivity;
import com.sollario.hgpen.activity.ZYMeetHistoryActivity;
import com.sollario.hgpen.activity.ZYMeetHistoryListActivity;
import com.sollario.hgpen.api.ApiConfig;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.fragment.ShareMeetFragment;
import com.sollario.hgpen.server.ReplacementServer;
import com.sollario.hgpen.surfaceview.DrawView;
import com.sollario.hgpen.util.SharePreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The shared meeting from the home screen's dialog, an owner and a joiner (two note screens), and its history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class MeetingJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened, in order; tearDown walks it backwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ReplacementServer server;
    private String uid;
    /**
     * The meeting dialog opened in setUp; tests click its create, join and history entries.
     */
    private Dialog meetings;

    @Before
    public void setUp() throws Exception {
        server = JobSupport.startServer();
        // The code sent here is read back from the server for the registration call below.
        post("/api/index/sendEmail", "email", "ann@example.com");
        JsonObject reg = post("/api/index/emailReg", "email", "ann@example.com", "password", "secret1",
                "code", server.lastCode("ann@example.com"));
        // The uid from the register reply becomes the owner's id, stored here and passed again by
        // create.
        uid = reg.getAsJsonObject("data").get("uid").getAsString();
        SharePreferencesUtils sp = SharePreferencesUtils.getInstance(); // what a login stores
        sp.putStringValue(SPKey.USER_TOKEN, reg.getAsJsonObject("data").get("token").getAsString());
        sp.putStringValue(SPKey.USER_INFO, reg.toString());
        sp.putStringValue(SPKey.USER_ID, uid);
        App.initDataBase(true);
        // open records the controller before setting it up, so tearDown covers the home screen
        // too.
        var home = open(Robolectric.buildActivity(ZYHomeActivity.class));
        ((NavigationView) home.get().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_shared_meeting, 0);
        meetings = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        // Newest first: a joiner leaves before its owner, so no "meeting ended" reaches a later test.
        for (int i = opened.size() - 1; i >= 0; i--) if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
        server.stop();
    }

    @Test
    public void joinerDrawsOwnersPenAndFingerStrokesAndIsClearedWithIt() throws Exception {
        var owner = create();
        String room = roomOf(owner);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        owner.get().findViewById(R.id.tv_copy_room_num).performClick();
        // The copy button puts text ending in the room number on the clipboard, while a long press
        // on the title copies the room number alone.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith(room));
        owner.get().findViewById(R.id.tv_top_title).performLongClick();
        assertEquals(room, clip.getPrimaryClip().getItemAt(0).getText().toString());
        var joiner = join(room);
        assertEquals(room, roomOf(joiner));

        // The pen writes a line (code units). Android lists the app's task, the note screen on top; Robolectric none.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = owner.get().getComponentName();
        // A single task is listed, with the owner's note screen as its top activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        StandInPen pen = StandInPen.install("AA:BB:CC:DD:EE:01", "Pen-M");
        App.getInstance().deviceConnect("Pen-M", pen.getMac());
        JobSupport.waitUntil(() -> App.getInstance().isDeviceConnected());
        pen.writeStroke(1, 1, new float[]{30, 40}, new float[]{45, 40}, new float[]{60, 40});
        DrawView ownerView = owner.get().findViewById(R.id.penview), joinView = joiner.get().findViewById(R.id.penview);
        // x1 and x2 lie midway between the stroke's points (35 and 55) and y is at 40, each scaled
        // by 1.524/148 of the board width, so both points fall on the drawn segments.
        float w = ownerView.getBG_WIDTH(), x1 = 35 * 1.524f / 148 * w, x2 = 55 * 1.524f / 148 * w, y = 40 * 1.524f / 148 * w;
        // On screens of one size the joiner's board is the owner's, so the points keep their place.
        assertEquals(ownerView.getBG_HEIGHT(), joinView.getBG_HEIGHT());
        // The joiner's board must show ink at both points, which shows the owner's pen strokes
        // were relayed.
        JobSupport.waitUntil(() -> inked(joinView, x1, y) && inked(joinView, x2, y));

        // After a dropped connection the joiner logs in again, so the pen's next stroke still reaches it.
        TextView title = joiner.get().findViewById(R.id.tv_top_title);
        String titled = title.getText().toString();
        // The title is blanked first, so its return to the old text shows that the joiner logged
        // in again after the socket closed.
        title.setText("");
        ((ShareMeetFragment) joiner.get().getSupportFragmentManager().findFragmentById(R.id.id_content)).client.getSocket().close();
        JobSupport.waitUntil(() -> titled.equals(title.getText().toString()));
        pen.writeStroke(1, 1, new float[]{30, 80}, new float[]{45, 80}, new float[]{60, 80});
        // The second stroke is at pen y 80, which lands at twice the scaled y.
        JobSupport.waitUntil(() -> inked(joinView, x1, 2 * y));

        // The owner's finger works as the eraser: the joiner's page is erased along it.
        owner.get().findViewById(R.id.iv_clear).performClick();
        // The drag runs from 30 px above the line to 30 px below it at x2, in steps of 15, so it
        // crosses the stroke only at x2.
        touch(ownerView, MotionEvent.ACTION_DOWN, x2, y - 30);
        for (int i = 1; i <= 4; i++) touch(ownerView, MotionEvent.ACTION_MOVE, x2, y - 30 + 15 * i);
        touch(ownerView, MotionEvent.ACTION_UP, x2, y + 30);
        JobSupport.waitUntil(() -> !inked(joinView, x2, y));
        // x1 lies off the drag, so its ink must stay.
        assertTrue(inked(joinView, x1, y));

        owner.get().findViewById(R.id.iv_note_tool_clean).performClick();
        // The clean tool asks for confirmation; tv_ok accepts it, after which the joiner's ink at
        // x1 must go too.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        JobSupport.waitUntil(() -> !inked(joinView, x1, y));
    }

    @Test
    public void joiningARoomThatDoesNotExistEndsWithItsMessage() throws Exception {
        // A room number the test expects no meeting to have.
        var joiner = join("000000");
        JobSupport.waitUntil(() -> find(R.string.the_share_does_not_exist) != null);
        click(R.string.confirm);
        // Confirming the message closes the joiner's note screen.
        assertTrue(joiner.get().isFinishing());
    }

    @Test
    public void ownerSavesOnLeavingJoinerIsToldAndHistoryListsOpensRenamesSharesDeletes() throws Exception {
        var owner = create();
        String room = roomOf(owner);
        var joiner = join(room);
        roomOf(joiner);
        DrawView board = owner.get().findViewById(R.id.penview);
        // The owner's back button offers to save, and saving finishes the owner's screen with a
        // toast.
        owner.get().findViewById(R.id.iv_back_hand_code_title_top).performClick();
        click(R.string.save);
        JobSupport.waitUntil(() -> owner.get().isFinishing());
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // Destroying the owner's screen is what the joiner then reports as the ended share.
        owner.pause().stop().destroy();
        JobSupport.waitUntil(() -> find(R.string.the_share_has_ended) != null);
        click(R.string.confirm);
        assertTrue(joiner.get().isFinishing());

        // Cleared so that startNext picks up the screen the history click starts.
        shadowOf(app).clearNextStartedActivities();
        meetings.findViewById(R.id.ll_history_meetings).performClick();
        ZYMeetHistoryListActivity list = JobSupport.startNext(ZYMeetHistoryListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Rows are titled by room number until renamed.
        JobSupport.waitUntil(() -> room.equals(rowTitle(rows)));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_all).performClick();
        ZYMeetHistoryActivity one = JobSupport.startNext(ZYMeetHistoryActivity.class);
        assertEquals(room, ((TextView) one.findViewById(R.id.tv_title)).getText().toString());
        // The page's picture, as wide as the owner's board (handed over after a delay on Robolectric's clock).
        ImageView picture = one.findViewById(R.id.iv_image);
        JobSupport.waitUntil(() -> {
            // Each check advances the looper 50 ms, so the delayed hand-over of the picture can
            // take place.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return picture.getDrawable() instanceof BitmapDrawable;
        });
        // The picture must be as wide as the owner's board.
        assertEquals(board.getBG_WIDTH(), picture.getDrawable().getIntrinsicWidth());

        longPress(rows, R.string.rename);
        ((EditText) find(0)).setText("Weekly");
        click(R.string.confirm);
        JobSupport.waitUntil(() -> "Weekly".equals(rowTitle(rows)));

        longPress(rows, R.string.share);
        // The share starts a chooser whose wrapped intent carries the picture as a stream.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With the network down the picture cannot be fetched: nothing is shared, not even the one saved before.
        server.stop();
        longPress(rows, R.string.share);
        assertEquals(app.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
        // No activity may start when the fetch fails.
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the restart the server returns new URLs, and the app's host must point at them
        // before the delete request.
        String[] urls = server.start();
        ApiConfig.setHost(urls[0], urls[1]);
        longPress(rows, R.string.delete);
        JobSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 0);
    }

    /**
     * Adds the controller before setup, so tearDown also reaches a controller whose setup threw.
     */
    private <T extends Activity> ActivityController<T> open(ActivityController<T> c) {
        opened.add(c);
        return c.setup();
    }

    private ActivityController<ZYMainNoteActivity> create() {
        return started(() -> meetings.findViewById(R.id.ll_create_meeting).performClick(), uid);
    }

    /** Joins by room number as another user. */
    private ActivityController<ZYMainNoteActivity> join(String room) {
        return started(() -> {
            meetings.findViewById(R.id.ll_join_meeting).performClick();
            ((EditText) find(0)).setText(room);
            click(R.string.confirm);
        }, "joiner-7");
    }

    /** The note screen that the click starts, created while SP holds the user id given. */
    private ActivityController<ZYMainNoteActivity> started(Runnable click, String userId) {
        // Cleared so that getNextStartedActivity returns the intent this click starts.
        shadowOf(app).clearNextStartedActivities();
        click.run();
        // The id is switched after the click but before the screen is built, so the note screen
        // reads it on creation; join uses joiner-7 and create puts the owner's uid back.
        SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_ID, userId);
        return open(Robolectric.buildActivity(ZYMainNoteActivity.class, shadowOf(app).getNextStartedActivity()));
    }

    /** The room number the server gave, as the note screen's title shows it. */
    private static String roomOf(ActivityController<ZYMainNoteActivity> meeting) throws InterruptedException {
        TextView title = meeting.get().findViewById(R.id.tv_top_title);
        // The title reads as the localized room label, a colon and a space, then the number.
        String prefix = meeting.get().getString(R.string.room_number) + ": ";
        JobSupport.waitUntil(() -> title.getText().toString().startsWith(prefix));
        return title.getText().toString().substring(prefix.length());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 with no meta state; only the action and coordinates matter
        // here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Whether the board's cached picture has ink at (x, y) or a pixel or two above or below. */
    private static boolean inked(DrawView view, float x, float y) {
        try {
            // The board's bitmap is private, so it is read by reflection.
            Field f = DrawView.class.getDeclaredField("cacheBitmap");
            f.setAccessible(true);
            Bitmap b = (Bitmap) f.get(view);
            // Checks five rows, from two pixels above (x, y) to two below; any pixel with nonzero
            // alpha counts as ink.
            for (int dy = -2; dy <= 2; dy++) if (Color.alpha(b.getPixel((int) x, (int) y + dy)) > 0) return true;
            return false;
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than returning false, so a wait can't hang on
            // it.
            throw new AssertionError(e);
        }
    }

    private static String rowTitle(RecyclerView rows) {
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        // Null while the first row is not laid out, so waits keep polling.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Long-presses the first row and picks an action from its menu. */
    private void longPress(RecyclerView rows, int action) {
        // The long press opens the row's action menu as a dialog, which click then searches.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_all).performLongClick();
        click(action);
    }

    /** Clicks the view showing this text in the dialog on top. */
    private void click(int text) {
        View v = find(text);
        // The failure message names the localized text that was not found.
        assertNotNull("no " + app.getString(text), v);
        v.performClick();
    }

    /** The view showing this text in the dialog on top (with text 0: its input box). */
    private View find(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one is no longer showing, so waits keep
        // polling.
        return dialog == null || !dialog.isShowing() ? null
                : find(dialog.getWindow().getDecorView(), text == 0 ? null : app.getString(text));
    }

    private static View find(View v, String text) {
        // Only views currently shown match; with a null text, the first shown EditText matches,
        // otherwise a TextView with exactly that text.
        if (v.isShown() && (text == null ? v instanceof EditText
                : v instanceof TextView && text.equals(((TextView) v).getText().toString()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static JsonObject post(String path, String... kv) throws Exception {
        // The server's reply is parsed as a JSON object, so setUp can read data.uid and data.token
        // from it.
        return JsonParser.parseString(JobSupport.post(path, kv)).getAsJsonObject();
    }
}
