/*
 * Reply listing note pages. SearchContentEntity is also the in-memory form of a local PageTable
 * (see DaoUtil) and is Serializable because it travels through LiveEventBus and intents. content
 * and handContent are the pen and hand-drawn PostDot lists (JSON arrays of PostDot objects).
 */
package com.sollario.hgpen.bean;

import java.io.Serializable;
import java.util.List;

/**
 * msg has no getter, so only code and data can be read from a reply.
 */
public class SearchContentResponse {
    private String code;
    private String msg;
    private List<SearchContentEntity> data;

    /**
     * code is a String, null when absent; check success with equals rather than ==.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the stored list, or null when the reply lacked data; no copy is made.
     */
    public List<SearchContentEntity> getData() {
        return data;
    }

    /**
     * Serializing an entity writes both content and handContent, so each list object and every
     * PostDot in them must be Serializable, or NotSerializableException is thrown. Without a
     * declared serialVersionUID, adding or removing a field stops earlier serialized entities from
     * being read.
     */
    public static class SearchContentEntity implements Serializable {
        private String note_id;
        private String book_id;
        private String userId;
        /**
         * Unlike AudioEntity's, this pageNum has a setter. It is a string, so numeric order needs
         * a parse: "10" sorts before "9" as text.
         */
        private String pageNum;
        /**
         * Width and height are strings and need parsing before arithmetic; null or non-numeric
         * text fails at that parse.
         */
        private String phonew;
        private String phoneh;
        private String title;
        private String message;
        private String remark;
        /**
         * is_collect and isDelete are string flags; check them with equals, and expect null when
         * neither the reply nor a setter filled them.
         */
        private String is_collect;
        private String isDelete;
        /**
         * updatetime is spelled with a lower-case t, so its accessors are getUpdatetime and
         * setUpdatetime, unlike getUpdateTime on the other entities.
         */
        private String updatetime;
        private String addtime;
        private String voice_id;
        private String voice_url;
        private String bookmarkID;
        private String image_url;
        /**
         * content and handContent are separate lists; either may be null while the other holds
         * dots, so each needs its own null check.
         */
        private List<PostDot> content;
        private List<PostDot> handContent;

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

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getPageNum() {
            return pageNum;
        }

        public void setPageNum(String pageNum) {
            this.pageNum = pageNum;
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public String getIs_collect() {
            return is_collect;
        }

        public void setIs_collect(String is_collect) {
            this.is_collect = is_collect;
        }

        public String getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(String isDelete) {
            this.isDelete = isDelete;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getVoice_id() {
            return voice_id;
        }

        public void setVoice_id(String voice_id) {
            this.voice_id = voice_id;
        }

        public String getVoice_url() {
            return voice_url;
        }

        public void setVoice_url(String voice_url) {
            this.voice_url = voice_url;
        }

        public String getBookmarkID() {
            return bookmarkID;
        }

        public void setBookmarkID(String bookmarkID) {
            this.bookmarkID = bookmarkID;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this entity.
         */
        public List<PostDot> getContent() {
            return content;
        }

        /**
         * Stores the caller's list without copying; later changes to that list show up here.
         */
        public void setContent(List<PostDot> content) {
            this.content = content;
        }

        /**
         * Returns the stored hand-drawn list itself, shared the same way as getContent's.
         */
        public List<PostDot> getHandContent() {
            return handContent;
        }

        public void setHandContent(List<PostDot> handContent) {
            this.handContent = handContent;
        }
    }
}
