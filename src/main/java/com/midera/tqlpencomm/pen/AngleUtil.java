/*
 * Angles for PenData's stroke filters and tilt correction. PointsAngle and AngleDifferent work in
 * whole degrees. The pen's camera looks at the paper PenUtils.PENLEN_DISTANCE mm away from the
 * tip, in the direction of the pen's tilt angle turned by PenUtils.ANGLEOFFSET; the AngleToOffset
 * methods give that distance in code units (PenUtils.X/YDIST_PERUNIT mm each), which PenData
 * subtracts from the position the camera read.
 */
package com.midera.tqlpencomm.pen;

public class AngleUtil {

    /**
     * Direction from point 1 to point 2, 0..359 degrees counted from the +x axis towards +y.
     */
    public static int PointsAngle(float x1, float y1, float x2, float y2) {
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(y2 - y1, x2 - x1)));
        return (angle + 360) % 360;
    }

    /**
     * The smaller gap between two directions, 0..180: 0 goes straight on, 180 turns back.
     */
    public static int AngleDifferent(int angle1, int angle2) {
        int diff = Math.abs(angle1 - angle2) % 360;
        return diff > 180 ? 360 - diff : diff;
    }

    public static double AngleToOffsetX(int angle) {
        return PenUtils.PENLEN_DISTANCE / PenUtils.XDIST_PERUNIT * Math.cos(tiltRadians(angle));
    }

    public static double AngleToOffsetY(int angle) {
        return PenUtils.PENLEN_DISTANCE / PenUtils.YDIST_PERUNIT * Math.sin(tiltRadians(angle));
    }

    /**
     * Same as AngleToOffsetX, with the per-axis distance of pens (dot type 18) whose camera sits
     * off the pen's axis.
     */
    public static double AngleToOffsetNewX(int angle) {
        return PenUtils.PENLEN_DISTANCEX / PenUtils.XDIST_PERUNIT * Math.cos(tiltRadians(angle));
    }

    public static double AngleToOffsetNewY(int angle) {
        return PenUtils.PENLEN_DISTANCEY / PenUtils.YDIST_PERUNIT * Math.sin(tiltRadians(angle));
    }

    private static double tiltRadians(int angle) {
        return Math.toRadians(angle + PenUtils.ANGLEOFFSET);
    }
}
