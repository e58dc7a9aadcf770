/*
 * Converts records between the remote response entities and the local table classes, in both
 * directions, for books, pages, audio clips and tags. Scalar fields are copied one to one; numeric
 * ids are parsed from strings on the way in and turned back into strings on the way out. Lists of
 * PostDot points are stored locally as Gson JSON passed through Base64Utils.encodeWord, and
 * decodeWord plus Gson parsing turn them back, so both directions must keep using the same pair.
 * Two helpers maintain comma-separated id lists.
 */
package com.sollario.hgpen.db;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollario.hgpen.bean.GetAudioListResp;
import com.sollario.hgpen.bean.GetBooksResponse;
import com.sollario.hgpen.bean.GetTagListResponse;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.SearchContentResponse;
import com.sollario.hgpen.util.Base64Utils;

import java.util.ArrayList;
import java.util.List;

public class DaoUtil {

    /**
     * 远程 Book Entity 类 转本地 Book 类
     */
    public static BookTable book2BookTable(GetBooksResponse.GetBooksEntity book) {
        BookTable b = new BookTable();
        // No null check here, unlike the page, audio and tag converters: book_id must hold a
        // decimal long, otherwise Long.parseLong throws NumberFormatException.
        b.setPrimaryId(Long.parseLong(book.getBook_id()));
        b.setUserID(book.getUser_id());
        b.setHavePages(book.getHave_pages());
        b.setName(book.getBookname());
        b.setRemark(book.getRemark());
        b.setCover(book.getCover());
        b.setIsDelete(book.getIsDelete());
        b.setCreateTime(book.getAddtime());
        b.setUpdateTime(book.getUpdateTime());
        return b;
    }

    /**
     * 本地 Book建库对象 转 远程 Book 类
     */
    public static GetBooksResponse.GetBooksEntity bookTable2Book(BookTable book) {
        GetBooksResponse.GetBooksEntity b = new GetBooksResponse.GetBooksEntity();
        // String.valueOf on a null Long yields the text "null", not a Java null, so a book without
        // an id sends that literal as its id.
        b.setBook_id(String.valueOf(book.getPrimaryId()));
        b.setUser_id(book.getUserID());
        b.setHave_pages(book.getHavePages());
        b.setBookname(book.getName());
        b.setRemark(book.getRemark());
        b.setCover(book.getCover());
        b.setIsDelete(book.getIsDelete());
        b.setAddtime(book.getCreateTime());
        b.setUpdateTime(book.getUpdateTime());
        return b;
    }

    /**
     * 远程 Note Entity 类 转本地 PageTable 类
     */
    public static PageTable search2PageTable(SearchContentResponse.SearchContentEntity page) {
        PageTable p = new PageTable();
        // A missing note_id leaves the local id null instead of letting Long.parseLong throw.
        if (page.getNote_id() == null) {
            p.setPrimaryId(null);
        } else {
            p.setPrimaryId(Long.parseLong(page.getNote_id()));
        }
        p.setBookID(page.getBook_id());
        p.setUserID(page.getUserId());
        p.setPageNum(page.getPageNum());
        p.setPhonew(page.getPhonew());
        p.setPhoneh(page.getPhoneh());
        p.setTitle(page.getTitle());
        p.setMessage(page.getMessage());
        p.setRemark(page.getRemark());
        p.setIsCollect(page.getIs_collect());
        p.setIsDelete(page.getIsDelete());
        p.setUpdateTime(page.getUpdatetime());
        p.setCreateTime(page.getAddtime());
        p.setAudioIDs(page.getVoice_id());
        p.setBookmarkIDs(page.getBookmarkID());
        p.setScreenshot(page.getImage_url());
        // Both point lists go through Gson to JSON and then through Base64Utils.encodeWord, so the
        // table stores a single string per list; pageTable2Search undoes this in reverse order.
        p.setHandContent(Base64Utils.encodeWord(new Gson().toJson(page.getHandContent())));
        p.setContent(Base64Utils.encodeWord(new Gson().toJson(page.getContent())));
        return p;
    }

