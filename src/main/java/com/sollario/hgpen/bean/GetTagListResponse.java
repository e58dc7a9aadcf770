/*
 * Reply listing tags. TagEntity is also the app's in-memory form of a local BookmarkTable (see
 * DaoUtil) and travels in lists through LiveEventBus as a Serializable.
 */
package com.sollario.hgpen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The outer reply declares no getters at all, so its code, msg and data cannot be read through
 * methods.
 */
public class GetTagListResponse {
    private String code;
    private String msg;
    private List<TagEntity> data;

    /**
     * TagEntity holds only String fields, so serializing it needs nothing beyond String. It has no
     * serialVersionUID, so its serial identity is derived from its members and changes when a
     * field is added or removed.
     */
    public static class TagEntity implements Serializable {
        private String book_span_id;
        private String user_id;
        private String bookID;
        private String spanName;
        /**
         * havePageIDs is one string rather than a list, so adding or removing a page means
         * rewriting it. If it is split with String.split(","), an empty string yields one empty
         * element, not zero.
         */
        private String havePageIDs;
        private String remark;
        /**
         * Both times are strings and compare as text, not as numbers.
         */
        private String updateTime;
        private String createTime;
        /**
         * isDelete is a string flag; compare it with equals, and expect null when it was never
         * set.
         */
        private String isDelete;

        public String getBook_span_id() {
            return book_span_id;
        }

        public void setBook_span_id(String book_span_id) {
            this.book_span_id = book_span_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getBookID() {
            return bookID;
        }

        public void setBookID(String bookID) {
            this.bookID = bookID;
        }

        public String getSpanName() {
            return spanName;
        }

        public void setSpanName(String spanName) {
            this.spanName = spanName;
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
}
