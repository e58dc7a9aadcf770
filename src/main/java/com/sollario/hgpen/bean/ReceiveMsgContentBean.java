/*
 * Bundles a list of points with the phone's width and height as strings.
 */
package com.sollario.hgpen.bean;

import java.util.List;

public class ReceiveMsgContentBean {
    /**
     * 点集合
     */
    private List<PostDot> dotList;

    /**
     * 手机硬件宽
     */
    private String phonew;

    /**
     * 手机硬件高
     */
    private String phoneh;

    /**
     * Unlike the list bean, there is no lazy creation here, so this returns null until setDotList
     * is called.
     */
    public List<PostDot> getDotList() {
        return dotList;
    }

    public void setDotList(List<PostDot> dotList) {
        this.dotList = dotList;
    }

    public String getPhoneh() {
        return phoneh;
    }

    public void setPhoneh(String phoneh) {
        this.phoneh = phoneh;
    }

    public String getPhonew() {
        return phonew;
    }

    public void setPhonew(String phonew) {
        this.phonew = phonew;
    }
}
