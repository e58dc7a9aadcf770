/*
 * Robolectric tests that register a user on a local replacement server, store the session in
 * shared preferences, save two pages through PageLocalModel, and then drive the favourites, tags,
 * calendar and search screens by clicks and dialog answers. Each test checks the rows its
 * RecyclerView shows and the note-screen intent a row starts. The server field and uid are set by
 * the @Before method and read by the tests and by save. The list helpers lay out the RecyclerView
 * by hand and poll with JobSupport.waitUntil, because workers fill the lists off the main thread.
 */
package com.sollario.hgpen.jobs;

import static com.sollario.hgpen.JobSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.JobSupport;
import com.sollario.hgpen.R;
import com.sollario.hgpen.activity.ZYCalendarActivity;
import com.sollario.hgpen.activity.ZYCollectListActivity;
import com.sollario.hgpen.activity.ZYMainNoteActivity;
import com.sollario.hgpen.activity.ZYNotCollectListActivity;
import com.sollario.hgpen.activity.ZYPageTabActivity;
import com.sollario.hgpen.activity.ZYPageTabHistoryActivity;
import com.sollario.hgpen.activity.ZYSearchActivity;
import com.sollario.hgpen.activity.ZYTagActivity;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.db.PageTable;
import com.sollario.hgpen.model.PageLocalModel;
import com.sollario.hgpen.server.ReplacementServer;
import com.sollario.hgpen.util.SharePreferencesUtils;
import com.sollario.hgpen.util.ThreadPoolManager;
import com.sollario.hgpen.util.Timeutils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

