/*
 * One point of a stroke as the SDK delivers it. x/y are whole code units and fx/fy the
 * hundredths (0..99), so the position is x + fx / 100; ab_x/ab_y hold that joined (or, for dot
 * type 18, smoothed) value. SectionID/OwnerID/BookID/PageID name the page, timelong is in ms
 * since the pen's epoch (2010-01-01 local time), force is the scaled pressure and angle the
 * pen's tilt direction. Plain fields, so Gson can read and write it.
 */
package com.midera.tqlpencomm.bean;

public class Dot {

    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }

    public int Counter;
    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    public long timelong;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public int angle;
    public DotType type;
    public int color;
    public float ab_x;
    public float ab_y;

    @Override
    public String toString() {
        return "Dot{type=" + type + ", Counter=" + Counter + ", SectionID=" + SectionID
                + ", OwnerID=" + OwnerID + ", BookID=" + BookID + ", PageID=" + PageID
                + ", x=" + x + "." + fx + ", y=" + y + "." + fy + ", ab_x=" + ab_x + ", ab_y=" + ab_y
                + ", force=" + force + ", angle=" + angle + ", color=" + color
                + ", timelong=" + timelong + "}";
    }
}
