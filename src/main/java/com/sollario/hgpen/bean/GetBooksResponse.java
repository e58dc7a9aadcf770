/*
 * Reply listing notebooks; DaoUtil converts each GetBooksEntity to and from a local BookTable.
 */
package com.sollario.hgpen.bean;

import java.util.List;

/**
 * Only code and data have getters; msg is held but can't be read through this class.
 */
public class GetBooksResponse {
    private String code;
    private String msg;
    private List<GetBooksEntity> data;

    /**
     * A String code, null if the reply had none; compare it with equals.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the stored list, not a copy, or null when data was absent.
     */
    public List<GetBooksEntity> getData() {
        return data;
    }

    /**
     * Unlike the audio, meeting, tag and page entities, GetBooksEntity is not Serializable, so it
     * cannot be put into an intent or bundle as a Serializable extra.
     */
    public static class GetBooksEntity {
        private String book_id;
        private String user_id;
        private String have_pages;
        private String bookname;
        private String remark;
        private String cover;
        /**
         * isDelete is a string flag, so a check must use equals; == compares references and can be
         * false for equal text.
         */
        private String isDelete;
        /**
         * addtime and updateTime are strings; sorting them as text misorders values of different
         * lengths, e.g. "999" sorts after "1000".
         */
        private String addtime;
        private String updateTime;

        public String getBook_id() {
            return book_id;
        }

        public void setBook_id(String book_id) {
            this.book_id = book_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getHave_pages() {
            return have_pages;
        }

        public void setHave_pages(String have_pages) {
            this.have_pages = have_pages;
        }

        public String getBookname() {
            return bookname;
        }

        public void setBookname(String bookname) {
            this.bookname = bookname;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(String isDelete) {
            this.isDelete = isDelete;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
