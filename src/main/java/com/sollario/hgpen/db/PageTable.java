/*
 * Holds one page record: its key, owning book and user, text, screenshot, sizes, flags and
 * timestamps, all as strings except the numeric key. It can pass between Android components as a
 * Parcelable. GreenDaoManager fills it from greenDAO queries or from raw cursors and writes it
 * back by primary key. writeToParcel and the Parcel constructor must handle the fields in exactly
 * the same order, because a Parcel carries no field names.
 */
package com.sollario.hgpen.db;

import android.os.Parcel;
import android.os.Parcelable;

public class PageTable implements Parcelable {

    private String remark;

    private String createTime;

    /**
     * Comma-separated bookmark ids; GreenDaoManager.selectBookMarkByPageId2 splits this value on
     * commas.
     */
    private String bookmarkIDs;

    // 声音ID
    private String audioIDs;

    private String content;

    // 关联书本
    private String bookID;

    private String screenshot;

    private String handContent;

    // 0或1
    private String isDelete;

    /**
     * Boxed Long, so a page that has not been saved can have no key; it is parceled behind a
     * presence byte.
     */
    private Long primaryId;

    private String updateTime;

    // 用户id
    private String userID;

    private String message;

    // 页码
    private String pageNum;

    /**
     * Compared as text by GreenDaoManager.selectCollectPage.
     */
    private String isCollect;

    private String title;

    private String phoneh;

    private String phonew;

    /**
     * Reads the fields in the order writeToParcel wrote them. A first byte of 0 means a null key;
     * otherwise a long follows. For example, key 42 is sent as byte 1 followed by long 42 and read
     * back as 42, while a null key sends only byte 0.
     */
    protected PageTable(Parcel in) {
        if (in.readByte() == 0) {
            primaryId = null;
        } else {
            primaryId = in.readLong();
        }
        bookID = in.readString();
        handContent = in.readString();
        userID = in.readString();
        message = in.readString();
        pageNum = in.readString();
        updateTime = in.readString();
        screenshot = in.readString();
        phoneh = in.readString();
        title = in.readString();
        isCollect = in.readString();
        createTime = in.readString();
        remark = in.readString();
        audioIDs = in.readString();
        phonew = in.readString();
        isDelete = in.readString();
        bookmarkIDs = in.readString();
        content = in.readString();
    }
    /**
     * Takes every field; the argument order matches the parcel order, not the order in which the
     * fields are declared.
     */
    public PageTable(Long primaryId, String bookID, String handContent, String userID,
                     String message, String pageNum, String updateTime, String screenshot,
                     String phoneh, String title, String isCollect, String createTime,
                     String remark, String audioIDs, String phonew, String isDelete, String bookmarkIDs, String content) {
        this.primaryId = primaryId;
        this.bookID = bookID;
        this.handContent = handContent;
        this.userID = userID;
        this.message = message;
        this.pageNum = pageNum;
        this.updateTime = updateTime;
        this.screenshot = screenshot;
        this.phoneh = phoneh;
        this.title = title;
        this.isCollect = isCollect;
        this.createTime = createTime;
        this.remark = remark;
        this.audioIDs = audioIDs;
        this.phonew = phonew;
        this.isDelete = isDelete;
        this.bookmarkIDs = bookmarkIDs;
        this.content = content;
    }

    /**
     * Used by GreenDaoManager's cursor mapping, which then sets each field one by one.
     */
    public PageTable() {
    }

    /**
     * Parcelable requires this to rebuild pages from a Parcel; newArray only allocates, and its
     * elements stay null.
     */
    public static final Creator<PageTable> CREATOR = new Creator<PageTable>() {
        @Override
        public PageTable createFromParcel(Parcel in) {
            return new PageTable(in);
        }

        @Override
        public PageTable[] newArray(int size) {
            return new PageTable[size];
        }
    };
    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor; otherwise
     * every later field is read into the wrong place.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (primaryId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(primaryId);
        }
        dest.writeString(bookID);
        dest.writeString(handContent);
        dest.writeString(userID);
        dest.writeString(message);
        dest.writeString(pageNum);
        dest.writeString(updateTime);
        dest.writeString(screenshot);
        dest.writeString(phoneh);
        dest.writeString(title);
        dest.writeString(isCollect);
        dest.writeString(createTime);
        dest.writeString(remark);
        dest.writeString(audioIDs);
        dest.writeString(phonew);
        dest.writeString(isDelete);
        dest.writeString(bookmarkIDs);
        dest.writeString(content);
    }

    public Long getPrimaryId() {
        return this.primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public String getBookID() {
        return this.bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getHandContent() {
        return this.handContent;
    }

    public void setHandContent(String handContent) {
        this.handContent = handContent;
    }

    public String getUserID() {
        return this.userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPageNum() {
        return this.pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getScreenshot() {
        return this.screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getPhoneh() {
        return this.phoneh;
    }

    public void setPhoneh(String phoneh) {
        this.phoneh = phoneh;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsCollect() {
        return this.isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAudioIDs() {
        return this.audioIDs;
    }

    public void setAudioIDs(String audioIDs) {
        this.audioIDs = audioIDs;
    }

    public String getPhonew() {
        return this.phonew;
    }

    public void setPhonew(String phonew) {
        this.phonew = phonew;
    }

    public String getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getBookmarkIDs() {
        return this.bookmarkIDs;
    }

    public void setBookmarkIDs(String bookmarkIDs) {
        this.bookmarkIDs = bookmarkIDs;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }


}
