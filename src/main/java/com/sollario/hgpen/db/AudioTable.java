/*
 * Holds one audio recording made beside a page: its key, owner, book, the local row id of the page
 * it belongs to (PageID), its name, the recorded file's path, the canvas size, the PostDot list
 * written during the recording (stored as Base64Utils.encodeWord of its JSON), the "0"/"1" delete
 * flag and start, end, create and update times as strings. AudioTableDao reads and writes it
 * through the setters and getters.
 */
package com.sollario.hgpen.db;

public class AudioTable {
    private Long primaryId;
    private String userID;
    private String bookID;
    private String pageID;
    private String name;
    private String mp3Path;
    private String phonew;
    private String phoneh;
    private String content;
    private String isDelete;
    private String message;
    private String remark;
    private String start;
    private String end;
    private String createTime;
    private String updateTime;

    public AudioTable() {
    }

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMP3Path() {
        return mp3Path;
    }

    public void setMP3Path(String mp3Path) {
        this.mp3Path = mp3Path;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
