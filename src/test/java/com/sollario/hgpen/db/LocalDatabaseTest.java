/*
 * Exercises the per-user local store on Robolectric through three models: pages saved with their
 * dots, tags whose page-id string decides which pages they hold, and audio found by page id. The
 * model calls post their results on LiveEventBus keys instead of returning them. Each step
 * therefore goes through await, which subscribes to the key, runs the call and pumps the main
 * looper until the result arrives. Setup stores user 7 in preferences and in App before opening
 * the database. savePage gives the tag and audio tests a page id that the store really holds.
 */
package com.sollario.hgpen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.bean.GetAudioListResp;
import com.sollario.hgpen.bean.GetTagListResponse;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.model.AudioLocalModel;
import com.sollario.hgpen.model.MarkLocalModel;
import com.sollario.hgpen.model.PageLocalModel;
import com.sollario.hgpen.util.Base64Utils;
import com.sollario.hgpen.util.SharePreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local store through the app's models: pages keep their dots, tags hold pages, audio belongs to a page. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    /**
     * One id serves as the preference value, the App field and the uid passed to the page and
     * audio calls, so writes and reads refer to the same user.
     */
    private static final String UID = "7";
    /**
     * Shared by the tests and savePage, so a page written through it is read back through the same
     * model instance.
     */
    private final PageLocalModel pages = new PageLocalModel();

    @Before
    public void openUserDatabase() {
        // Both copies of the user id are filled before initDataBase runs in the last step.
        SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_ID, UID);
        App.USER_ID = UID;
        App.initDataBase(true);
    }

    @Test
    public void savedPageIsReadBackWithItsDots() throws Exception {
        // The flag comes back on refresh_local_pages_result, and 1 is the value expected after
        // saving this one page.
        Integer flag = await("refresh_local_pages_result", () -> pages.updateLocalNote(page("3"), UID, false));
        assertEquals(Integer.valueOf(1), flag);

        // Loading with a null first argument must return exactly the single page saved above.
        List<SearchContentResponse.SearchContentEntity> stored = await("refresh_local_pages", () -> pages.loadLocalNote(null, UID));
        assertEquals(1, stored.size());
        List<PostDot> dots = stored.get(0).getContent();
        assertEquals(2, dots.size());
        // The second dot came from b.set(30f, 40f, 2f) in dots(), so its draw x must survive the
        // round trip exactly (delta 0), together with its colour.
        assertEquals(30f, dots.get(1).getDrawPointX(), 0f);
        assertEquals("#ff0000", dots.get(1).getLineHexColor());
    }

    @Test
    public void tagHoldsAndReleasesAPage() throws Exception {
        // The id the store gave the page, which the tag's page-id string refers to below.
        String pageId = savePage("3");
        MarkLocalModel marks = new MarkLocalModel();
        GetTagListResponse.TagEntity tag = new GetTagListResponse.TagEntity();
        tag.setSpanName("work");
        tag.setUser_id(UID);
        // An empty id string, so the new tag starts out holding no pages.
        tag.setHavePageIDs("");
        tag.setIsDelete("0");
        assertTrue(marks.addBookTag(tag));

        // The update below goes through the record read back by title, not the one built above.
        GetTagListResponse.TagEntity stored = marks.selectBookTagByTitle("work");
        // DaoUtil builds the new page-id string from the stored one plus this page; its format
        // stays inside DaoUtil.
        stored.setHavePageIDs(DaoUtil.getAddPageIds(stored.getHavePageIDs(), pageId));
        assertTrue(marks.updateBookTag(stored));
        // The tag is read again inside the action, so the query uses the page-id string as it now
        // stands in the store.
        List<?> held = await("REFRESH_LOCAL_PAGE_BY_BOOK_TAG",
                () -> marks.selectPageTableByBookMark(marks.selectBookTagByTitle("work").getHavePageIDs()));
        assertEquals(1, held.size());
        // The explicit type argument is needed because await's result type can't be inferred
        // inside the call to size().
        assertEquals(1, this.<List<?>>await("REFRESH_LOCAL_CONTAIN_BOOK_TAG", () -> marks.selectContainBookTagByPageId(pageId)).size());

        // DaoUtil removes this page from the string, so the page must now show up only among the
        // tags that do not contain it.
        stored.setHavePageIDs(DaoUtil.getDeletePageIds(stored.getHavePageIDs(), pageId));
        assertTrue(marks.updateBookTag(stored));
        assertEquals(0, this.<List<?>>await("REFRESH_LOCAL_CONTAIN_BOOK_TAG", () -> marks.selectContainBookTagByPageId(pageId)).size());
        // The count is 1 because this is the user's only tag.
        assertEquals(1, this.<List<?>>await("REFRESH_LOCAL_NOT_CONTAIN_BOOK_TAG", () -> marks.selectNotContainBookTag(pageId)).size());
        // A tag that holds page 1<id> does not hold page <id>.
        stored.setHavePageIDs("1" + pageId);
        // The string is stored as written, not built by DaoUtil, so the match rule is checked
        // against a raw value.
        assertTrue(marks.updateBookTag(stored));
        assertEquals(0, this.<List<?>>await("REFRESH_LOCAL_CONTAIN_BOOK_TAG", () -> marks.selectContainBookTagByPageId(pageId)).size());
        assertEquals(1, this.<List<?>>await("REFRESH_LOCAL_NOT_CONTAIN_BOOK_TAG", () -> marks.selectNotContainBookTag(pageId)).size());
    }

    @Test
    public void audioIsFoundByItsPage() throws Exception {
        String pageId = savePage("3");
        AudioLocalModel audios = new AudioLocalModel();
        GetAudioListResp.AudioEntity audio = new GetAudioListResp.AudioEntity();
        audio.setPageId(pageId);
        audio.setTitle("rec");
        audio.setVideo_url("/rec/1.mp3");
        audio.setIsDelete("0");
        audio.setUpdateTime("1000");
        // The entity carries the dots as a list, while updateLocalAudio also receives them as
        // Base64 of their Gson JSON; both are built from dots().
        audio.setContent(dots());
        String encoded = Base64Utils.encodeWord(new Gson().toJson(dots()));
        // As with pages, a flag of 1 marks a successful write.
        assertEquals(Integer.valueOf(1), await("REFRESH_LOCAL_AUDIO_RESULT", () -> audios.updateLocalAudio(audio, UID, encoded)));

        // The lookup uses the page id from savePage; the url and both dots must come back on the
        // one record.
        List<GetAudioListResp.AudioEntity> found = await("LOCAL_AUDIO_PAGE_NUM", () -> audios.loadAudiosByPageNum(pageId));
        assertEquals(1, found.size());
        assertEquals("/rec/1.mp3", found.get(0).getVideo_url());
        // 2 is the length of dots(), so every point comes back in the content list.
        assertEquals(2, found.get(0).getContent().size());
    }

    /**
     * Saves one page and returns the id the store gave it. It takes the first loaded entry, so it
     * relies on this being the user's only page.
     */
    private String savePage(String pageNum) throws Exception {
        await("refresh_local_pages_result", () -> pages.updateLocalNote(page(pageNum), UID, false));
        List<SearchContentResponse.SearchContentEntity> stored = await("refresh_local_pages", () -> pages.loadLocalNote(null, UID));
        return stored.get(0).getNote_id();
    }

    /**
     * Builds a page in book 1, not deleted and not collected, whose title is "p" plus the number;
     * for example, "3" gives p3.
     */
    private static SearchContentResponse.SearchContentEntity page(String pageNum) {
        SearchContentResponse.SearchContentEntity e = new SearchContentResponse.SearchContentEntity();
        e.setBook_id("1");
        e.setPageNum(pageNum);
        e.setTitle("p" + pageNum);
        e.setIsDelete("0");
        e.setIs_collect("0");
        e.setAddtime("1000");
        e.setUpdatetime("1000");
        e.setContent(dots());
        e.setHandContent(new ArrayList<>());
        return e;
    }

    /**
     * Builds new PostDot objects on every call, so the entity's list and the encoded copy share no
     * objects.
     */
    private static List<PostDot> dots() {
        PostDot a = new PostDot();
        a.set(10f, 20f, 2f);
        PostDot b = new PostDot();
        b.set(30f, 40f, 2f);
        b.setLineHexColor("#ff0000");
        return Arrays.asList(a, b);
    }

    /** Runs the action, then runs the main looper until the model posts on key; lists are copied at once. */
    @SuppressWarnings("unchecked")
    private <T> T await(String key, Runnable action) throws InterruptedException {
        // Single-slot arrays let the lambda store the result and the arrival flag, because
        // captured locals must be effectively final.
        Object[] box = new Object[1];
        boolean[] got = new boolean[1];
        Observer<Object> observer = v -> {
            // The copy is taken inside the callback, so later changes the model makes to its
            // posted list can't change what the test asserts on.
            box[0] = v instanceof List ? new ArrayList<>((List<?>) v) : v;
            got[0] = true;
        };
        // The observer is registered before the action runs, so a result posted at once is not
        // missed.
        LiveEventBus.get(key).observeForever(observer);
        action.run();
        // Allows at most 3000 rounds of idling plus a 10 ms sleep, about 30 seconds, giving
        // background work time to post back to the main thread.
        for (int i = 0; i < 3000 && !got[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The observer is removed before the assertion, so even a failed wait leaves no observer
        // on the shared key for later calls.
        LiveEventBus.get(key).removeObserver(observer);
        assertTrue("no event " + key, got[0]);
        return (T) box[0];
    }
}
