/*
 * Holds the reply to a book-adding request: a string code and message, plus a nested entry with
 * the new book's id, owner id, name and add time. Callers read getCode and getMsg first, then
 * getData for the created book. Every field stays null until a setter fills it.
 */
package com.sollario.hgpen.bean;

public class AddBookResponse {
    private String code;
    private String msg;
    private AddBookEntity data;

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

    public AddBookEntity getData() {
        return data;
    }

    public void setData(AddBookEntity data) {
        this.data = data;
    }

    public static class AddBookEntity {
        private String book_id;
        private String user_id;
        private String bookName;
        /**
         * Boxed, so it stays null when no time was set, and unboxing it to int then throws
         * NullPointerException.
         */
        private Integer addtime;

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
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

        public String getBook_id() {
            return book_id;
        }

        public void setBook_id(String book_id) {
            this.book_id = book_id;
        }
    }
}
