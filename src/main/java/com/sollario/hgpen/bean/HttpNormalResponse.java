/*
 * A server reply of which callers read only the string code; the message comes with it.
 */
package com.sollario.hgpen.bean;

public class HttpNormalResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }
}
