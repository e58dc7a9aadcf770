/*
 * The plain server reply: a string code ("200" on success) and a message.
 */
package com.sollario.hgpen.bean;

public class NormalResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
