/*
 * Carries one note page: its ids, image and voice links, times, phone size, page number, title,
 * bookmark and recording details, plus two point lists, one for pen strokes and one for hand
 * strokes. Every scalar is kept as a String, even sizes and page numbers, so callers must parse
 * them themselves. The two list getters create an empty ArrayList on first use, so callers can add
 * points straight into the bean.
 */
package com.sollario.hgpen.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 点集
 */
public class PostDotListBean implements Serializable {
    private String image_url;
    private String note_id;
    private String book_id;
    private String addtime;
    private String updatetime;
    private String voice_url;
    private String phonew;
    /**
     * Width and height are strings here, so a value such as "1080" must be parsed to a number
     * before any arithmetic.
     */
    private String phoneh;
    private String pageNum;
    private String title;
    /**
     * Stored as text, so any flag check needs a string comparison.
     */
    private String is_collect;
    private String bookmarkID;   //书签id
    private String isDelete;    //书签的删除状态

    private String voice_id;    //声音id
    private String remark;    //录音备注
    private String message;

    private List<PostDot> postDotPenList; // 笔迹点集
    private List<PostDot> postDotHandList; // 手迹点集

    /**
     * Never returns null: a missing list is replaced with a new empty one and kept. The same live
     * list is returned each time, so changes made through it show up in the bean.
     */
    public List<PostDot> getPostDotPenList() {
        if (postDotPenList == null) {
            postDotPenList = new ArrayList<>();
        }
        return postDotPenList;
    }

    /**
     * Accepts null, and the next getPostDotPenList call then swaps in a fresh empty list.
     */
    public void setPostDotPenList(List<PostDot> postDotPenList) {
        this.postDotPenList = postDotPenList;
    }

    /**
     * Works like the pen-list getter, creating and storing an empty list for hand points on first
     * use.
     */
    public List<PostDot> getPostDotHandList() {
        if (postDotHandList == null) {
            postDotHandList = new ArrayList<>();
        }
        return postDotHandList;
    }

    public void setPostDotHandList(List<PostDot> postDotHandList) {
        this.postDotHandList = postDotHandList;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getPhonew() {
        return phonew;
    }

    public void setPhonew(String phonew) {
        this.phonew = phonew;
    }

    public String getPhoneh() {
        return phoneh;
    }

    public void setPhoneh(String phoneh) {
        this.phoneh = phoneh;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public String getBookmarkID() {
        return bookmarkID;
    }

    public void setBookmarkID(String bookmarkID) {
        this.bookmarkID = bookmarkID;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getVoice_id() {
        return voice_id;
    }

    public void setVoice_id(String voice_id) {
        this.voice_id = voice_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
