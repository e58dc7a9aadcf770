/*
 * Holds the reply to a tag-adding request in the same shape as the book reply: a string code and
 * message, plus a nested entry with the tag id, owner id, tag name and add time. All fields are
 * null until set. Nothing checks the code before getData is read.
 */
package com.sollario.hgpen.bean;

public class AddTagResponse {
    private String code;
    private String msg;
    private AddTagEntity data;

    /**
     * The code is a String, so compare it with equals rather than as a number.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AddTagEntity getData() {
        return data;
    }

    public void setData(AddTagEntity data) {
        this.data = data;
    }

    public static class AddTagEntity {
        private String book_span_id;
        private String user_id;
        private String spanName;
        private Integer addtime;

        public String getSpanName() {
            return spanName;
        }

        public void setSpanName(String spanName) {
            this.spanName = spanName;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public Integer getAddtime() {
            return addtime;
        }

        public void setAddtime(Integer addtime) {
            this.addtime = addtime;
        }

        public String getBook_span_id() {
            return book_span_id;
        }

        public void setBook_span_id(String book_span_id) {
            this.book_span_id = book_span_id;
        }
    }
}