/** Favourites, tags, calendar and search over pages saved in the notebook, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class NotebookListsJobsTest {
    /**
     * Started fresh before each test and stopped after it; it also hands back the code that
     * registration needs.
     */
    private ReplacementServer server;
    /**
     * User id from the registration reply, used to save pages and to query favourites in the
     * database.
     */
    private String uid;

    /** A user signed in as ZYRegisterActivity stores one (token, user id, user info, App.initDataBase), with page 3
     *  saved on the 10th of this month and page 5 on the 20th of last month through the app's page model, in the
     *  notebook ZYHomeActivity chose. */
    @Before
    public void signedInWithSavedPages() throws Exception {
        server = JobSupport.startServer();
        // The registration post needs the code the server recorded for this address, so sendEmail
        // must come first.
        post("/api/index/sendEmail", "email", "ann@example.com");
        String reply = post("/api/index/emailReg", "email", "ann@example.com", "password", "secret1",
                "code", server.lastCode("ann@example.com"));
        // The reply's data holds the token and uid that are stored next, and the whole reply is
        // kept as the user info.
        UserInfoResponse.UserInfoEntity user = new Gson().fromJson(reply, UserInfoResponse.class).getData();
        uid = user.getUid();
        SharePreferencesUtils sp = SharePreferencesUtils.getInstance();
        sp.putStringValue(SPKey.USER_TOKEN, user.getToken());
        sp.putStringValue(SPKey.USER_ID, uid);
        sp.putStringValue(SPKey.USER_INFO, reply);
        App.initDataBase(true);
        // Notebook "1" is set both in the static field and in preferences, and every later query
        // in this class uses book "1".
        Constants.BACKSTAGE_BOOK_ID = "1";
        sp.putStringValue(Constants.EXTRA_KEY_BOOK_ID, "1");
        // Page 3 falls on the 10th of this month at noon and page 5 on the 20th of the previous
        // month, which the calendar test relies on.
        save("3", "Shopping list", day(0, 10));
        save("5", "Meeting notes", day(-1, 20));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void favouriteFromNoteScreenAndFromNotFavouriteList() throws Exception {
        ZYMainNoteActivity note = openNote(3);
        // The favourite control sits behind the double-tap guard, so it goes through tap rather
        // than performClick.
        tap(note.findViewById(R.id.iv_note_tool_collection));

        ActivityController<ZYCollectListActivity> grid = Robolectric.buildActivity(ZYCollectListActivity.class).setup();
        RecyclerView favourites = grid.get().findViewById(R.id.recyclerview_collect);
        // In this grid the title is read from the tv_page_time view; only page 3 is a favourite so
        // far.
        assertRows(favourites, R.id.tv_page_time, "Shopping list");
        assertOpens(row(favourites, 0), 3);

        // The add button opens the list of pages that are not favourites, where only "Meeting
        // notes" is left.
        grid.get().findViewById(R.id.iv_add).performClick();
        ZYNotCollectListActivity add = JobSupport.startNext(ZYNotCollectListActivity.class);
        RecyclerView others = add.findViewById(R.id.recyclerview_collect);
        assertRows(others, R.id.tv_page_time, "Meeting notes");
        row(others, 0).performClick();
        add.findViewById(R.id.btn_confirm).performClick();
        // Selecting a row and confirming shows the success toast and closes the screen.
        assertEquals(add.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // Pausing and resuming the grid makes it list the favourites again, now both pages in save
        // order.
        grid.pause().resume();
        assertRows(favourites, R.id.tv_page_time, "Shopping list", "Meeting notes");
    }

    /** A tap before the note screen has stored its new page: the page is added on the server (addContent), its
     *  title sent (saveContent), and the page is stored as a favourite once added. The store is held busy so that
     *  the tap comes first. */
    @Test
    public void favouriteOfPageNotStoredYetRegistersItWithServer() throws Exception {
        // A pool task counts down and then blocks on release; awaiting busy makes sure it is
        // running before the note screen starts.
        CountDownLatch busy = new CountDownLatch(1);
        CompletableFuture<Void> release = new CompletableFuture<>();
        ThreadPoolManager.getNormalPool().execute(() -> {
            busy.countDown();
            release.join();
        });
        busy.await();
        // Request paths are read from standard output, so it is captured into a buffer until
        // saveContent shows up.
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(serverLog, true));
        try {
            // Page 9 was never saved, so the note screen has no stored page for it when the
            // favourite is tapped.
            ZYMainNoteActivity note = Robolectric.buildActivity(ZYMainNoteActivity.class,
                    new Intent().putExtra(Constants.EXTRA_KEY_PAGE_ID, 9)).setup().get();
            tap(note.findViewById(R.id.iv_note_tool_collection));
            JobSupport.waitUntil(() -> serverLog.toString().contains("/api/index/saveContent"));
        } finally {
            // Restoring standard output and releasing the pool in finally means a failed wait
            // leaves neither captured nor blocked for later tests.
            System.setOut(out);
            release.complete(null);
        }
        // Only after the release can the store add the page, so the test waits for exactly one
        // favourite for this user and book.
        JobSupport.waitUntil(() -> App.greenDaoManager.selectCollectPage(uid, "1").size() == 1);
        assertEquals("9", ((PageTable) App.greenDaoManager.selectCollectPage(uid, "1").get(0)).getPageNum());
    }

    @Test
    public void tagsOfListAndOfNotePage() throws Exception {
        ActivityController<ZYTagActivity> tagScreen = Robolectric.buildActivity(ZYTagActivity.class).setup();
        ZYTagActivity tags = tagScreen.get();
        RecyclerView all = tags.findViewById(R.id.recyclerview_page_tab);
        // Confirm opens the text dialog; answer types the tag name and presses its tv_content4
        // button.
        tags.findViewById(R.id.btn_confirm).performClick();
        answer("Work", R.id.tv_content4);
        assertRows(all, R.id.tv_content, "Work");

        ZYMainNoteActivity note = openNote(3);
        note.findViewById(R.id.iv_note_tool_tab).performClick();
        ZYPageTabActivity pageTags = JobSupport.startNext(ZYPageTabActivity.class);
        RecyclerView held = pageTags.findViewById(R.id.recyclerview_page_tab);
        RecyclerView others = pageTags.findViewById(R.id.recyclerview_tag_list);
        // The lower list shows tags the page does not hold yet; tv_add moves one into the page's
        // list above.
        assertRows(others, R.id.tv_content, "Work");
        row(others, 0).findViewById(R.id.tv_add).performClick();
        assertRows(held, R.id.tv_content, "Work");
        pageTags.findViewById(R.id.btn_confirm).performClick();
        answer("Trip", R.id.tv_content4);
        assertRows(held, R.id.tv_content, "Work", "Trip");
        // Tapping a held tag opens a choice dialog: tv_content2 takes the tag off the page, and it
        // returns to the other list.
        row(held, 0).performClick();
        answer(null, R.id.tv_content2);
        assertRows(held, R.id.tv_content, "Trip");
        assertRows(others, R.id.tv_content, "Work");
        // tv_content1 leads to a second text dialog, which renames the tag.
        row(held, 0).performClick();
        answer(null, R.id.tv_content1);
        answer("Travel", R.id.tv_content4);
        assertRows(held, R.id.tv_content, "Travel");

        // Resuming reloads every tag, including the one created from the page screen.
        tagScreen.pause().resume();
        assertRows(all, R.id.tv_content, "Work", "Travel");
        ((EditText) tags.findViewById(R.id.edit_content)).setText("tra");
        assertRows(all, R.id.tv_content, "Travel");
        ((EditText) tags.findViewById(R.id.edit_content)).setText("");
        assertRows(all, R.id.tv_content, "Work", "Travel");
        // The iv_deal control of a row gives the same choices: tv_content2 deletes the tag,
        // tv_content1 renames it.
        row(all, 0).findViewById(R.id.iv_deal).performClick();
        answer(null, R.id.tv_content2);
        assertRows(all, R.id.tv_content, "Travel");
        row(all, 0).findViewById(R.id.iv_deal).performClick();
        answer(null, R.id.tv_content1);
        answer("Trips", R.id.tv_content4);
        assertRows(all, R.id.tv_content, "Trips");

        // The renamed tag is still on page 3, so its row lists that page, and that row opens page
        // 3.
        row(all, 0).performClick();
        ZYPageTabHistoryActivity pages = JobSupport.startNext(ZYPageTabHistoryActivity.class);
        RecyclerView list = pages.findViewById(R.id.recyclerView);
        assertRows(list, R.id.tv_title, "Shopping list");
        assertOpens(row(list, 0), 3);
    }

    @Test
    public void calendarListsPagesOfPickedDayAndOfShownMonth() throws Exception {
        ZYCalendarActivity calendar = Robolectric.buildActivity(ZYCalendarActivity.class).setup().get();
        RecyclerView list = calendar.findViewById(R.id.recyclerView);
        // The calendar is searched for the first cell reading "10", which picks this month's 10th.
        cell(calendar.findViewById(R.id.calendarView), "10").performClick();
        assertRows(list, R.id.tv_title, "Shopping list");
        // The cell with the left angle mark moves the calendar back a month, whose only page is
        // page 5.
        cell(calendar.findViewById(R.id.calendarView), "\u2039").performClick();
        assertRows(list, R.id.tv_title, "Meeting notes");
        assertOpens(row(list, 0), 5);
    }

    @Test
    public void searchFindsPagesByTitleAsTyped() throws Exception {
        ZYSearchActivity search = Robolectric.buildActivity(ZYSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.edit_content);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // "s" is in both titles, so both rows show; "sh" leaves only "Shopping list".
        box.setText("s");
        assertRows(list, R.id.tv_title, "Shopping list", "Meeting notes");
        box.setText("sh");
        assertRows(list, R.id.tv_title, "Shopping list");
        assertOpens(row(list, 0), 3);
    }

    private static ZYMainNoteActivity openNote(int pageNum) throws InterruptedException {
        Intent intent = new Intent().putExtra(Constants.EXTRA_KEY_PAGE_ID, pageNum);
        ZYMainNoteActivity note = Robolectric.buildActivity(ZYMainNoteActivity.class, intent).setup().get();
        // The tests treat a non-empty static note id as the sign that the note screen has loaded
        // its page.
        JobSupport.waitUntil(() -> !Constants.BACKSTAGE_PAGE_NOTE_ID.isEmpty());
        return note;
    }

    /** Taps a control behind the app's global double-tap guard, which earlier taps in this JVM must not block. */
    private static void tap(View control) {
        // Zeroing the static last-click time makes the guard see a long gap since the previous
        // tap.
        ReflectionHelpers.setStaticField(Timeutils.class, "lastClickTime", 0L);
        control.performClick();
    }

    /** Types text (when given) into the dialog on screen and presses the button with the given id. */
    private static void answer(String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.findViewById(button).performClick();
        // Running the main looper until idle lets the work posted by the button finish before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpens(View row, int pageNum) {
        row.findViewById(R.id.item_all).performClick();
        // The row is expected to start the note screen with the page number as an int extra; -1
        // stands for a missing extra and fails the check.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZYMainNoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pageNum, next.getIntExtra(Constants.EXTRA_KEY_PAGE_ID, -1));
    }

    private static void assertRows(RecyclerView list, int textId, String... want) throws InterruptedException {
        List<String> expected = Arrays.asList(want);
        try {
            // If the wait gives up, the assertion in finally reports the expected and shown rows;
            // if that assertion fails, its error replaces the wait's.
            JobSupport.waitUntil(() -> expected.equals(texts(list, textId)));
        } finally {
            assertEquals(expected, texts(list, textId));
        }
    }

    private static List<String> texts(RecyclerView list, int textId) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // An unbound row is recorded as null, so the list compares unequal until every row is
            // bound.
            View row = row(list, i); // none while a worker still fills the list
            shown.add(row == null ? null : ((TextView) row.findViewById(textId)).getText().toString());
        }
        return shown;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind view
        // holders without a window; a position with no holder gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The first cell of the calendar showing the text (this month's day before next month's). */
    private static View cell(View view, String text) {
        // A depth-first search in child order, so the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String day(int monthsAgo, int day) {
        Calendar c = Calendar.getInstance();
        // Adding the months moves across years as needed: day(-1, 20) in January gives the 20th of
        // the previous December at 12:00 local time, as epoch millis in a string.
        c.add(Calendar.MONTH, monthsAgo);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return String.valueOf(c.getTimeInMillis());
    }

    /** Saves a page as HandCodeFragment does, through PageLocalModel, and waits for the model's result. */
    private void save(String pageNum, String title, String time) throws InterruptedException {
        // The entity is built with empty content and hand content and the same add and update
        // time.
        SearchContentResponse.SearchContentEntity page = new SearchContentResponse.SearchContentEntity();
        page.setBook_id("1");
        page.setPageNum(pageNum);
        page.setTitle(title);
        page.setIsDelete("0");
        page.setIs_collect("0");
        page.setAddtime(time);
        page.setUpdatetime(time);
        page.setContent(new ArrayList<>());
        page.setHandContent(new ArrayList<>());
        boolean[] saved = new boolean[1];
        // The observer is registered before updateLocalNote so the result event cannot be missed;
        // the one-element array lets the lambda set the flag.
        Observer<Integer> done = code -> saved[0] = true;
        LiveEventBus.get("refresh_local_pages_result", Integer.class).observeForever(done);
        new PageLocalModel().updateLocalNote(page, uid, false);
        try {
            JobSupport.waitUntil(() -> saved[0]);
        } finally {
            // The observer is removed even on timeout, so later saves do not feed a stale flag.
            LiveEventBus.get("refresh_local_pages_result", Integer.class).removeObserver(done);
        }
    }
}