    /**
     * 本地 Page 建库类 转 远程 Note entity 类
     */
    public static SearchContentResponse.SearchContentEntity pageTable2Search(PageTable page) {
        SearchContentResponse.SearchContentEntity p = new SearchContentResponse.SearchContentEntity();
        // As with books, a null primaryId becomes the string "null".
        p.setNote_id(String.valueOf(page.getPrimaryId()));
        p.setBook_id(page.getBookID());
        p.setUserId(page.getUserID());
        p.setPageNum(page.getPageNum());
        p.setPhonew(page.getPhonew());
        p.setPhoneh(page.getPhoneh());
        p.setTitle(page.getTitle());
        p.setMessage(page.getMessage());
        p.setRemark(page.getRemark());
        p.setIs_collect(page.getIsCollect());
        p.setIsDelete(page.getIsDelete());
        p.setUpdatetime(page.getUpdateTime());
        p.setAddtime(page.getCreateTime());
        p.setVoice_id(page.getAudioIDs());
        p.setBookmarkID(page.getBookmarkIDs());
        p.setImage_url(page.getScreenshot());
        // Reverses search2PageTable: decode with Base64Utils.decodeWord, then parse the JSON as a
        // List of PostDot; a parse error here is not caught and propagates to the caller.
        String handContent = Base64Utils.decodeWord(page.getHandContent());
        p.setHandContent(new Gson().fromJson(handContent, new TypeToken<List<PostDot>>() {
        }.getType()));
        String content = Base64Utils.decodeWord(page.getContent());
        Log.e("content", content);
        // Starts as an empty list so that, if Gson throws on the decoded content, the page still
        // gets an empty list instead of failing.
        List<PostDot> list = new ArrayList<>();
        try {
            list = new Gson().fromJson(content, new TypeToken<List<PostDot>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        p.setContent(list);
        return p;
    }

    /**
     * 远程 AudioEntity 类转本地 AudioTable 类
     */
    public static AudioTable audioEntity2AudioTable(GetAudioListResp.AudioEntity audio) {
        AudioTable a = new AudioTable();
        // A null vid keeps the local id null; a non-numeric vid still throws
        // NumberFormatException.
        if (audio.getVid() == null) {
            a.setPrimaryId(null);
        } else {
            a.setPrimaryId(Long.parseLong(audio.getVid()));
        }
        a.setUserID(audio.getUserID());
        a.setBookID(audio.getBook_id());
        a.setPageID(audio.getPageId());
        a.setName(audio.getTitle());
        a.setMP3Path(audio.getVideo_url());
        a.setPhonew(audio.getPhonew());
        a.setPhoneh(audio.getPhoneh());
        // The audio's point list is stored the same way as page content: JSON, then
        // Base64Utils.encodeWord.
        a.setContent(Base64Utils.encodeWord(new Gson().toJson(audio.getContent())));
        a.setIsDelete(audio.getIsDelete());
        a.setMessage(audio.getMessage());
        a.setRemark(audio.getRemark());
        a.setStart(audio.getStart());
        a.setEnd(audio.getEnd());
        a.setCreateTime(audio.getCreateTime());
        a.setUpdateTime(audio.getUpdateTime());
        return a;
    }

    /**
     * 本地建库对象 AudioTable 转 远程 AudioEntity 类
     */
    public static GetAudioListResp.AudioEntity audioTable2AudioEntity(AudioTable audio) {
        GetAudioListResp.AudioEntity a = new GetAudioListResp.AudioEntity();
        a.setVid(String.valueOf(audio.getPrimaryId()));
        a.setUserID(audio.getUserID());
        a.setBook_id(audio.getBookID());
        a.setPageId(audio.getPageID());
        a.setTitle(audio.getName());
        a.setVideo_url(audio.getMP3Path());
        a.setPhonew(audio.getPhonew());
        a.setPhoneh(audio.getPhoneh());
        a.setIsDelete(audio.getIsDelete());
        // Reverses the encoding applied in audioEntity2AudioTable; unlike page content, a parse
        // error here is not caught.
        String s = Base64Utils.decodeWord(audio.getContent());
        a.setContent(new Gson().fromJson(s, new TypeToken<List<PostDot>>() {
        }.getType()));
        a.setMessage(audio.getMessage());
        a.setRemark(audio.getRemark());
        a.setStart(audio.getStart());
        a.setEnd(audio.getEnd());
        a.setCreateTime(audio.getCreateTime());
        a.setUpdateTime(audio.getUpdateTime());
        return a;
    }

    /**
     * 远程 TagEntity 类 转 本地 建库类 BookmarkTable
     */
    public static BookmarkTable tagEntity2BookmarkTable(GetTagListResponse.TagEntity tag) {
        BookmarkTable t = new BookmarkTable();
        // Same null handling as notes and audio: only a present book_span_id is parsed.
        if (tag.getBook_span_id() == null) {
            t.setPrimaryId(null);
        } else {
            t.setPrimaryId(Long.parseLong(tag.getBook_span_id()));
        }
        t.setUserID(tag.getUser_id());
        t.setBookID(tag.getBookID());
        t.setName(tag.getSpanName());
        t.setHavePageIDs(tag.getHavePageIDs());
        t.setRemark(tag.getRemark());
        t.setUpdateTime(tag.getUpdateTime());
        t.setCreateTime(tag.getCreateTime());
        t.setIsDelete(tag.getIsDelete());
        return t;
    }

    /**
     * 本地 Bookmark 转 远程 TagEntity
     */
    public static GetTagListResponse.TagEntity bookmarkTable2TagEntity(BookmarkTable tag) {
        GetTagListResponse.TagEntity t = new GetTagListResponse.TagEntity();
        t.setBook_span_id(String.valueOf(tag.getPrimaryId()));
        t.setUser_id(tag.getUserID());
        t.setBookID(tag.getBookID());
        t.setSpanName(tag.getName());
        t.setHavePageIDs(tag.getHavePageIDs());
        t.setRemark(tag.getRemark());
        t.setUpdateTime(tag.getUpdateTime());
        t.setCreateTime(tag.getCreateTime());
        t.setIsDelete(tag.getIsDelete());
        return t;
    }

    /**
     * Appends one id to a comma-separated list without checking for duplicates: null or empty plus
     * "7" gives "7", "3,5" plus "7" gives "3,5,7", and "3,5" plus "5" gives "3,5,5".
     */
    public static String getAddPageIds(String oldpageIds, String newPageId) {
        if (oldpageIds == null || oldpageIds.length() == 0) {
            return newPageId;
        }
        return oldpageIds + "," + newPageId;
    }

    /**
     * Removes one occurrence of newPageId from a comma-separated list and rejoins the rest with
     * commas. oldPageIds must not be null, since split is called on it directly.
     */
    public static String getDeletePageIds(String oldPageIds, String newPageId) {
        String[] arr = oldPageIds.split(",");
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            ids.add(arr[i]);
        }
        int t = -1;
        // The loop keeps overwriting t, so the last matching position wins: "5,3,5" minus "5"
        // removes index 2 and returns "5,3".
        for (int j = 0; j < arr.length; j++) {
            if (arr[j].equals(newPageId)) {
                t = j;
            }
        }
        // t is an int, so this is ArrayList.remove(int) and removes by position, not by value; for
        // "3,5,7" minus "5", t is 1 and the result is "3,7".
        if (t >= 0) {
            ids.remove(t);
        }
        String[] strings1 = ids.toArray(new String[ids.size()]);
        String allPageIds = "";
        for (int k = 0; k < strings1.length; k++) {
            if (k == 0) {
                allPageIds += strings1[k];
            } else {
                allPageIds += ("," + strings1[k]);
            }
        }
        return allPageIds;
    }
}
