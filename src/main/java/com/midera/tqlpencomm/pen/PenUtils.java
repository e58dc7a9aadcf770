/*
 * Holds process-wide pen settings as mutable static fields and maps a numeric pen-type code to a
 * tip distance, an angle offset, a pressure scaling and a display name. setPenDisTanceAndAngle
 * writes mPenType, PENLEN_DISTANCE and ANGLEOFFSET together, so any code that reads these statics
 * sees the values for the last type set. Until that first call they keep their initializers: type
 * 16, but distance 2.9431, which is the default-branch value and not type 16's value. outputForce
 * and getPenTypeString depend only on their arguments and touch no shared state.
 */
package com.midera.tqlpencomm.pen;

public class PenUtils {

    /**
     * 点码类型
     */
    public static int penDotType = -1;

    /**
     * 笔类型
     */
    public static int mPenType = 16;//笔型

    /**
     * 是否读取离线数据，默认是false
     */
    public static boolean isReqOfflineData = false;

    /**
     * 压力传感器的灵敏度
     */
    public static int mPenSensitivity = 2;

    /**
     * 是否升级Mcu
     */
    public static boolean isMcuUpgrade = false;

    public static double XDIST_PERUNIT = 1.524;//单位输出时，每个点阵点的物理距离
    public static double YDIST_PERUNIT = 1.524;//单位输出时，每个点阵点的物理距离

    public static double PENLEN_DISTANCE = 2.9431;//笔尖距离
    /**
     * No initializer, so these start at 0.0, and no method in this class assigns them.
     */
    public static double PENLEN_DISTANCEX;//笔尖距离X
    public static double PENLEN_DISTANCEY;//笔尖距离y

    /**
     * 是否利用5根电极方式计算倾斜
     */
    public static boolean is5ClockAlgorithm = true;

    /**
     * 是否利用8根电极方式计算倾斜
     */
    public static boolean is8ClockAlgorithm = true;

    /**
     * 是否130笔的全状态
     */
    public static boolean is130GetPenAllStatus = false;

    /**
     * Starts at 180, which matches every branch below except types 0 and 3.
     */
    public static int ANGLEOFFSET = 180;

    /**
     * 根据笔类型设置笔尖距离和角度补差
     *
     * @param penType 0-101
     *                1-111
     *                2-112
     *                3-101A
     *                4-Q01
     *                8/9/10/11-130
     *                16-YX201
     */
    public static void setPenDisTanceAndAngle(int penType) {
        // Stored before the switch, so even a code that falls to the default branch is recorded as
        // the current type.
        mPenType = penType;
        switch (penType) {
            // Types 0 and 3 are the only ones given an angle offset other than 180.
            case 0:
            case 3:
                PENLEN_DISTANCE = 3.3641;
                ANGLEOFFSET = 17;
                break;
            case 16:
                PENLEN_DISTANCE = 2.5;
                ANGLEOFFSET = 180;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                PENLEN_DISTANCE = 2.8;
                ANGLEOFFSET = 180;
                break;
            // Every code not listed, including 1, 2 and 4, restores the initial distance 2.9431.
            default:
                PENLEN_DISTANCE = 2.9431;
                ANGLEOFFSET = 180;
                break;
        }
    }

    /**
     * 根据笔类型换算压力值
     *
     * @param penType  笔类型
     * @param forceN   实时压力
     * @return 换算后的压力
     */
    public static int outputForce(int penType, int forceN) {
        // Unlisted types, for example 2 or 16, fall to default and return forceN unchanged.
        switch (penType) {
            case 0:
                // Type 0 scales by 4 and clamps. For example, 200 becomes 800 and 255 becomes
                // 1020, while anything above 255 becomes 1023, so the result never exceeds 1023.
                if (forceN <= 255) {
                    forceN = forceN * 4;
                } else {
                    forceN = 1023;
                }
                break;
            case 3:
                if (forceN == 0) {
                    forceN = 0;
                } else {
                    // Integer division drops the remainder, so 7 becomes 3. A reading of 1 divides
                    // to 0 and is raised back to 1, which keeps any nonzero pressure nonzero. Only
                    // 0 maps to 0.
                    forceN = forceN / 2;
                    if (forceN == 0) {
                        forceN = 1;
                    }
                }
                break;
            case 1:
                // 511 doubles to 1022, and 512 or more clamps to 1023.
                if (forceN <= 511) {
                    forceN = forceN * 2;
                } else {
                    forceN = 1023;
                }
                break;
            case 4:
                if (forceN == 0) {
                    forceN = 0;
                } else {
                    // 10 becomes 2, and 1 to 3 become 0 and are lifted to 1.
                    forceN = forceN / 4;
                    if (forceN == 0) {
                        forceN = 1;
                    }
                }
                break;
            default:
                break;
        }
        return forceN;
    }


    /**
     * Codes 8 to 11 are matched out of numeric order. Any unlisted code, such as 12 to 15 or a
     * negative value, yields "Unknown", so the result is never null.
     */
    public static String getPenTypeString(int penType){
        String s ;
        switch (penType){
            case 0:
                s = "TQL-101";
                break;
            case 1:
                s = "TQL-111";
                break;
            case 2:
                s = "TQL-112";
                break;
            case 3:
                s = "TQL-101A";
                break;
            case 4:
                s = "TQL-Q01";
                break;
            case 5:
                s = "PE14-M01";
                break;
            case 6:
                s = "WB-101";
                break;
            case 7:
                s = "PT14-WF101";
                break;
            case 10:
                s = "130-T41";
                break;
            case 8:
                s = "130-T41A";
                break;
            case 11:
                s = "130-T31";
                break;
            case 9:
                s = "130-T31A";
                break;
            case 16:
                s = "YX-201";
                break;
            default:
                s = "Unknown";
                break;
        }
        return s;
    }
}
