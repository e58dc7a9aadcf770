/*
 * Reply listing audio recordings. AudioEntity is also the in-memory form of a local AudioTable (see
 * DaoUtil) and is Serializable because lists of it go into intents. content is the PostDot list
 * written during the recording; pageId is the local page row id, pageNum is separate from it.
 */
package com.sollario.hgpen.bean;

import java.io.Serializable;
import java.util.List;

public class GetAudioListResp {
    private String code;
    private String msg;
    private List<AudioEntity> data;

    /**
     * code is a String, so a success check must compare with equals (for example
     * "200".equals(getCode())), not numerically. It is null when the reply carried no code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the stored list itself, not a copy, or null when the reply had no data. Callers must
     * null-check before iterating, and a change to the returned list changes this reply.
     */
    public List<AudioEntity> getData() {
        return data;
    }

    /**
     * Serializing an entity also serializes content, so the list object and every PostDot in it
     * must be Serializable, or writing throws NotSerializableException. No serialVersionUID is
     * declared, so Java derives one from the class's members, and adding or removing a field makes
     * earlier serialized entities unreadable.
     */
    public static class AudioEntity implements Serializable {
        private String vid;
        private String userID;
        private String book_id;
        private String pageId;
        /**
         * pageNum has a getter but no setter, so an entity filled through its setters keeps a null
         * pageNum.
         */
        private String pageNum;
        private String title;
        private String video_url;
        /**
         * phonew and phoneh are strings, so any arithmetic needs them parsed first, and a null or
         * non-numeric value fails at that parse.
         */
        private String phonew;
        private String phoneh;
        private String isDelete;
        private String message;
        private String remark;
        /**
         * start and end are strings, so comparing them as text does not order them numerically:
         * "900" sorts after "1000" because '9' is greater than '1'.
         */
        private String start;
        private String end;
        private String createTime;
        private String updateTime;
        private List<PostDot> content;

        public String getVid() {
            return vid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public String getBook_id() {
            return book_id;
        }

        public void setBook_id(String book_id) {
            this.book_id = book_id;
        }

        public String getPageId() {
            return pageId;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public String getPageNum() {
            return pageNum;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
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

        /**
         * Returns the stored list, and setContent keeps the caller's list without copying, so a
         * change made through either reference is seen by the entity.
         */
        public List<PostDot> getContent() {
            return content;
        }

        public void setContent(List<PostDot> content) {
            this.content = content;
        }
    }
}
