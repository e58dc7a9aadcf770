/*
 * Describes one sampled pen point: page, point type, width, coordinates, colour, alpha, pressure
 * and timestamp. Its defaults are page 0, type 0, width 1, position 0,0 and pressure 100. The two
 * set methods move a point and change its width in one call, leaving page, type, colour, alpha,
 * pressure and time as they were. Because it is Serializable, whole points can travel inside the
 * list beans.
 */
package com.sollario.hgpen.bean;

import java.io.Serializable;

public class PostDot implements Serializable{
    //当前所处于的页码
    private Integer pageID = 0;
    //点的类型
    private int drawType = 0;
    private float pendWidth = 1;
    ///点的坐标
    private float drawPointX = 0;
    ///点的坐标
    private float drawPointY = 0;
    //线颜色
    private String lineHexColor;
    //透明度
    private String alpha;

    private Integer drawForce = 100;      //point 力度
    //时间戳
    private Long timelong;

    public void set(float pX, float pY, float pendWidth) {
        this.drawPointX = pX;
        this.drawPointY = pY;
        this.pendWidth = pendWidth;
    }

    /**
     * Copies only x, y and width from the other point, and a null argument throws
     * NullPointerException.
     */
    public void set(PostDot postDot) {
        this.drawPointX = postDot.drawPointX;
        this.drawPointY = postDot.drawPointY;
        this.pendWidth = postDot.pendWidth;
    }

    public float getPendWidth() {
        return pendWidth;
    }

    public void setPendWidth(float pendWidth) {
        this.pendWidth = pendWidth;
    }

    /**
     * Boxed Integer, so a caller may store null here, and unboxing it later would throw.
     */
    public Integer getPageID() {
        return pageID;
    }

    public void setPageID(Integer pageID) {
        this.pageID = pageID;
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    public float getDrawPointX() {
        return drawPointX;
    }

    public void setDrawPointX(float drawPointX) {
        this.drawPointX = drawPointX;
    }

    public float getDrawPointY() {
        return drawPointY;
    }

    public void setDrawPointY(float drawPointY) {
        this.drawPointY = drawPointY;
    }

    public String getLineHexColor() {
        return lineHexColor;
    }

    public void setLineHexColor(String lineHexColor) {
        this.lineHexColor = lineHexColor;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    /**
     * Null until set, because this field has no default, unlike the other numeric fields.
     */
    public Long getTimelong() {
        return timelong;
    }

    public void setTimelong(Long timelong) {
        this.timelong = timelong;
    }

    public Integer getDrawForce() {
        return drawForce;
    }

    public void setDrawForce(Integer drawForce) {
        this.drawForce = drawForce;
    }
}
