/*
 * One message received on the meeting WebSocket: its type (login, logout, login_fail, clear, say),
 * the sender's client_name, the room_id, is_owner ("1" for the room's creator) and the base64
 * content of a say message.
 */
package com.sollario.hgpen.bean;

public class ShareReceiveMsg {
    private String type;
    private String client_name;
    private String room_id;
    private String is_owner;
    private String content;

    public String getType() {
        return type;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getIs_owner() {
        return is_owner;
    }

    public String getContent() {
        return content;
    }
}
