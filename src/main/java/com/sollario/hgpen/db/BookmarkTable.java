/*
 * Holds one tag (bookmark): its key, owner, book, name, the comma-separated row ids of the pages it
 * holds (HavePageIDs), a remark, the "0"/"1" delete flag and update and create times as strings.
 * BookmarkTableDao and GreenDaoManager's raw-query mapping fill it through the setters.
 */
package com.sollario.hgpen.db;

public class BookmarkTable {
    private Long primaryId;
    private String userID;
    private String bookID;
    private String name;
    private String havePageIDs;
    private String remark;
    private String updateTime;
    private String createTime;
    private String isDelete;

    public BookmarkTable() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHavePageIDs() {
        return havePageIDs;
    }

    public void setHavePageIDs(String havePageIDs) {
        this.havePageIDs = havePageIDs;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }
}
