/*
 * Reply to adding a note page on the server: data.note_id is the id the server gave it.
 */
package com.sollario.hgpen.bean;

public class AddNotePageResponse {
    private String code;
    private String msg;
    private AddNotePageEntity data;

    public String getCode() {
        return code;
    }

    public AddNotePageEntity getData() {
        return data;
    }

    public static class AddNotePageEntity {
        private String note_id;

        public String getNote_id() {
            return note_id;
        }
    }
}
