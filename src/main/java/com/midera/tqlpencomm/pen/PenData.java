/*
 * Turns raw pen packets into Dot events. split or splitFiltration decodes one packet into IDs,
 * position, force, angle, counter and time held in fields, packs an accepted point into the shared
 * g_CompressData record and calls penStrokeDot. penStrokeDot unpacks that record into a Dot, drops
 * repeats, subtracts an angle-based offset and hands it to sendDot, whose head, move and up
 * filters feed sendCountPointDot and finally TQLPenSignal. Move packets carry deltas from a base
 * position set by an earlier 0xfe packet, so packet order matters, and setPensignal must run
 * before the first dot is delivered.
 */
package com.midera.tqlpencomm.pen;

import android.os.Looper;
import android.util.Log;

import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.midera.tqlpencomm.util.DotFilter;
import com.midera.tqlpencomm.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Holds all decoding and filtering state for one pen stream in plain fields. Both entry points are
 * synchronized on the instance, so one packet is fully processed, including every dot it emits,
 * before the next one starts. The static firstDot is the exception and is shared by every
 * instance.
 */
public class PenData {


    private static final String TAG = "PenData";
    /**
     * Becomes true when a stroke's first pressed dot is taken by sendDot or setDownDot, and false
     * again when setUpDot or sendPointDot handle an up dot. penStrokeDot also reads it to decide
     * whether to recompute the angle offset. Because it is static, two PenData objects working at
     * once would see each other's value.
     */
    public static boolean firstDot;
    private PenCommAgent penCommAgent;
    /**
     * Receiver of every finished dot. sendPointDot calls it without a null check, so setPensignal
     * must be called before any packet that produces a dot is passed in.
     */
    private TQLPenSignal penSignal;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Owner, section, book and page IDs decoded from the last 0xfe base packet whose byte 2 has
     * high nibble 0xa0. They are stamped on every later point until another such packet replaces
     * them.
     */
    private int gOID, gSID, gBID, gPID;
    /**
     * Bit-field halves read from separate bytes. Each ID is rebuilt as its y part times the range
     * of its x part plus the x part, for example gOID = gyOID * 16 + gxOID.
     */
    private int gxOID, gyOID, gxSID, gySID, gxBID, gyBID, gxPID, gyPID;
    /**
     * gAbsX/gAbsY are the integer base position from the last base packet, and every move delta is
     * added to this base rather than to the previous point. gAbsfx/gAbsfy are fractions in 128ths
     * of a unit (0..127); they are turned into hundredths only when a Dot is built.
     */
    private int gAbsX, gAbsY, gAbsfx, gAbsfy;
    /**
     * The current point's integer position, which is what gets packed and sent. A base packet sets
     * it to the base position itself.
     */
    private int gAbsXM, gAbsYM;
    private int gAbsXT, gAbsYT;
    /**
     * Base position seen at the first 0xa0 move after a base packet. Pen Down compares the next
     * base with it to decide whether an unfinished stroke should be closed.
     */
    private int gPreAbsX, gPreAbsY;
    /**
     * Last pressed position with its fractions. splitFiltration substitutes it when a 0xa0 move
     * would put the current point at a negative coordinate.
     */
    private int gPreCX, gPreCY, gPreCfx, gPreCfy;
    /**
     * gCurAngle is the angle the current offset was computed from. gPAngle follows angles that
     * drift slowly. penStrokeDot compares each dot's angle with both to decide when to recompute
     * gAngleOffsetX/Y.
     */
    private int gCurAngle = 0, gPAngle = 0;
    /**
     * Set by the first zero-force packet after a down and cleared only by the next down. split and
     * splitFiltration use it so that only one zero-force packet per stroke becomes the Pen Up.
     */
    private boolean gbPenUpGot = false;
    /**
     * Counts zero-force packets since the last down. In split the 0xb0 branch waits for a count of
     * 2. splitFiltration sets it to 3 for 0x60/0x70 ups, and for 0xa0 packets it sends the first
     * two as moves.
     */
    private int gPenUpPtNo = 0;
    private int pointZ;

    /**
     * Record handed to penStrokeDot; only the first 21 bytes are used. [0] counter, [1] and [3]
     * high and low byte of section*1024+book, [2] owner, [4] page, [5..6] x low/high, [7] fx,
     * [8..9] y, [10] fy, [11..12] force, [13..16] seconds little-endian, [17..18] milliseconds,
     * [19..20] angle. Every send overwrites it, and Pen Down in splitFiltration replays the
     * previous contents to close an open stroke.
     */
    private byte[] g_CompressData = new byte[62];

    /**
     * The last ten dots accepted by penStrokeDot. A new dot that matches any of them in counter
     * and position is dropped. sendPointDot empties it at each up.
     */
    private Queue<Dot> weightRemovalQueue = new LinkedList<>();
    /**
     * Every dot accepted in the current stroke. setUpDot replays those before the up as down plus
     * moves when fewer than four arrived, because the head filter never ran for such a stroke.
     */
    private List<Dot> cumulativeDot = new ArrayList<>();
    //计数变量
    private int gMPrevCounter, gMCurCounter, gMCounter, gMCounterDiff;

    /**
     * Number of filled slots in gSPtX/gSPtY. Pen Move appends one point before filtering, so every
     * path must bring the count back to 2 or 3. A count of 4 before the append would index past
     * the four-slot arrays.
     */
    private int gSPtCnt;

    /**
     * Sliding window of recent accepted positions in float units (integer plus fraction/128). The
     * Pen Move filter judges each new point against the window.
     */
    private float[] gSPtX = new float[4];
    private float[] gSPtY = new float[4];
    /**
     * Index 0 holds the angle gap at window point 1 (points 0-1-2), and index 1 holds the gap at
     * point 2 (points 1-2-3), as reported by AngleUtil.AngleDifferent.
     */
    private int[] gAngleDiff = new int[2]; //0:123 1:234
    /**
     * Set when the four-point branch decides that the parked point in gPt3* is genuine. It is then
     * sent before the current point and cleared.
     */
    private boolean gbPt3Remain = false;

    /**
     * Float positions: gx1 is the previous point, gx2 the current point, and gx3 the up candidate.
     * The up-position rules extrapolate from gx1 and gx2.
     */
    private float gx1, gy1, gx2, gy2, gx3, gy3;

    /**
     * Angle limit for the Pen Move filter. It is reset for every move by the length of the last
     * segment: over 3.2 gives 60, over 1.6 gives 45, and anything shorter gives 30.
     */
    private int gThresholdAngle = 30;    //角度过滤
    /**
     * Ratio limit for lp_1, the newest segment length divided by the previous one. The filter
     * compares lp_1 with 6, and some rules with 12 or 8.
     */
    private int gThresholdTimes = 6;     //重叠判断倍率
    /**
     * Length limit for lp. Together with gThresholdTimes it rejects a point only when both the
     * ratio and the absolute step are large.
     */
    private int gThresholdDist = 10;

    /**
     * Points received since the stroke's down, counting moves and the up. Values 1..3 route points
     * into the first-dot buffer instead of the normal filter.
     */
    private int gPtPos = 0; //数据的次数  pos计算出所有的数据（up和move和down）个数

    /**
     * Float positions of the buffered first dots, filled by the CheckFirstPtValidate methods from
     * gFirstDots.
     */
    private float[] pointX123 = new float[5];
    private float[] pointY123 = new float[5];

    private float[] pointX123New = new float[5];
    private float[] pointY123New = new float[5];

    /**
     * gbDownGot marks an open stroke and gbUpGot marks that its up was handled. Pen Down checks
     * the pair to close a stroke that ended without an up, and 0xa0 moves are only sent while
     * gbDownGot is true.
     */
    private boolean gbUpGot = false;
    private boolean gbDownGot = false;

    /**
     * Integer and hundredth parts of gAngleOffsetX/Y. penStrokeDot subtracts them from x/fx and
     * y/fy with a borrow or carry.
     */
    private int goxa, goxb, goya, goyb;
    private double gAngleOffsetX, gAngleOffsetY;

    /**
     * Set to 1 when the four-point branch drops the newest point as a long jump. It is reset to 0
     * on the next accepted four-point check or at the up.
     */
    private int gLongFlyState = 0;

    /**
     * Book and page of the stroke's down dot. setMoveDot drops any dot on another book or page.
     * The initial -1 means that no move passes before the first setDownDot.
     */
    private int gCurPageID = -1;
    private int gCurBookID = -1;

    /**
     * The down point and up to three following points of a stroke, buffered until a first-point
     * check decides which of them are sent. The five Dot objects are reused in place, and fx/fy
     * here stay in 128ths.
     */
    private Dot[] gFirstDots = new Dot[5];
    /**
     * One flag per gFirstDots slot. A true flag keeps that slot out of the flush loop in
     * splitFiltration.
     */
    private boolean[] gbFirstDotsFly = new boolean[5];

    /**
     * How many gFirstDots slots hold data in the current stroke. The flush loop walks this many
     * slots.
     */
    private int gFirstDotsCnt = 0;
    /**
     * 0 means the first dots are still being buffered and nothing is sent. 1 means flush the
     * unflagged ones once. 2 means the flush is done and later points go straight out.
     */
    private int gFirstDotsCheckState = 0;

    /**
     * True when the up arrived among the first four points. The checks then also choose gx3 and
     * may move the up position.
     */
    private boolean gbFirstDotsUp = false;
    /**
     * A point held back by the three-point branch of the Pen Move filter, with its own counter,
     * position, force, angle and time, so it can be sent later in its original order.
     */
    private byte gPt3Counter;
    private int gPt3X, gPt3Y, gPt3fx, gPt3fy;
    private int gPt3Force, gPt3Angle;
    private long gPt3TimeLong;
    /**
     * Millisecond timestamp of the current packet. A down sets it from the packet's seconds * 1000
     * plus firstTRCdiffTime, and each move adds a signed one-byte step.
     */
    private long systemTime = 0;


    /**
     * Angle gap at or above which the up is snapped back onto the previous point instead of being
     * extrapolated.
     */
    private int gThresholdUpAngle = 65;
    private int g2ndAngle;
    /**
     * Ratio above which all four cross distances of the first four points count as far apart. This
     * triggers the deferred five-point decision.
     */
    private double gFlyDist = 8.0;

    /**
     * Status of the last sent point. While it is "Pen Up", pressed 0xa0 packets are discarded
     * until a Pen Down resets it.
     */
    private String gPreStatus;
    //////////////////////////////////////////////////////////////////////

    private float lastDownX = 0;
    private float lastDownY = 0;

    /**
     * Set by CheckFirstPtValidate_SplitData_4P when the first four points form two separated
     * pairs. The next point then decides which pair is dropped, by comparing its distance to the
     * second buffered point with its own step.
     */
    private boolean isNeedFiveCheck = false;

    /**
     * Cleared by each base packet. The first 0xa0 move after that records the base in gPreAbsX/Y
     * and sets it again.
     */
    private boolean gbAbsXYSet = false;
    /**
     * Coordinate layout for penStrokeDot. The value 1 leaves book, page and x/y unchanged, and 0
     * or 2 remap them through a page grid.
     */
    private int gXYDataFormat = 1;

    private long lastDownTime = 0;
    /**
     * Time of the last move packet. A later down stamped at or before it is pushed 8 ms past it,
     * so that timestamps keep increasing.
     */
    private long lastUpTime = 0;
    private int gUCounter;

    /**
     * Chosen by each packet branch and passed on to penStrokeDot with the point.
     */
    private boolean bOID4 = false;
    boolean bIsInvalid = false;
    /**
     * High nibble of byte 1 of a 0xfe packet, e.g. 0x31 gives color 3 with sub-type 1.
     */
    private int color;
    /**
     * Added to every down timestamp. It is private and never assigned in this class, so it stays 0
     * here.
     */
    private long firstTRCdiffTime = 0;
    /**
     * Float position chosen for an up dot before it is split back into integer and 128ths.
     */
    private float gMUpX;
    private float gMUpY;

    /**
     * Value of CountDot when the stroke's first pressed dot reached sendDot. The two dots after it
     * are counted from this index.
     */
    private int downDotIndex;
    /**
     * Three-dot window for getAngleByThreeP. It holds the first three pressed dots of a stroke,
     * and later the last two sent dots plus the current one.
     */
    private Dot[] gLastDot = new Dot[4];
    /**
     * lastDot is the most recently sent dot and oldLastDot the one before it. setMoveDot shifts
     * them, and setDownDot only sets lastDot.
     */
    private Dot lastDot = null;
    private Dot oldLastDot = null;
    private double lastDistence = 1.0;
    private double distence = 1.0;
    /**
     * Dots accepted by penStrokeDot in the current stroke. Compared with downDotIndex it tells
     * sendDot how far into the stroke a dot is. Up handling resets it to 0.
     */
    private int CountDot = 0;
    private boolean isQueueHave;
    /**
     * Set after optimizationMoveDot skips one dot as a jump. The next dot is then accepted
     * unconditionally and the flag is cleared, so no two dots in a row are skipped this way.
     */
    private boolean isMoveCumulative;

    /**
     * Smoothing filters for x and y. They are used only when penDotType is 18 and
     * is8ClockAlgorithm is set, and each down restarts them.
     */
    public DotFilter dot_filterx = new DotFilter();
    public DotFilter dot_filtery = new DotFilter();

    /**
     * Preallocates the five Dot objects of gFirstDots. Every stroke overwrites their fields in
     * place instead of creating new ones.
     */
    public PenData(PenCommAgent penCommAgent) {
        this.penCommAgent = penCommAgent;
        for (int i = 0; i < 5; i++) {
            gFirstDots[i] = new Dot();
        }
    }

    /**
     * Must be called before packets arrive, because sendPointDot uses the receiver without
     * checking for null.
     */
    public void setPensignal(TQLPenSignal penSignal) {
        this.penSignal = penSignal;
    }

    /**
     * Decodes one packet and sends each valid down, move or up point straight to penStrokeDot,
     * with no first-point buffering or jump filtering. Packets whose first byte is neither 0xfe
     * nor 0xfc leave bValidate false and produce nothing. bIsOnline picks the online or offline
     * callback.
     */
    public synchronized void split(byte[] SplitData, boolean bIsOnline) {
        BLELogUtil.d(TAG, "split: " + BLEByteUtil.bytesToHexString(SplitData));
        byte cCounter = 0;
        String status = "";
        boolean bValidate = false;
        short nForce = 0;
        short nAngle = 0;
        // The first byte selects the packet family, and for 0xfe the low nibble of byte 1 selects
        // the sub-type: 2 for a down, 1 for a base position and IDs.
        switch (SplitData[0] & 0xff) {
            case 0xfe:
                int low = SplitData[1] & 0xf;
                switch (low) {
                    case 2: // Pen Down Info
                        // The base packet put 2 fraction bits into bits 5-6 of gAbsfy. The down
                        // adds 5 more bits, giving 0..127. For example, base (b9 & 3) = 2 gives
                        // 64, down b2 = 0x50 adds 10, and gAbsfy becomes 74. Because this is +=,
                        // the base packet must come just before the down.
                        gAbsfy += ((SplitData[2] & 0xff) & 0xf8) >> 3;
                        // The angle is 9 bits (3 from byte 2 and 6 from byte 3, 0..511). The force
                        // is 10 bits (2 from byte 3 and all of byte 4, 0..1023).
                        nAngle = (short) ((((SplitData[2] & 0xff) & 7) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2));
                        nForce = (short) ((((SplitData[3] & 0xff) & 3) << 8) + ((SplitData[4] & 0xff) & 0xff));

                        cCounter = SplitData[5];
                        bValidate = true;
                        status = "Pen Down";
                        // A new stroke starts here, so the up bookkeeping is reset and the next
                        // zero-force packet can become its Pen Up.
                        gbPenUpGot = false;
                        gPenUpPtNo = 0;

                        // Seconds are assembled little-endian from bytes 6-9, then turned into
                        // milliseconds.
                        systemTime = (SplitData[6] & 0xff) + ((SplitData[7] << 8) & 0xff00) + ((SplitData[8] << 16) & 0xff0000) + ((SplitData[9] << 24) & 0xff000000);
                        systemTime *= 1000;
                        systemTime += firstTRCdiffTime;

                        // Keeps time moving forward. For example, lastUpTime 5000 and a down
                        // stamped 5000 give 5008.
                        if (systemTime <= lastUpTime) {
                            systemTime = lastUpTime + 8;
                        }

                        break;
                    case 1:
                        color = (SplitData[1] & 0xf0) >> 4;//解析颜色
                        BLELogUtil.d(TAG, "lpDcata[1]=" + SplitData[1] + ",color=" + color);
                        // The high nibble of byte 2 picks the layout. 0x60 carries a wide position
                        // with no IDs, 0xa0 carries IDs and a narrower position, and 0x40, 0x80
                        // and other values only mark the packet valid.
                        if ((SplitData[2] & 0xf0) == 0x60) {
                            bOID4 = false;
                            // x is 14 bits (low 6 of byte 4 and byte 5), and y is 14 bits (byte 8
                            // and the top 6 of byte 9). For example, b4 = 0x01 and b5 = 0x02 give
                            // gAbsX 258.
                            gAbsX = ((SplitData[4] & 0x3f) << 8) + ((SplitData[5] & 0xff) & 0xff);
                            gAbsfx = ((SplitData[6] & 0xff) & 0xfe) >> 1;

                            gAbsY = ((SplitData[8] & 0xff) << 6) + (((SplitData[9] & 0xff) & 0xfc) >> 2);
                            gAbsfy = ((SplitData[9] & 0xff) & 3) << 5;

                            // The base also becomes the current point, so a down that follows is
                            // reported at this position.
                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                        } else if ((SplitData[2] & 0xf0) == 0x40) {
                            bOID4 = false;
                            bValidate = true;
                        } else if ((SplitData[2] & 0xf0) == 0x80) {
                            bOID4 = true;
                            bValidate = true;
                        } else if ((SplitData[2] & 0xf0) == 0xa0) {
                            bOID4 = true;
                            if (((SplitData[2] & 0xff) & 0x08) == 0x08) {
                                bIsInvalid = true;
                            } else {
                                bIsInvalid = false;
                            }

                            // The section is one bit from byte 3 and one from byte 6, so gSID is
                            // 0..3. The owner is two 4-bit halves, so gOID is 0..255.
                            gxSID = ((SplitData[3] & 0xff) & 0x40) >> 6;
                            gySID = ((SplitData[6] & 0xff) & 0x01);
                            gxOID = ((SplitData[3] & 0xff) & 0x3c) >> 2;
                            gyOID = ((SplitData[7] & 0xff) & 0xf0) >> 4;

                            gOID = gyOID * 16 + gxOID;

                            gSID = gySID * 2 + gxSID;
                            // Section and owner decide how the remaining bits divide between book,
                            // page and position. Section 1 with owner 200+ gives books 0..63 and
                            // 11-bit x/y. Section 2 with owner 200+, and section 3, give books
                            // 0..15 and 12-bit x/y. All other cases give books 0..1023 and 9-bit
                            // x/y.
                            if (gSID == 0 || gSID == 1 || gSID == 2) {
                                if (gSID == 1 && gOID >= 200) {
                                    gxBID = (((SplitData[3] & 0xff) & 3) << 1) + (((SplitData[4] & 0xff) & 0x80) >> 7);
                                    gyBID = (((SplitData[7] & 0xff) & 0x0e) >> 1);

                                    gxPID = ((SplitData[4] & 0xff) & 0x78) >> 3;
                                    gyPID = (((SplitData[7] & 0xff) & 0x01) << 3) + (((SplitData[8] & 0xff) & 0xe0) >> 5);

                                    gBID = gyBID * 8 + gxBID;
                                    gPID = gyPID * 16 + gxPID;

                                    gAbsX = ((SplitData[4] & 0x07) << 8) + ((SplitData[5] & 0xff) & 0xff);
                                    gAbsY = ((SplitData[8] & 0x1f) << 6) + (((SplitData[9] & 0xff) & 0xfc) >> 2);
                                } else if (gSID == 2 && gOID >= 200) {
                                    gxBID = ((SplitData[3] & 0xff) & 3);
                                    gyBID = (((SplitData[7] & 0xff) & 0x0c) >> 2);

                                    gxPID = ((SplitData[4] & 0xff) & 0xf0) >> 4;
                                    gyPID = (((SplitData[7] & 0xff) & 0x03) << 2) + (((SplitData[8] & 0xff) & 0xc0) >> 6);

                                    gBID = gyBID * 4 + gxBID;
                                    gPID = gyPID * 16 + gxPID;

                                    gAbsX = ((SplitData[4] & 0x0f) << 8) + ((SplitData[5] & 0xff) & 0xff);
                                    gAbsY = ((SplitData[8] & 0x3f) << 6) + (((SplitData[9] & 0xff) & 0xfc) >> 2);
                                } else {
                                    gxBID = (((SplitData[3] & 0xff) & 3) << 3) + (((SplitData[4] & 0xff) & 0xe0) >> 5);
                                    gyBID = (((SplitData[7] & 0xff) & 0x0f) << 1) + (((SplitData[8] & 0xff) & 0x80) >> 7);

                                    gxPID = (((SplitData[4] & 0xff) & 0x1e) >> 1);
                                    gyPID = ((SplitData[8] & 0xff) & 0x78) >> 3;

                                    // For example, gyBID 2 and gxBID 5 give book 2 * 32 + 5 = 69.
                                    // The page uses the same pattern with 16.
                                    gBID = gyBID * 32 + gxBID;
                                    gPID = gyPID * 16 + gxPID;

                                    gAbsX = ((SplitData[4] & 0x01) << 8) + ((SplitData[5] & 0xff) & 0xff);
                                    gAbsY = ((SplitData[8] & 0x07) << 6) + (((SplitData[9] & 0xff) & 0xfc) >> 2);
                                }
                                Log.i(TAG, "split: gBID=" + gBID + ",gPID=" + gPID);
                            } else if (gSID == 3) {
                                gxBID = (SplitData[3] & 0xff) & 3;
                                gyBID = (((SplitData[7] & 0xff) & 0x0c) >> 2);

                                gxPID = ((SplitData[4] & 0xff) & 0xf0) >> 4;
                                gyPID = (((SplitData[7] & 0xff) & 0x03) << 2) + (((SplitData[8] & 0xff) & 0xc0) >> 6);

                                gBID = gyBID * 4 + gxBID;
                                gPID = gyPID * 16 + gxPID;

                                gAbsX = ((SplitData[4] & 0x0f) << 8) + ((SplitData[5] & 0xff) & 0xff);
                                gAbsY = ((SplitData[8] & 0x3f) << 6) + (((SplitData[9] & 0xff) & 0xfc) >> 2);
                            }
                            // The fraction bits sit in the same place in every layout. gAbsfy gets
                            // only its top two bits here, and the down packet adds the rest.
                            gAbsfx = ((SplitData[6] & 0xff) & 0xfe) >> 1;
                            gAbsfy = ((SplitData[9] & 0xff) & 3) << 5;
                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                        } else {
                            bValidate = true;
                        }
                        break;

                }
                break;
            case 0xfc://移动数据
                // Byte 1 is a signed millisecond step. The (byte) cast keeps its sign, so 0x0A
                // adds 10 ms and 0xF6 subtracts 10 ms.
                byte pdiff = (byte) (SplitData[1] & 0xff);
                systemTime = systemTime + pdiff;
                // Recording the move time lets the next down be placed after it.
                lastUpTime = systemTime;

                // Bit 2 of byte 2 (and of byte 4 for y) gives the sign of an 8-bit delta from the
                // base, not from the previous point. For example, b2 = 0x65 and b3 = 0x08 give
                // +((1 << 6) + 2) = +66, so gAbsXM = gAbsX + 66.
                if ((SplitData[2] & 0xf0) == 0x60) {
                    bOID4 = false;
                    if ((SplitData[2] & 4) == 4) {
                        gAbsXM = gAbsX + (((SplitData[2] & 0xff) & 0x03) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2);
                    } else if ((SplitData[2] & 4) == 0) {
                        gAbsXM = gAbsX - ((((SplitData[2] & 0xff) & 0x03) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2));
                    }
                    // fx takes 2 bits from byte 3 and 5 from byte 4, giving 0..127 in 128ths.
                    gAbsfx = (((SplitData[3] & 0xff) & 0x03) << 5) + (((SplitData[4] & 0xff) & 0xf8) >> 3);
                    if ((SplitData[4] & 4) == 4) {
                        gAbsYM = gAbsY + (((SplitData[4] & 0xff) & 0x03) << 6) + (((SplitData[5] & 0xff) & 0xfc) >> 2);
                    } else if ((SplitData[4] & 4) == 0) {
                        gAbsYM = gAbsY - ((((SplitData[4] & 0xff) & 0x03) << 6) + (((SplitData[5] & 0xff) & 0xfc) >> 2));
                    }
                    gAbsfy = (((SplitData[5] & 0xff) & 0x03) << 5) + (((SplitData[6] & 0xff) & 0xf8) >> 3);
                    nAngle = (short) ((((SplitData[6] & 0xff) & 7) << 6) + (((SplitData[7] & 0xff) & 0xfc) >> 2));
                    nForce = (short) ((((SplitData[7] & 0xff) & 3) << 8) + ((SplitData[8] & 0xff) & 0xff));
                    cCounter = SplitData[9];

                    bValidate = true;
                    // Only the first zero-force packet after a down is labelled Pen Up. That label
                    // makes the code below store gx3/gy3.
                    if (nForce == 0) {//抬笔时
                        if (!gbPenUpGot) {
                            gbPenUpGot = true;
                            status = "Pen Up";
                        }
                    } else {
                        status = "Pen Move";
                    }

                } else if ((SplitData[2] & 0xf0) == 0x70) {
                    bOID4 = false;
                    cCounter = SplitData[9];
                    nAngle = (short) ((((SplitData[6] & 0xff) & 7) << 6) + (((SplitData[7] & 0xff) & 0xfc) >> 2));
                    nForce = (short) ((((SplitData[7] & 0xff) & 3) << 8) + ((SplitData[8] & 0xff) & 0xff));
                    bValidate = true;
                } else if ((SplitData[2] & 0xf0) == 0x40) {
                    bOID4 = false;
                    bValidate = true;
                } else if ((SplitData[2] & 0xf0) == 0x80) {
                    bOID4 = true;
                    bValidate = true;
                } else if ((SplitData[2] & 0xf0) == 0xa0) {
                    bOID4 = true;
                    if ((SplitData[2] & 0xff & 0x08) == 0x08) {
                        bIsInvalid = true;
                    } else {
                        bIsInvalid = false;
                    }
                    if ((SplitData[2] & 4) == 4) {
                        gAbsXM = gAbsX + (((SplitData[2] & 0xff) & 0x03) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2);
                    } else if ((SplitData[2] & 4) == 0) {
                        gAbsXM = gAbsX - ((((SplitData[2] & 0xff) & 0x03) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2));
                    }
                    gAbsfx = (((SplitData[3] & 0xff) & 0x03) << 5) + (((SplitData[4] & 0xff) & 0xf8) >> 3);

                    if ((SplitData[4] & 4) == 4) {
                        gAbsYM = gAbsY + (((SplitData[4] & 0xff) & 0x03) << 6) + (((SplitData[5] & 0xff) & 0xfc) >> 2);
                    } else if ((SplitData[4] & 4) == 0) {
                        gAbsYM = gAbsY - ((((SplitData[4] & 0xff) & 0x03) << 6) + (((SplitData[5] & 0xff) & 0xfc) >> 2));
                    }
                    gAbsfy = (((SplitData[5] & 0xff) & 0x03) << 5) + (((SplitData[6] & 0xff) & 0xf8) >> 3);
                    nAngle = (short) ((((SplitData[6] & 0xff) & 7) << 6) + (((SplitData[7] & 0xff) & 0xfc) >> 2));
                    nForce = (short) ((((SplitData[7] & 0xff) & 3) << 8) + ((SplitData[8] & 0xff) & 0xff));

                    cCounter = SplitData[9];
                    bValidate = true;
                    BLELogUtil.d(TAG, "-------1111 bValidate-------" + bValidate + "=====Force=====" + nForce + ",gbPenUpGot=========" + gbPenUpGot);
                    // Every zero-force 0xa0 packet is labelled Pen Up and counted, and the 0xb0
                    // branch checks that count.
                    if (nForce == 0) {//抬笔时
                        status = "Pen Up";
                        gbPenUpGot = true;
                        gPenUpPtNo += 1;
                    } else {
                        status = "Pen Move";
                    }

                } else if ((SplitData[2] & 0xf0) == 0xb0) {

                    // Carries no position. A zero-force packet becomes the Pen Up only when no up
                    // was taken yet and exactly two zero-force packets came before it. Otherwise
                    // it is just counted.
                    bOID4 = true;
                    cCounter = SplitData[9];
                    nAngle = (short) ((((SplitData[6] & 0xff) & 7) << 6) + (((SplitData[7] & 0xff) & 0xfc) >> 2));
                    nForce = (short) ((((SplitData[7] & 0xff) & 3) << 8) + ((SplitData[8] & 0xff) & 0xff));

                    BLELogUtil.d(TAG, "-------2222 bValidate-------" + bValidate + "=====Force=====" + nForce + ",gbPenUpGot=========" + gbPenUpGot);
                    if (nForce <= 0 && nForce == 0) {
                        if (!gbPenUpGot && gPenUpPtNo == 2) {
                            // The up position continues the last segment by one more step (2*gx2 -
                            // gx1). For example, gx1 10.0 and gx2 10.5 give 11.0.
                            status = "Pen Up";
                            gbPenUpGot = true;

                            //计算偏移
                            gMUpX = gx2 * 2 - gx1;
                            gMUpY = gy2 * 2 - gy1;
                            // Splits the float into integer and 128ths through hundredths. For
                            // example, 11.25 gives upX 1125, gAbsXM 11, and gAbsfx 25 * 128 / 100
                            // = 32.
                            int upX = (int) (gMUpX * 100);
                            gAbsXM = upX / 100;
                            gAbsfx = upX % 100 * 128 / 100;
                            int upY = (int) (gMUpY * 100);
                            gAbsYM = upY / 100;
                            gAbsfy = upY % 100 * 128 / 100;
                            bValidate = true;
                        } else {
                            gPenUpPtNo += 1;
                        }
                    }
                } else {
                    bValidate = true;
                }
                break;
        }

        BLELogUtil.d(TAG, "-------bValidate-------" + bValidate + "=====Force=====" + nForce + ",bOID4=========" + bOID4);

        if (bValidate) {
            switch (status) {
                case "Pen Down":
                    // Both history points start at the down position, so the first move's segment
                    // starts here.
                    gx2 = gAbsXM + (float) (gAbsfx / 128f);
                    gy2 = gAbsYM + (float) (gAbsfy / 128f);
                    gx1 = gx2;
                    gy1 = gy2;
                    break;
                case "Pen Up":
                    BLELogUtil.d(TAG, "pen up is " + gAbsXM + ", " + gAbsfx + ", " + gAbsYM + ", " + gAbsfy);
                    // An up at 0,0 leaves gx3/gy3 unchanged.
                    if (gAbsXM != 0 || gAbsYM != 0) {
                        gx3 = gAbsXM + (float) (gAbsfx / 128f);
                        gy3 = gAbsYM + (float) (gAbsfy / 128f);
                    }
                    break;
                case "Pen Move":
                    // The two-point history shifts before the new point is stored. The 0xb0 up
                    // extrapolation relies on this order.
                    gx1 = gx2;
                    gy1 = gy2;
                    gx2 = gAbsXM + (float) (gAbsfx / 128f);
                    gy2 = gAbsYM + (float) (gAbsfy / 128f);
                    break;
            }

            // The packed time splits into whole seconds and leftover milliseconds. For example,
            // 70000300 gives sec 70000 and ms 300.
            int ms = (int) (systemTime % 1000);
            long sec = systemTime / 1000;
            //------------------------------------------
            int xxyy = gSID * 1024 + gBID;
            g_CompressData[0] = cCounter;
            g_CompressData[1] = (byte) (xxyy / 256);
            g_CompressData[2] = (byte) gOID;
            g_CompressData[3] = (byte) (xxyy % 256);
            g_CompressData[4] = (byte) gPID;
            // Low byte then high byte, so positions 0..65535 survive the trip through
            // penStrokeDot.
            g_CompressData[5] = (byte) (gAbsXM % 256);
            g_CompressData[6] = (byte) (gAbsXM / 256);
            g_CompressData[7] = (byte) gAbsfx;
            g_CompressData[8] = (byte) (gAbsYM % 256);
            g_CompressData[9] = (byte) (gAbsYM / 256);
            g_CompressData[10] = (byte) gAbsfy;
            g_CompressData[11] = (byte) (nForce % 256);
            g_CompressData[12] = (byte) (nForce / 256);

            // Four little-endian bytes of seconds, each (byte) keeping the low 8 bits. For
            // example, 70000 gives 112, 17, 1, 0.
            g_CompressData[13] = (byte) (sec % 256);
            sec /= 256;
            g_CompressData[14] = (byte) (sec % 256);
            sec /= 256;
            g_CompressData[15] = (byte) (sec % 256);
            sec /= 256;
            g_CompressData[16] = (byte) (sec);

            // Milliseconds 0..999 need two bytes, low first. For example, 300 gives 44, 1.
            g_CompressData[17] = (byte) (ms % 256);
            g_CompressData[18] = (byte) (ms / 256);

            g_CompressData[19] = (byte) (nAngle % 256);
            g_CompressData[20] = (byte) (nAngle / 256);
            BLELogUtil.d(TAG, "pen up is " + gAbsXM + ", " + gAbsfx + ", " + gAbsYM + ", " + gAbsfy);
            // penStrokeDot reads only the first 21 bytes of the record.
            penStrokeDot(g_CompressData, bIsOnline, bOID4);
        }// end if
    }

    /**
     * Decodes like split but filters. The first points of a stroke are buffered until a
     * first-point check flags the stray ones. Each later move is judged against the gSPtX/gSPtY
     * window and may be dropped, replaced by an extrapolation, or parked in gPt3*. A parked point
     * judged genuine is sent before the current one. Any early return means the point is not sent.
     */
    public synchronized void splitFiltration(byte[] SplitData, Boolean bIsOnline) {

        int ms;
        long sec;
        byte cCounter = 0;
        String status = "";
        boolean bValidate = false;
        short nForce = 0;
        short nAngle = 0;
        // Filled only so the log lines can print its counter. The packed record is what gets sent.
        Dot tempDot = new Dot();

        int low;
        switch (SplitData[0] & 0xff) {
            case 0xfe:
                low = SplitData[1] & 0xf;
                switch (low) {
                    case 1:
                        color = (SplitData[1] & 0xf0) >> 4;//解析颜色
                        // Base packets only load position and IDs. bValidate stays false, so no
                        // point is sent for them.
                        if ((SplitData[2] & 0xf0) == 0x60) {
                            bOID4 = false;
                            gAbsX = ((SplitData[4] & 0x3f) << 8) + ((SplitData[5] & 0xff) & 0xff);
                            gAbsfx = ((SplitData[6] & 0xff) & 0xfe) >> 1;
                            gAbsY = ((SplitData[8] & 0xff) << 6) + (((SplitData[9] & 0xff) & 0xfc) >> 2);
                            gAbsfy = ((SplitData[9] & 0xff) & 3) << 5;
                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                            bValidate = false;
                        } else if ((SplitData[2] & 0xf0) == 0x40) {
                            bOID4 = false;
                            bValidate = true;
                        } else if ((SplitData[2] & 0xf0) == 0x80) {
                            bOID4 = true;
                            bValidate = true;
                        } else if ((SplitData[2] & 0xf0) == 0xa0) {
                            bOID4 = true;
                            gxSID = ((SplitData[3] & 0xff) & 0x40) >> 6;
                            gySID = ((SplitData[6] & 0xff) & 0x01);
                            gxOID = ((SplitData[3] & 0xff) & 0x3c) >> 2;
                            gyOID = ((SplitData[7] & 0xff) & 0xf0) >> 4;
                            gOID = gyOID * 16 + gxOID;
                            gSID = gySID * 2 + gxSID;

                            BLELogUtil.d(TAG, "split: gxSID=" + gxSID + ",gySID=" + gySID);
                            BLELogUtil.d(TAG, "split: gxOID=" + gxOID + ",gyOID=" + gyOID);
                            BLELogUtil.d(TAG, "split: gSID=" + gSID + ",gOID=" + gOID);


                            if (gSID == 0 || gSID == 1 || gSID == 2) {
                                if (gSID == 1 && gOID >= 200) {
                                    // Same bit layouts as split. (x & 0xff) >> 7 reads the same
                                    // top bit that split gets by masking and shifting.
                                    gxBID = (((SplitData[3] & 0xff) & 3) << 1) + ((SplitData[4] & 0xff) >> 7);
                                    gyBID = ((SplitData[7] & 0xff) & 0x0E) >> 1;
                                    gxPID = ((SplitData[4] & 0xff) & 0x78) >> 3;
                                    gyPID = (((SplitData[7] & 0xff) & 1) << 3) + (((SplitData[8] & 0xff) & 0xE0) >> 5);
                                    gBID = gyBID * 8 + gxBID;
                                    gPID = gyPID * 16 + gxPID;
                                    gAbsX = ((SplitData[4] & 0xff) & 7) * 256 + ((SplitData[5] & 0xff) & 0xff);
                                    gAbsY = ((SplitData[8] & 0xff) & 0x1F) * 64 + ((((SplitData[9] & 0xff) & 0xFC) >> 2));
                                } else if (gSID == 2 && gOID >= 200) {
                                    gxBID = (SplitData[3] & 0xff) & 3;
                                    gyBID = ((SplitData[7] & 0xff) & 0x0C) >> 2;
                                    gxPID = ((SplitData[4] & 0xff) & 0xF0) >> 4;
                                    gyPID = (((SplitData[7] & 0xff) & 3) << 2) + (((SplitData[8] & 0xff) & 0xC0) >> 6);
                                    gBID = gyBID * 4 + gxBID;
                                    gPID = gyPID * 16 + gxPID;
                                    gAbsX = ((SplitData[4] & 0xff) & 0x0F) * 256 + (SplitData[5] & 0xff);
                                    gAbsY = ((SplitData[8] & 0xff) & 0x3F) * 64 + ((((SplitData[9] & 0xff) & 0xFC) >> 2));
                                } else {
                                    gxBID = (((SplitData[3] & 0xff) & 3) << 3) + ((SplitData[4] & 0xff) >> 5);
                                    gyBID = (((SplitData[7] & 0xff) & 0x0F) << 1) + ((SplitData[8] & 0xff) >> 7);
                                    gxPID = ((SplitData[4] & 0xff) & 0x1E) >> 1;
                                    gyPID = ((SplitData[8] & 0xff) & 0x78) >> 3;
                                    gBID = gyBID * 32 + gxBID;
                                    gPID = gyPID * 16 + gxPID;
                                    gAbsX = ((SplitData[4] & 0xff) & 1) * 256 + (SplitData[5] & 0xff);
                                    gAbsY = ((SplitData[8] & 0xff) & 7) * 64 + ((((SplitData[9] & 0xff) & 0xFC) >> 2));
                                }
                            } else if (gSID == 3) {
                                gxBID = (SplitData[3] & 0xff) & 3;
                                gyBID = ((SplitData[7] & 0xff) & 0x0C) >> 2;
                                gxPID = ((SplitData[4] & 0xff) & 0xF0) >> 4;
                                gyPID = (((SplitData[7] & 0xff) & 3) << 2) + (((SplitData[8] & 0xff) & 0xC0) >> 6);
                                gBID = gyBID * 4 + gxBID;
                                gPID = gyPID * 16 + gxPID;
                                gAbsX = ((SplitData[4] & 0xff) & 0x0F) * 256 + (SplitData[5] & 0xff);
                                gAbsY = ((SplitData[8] & 0xff) & 0x3F) * 64 + ((((SplitData[9] & 0xff) & 0xFC) >> 2));
                            }
                            gAbsfx = ((SplitData[6] & 0xff) & 0xFE) >> 1;
                            gAbsfy = ((SplitData[9] & 0xff) & 3) << 5;

                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                            // Lets the next 0xa0 move record this base as gPreAbsX/Y.
                            gbAbsXYSet = false;

                            bValidate = false;
                        } else {
                            bValidate = true;
                        }
                        break;
                    case 2: // Pen Down Info
                        // Same field layout as split's down branch. The low bits of gAbsfy come
                        // from the base packet just before.
                        gAbsfy += ((SplitData[2] & 0xff) & 0xf8) >> 3;
                        nAngle = (short) ((((SplitData[2] & 0xff) & 7) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2));
                        nForce = (short) ((((SplitData[3] & 0xff) & 3) << 8) + ((SplitData[4] & 0xff) & 0xff));
                        cCounter = SplitData[5];

                        status = "Pen Down";
                        bValidate = true;

                        // This replaces any earlier "Pen Up" status, so the 0xa0 branch stops
                        // discarding pressed packets.
                        gPreStatus = "Pen Down";
                        gbPenUpGot = false;
                        gPenUpPtNo = 0;

                        systemTime = (SplitData[6] & 0xff) + ((SplitData[7] << 8) & 0xff00) + ((SplitData[8] << 16) & 0xff0000) + ((SplitData[9] << 24) & 0xff000000);
                        systemTime *= 1000;
                        systemTime += firstTRCdiffTime;

                        // Unlike split, the 8 ms bump applies only when the down is less than 1000
                        // ms behind the last move. For example, lastUpTime 10500 and a down at
                        // 10000 give 10508, but a down at 9000 keeps 9000.
                        if ((systemTime <= lastUpTime) && (lastUpTime - systemTime < 1000)) {
                            systemTime = lastUpTime + 8;
                        }
                        break;
                }
                break;
            case 0xfc:
                byte pdiff = (byte) (SplitData[1] & 0xff);
                systemTime = systemTime + pdiff;

                lastUpTime = systemTime;

                if ((SplitData[2] & 0xf0) == 0x60) {
                    bOID4 = false;

                    if ((SplitData[2] & 4) == 4) {
                        gAbsXM = gAbsX + (((SplitData[2] & 0xff) & 0x03) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2);
                    } else if ((SplitData[2] & 4) == 0) {
                        gAbsXM = gAbsX - ((((SplitData[2] & 0xff) & 0x03) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2));
                    }

                    gAbsfx = (((SplitData[3] & 0xff) & 0x03) << 5) + (((SplitData[4] & 0xff) & 0xf8) >> 3);
                    if ((SplitData[4] & 4) == 4) {
                        gAbsYM = gAbsY + (((SplitData[4] & 0xff) & 0x03) << 6) + (((SplitData[5] & 0xff) & 0xfc) >> 2);
                    } else if ((SplitData[4] & 4) == 0) {
                        gAbsYM = gAbsY - ((((SplitData[4] & 0xff) & 0x03) << 6) + (((SplitData[5] & 0xff) & 0xfc) >> 2));
                    }
                    gAbsfy = (((SplitData[5] & 0xff) & 0x03) << 5) + (((SplitData[6] & 0xff) & 0xf8) >> 3);
                    nAngle = (short) ((((SplitData[6] & 0xff) & 7) << 6) + (((SplitData[7] & 0xff) & 0xfc) >> 2));
                    nForce = (short) ((((SplitData[7] & 0xff) & 3) << 8) + ((SplitData[8] & 0xff) & 0xff));
                    cCounter = SplitData[9];

                    // The first zero-force packet becomes the up. Later ones are dropped until the
                    // next down resets gbPenUpGot.
                    if (nForce == 0) {  //抬笔
                        bValidate = true;
                        if (!gbPenUpGot) { //第一次抬笔
                            gbPenUpGot = true;
                            gPenUpPtNo = 3;
                            status = "Pen Up";
                        } else {
                            bValidate = false;
                        }
                    } else {
                        status = "Pen Move";
                        bValidate = true;
                        // Remembers the last pressed position for the 0xa0 branch, which falls
                        // back to it when a delta goes negative.
                        gPreCX = gAbsXM;
                        gPreCY = gAbsYM;
                        gPreCfx = gAbsfx;
                        gPreCfy = gAbsfy;
                    }

                } else if ((SplitData[2] & 0xf0) == 0x70) {
                    // Carries no position. Pressed packets are dropped. The first zero-force
                    // packet becomes the up, placed one step past gx2 along the last segment.
                    bOID4 = false;
                    bValidate = true;
                    cCounter = SplitData[9];
                    nAngle = (short) ((((SplitData[6] & 0xff) & 7) << 6) + (((SplitData[7] & 0xff) & 0xfc) >> 2));
                    nForce = (short) ((((SplitData[7] & 0xff) & 3) << 8) + ((SplitData[8] & 0xff) & 0xff));

                    if (nForce <= 0) {
                        bValidate = true;
                        if (nForce == 0) {
                            status = "Pen Up 000";
                            if (!gbPenUpGot) {  //第一次抬笔
                                gbPenUpGot = true;
                                gPenUpPtNo = 3;
                                status = "Pen Up";

                                //计算偏移
                                gMUpX = gx2 * 2 - gx1;
                                gMUpY = gy2 * 2 - gy1;
                                int upX = (int) (gMUpX * 100);
                                gAbsXM = upX / 100;
                                gAbsfx = upX % 100 * 128 / 100;
                                int upY = (int) (gMUpY * 100);
                                gAbsYM = upY / 100;
                                gAbsfy = upY % 100 * 128 / 100;
                            } else {
                                bValidate = false;
                            }
                        }
                    } else {
                        bValidate = false;
                    }
                } else if ((SplitData[2] & 0xf0) == 0x40) {
                    bOID4 = false;
                    bValidate = true;
                } else if ((SplitData[2] & 0xf0) == 0x80) {
                    bOID4 = true;
                    bValidate = true;
                } else if ((SplitData[2] & 0xf0) == 0xa0) {
                    // Unlike 0x60, every 0xa0 move re-anchors gPreAbsX/Y once per base,
                    // substitutes the last pressed position for negative results, and sends its
                    // first two zero-force packets as moves.
                    bOID4 = true;
                    bValidate = true;
                    /////////////////////////////////////////////////////////////////////////////////////////////
                    if ((SplitData[2] & 4) == 4) {
                        gAbsXM = gAbsX + (((SplitData[2] & 0xff) & 0x03) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2);
                    } else if ((SplitData[2] & 4) == 0) {
                        gAbsXM = gAbsX - ((((SplitData[2] & 0xff) & 0x03) << 6) + (((SplitData[3] & 0xff) & 0xfc) >> 2));
                    }
                    gAbsfx = (((SplitData[3] & 0xff) & 0x03) << 5) + (((SplitData[4] & 0xff) & 0xf8) >> 3);

                    if ((SplitData[4] & 4) == 4) {
                        gAbsYM = gAbsY + (((SplitData[4] & 0xff) & 0x03) << 6) + (((SplitData[5] & 0xff) & 0xfc) >> 2);
                    } else if ((SplitData[4] & 4) == 0) {
                        gAbsYM = gAbsY - ((((SplitData[4] & 0xff) & 0x03) << 6) + (((SplitData[5] & 0xff) & 0xfc) >> 2));
                    }
                    gAbsfy = (((SplitData[5] & 0xff) & 0x03) << 5) + (((SplitData[6] & 0xff) & 0xf8) >> 3);
                    nAngle = (short) ((((SplitData[6] & 0xff) & 7) << 6) + (((SplitData[7] & 0xff) & 0xfc) >> 2));
                    nForce = (short) ((((SplitData[7] & 0xff) & 3) << 8) + ((SplitData[8] & 0xff) & 0xff));
                    cCounter = SplitData[9];

                    // Done once per base packet, so gPreAbsX/Y hold the base that was in force
                    // during the stroke when the next Pen Down checks it.
                    if (!gbAbsXYSet) {
                        gPreAbsX = gAbsX;
                        gPreAbsY = gAbsY;
                        gbAbsXYSet = true;
                    }

                    // After an up has been sent, stray pressed packets are thrown away until a Pen
                    // Down.
                    if (gPreStatus == "Pen Up" && nForce > 0) {
                        LogUtils.e("算法过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + (cCounter & 0xff));
                        return;
                    }

                    // 0xa0 moves are sent only inside a stroke opened by a Pen Down, and the Pen
                    // Up clears gbDownGot. So after one up, later 0xa0 packets are not sent.
                    bValidate = gbDownGot;
                    if (nForce == 0) { //抬笔
                        // A negative position falls back to the last pressed position, so no
                        // negative coordinate reaches the Dot.
                        if (gAbsXM < 0 || gAbsYM < 0) {
                            gAbsXM = gPreCX;
                            gAbsYM = gPreCY;
                            gAbsfx = gPreCfx;
                            gAbsfy = gPreCfy;
                        }

                        gbPenUpGot = true;
                        gPenUpPtNo++;

                        // The first two zero-force packets are sent as moves with force 1, and the
                        // third becomes the Pen Up. optimizationMoveDot treats force 1 as a
                        // possible missing up.
                        if (gPenUpPtNo == 1 || gPenUpPtNo == 2) {
                            status = "Pen Move";
                            nForce = 1;
                        } else {
                            status = "Pen Up";
                        }
                    } else {        //画笔
                        if (gAbsXM < 0 || gAbsYM < 0) {
                            gAbsXM = gPreCX;
                            gAbsYM = gPreCY;
                            gAbsfx = gPreCfx;
                            gAbsfy = gPreCfy;
                        }
                        gPreCX = gAbsXM;
                        gPreCY = gAbsYM;
                        gPreCfx = gAbsfx;
                        gPreCfy = gAbsfy;
                        status = "Pen Move";
                    }
                } else if ((SplitData[2] & 0xf0) == 0xb0 || (SplitData[2] & 0xf0) == 0xe0) {
                    // Pressed packets are dropped. A zero-force packet becomes an up at the
                    // current gx2/gy2, with no extrapolation.
                    bOID4 = true;
                    bValidate = false;
                    cCounter = SplitData[9];
                    nAngle = (short) ((((SplitData[6] & 0xff) & 7) << 6) + (((SplitData[7] & 0xff) & 0xfc) >> 2));
                    nForce = (short) ((((SplitData[7] & 0xff) & 3) << 8) + ((SplitData[8] & 0xff) & 0xff));

                    if (nForce > 0) {
                        bValidate = false;
                    } else {
                        if (nForce == 0) {
                            gbPenUpGot = true;
                            gPenUpPtNo++;
                            status = "Pen Up";

                            //计算偏移
                            gMUpX = gx2;
                            gMUpY = gy2;
                            int upX = (int) (gMUpX * 100);
                            gAbsXM = upX / 100;
                            gAbsfx = upX % 100 * 128 / 100;
                            int upY = (int) (gMUpY * 100);
                            gAbsYM = upY / 100;
                            gAbsfy = upY % 100 * 128 / 100;
                        }
                        bValidate = true;
                    }

                } else {
                    bValidate = true;
                }
                break;
        }

        BLELogUtil.d(TAG, "-------bValidate-------" + bValidate + "=====Force=====" + nForce + ",bOID4=========" + bOID4);

        if (bValidate) {
            tempDot.Counter = cCounter & 0xFF;
            tempDot.SectionID = gSID;
            tempDot.OwnerID = gOID;
            tempDot.BookID = gBID;
            tempDot.PageID = gPID;
            tempDot.x = gAbsXM;
            // In hundredths, so 64/128 becomes 50.
            tempDot.fx = gAbsfx * 100 / 128;
            tempDot.y = gAbsYM;
            tempDot.fy = gAbsfy * 100 / 128;
            tempDot.force = nForce;
            tempDot.angle = nAngle;

            switch (status) {
                case "Pen Down": {
                    // A new stroke restarts the position count and the counter history.
                    gPtPos = 0;
                    gMPrevCounter = -1;
                    gMCurCounter = cCounter & 0xFF;
                    gMCounter = cCounter & 0xFF;

                    // the previous stroke got no up point: send a zero-force point to close it
                    if (gbDownGot && !gbUpGot && Math.abs(gAbsX - gPreAbsX) < 127 && Math.abs(gAbsY - gPreAbsY) < 127) {
                        // The previous stroke got no up and the new base lies within 127 units of
                        // gPreAbsX/Y on both axes. The last packed record is replayed with zero
                        // force, so penStrokeDot routes it to setUpDot. Its counter steps by one
                        // and wraps after 246: 246 + 1 = 247, which is over 246, so it becomes 0.
                        g_CompressData[11] = 0;
                        g_CompressData[12] = 0;
                        g_CompressData[0] += 1;
                        if ((g_CompressData[0] & 0xff) > 246)
                            g_CompressData[0] = 0;
                        penStrokeDot(g_CompressData, bIsOnline, bOID4);
                    }

                    // Clears the first-point buffer, so the flags and slots from the previous
                    // stroke cannot leak into this one.
                    gFirstDotsCnt = 0;
                    gFirstDotsCheckState = 0;
                    gbFirstDotsUp = false;
                    for (int i = 0; i < 5; i++) {
                        gbFirstDotsFly[i] = false;
                    }

                    // Slot 0 holds the down itself, with fractions kept in 128ths. It is sent only
                    // when the buffer is flushed.
                    gFirstDots[0].Counter = cCounter & 0xFF;
                    LogUtils.e("进来的Down数据", "当前计算出来的是 " + gFirstDots[0].Counter);
                    gFirstDots[0].x = gAbsXM;
                    gFirstDots[0].fx = gAbsfx;
                    gFirstDots[0].y = gAbsYM;
                    gFirstDots[0].fy = gAbsfy;
                    gFirstDots[0].force = nForce;
                    gFirstDots[0].angle = nAngle;
                    gFirstDots[0].timelong = systemTime;
                    gFirstDotsCnt += 1;

                    // Opens the stroke for the 0xa0 branch and for the unclosed-stroke check at
                    // the next down.
                    gbDownGot = true;
                    gbUpGot = false;
                    // The window restarts with the down as its only point, and both history points
                    // equal it.
                    gx2 = gAbsXM + gAbsfx / (float) (128.0);
                    gy2 = gAbsYM + gAbsfy / (float) (128.0);
                    gx1 = gx2;
                    gy1 = gy2;

                    lastDownX = gx2;
                    lastDownY = gy2;

                    gSPtCnt = 1;
                    gbPt3Remain = false;
                    gSPtX[gSPtCnt - 1] = gx2;
                    gSPtY[gSPtCnt - 1] = gy2;

                    gPreStatus = "Pen Down";
                    isNeedFiveCheck = false;
                    break;
                }
                case "Pen Move": {
                    // The history shifts, then the new point becomes gx2. dist12 is therefore the
                    // length of the newest step.
                    gx1 = gx2;
                    gy1 = gy2;
                    gx2 = gAbsXM + gAbsfx / (float) (128.0);
                    gy2 = gAbsYM + gAbsfy / (float) (128.0);

                    double dist12 = Math.sqrt((gx2 - gx1) * (gx2 - gx1) + (gy2 - gy1) * (gy2 - gy1));
                    gPtPos += 1;

                    gMCounter = cCounter & 0xFF;
                    gMPrevCounter = gMCurCounter;
                    gMCurCounter = cCounter & 0xFF;
                    // The counter runs through 247 values, so a smaller value means it wrapped.
                    // For example, previous 245 and current 2 give 2 + 247 - 245 = 4.
                    if ((cCounter & 0xFF) > gMPrevCounter) {
                        gMCounterDiff = (cCounter & 0xFF) - gMPrevCounter;
                    } else {
                        gMCounterDiff = (cCounter & 0xFF) + 247 - gMPrevCounter;
                    }
                    // The gap computed above is replaced by 1, so every lp below equals a plain
                    // distance in position units.
                    gMCounterDiff = 1;
                    // A zero step would make later ratios divide by zero, so it is replaced by a
                    // tiny value.
                    if (dist12 == 0) dist12 = 1e-06;
                    if (dist12 > 3.2) {
                        gThresholdAngle = 60;    //角度过滤
                    } else if (dist12 > 1.6) {
                        gThresholdAngle = 45;    //角度过滤
                    } else {
                        gThresholdAngle = 30;    //角度过滤
                    }

                    // Resolves the two-pair case left by the four-point check. If the new step is
                    // longer than the distance back to the second buffered point, slots 2 and 3
                    // are flagged and the window rewinds to slots 0 and 1. Otherwise slots 0 and 1
                    // are flagged and the window keeps slots 2 and 3.
                    if (isNeedFiveCheck) {
                        isNeedFiveCheck = false;
                        double distOld = Math.sqrt((gx2 - gSPtX[1]) * (gx2 - gSPtX[1]) + (gy2 - gSPtY[1]) * (gy2 - gSPtY[1]));

                        if (dist12 > distOld) {
                            gbFirstDotsFly[2] = true;
                            gbFirstDotsFly[3] = true;
                            gSPtCnt = 3;

                            gx1 = gSPtX[0];
                            gy1 = gSPtY[0];
                            gx2 = gSPtX[1];
                            gy2 = gSPtY[1];
                        } else {
                            gbFirstDotsFly[0] = true;
                            gbFirstDotsFly[1] = true;
                            gSPtX[0] = gSPtX[2];
                            gSPtY[0] = gSPtY[2];
                            gSPtX[1] = gSPtX[3];
                            gSPtY[1] = gSPtY[3];

                            gSPtCnt = 3;
                            gx1 = gSPtX[0];
                            gy1 = gSPtY[0];
                            gx2 = gSPtX[1];
                            gy2 = gSPtY[1];
                        }
                    }

                    // Appends the current point. The pre-increment writes it at index gSPtCnt-1 of
                    // the new count.
                    gSPtX[++gSPtCnt - 1] = gx2;
                    gSPtY[gSPtCnt - 1] = gy2;

                    // Moves 1 and 2 are stored in gFirstDots and return unsent. Move 3 fills the
                    // fourth slot and runs the four-point check.
                    if (gPtPos <= 3) {
                        gFirstDots[gPtPos].Counter = cCounter & 0xFF;
                        gFirstDots[gPtPos].x = gAbsXM;
                        gFirstDots[gPtPos].fx = gAbsfx;
                        gFirstDots[gPtPos].y = gAbsYM;
                        gFirstDots[gPtPos].fy = gAbsfy;
                        gFirstDots[gPtPos].force = nForce;
                        gFirstDots[gPtPos].angle = nAngle;
                        gFirstDots[gPtPos].timelong = systemTime;
                        gFirstDotsCnt += 1;

                        if (gFirstDotsCnt != 4) {
                            Log.e("算法过滤", gFirstDotsCnt + " = gFirstDotsCnt != 4 / 当前被排除的 / Counter  = " + tempDot.Counter);
                            return;
                        }
                        gbFirstDotsUp = false;
                        gFirstDotsCheckState = 1;
                        CheckFirstPtValidate_SplitData_4P();
                        // Slot 3 is this very point, which the final pack of this call sends.
                        // Flagging it keeps the flush loop from sending it twice.
                        gbFirstDotsFly[3] = true;

                        // A deferred decision holds everything. gFirstDotsCheckState is already 1,
                        // so the next point's call flushes the surviving slots.
                        if (isNeedFiveCheck) {
                            LogUtils.e("算法过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                            return;
                        }
                    }// if (gPtPos <= 3)

                    float[] SPtX = {gSPtX[0], gSPtX[1], gSPtX[2]};
                    float[] SPtY = {gSPtY[0], gSPtY[1], gSPtY[2]};

                    // Angle gap at window point 1, between segment 0-1 and segment 1-2.
                    gAngleDiff[0] = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(SPtX[0], SPtY[0], SPtX[1], SPtY[1]), AngleUtil.PointsAngle(SPtX[1], SPtY[1], SPtX[2], SPtY[2]));

                    double dist01 = Math.sqrt((SPtX[1] - SPtX[0]) * (SPtX[1] - SPtX[0]) + (SPtY[1] - SPtY[0]) * (SPtY[1] - SPtY[0]));
                    if (dist01 == 0) dist01 = 1e-06;
                    double dist12_2D = Math.sqrt((SPtX[2] - SPtX[1]) * (SPtX[2] - SPtX[1]) + (SPtY[2] - SPtY[1]) * (SPtY[2] - SPtY[1]));
                    double dist02_2D = Math.sqrt((SPtX[2] - SPtX[0]) * (SPtX[2] - SPtX[0]) + (SPtY[2] - SPtY[0]) * (SPtY[2] - SPtY[0]));

                    // lp is the newest step and lp_1 is its ratio to the step before. For example,
                    // dist01 0.5 and a newest step of 12 give lp_1 24.
                    double lp = dist12_2D / gMCounterDiff;
                    if (lp == 0) lp = 1e-06;
                    double lp_1 = lp / dist01;
                    // With three points, the filter runs only once the stroke has moved: 0-2
                    // longer than 1.4, or a ratio over 1.4 with 0-2 longer than 0.4. With four
                    // points, where a parked point awaits a verdict, it always runs.
                    if ((gSPtCnt > 2 && gPtPos >= 3 && (dist02_2D > 1.4d)) ||
                            (gSPtCnt > 2 && gPtPos >= 3 && lp_1 > 1.4d && dist02_2D > 0.4d) ||
                            (gSPtCnt == 4)
                    ) {
                        // The rules are tried in order, and the first one that matches returns
                        // without sending the current point.
                        if (gSPtCnt == 3) {

                            // A huge jump with a bend of 20 or more, or an extreme ratio. The
                            // point is not sent, but the window still slides so that it sits in
                            // slot 1, while gx1/gx2 go back to the two older points.
                            if ((lp_1 > 60 && dist01 > 1e-06 && gAngleDiff[0] >= 20) || (lp_1 > 2000000 && dist01 >= 1e-06)) {
                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];

                                gSPtX[0] = gSPtX[1];
                                gSPtY[0] = gSPtY[1];
                                gSPtX[1] = gSPtX[2];
                                gSPtY[1] = gSPtY[2];
                                gSPtCnt = 2;

                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }
                            // A jump of more than 15 (or 30) times the previous step that reverses
                            // direction by 150 or more is rejected in the same way.
                            if ((lp_1 > 15 && dist01 > 0.1 && gAngleDiff[0] >= 150) || (lp_1 > 30 && dist01 > 0.05 && gAngleDiff[0] >= 150)) {
                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];

                                gSPtX[0] = gSPtX[1];
                                gSPtY[0] = gSPtY[1];
                                gSPtX[1] = gSPtX[2];
                                gSPtY[1] = gSPtY[2];
                                gSPtCnt = 2;
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }
                            // A large ratio alone, past a minimum previous step, is enough to
                            // reject the point.
                            if ((lp_1 > 20 && dist01 > 0.1) || (lp_1 > 40 && dist01 > 0.05)) {

                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];

                                gSPtX[0] = gSPtX[1];
                                gSPtY[0] = gSPtY[1];
                                gSPtX[1] = gSPtX[2];
                                gSPtY[1] = gSPtY[2];
                                gSPtCnt = 2;
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }
                            // A bend at or above the threshold. If the step is long in both ratio
                            // and length, or is zero, the point is forgotten: a count of 2 lets
                            // the next append overwrite it. Otherwise it is parked.
                            if (gAngleDiff[0] >= gThresholdAngle) {
                                if ((!(lp_1 * gMCounterDiff < gThresholdTimes) && !(lp < gThresholdDist)) || lp == 1e-06) {
                                    gSPtCnt = 2;
                                    LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                    return;
                                }
                                // Parked in gPt3*, with gSPtCnt left at 3. The next move is
                                // therefore judged in the four-point branch, which decides whether
                                // this point is sent.
                                gPt3Counter = cCounter;
                                gPt3X = gAbsXM;
                                gPt3fx = gAbsfx;
                                gPt3Y = gAbsYM;
                                gPt3fy = gAbsfy;
                                gPt3Force = nForce;
                                gPt3Angle = nAngle;
                                gPt3TimeLong = systemTime;
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }
                            // No sharp bend, but the step is long in both ratio (6 or more) and
                            // length (10 or more). The window replaces the newest point with a
                            // straight extrapolation of the two older ones, using p1 when it would
                            // go negative. For example, x 10 then 11 gives 12.
                            if (!((lp_1 < gThresholdTimes) || (lp < gThresholdDist))) {
                                gSPtCnt = 2;
                                gSPtX[gSPtCnt] = gSPtX[gSPtCnt - 1] * 2 - gSPtX[gSPtCnt - 2];
                                gSPtY[gSPtCnt] = gSPtY[gSPtCnt - 1] * 2 - gSPtY[gSPtCnt - 2];
                                if (gSPtX[gSPtCnt] < 0 || gSPtY[gSPtCnt] < 0) {
                                    gSPtX[gSPtCnt] = gSPtX[gSPtCnt - 1];
                                    gSPtY[gSPtCnt] = gSPtY[gSPtCnt - 1];
                                }
                                gSPtX[gSPtCnt - 2] = gSPtX[gSPtCnt - 1];
                                gSPtY[gSPtCnt - 2] = gSPtY[gSPtCnt - 1];
                                gSPtX[gSPtCnt - 1] = gSPtX[gSPtCnt];
                                gSPtY[gSPtCnt - 1] = gSPtY[gSPtCnt];

                                gx2 = gSPtX[gSPtCnt - 1];
                                gy2 = gSPtY[gSPtCnt - 1];
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }
                            // A ratio over 12 after a previous step over 0.3 also gets the
                            // extrapolated replacement.
                            if ((lp_1 > (gThresholdTimes * 2) && dist01 > 0.3)) {
                                gSPtCnt = 2;
                                gSPtX[gSPtCnt] = gSPtX[gSPtCnt - 1] * 2 - gSPtX[gSPtCnt - 2];
                                gSPtY[gSPtCnt] = gSPtY[gSPtCnt - 1] * 2 - gSPtY[gSPtCnt - 2];
                                if (gSPtX[gSPtCnt] < 0 || gSPtY[gSPtCnt] < 0) {
                                    gSPtX[gSPtCnt] = gSPtX[gSPtCnt - 1];
                                    gSPtY[gSPtCnt] = gSPtY[gSPtCnt - 1];
                                }
                                gSPtX[gSPtCnt - 2] = gSPtX[gSPtCnt - 1];
                                gSPtY[gSPtCnt - 2] = gSPtY[gSPtCnt - 1];
                                gSPtX[gSPtCnt - 1] = gSPtX[gSPtCnt];
                                gSPtY[gSPtCnt - 1] = gSPtY[gSPtCnt];

                                gx2 = gSPtX[gSPtCnt - 1];
                                gy2 = gSPtY[gSPtCnt - 1];
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }
                            // A middling ratio is parked rather than sent, to be confirmed by the
                            // next point.
                            if (((lp_1 <= gThresholdTimes && lp_1 >= 3 && dist01 > 0.5) || lp_1 > (gThresholdTimes + 2))) {
                                gPt3Counter = cCounter;
                                gPt3X = gAbsXM;
                                gPt3fx = gAbsfx;
                                gPt3Y = gAbsYM;
                                gPt3fy = gAbsfy;
                                gPt3Force = nForce;
                                gPt3Angle = nAngle;
                                gPt3TimeLong = systemTime;
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }
                            // Accepted: the window slides to its two newest points and the current
                            // point is sent at the end.
                            gSPtX[0] = gSPtX[1];
                            gSPtY[0] = gSPtY[1];
                            gSPtX[1] = gSPtX[2];
                            gSPtY[1] = gSPtY[2];
                            gSPtCnt = 2;
                        } else if (gSPtCnt == 4) {
                            // Judges the parked point 2 and the newest point 3, using steps 1-2
                            // and 2-3 and the angle gap at point 2.
                            dist01 = Math.sqrt((gSPtX[1] - gSPtX[0]) * (gSPtX[1] - gSPtX[0]) + (gSPtY[1] - gSPtY[0]) * (gSPtY[1] - gSPtY[0]));
                            if (dist01 == 0) dist01 = 1e-06;
                            gAngleDiff[1] = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(gSPtX[1], gSPtY[1], gSPtX[2], gSPtY[2]), AngleUtil.PointsAngle(gSPtX[2], gSPtY[2], gSPtX[3], gSPtY[3]));
                            dist12 = Math.sqrt((gSPtX[2] - gSPtX[1]) * (gSPtX[2] - gSPtX[1]) + (gSPtY[2] - gSPtY[1]) * (gSPtY[2] - gSPtY[1]));
                            if (dist12 == 0) dist12 = 1e-06;
                            double dist23 = Math.sqrt((gSPtX[3] - gSPtX[2]) * (gSPtX[3] - gSPtX[2]) + (gSPtY[3] - gSPtY[2]) * (gSPtY[3] - gSPtY[2]));
                            lp = dist23 / gMCounterDiff;
                            if (lp == 0) lp = 1e-06;
                            lp_1 = lp / dist12;
                            // The newest point sits exactly on the parked one after a long step.
                            // It is dropped and the parked point stays pending.
                            if (dist12 / dist01 > 4 && dist12 > 0.5 && lp == 1e-06) {
                                gSPtCnt = 3;
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }

                            // A long jump from the parked point. The newest point is dropped and
                            // the long-jump state is noted.
                            if ((lp_1 > 60 && dist12 > 1e-06 && gAngleDiff[1] >= 20) || (lp_1 > 2000000 && dist12 >= 1e-06)
                                    || (lp_1 > 12 && dist12 >= 0.1 && gAngleDiff[1] >= 56)
                            ) {

                                gSPtCnt = 3;
                                gLongFlyState = 1;
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }

                            gLongFlyState = 0;
                            if ((lp_1 > 15 && dist12 > 0.1 && gAngleDiff[1] >= 150) ||
                                    (lp_1 > 30 && dist12 > 0.05 && gAngleDiff[1] >= 150)) {
                                gSPtCnt = 3;
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }
                            if ((lp_1 > 20 && dist12 > 0.1) || (lp_1 > 40 && dist12 > 0.05)) {
                                gSPtCnt = 3;
                                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                return;
                            }
                            // A sharp bend at the parked point. Three more rules can still drop
                            // the newest point. If none does, the parked point is discarded
                            // (gbPt3Remain false) and the window becomes the extrapolation of
                            // points 0 and 1 followed by the newest point.
                            if (gAngleDiff[1] >= gThresholdAngle) {
                                double lpTimes = lp_1 * gMCounterDiff;
                                if (!(lpTimes < gThresholdTimes) && !(lp < gThresholdDist)) {
                                    gSPtCnt = 3;
                                    LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                    return;
                                }
                                if (lpTimes > 3 && lp > 1.5) {
                                    gSPtCnt = 3;
                                    LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                    return;
                                }
                                if (lpTimes > (gThresholdTimes * 2) && dist12 > 0.1) {
                                    gSPtCnt = 3;
                                    LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                    return;
                                }

                                gbPt3Remain = false;
                                // Same extrapolation as the three-point branch: 2*p1 - p0, with p1
                                // used when the result is negative.
                                gSPtX[2] = gSPtX[1] * 2 - gSPtX[0];
                                gSPtY[2] = gSPtY[1] * 2 - gSPtY[0];
                                if (gSPtX[2] < 0 || gSPtY[2] < 0) {
                                    gSPtX[2] = gSPtX[1];
                                    gSPtY[2] = gSPtY[1];
                                }
                                gSPtX[0] = gSPtX[2];
                                gSPtY[0] = gSPtY[2];
                                gSPtX[1] = gSPtX[3];
                                gSPtY[1] = gSPtY[3];
                                gSPtCnt = 2;
                            } else {
                                // No sharp bend. Unless the newest step is long in both ratio and
                                // length, the parked point is accepted: it is sent before the
                                // current point, and the window keeps it together with the newest
                                // point.
                                if (!(lp_1 < gThresholdTimes) && !(lp < gThresholdDist)) {
                                    gSPtCnt = 3;
                                    LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉" + " Counter = " + tempDot.Counter);
                                    return;
                                }
                                gSPtX[0] = gSPtX[2];
                                gSPtY[0] = gSPtY[2];
                                gSPtX[1] = gSPtX[3];
                                gSPtY[1] = gSPtY[3];
                                gbPt3Remain = true;
                                gSPtCnt = 2;
                            }
                        }
                    } else if (gSPtCnt == 3) {
                        // Too little movement to judge, so the window simply slides.
                        gSPtX[0] = gSPtX[1];
                        gSPtY[0] = gSPtY[1];
                        gSPtX[1] = gSPtX[2];
                        gSPtY[1] = gSPtY[2];
                        gSPtCnt = 2;
                    }
                    break;
                }
                case "Pen Up": {
                    // Closes the stroke for the 0xa0 branch and for the next down's check.
                    gbDownGot = false;
                    gPtPos += 1;
                    // An up right after the down. Only slot 0 is buffered, so the flush sends just
                    // the down, and the up follows as the current point.
                    if (gPtPos == 1) {
                        gbUpGot = true;
                        gFirstDotsCheckState = 1;
                        gbFirstDotsFly[2] = true;
                        gbFirstDotsFly[3] = true;
                    } else if (gPtPos <= 3) {
                        // The up becomes the last first-point slot, and the matching check runs:
                        // three slots when gPtPos is 2, four when it is 3.
                        gbUpGot = true;
                        gFirstDots[gPtPos].Counter = cCounter & 0xFF;
                        gFirstDots[gPtPos].x = gAbsXM;
                        gFirstDots[gPtPos].fx = gAbsfx;
                        gFirstDots[gPtPos].y = gAbsYM;
                        gFirstDots[gPtPos].fy = gAbsfy;
                        gFirstDots[gPtPos].force = nForce;
                        gFirstDots[gPtPos].angle = nAngle;
                        gFirstDots[gPtPos].timelong = systemTime;

                        gFirstDotsCheckState = 1;
                        gbFirstDotsUp = true;
                        gFirstDotsCnt += 1;

                        if (gFirstDotsCnt == 3)
                            CheckFirstPtValidate_SplitData();
                        else if (gFirstDotsCnt == 4)
                            CheckFirstPtValidate_SplitData_4P();

                        gbFirstDotsFly[gPtPos] = true;

                    } else {
                        // A normal up after the buffered start. Its position is judged against
                        // gx1/gx2 and may be moved before it is sent.
                        gbUpGot = true;
                        gUCounter = cCounter & 0xFF;
                        gx3 = gAbsXM + gAbsfx / (float) (128.0);
                        gy3 = gAbsYM + gAbsfy / (float) (128.0);

                        double dist3 = Math.sqrt((gx3 - gx2) * (gx3 - gx2) + (gy3 - gy2) * (gy3 - gy2));

                        //如果补扫后发现补扫的第四点与实际第三点的距离比实际的第三点和扫到的第二点之间大，则判断第四点飞点
                        if (isNeedFiveCheck) {
                            isNeedFiveCheck = false;
                            double distOld = Math.sqrt((gx2 - gSPtX[1]) * (gx2 - gSPtX[1]) + (gy2 - gSPtY[1]) * (gy2 - gSPtY[1]));

                            if (dist3 > distOld) {
                                gbFirstDotsFly[2] = true;
                                gbFirstDotsFly[3] = true;
                                gSPtCnt = 3;

                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];
                            } else {
                                gbFirstDotsFly[0] = true;
                                gbFirstDotsFly[1] = true;
                                gSPtX[0] = gSPtX[2];
                                gSPtY[0] = gSPtY[2];
                                gSPtX[1] = gSPtX[3];
                                gSPtY[1] = gSPtY[3];

                                gSPtCnt = 3;
                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];
                            }
                        }

                        // A parked point is pending and the up jumped more than 1.5. A sharp bend
                        // at the parked point drops it. Otherwise the parked point is kept and
                        // sent before the up.
                        if ((gSPtCnt == 3) && (dist3 > 1.5)) {
                            gSPtX[3] = gx3;
                            gSPtY[3] = gy3;
                            gAngleDiff[1] = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(gSPtX[1], gSPtY[1], gSPtX[2], gSPtY[2]), AngleUtil.PointsAngle(gSPtX[2], gSPtY[2], gSPtX[3], gSPtY[3]));
                            if (gAngleDiff[1] >= gThresholdAngle) {
                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];
                                gbPt3Remain = false;

                                gSPtX[0] = gSPtX[1];
                                gSPtY[0] = gSPtY[1];
                                gSPtX[1] = gSPtX[3];
                                gSPtY[1] = gSPtY[3];
                            } else {
                                gSPtX[0] = gSPtX[2];
                                gSPtY[0] = gSPtY[2];
                                gSPtX[1] = gSPtX[3];
                                gSPtY[1] = gSPtY[3];
                                gbPt3Remain = true;
                            }
                        }

                        // The up ends any long-jump state.
                        if ((gSPtCnt == 3 && !gbPt3Remain) || gLongFlyState == 1)
                            gLongFlyState = 0;

                        // Angle gap between direction 1-2 and direction 1-3, both measured from
                        // gx1. lp_1 is the up step divided by the previous step.
                        int angle012 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(gx1, gy1, gx2, gy2), AngleUtil.PointsAngle(gx1, gy1, gx3, gy3));
                        double dist12 = Math.sqrt((gx2 - gx1) * (gx2 - gx1) + (gy2 - gy1) * (gy2 - gy1));
                        if (dist12 == 0) dist12 = 1e-06;
                        double dist23 = Math.sqrt((gx3 - gx2) * (gx3 - gx2) + (gy3 - gy2) * (gy3 - gy2));
                        if (dist23 == 0) dist23 = 1e-06;
                        double lp = dist23 / 1;
                        double lp_1 = lp / dist12;

                        // Both steps were zero, so the up is placed on window slot 1.
                        if (dist12 == 1e-06 && dist23 == 1e-06) {
                            gMUpX = gSPtX[1];
                            gMUpY = gSPtY[1];
                            int upX = (int) (gMUpX * 100);
                            gAbsXM = upX / 100;
                            gAbsfx = upX % 100 * 128 / 100;
                            int upY = (int) (gMUpY * 100);
                            gAbsYM = upY / 100;
                            gAbsfy = upY % 100 * 128 / 100;
                        }

                        // A long final jump that roughly continues the line. The up is moved to
                        // one step past gx2, for example gx1 5.0 and gx2 5.5 give 6.0, falling
                        // back to gx2 if that would go negative.
                        if ((lp_1 > 15 && angle012 < 30 && dist12 > 0.1 && dist23 > 1.5) || (lp_1 > 6 && angle012 < gThresholdAngle && dist23 > 3) || (lp_1 > 15 && dist12 > 0.1 && dist23 > 3) || (lp_1 > 100 && dist12 > 0.01 && dist12 < 0.1 && dist23 > 3)
                        ) {
                            gMUpX = 2 * gx2 - gx1 * 1;
                            gMUpY = 2 * gy2 - 1 * gy1;

                            if (gMUpX < 0 || gMUpY < 0) {
                                gMUpX = gx2;
                                gMUpY = gy2;
                            }
                            int upX = (int) (gMUpX * 100);
                            gAbsXM = upX / 100;
                            gAbsfx = upX % 100 * 128 / 100;
                            int upY = (int) (gMUpY * 100);
                            gAbsYM = upY / 100;
                            gAbsfy = upY % 100 * 128 / 100;
                        }

                        // A sharp turn of 65 or more on a jump over 1.5. The up is snapped back
                        // onto gx2, overriding the extrapolation above.
                        if ((angle012 >= gThresholdUpAngle) && dist23 > 1.5) {
                            gMUpX = gx2;
                            gMUpY = gy2;

                            int upX = (int) (gMUpX * 100);
                            gAbsXM = upX / 100;
                            gAbsfx = upX % 100 * 128 / 100;
                            int upY = (int) (gMUpY * 100);
                            gAbsYM = upY / 100;
                            gAbsfy = upY % 100 * 128 / 100;
                        }

                        //如果补扫后发现补扫的第四点与实际第三点的距离比实际的第三点和扫到的第二点之间大，则判断第四点飞点
                        if (isNeedFiveCheck) {
                            isNeedFiveCheck = false;
                            double distOld = Math.sqrt((gx2 - gSPtX[1]) * (gx2 - gSPtX[1]) + (gy2 - gSPtY[1]) * (gy2 - gSPtY[1]));

                            if (dist3 > distOld) {
                                gbFirstDotsFly[2] = true;
                                gbFirstDotsFly[3] = true;
                                gSPtCnt = 3;

                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];
                            } else {
                                gbFirstDotsFly[0] = true;
                                gbFirstDotsFly[1] = true;
                                gSPtX[0] = gSPtX[2];
                                gSPtY[0] = gSPtY[2];
                                gSPtX[1] = gSPtX[3];
                                gSPtY[1] = gSPtY[3];

                                gSPtCnt = 3;
                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];
                            }
                        }
                    }
                    break;
                }
            }

            // While the first points are still buffered, nothing is sent, not even the down.
            if (gFirstDotsCheckState == 0) {
                return;
            }
            // Flushes the buffered first dots once, in slot order, each with its own counter, time
            // and position, skipping flagged slots. State 2 then keeps later calls from flushing
            // again.
            if (gFirstDotsCheckState == 1) {
                int xxyy;
                int ms1;
                long sec1;

                for (int i = 0; i < gFirstDotsCnt; i++) {
                    if (!gbFirstDotsFly[i]) {
                        // Each buffered dot keeps the time it arrived with, not the current
                        // packet's time.
                        ms1 = (int) (gFirstDots[i].timelong % 1000);
                        sec1 = gFirstDots[i].timelong / 1000;
                        //------------------------------------------
                        xxyy = gSID * 1024 + gBID;
                        g_CompressData[0] = (byte) gFirstDots[i].Counter;
                        g_CompressData[1] = (byte) (xxyy / 256);
                        g_CompressData[2] = (byte) gOID;
                        g_CompressData[3] = (byte) (xxyy % 256);
                        g_CompressData[4] = (byte) gPID;
                        g_CompressData[5] = (byte) (gFirstDots[i].x % 256);
                        g_CompressData[6] = (byte) (gFirstDots[i].x / 256);
                        g_CompressData[7] = (byte) gFirstDots[i].fx;
                        g_CompressData[8] = (byte) (gFirstDots[i].y % 256);
                        g_CompressData[9] = (byte) (gFirstDots[i].y / 256);
                        g_CompressData[10] = (byte) gFirstDots[i].fy;
                        g_CompressData[11] = (byte) (gFirstDots[i].force % 256);
                        g_CompressData[12] = (byte) (gFirstDots[i].force / 256);

                        g_CompressData[13] = (byte) (sec1 % 256);
                        sec1 /= 256;
                        g_CompressData[14] = (byte) (sec1 % 256);
                        sec1 /= 256;
                        g_CompressData[15] = (byte) (sec1 % 256);
                        sec1 /= 256;
                        g_CompressData[16] = (byte) (sec1);

                        g_CompressData[17] = (byte) (ms1 % 256);
                        g_CompressData[18] = (byte) (ms1 / 256);

                        g_CompressData[19] = (byte) (gFirstDots[i].angle % 256);
                        g_CompressData[20] = (byte) (gFirstDots[i].angle / 256);

                        gPreStatus = status;
                        penStrokeDot(g_CompressData, bIsOnline, bOID4);
                    }
                }
                gFirstDotsCheckState = 2;
            }

            // The confirmed parked point goes out before the current point and is labelled a move,
            // so the order of points is kept.
            if (gbPt3Remain) {
                ms = (int) (gPt3TimeLong % 1000);
                sec = gPt3TimeLong / 1000;
                //------------------------------------------
                int xxyy1 = gSID * 1024 + gBID;
                g_CompressData[0] = gPt3Counter;
                g_CompressData[1] = (byte) (xxyy1 / 256);
                g_CompressData[2] = (byte) gOID;
                g_CompressData[3] = (byte) (xxyy1 % 256);
                g_CompressData[4] = (byte) gPID;
                g_CompressData[5] = (byte) (gPt3X % 256);
                g_CompressData[6] = (byte) (gPt3X / 256);
                g_CompressData[7] = (byte) gPt3fx;
                g_CompressData[8] = (byte) (gPt3Y % 256);
                g_CompressData[9] = (byte) (gPt3Y / 256);
                g_CompressData[10] = (byte) gPt3fy;
                g_CompressData[11] = (byte) (gPt3Force % 256);
                g_CompressData[12] = (byte) (gPt3Force / 256);

                g_CompressData[13] = (byte) (sec % 256);
                sec /= 256;
                g_CompressData[14] = (byte) (sec % 256);
                sec /= 256;
                g_CompressData[15] = (byte) (sec % 256);
                sec /= 256;
                g_CompressData[16] = (byte) (sec);

                g_CompressData[17] = (byte) (ms % 256);
                g_CompressData[18] = (byte) (ms / 256);

                g_CompressData[19] = (byte) (gPt3Angle % 256);
                g_CompressData[20] = (byte) (gPt3Angle / 256);

                gPreStatus = "Pen Move";
                penStrokeDot(g_CompressData, bIsOnline, bOID4);
                gbPt3Remain = false;
            }

            // Finally packs and sends the current point, whose position the up rules or the
            // first-point check may have adjusted.
            ms = (int) (systemTime % 1000);
            sec = systemTime / 1000;
            //------------------------------------------
            int xxyy1 = gSID * 1024 + gBID;
            g_CompressData[0] = cCounter;
            g_CompressData[1] = (byte) (xxyy1 / 256);
            g_CompressData[2] = (byte) gOID;
            g_CompressData[3] = (byte) (xxyy1 % 256);
            g_CompressData[4] = (byte) gPID;
            g_CompressData[5] = (byte) (gAbsXM % 256);
            g_CompressData[6] = (byte) (gAbsXM / 256);
            g_CompressData[7] = (byte) gAbsfx;
            g_CompressData[8] = (byte) (gAbsYM % 256);
            g_CompressData[9] = (byte) (gAbsYM / 256);
            g_CompressData[10] = (byte) gAbsfy;
            g_CompressData[11] = (byte) (nForce % 256);
            g_CompressData[12] = (byte) (nForce / 256);

            g_CompressData[13] = (byte) (sec % 256);
            sec /= 256;
            g_CompressData[14] = (byte) (sec % 256);
            sec /= 256;
            g_CompressData[15] = (byte) (sec % 256);
            sec /= 256;
            g_CompressData[16] = (byte) (sec);

            g_CompressData[17] = (byte) (ms % 256);
            g_CompressData[18] = (byte) (ms / 256);

            g_CompressData[19] = (byte) (nAngle % 256);
            g_CompressData[20] = (byte) (nAngle / 256);

            gPreStatus = status;
            penStrokeDot(g_CompressData, bIsOnline, bOID4);
        }
    }

    /**
     * Examines the down point and the next three (gFirstDots 0..3) and flags the slots that look
     * like stray jumps. It rebuilds gSPtX/gSPtY and gx1..gx3 from the points that remain. It may
     * instead pull slot 0 onto the line through slots 1 and 2, defer the decision through
     * isNeedFiveCheck, or, when the up is among the four, move the up point in gAbsXM/gAbsYM. Its
     * callers are Pen Move at gPtPos 3 and Pen Up when four slots are filled.
     */
    private void CheckFirstPtValidate_SplitData_4P() {
        int[] angles = new int[4];

        for (int i = 0; i < 4; i++) {
            // Converts each slot to float units (fractions in 128ths) and clears every flag before
            // the rules set them.
            pointX123[i] = gFirstDots[i].x + gFirstDots[i].fx / (float) (128.0);
            pointY123[i] = gFirstDots[i].y + gFirstDots[i].fy / (float) (128.0);

            angles[i] = gFirstDots[i].angle;
            gbFirstDotsFly[i] = false;
        }

        // Angle gaps at the second and third points, along with the ones that skip a point (1-2
        // then 2-4, 1-3 then 3-4), feed the patterns below.
        int angle123 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]), AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));
        int angle124 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]), AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[3], pointY123[3]));
        int angle134 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[2], pointY123[2]), AngleUtil.PointsAngle(pointX123[2], pointY123[2], pointX123[3], pointY123[3]));
        int angle234 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]), AngleUtil.PointsAngle(pointX123[2], pointY123[2], pointX123[3], pointY123[3]));

        // Every pairwise distance, with zeros replaced by a tiny value so the ratios below never
        // divide by zero.
        double dist12 = Math.sqrt((pointX123[1] - pointX123[0]) * (pointX123[1] - pointX123[0]) + (pointY123[1] - pointY123[0]) * (pointY123[1] - pointY123[0]));
        if (dist12 == 0) dist12 = 1e-06;
        double dist13 = Math.sqrt((pointX123[2] - pointX123[0]) * (pointX123[2] - pointX123[0]) + (pointY123[2] - pointY123[0]) * (pointY123[2] - pointY123[0]));
        if (dist13 == 0) dist13 = 1e-06;
        double dist14 = Math.sqrt((pointX123[3] - pointX123[0]) * (pointX123[3] - pointX123[0]) + (pointY123[3] - pointY123[0]) * (pointY123[3] - pointY123[0]));
        if (dist14 == 0) dist14 = 1e-06;

        double dist23 = Math.sqrt((pointX123[2] - pointX123[1]) * (pointX123[2] - pointX123[1]) + (pointY123[2] - pointY123[1]) * (pointY123[2] - pointY123[1]));
        if (dist23 == 0) dist23 = 1e-06;
        double dist24 = Math.sqrt((pointX123[3] - pointX123[1]) * (pointX123[3] - pointX123[1]) + (pointY123[3] - pointY123[1]) * (pointY123[3] - pointY123[1]));
        if (dist24 == 0) dist24 = 1e-06;
        double dist34 = Math.sqrt((pointX123[3] - pointX123[2]) * (pointX123[3] - pointX123[2]) + (pointY123[3] - pointY123[2]) * (pointY123[3] - pointY123[2]));
        if (dist34 == 0) dist34 = 1e-06;

        // Point 4 comes back near point 1 while points 2 and 3 sit close together and far away.
        // Slots 1 and 2 are flagged, and the window keeps slots 0 and 3.
        if (angle124 > 135 && angle134 > 135 && dist14 < dist12 && dist14 < dist13 && dist34 / dist23 >= 3.0 &&
                dist24 / dist23 >= 3.0 && dist23 > 0.1 && dist24 > 0.1 && dist34 > 0.1
        ) {
            gbFirstDotsFly[1] = true;
            gbFirstDotsFly[2] = true;
            gSPtX[1] = gSPtX[3];
            gSPtY[1] = gSPtY[3];
            gSPtCnt = 2;
            gx1 = gSPtX[0];
            gy1 = gSPtY[0];
            gx2 = gSPtX[3];
            gy2 = gSPtY[3];
            LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
            return;
        }

        double d13_d12 = dist13 / dist12;
        double d23_d12 = dist23 / dist12;
        double d23_d34 = dist23 / dist34;

        // All four distances across the middle gap are more than 8 times both short steps, and the
        // gap is over 3. Example: steps 0.2 and 0.3 with a gap of 5 give ratios 25 and 16.7. Which
        // pair is stray is left to the next point.
        if (d13_d12 > gFlyDist &&
                dist14 / dist12 > gFlyDist &&
                d23_d12 > gFlyDist &&
                dist24 / dist12 > gFlyDist &&
                dist13 / dist34 > gFlyDist &&
                dist14 / dist34 > gFlyDist &&
                d23_d34 > gFlyDist &&
                dist24 / dist34 > gFlyDist &&
                dist12 > 0.001 && dist34 > 0.001 &&
                dist23 > 3.0
        ) {
            isNeedFiveCheck = true;
            LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");

            return;
        }

        // The same return-to-start shape with smaller ratios and a first step over 1.5. Slot 0 is
        // pulled onto the line through slots 1 and 2 when the geometry allows, and flagged
        // otherwise.
        if (angle124 > 135 && angle134 > 135 && (dist14 < dist12) && (dist14 < dist13) &&
                dist34 / dist23 < 3.0 && dist24 / dist23 < 3.0 && dist23 / dist13 < 3.0 && dist12 > 1.5
        ) {
            float[] pointX123Buffer = {pointX123[0], pointX123[1], pointX123[2]};
            float[] pointY123Buffer = {pointY123[0], pointY123[1], pointY123[2]};
            // The projection needs three points that are not all on one vertical or horizontal
            // line, slots 1 and 2 that differ, and an angle gap between 20 and 160.
            if (!(pointX123Buffer[0] == pointX123Buffer[1] && pointX123Buffer[1] == pointX123Buffer[2])
                    && !(pointY123Buffer[0] == pointY123Buffer[1] && pointY123Buffer[1] == pointY123Buffer[2])
                    && !(pointX123Buffer[1] == pointX123Buffer[2] && pointY123Buffer[1] == pointY123Buffer[2])
                    && angle123 >= 20 && angle123 <= 160) {
                // move the first point onto the line through points 2 and 3
                double k;
                if (pointX123Buffer[1] == pointX123Buffer[2])
                    k = (pointY123Buffer[2] - pointY123Buffer[1]) / 1e-06;
                else
                    k = (pointY123Buffer[2] - pointY123Buffer[1]) / (pointX123Buffer[2] - pointX123Buffer[1]);
                double b = pointY123Buffer[1] - k * pointX123Buffer[1];
                // pY is where the line meets point 0's x, and pX where it meets point 0's y. Only
                // the coordinate with the smaller shift changes. For example, with line
                // (0,0)-(1,2) and p0 (3,1), pY is 6 and pX is 0.5, and since 2.5 < 5, x becomes
                // 0.5.
                double pY = k * pointX123Buffer[0] + b, pX = (pointY123Buffer[0] - b) / k;
                if (Math.abs(pointX123Buffer[0] - pX) > Math.abs(pointY123Buffer[0] - pY)) {
                    gFirstDots[0].y = (int) pY;
                    // The new value is stored as an integer and 128ths, truncated by the int
                    // casts.
                    gFirstDots[0].fy = (int) ((pY - (float) gFirstDots[0].y) * 128);
                } else {
                    gFirstDots[0].x = (int) pX;
                    gFirstDots[0].fx = (int) ((pX - (float) gFirstDots[0].x) * 128);
                }

                pointX123Buffer[0] = gFirstDots[0].x + gFirstDots[0].fx / (float) (128.0);
                pointY123Buffer[0] = gFirstDots[0].y + gFirstDots[0].fy / (float) (128.0);

                // If the moved point is still more than 3 times step 2-3 away from point 1, it is
                // flagged anyway.
                if (Math.sqrt((pointX123Buffer[1] - pointX123Buffer[0]) * (pointX123Buffer[1] - pointX123Buffer[0]) + (pointY123Buffer[1] - pointY123Buffer[0]) * (pointY123Buffer[1] - pointY123Buffer[0])) / dist23 > 3) {
                    gbFirstDotsFly[0] = true;
                }
            } else {
                // Projection impossible, so slot 0 is flagged and the window drops it.
                gbFirstDotsFly[0] = true;
                gSPtX[0] = gSPtX[1];
                gSPtY[0] = gSPtY[1];
                gSPtX[1] = gSPtX[2];
                gSPtY[1] = gSPtY[2];
                gSPtX[2] = gSPtX[3];
                gSPtY[2] = gSPtY[3];
                gSPtCnt = 3;
                if (gbFirstDotsUp) {
                    gx1 = gSPtX[0];
                    gy1 = gSPtY[0];
                    gx2 = gSPtX[1];
                    gy2 = gSPtY[1];
                    gx3 = gSPtX[2];
                    gy3 = gSPtY[2];
                } else {
                    gx1 = gSPtX[1];
                    gy1 = gSPtY[1];
                    gx2 = gSPtX[2];
                    gy2 = gSPtY[2];
                }
            }

            // Both branches end here. The window shifts by one more slot, and gx1..gx3 come from
            // slots 1-3 when the up is among them, or from slots 2-3 otherwise.
            gSPtCnt = 3;
            if (gbFirstDotsUp) {
                gx1 = gSPtX[1];
                gy1 = gSPtY[1];
                gx2 = gSPtX[2];
                gy2 = gSPtY[2];
                gx3 = gSPtX[3];
                gy3 = gSPtY[3];
            } else {
                gx1 = gSPtX[2];
                gy1 = gSPtY[2];
                gx2 = gSPtX[3];
                gy2 = gSPtY[3];
            }
            gSPtX[0] = gSPtX[1];
            gSPtY[0] = gSPtY[1];
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
            gSPtX[2] = gSPtX[3];
            gSPtY[2] = gSPtY[3];
            LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
            return;
        }

        AngleUtil.AngleDifferent(angles[0], angles[1]);
        AngleUtil.AngleDifferent(angles[1], angles[2]);
        AngleUtil.AngleDifferent(angles[2], angles[0]);

        // Angle gap at slot 1 for the three-point rules that follow.
        g2ndAngle = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]), AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));

        // Lengths of the first three points. Zeros become a tiny value before the ratios are
        // taken.
        double len12 = Math.sqrt((pointX123[1] - pointX123[0]) * (pointX123[1] - pointX123[0]) + (pointY123[1] - pointY123[0]) * (pointY123[1] - pointY123[0]));
        double len23 = Math.sqrt((pointX123[2] - pointX123[1]) * (pointX123[2] - pointX123[1]) + (pointY123[2] - pointY123[1]) * (pointY123[2] - pointY123[1]));
        double len13 = Math.sqrt((pointX123[2] - pointX123[0]) * (pointX123[2] - pointX123[0]) + (pointY123[2] - pointY123[0]) * (pointY123[2] - pointY123[0]));
        if (len12 == 0) len12 = 1e-06;
        if (len23 == 0) len23 = 1e-06;
        if (len13 == 0) len13 = 1e-06;

        double d12 = len12 / 1;
        double d12_d23 = d12 / len23;
        double d13_d23 = len13 / len23;
        double d12_d13 = d12 / len13;
        double d23_d13 = len23 / len13;

        if (d12_d23 > 3 && d13_d23 > 3 && g2ndAngle > 45 && len23 > 0.08 ||
                (d12_d23 > 5 && d13_d23 > 5 && g2ndAngle > 30 && len23 > 0.1) ||
                (d12_d23 > 15 && d13_d23 > 15 && len23 > 0.08) ||
                (d12_d23 > 10 && d13_d23 > 10 && len23 > 0.6) ||
                (d12_d23 > 3 && d13_d23 > 3 && (dist12 / dist34 > 3) && d12 > 1.5 && len23 < 0.6)
        ) {
            float[] pointX123Buffer = {pointX123[0], pointX123[1], pointX123[2]};
            float[] pointY123Buffer = {pointY123[0], pointY123[1], pointY123[2]};

            if (!(pointX123Buffer[0] == pointX123Buffer[1] && pointX123Buffer[1] == pointX123Buffer[2])
                    && !(pointY123Buffer[0] == pointY123Buffer[1] && pointY123Buffer[1] == pointY123Buffer[2])
                    && !(pointX123Buffer[1] == pointX123Buffer[2] && pointY123Buffer[1] == pointY123Buffer[2])
                    && g2ndAngle >= 20 && g2ndAngle <= 160) {
                double k;
                if (pointX123Buffer[1] == pointX123Buffer[2])
                    k = (pointY123Buffer[2] - pointY123Buffer[1]) / 1e-06;
                else
                    k = (pointY123Buffer[2] - pointY123Buffer[1]) / (pointX123Buffer[2] - pointX123Buffer[1]);
                double b = pointY123Buffer[1] - k * pointX123Buffer[1];
                double pY = k * pointX123Buffer[0] + b, pX = (pointY123Buffer[0] - b) / k;

                if (Math.abs(pointX123Buffer[0] - pX) > Math.abs(pointY123Buffer[0] - pY)) {
                    gFirstDots[0].y = (int) pY;
                    gFirstDots[0].fy = (int) ((pY - (float) gFirstDots[0].y) * 128);
                } else {
                    gFirstDots[0].x = (int) pX;
                    gFirstDots[0].fx = (int) ((pX - (float) gFirstDots[0].x) * 128);
                }

                pointX123Buffer[0] = gFirstDots[0].x + gFirstDots[0].fx / (float) (128.0);
                pointY123Buffer[0] = gFirstDots[0].y + gFirstDots[0].fy / (float) (128.0);

                if (Math.sqrt((pointX123Buffer[1] - pointX123Buffer[0]) * (pointX123Buffer[1] - pointX123Buffer[0]) + (pointY123Buffer[1] - pointY123Buffer[0]) * (pointY123Buffer[1] - pointY123Buffer[0])) / dist23 > 3) {
                    gbFirstDotsFly[0] = true;
                }

                // After a projection, the window holds slots 1..3 and the check ends.
                gSPtCnt = 3;

                if (gbFirstDotsUp) {
                    gx1 = gSPtX[1];
                    gy1 = gSPtY[1];
                    gx2 = gSPtX[2];
                    gy2 = gSPtY[2];
                    gx3 = gSPtX[3];
                    gy3 = gSPtY[3];
                } else {
                    gx1 = gSPtX[2];
                    gy1 = gSPtY[2];
                    gx2 = gSPtX[3];
                    gy2 = gSPtY[3];
                }

                gSPtX[0] = gSPtX[1];
                gSPtY[0] = gSPtY[1];
                gSPtX[1] = gSPtX[2];
                gSPtY[1] = gSPtY[2];
                gSPtX[2] = gSPtX[3];
                gSPtY[2] = gSPtY[3];

                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
                return;
            }

            // Projection impossible, so slot 0 is flagged and the window drops it. The rules below
            // then continue on the shifted window.
            gbFirstDotsFly[0] = true;
            if (gbFirstDotsUp) {
                gx1 = gSPtX[1];
                gy1 = gSPtY[1];
                gx2 = gSPtX[2];
                gy2 = gSPtY[2];
                gx3 = gSPtX[3];
                gy3 = gSPtY[3];
            } else {
                gx1 = gSPtX[2];
                gy1 = gSPtY[2];
                gx2 = gSPtX[3];
                gy2 = gSPtY[3];
            }
            gSPtX[0] = gSPtX[1];
            gSPtY[0] = gSPtY[1];
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
            gSPtX[2] = gSPtX[3];
            gSPtY[2] = gSPtY[3];
            gSPtCnt = 3;
        }

        // Slot 1 is stray when it lies far from both neighbours compared with the span 0-2, or
        // when it reverses sharply (over 150) after a step over 1.
        if ((d23_d13 > 3 && d12_d13 > 3 && g2ndAngle > 45 && len13 > 0.08) ||
                (d23_d13 > 15 && d12_d13 > 15 && len13 > 0.06) ||
                (d23_d13 > 100 && d12_d13 > 100 && len13 > 0.03) ||
                (d12 > 1 && len13 < len23 && g2ndAngle > 150) ||
                (Math.max(d23_d13, d12_d13) * len13 > 3.5 && len13 > 2 && g2ndAngle > 45) ||
                (Math.max(d23_d13, d12_d13) * len13 > 6 && len13 <= 0.03 && d12 > 3 && len23 > 3)
        ) {
            gbFirstDotsFly[1] = true;
        }

        // Neither of the first two slots was flagged. A reversal over 135 still flags whichever of
        // slot 0 or slot 1 the distance ratios single out.
        if (!gbFirstDotsFly[0] && !gbFirstDotsFly[1]) {
            g2ndAngle = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]), AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));
            if (g2ndAngle > 135) {
                if (d12_d23 > 3 && d23_d13 > 3 && len23 > 0.08) {
                    gbFirstDotsFly[0] = true;
                } else if (d23_d13 > 3 && d12_d13 > 3 && len13 > 0.08) {
                    gbFirstDotsFly[1] = true;
                }
            }
        }

        // Slot 2 is stray when it lies 3 (or 15) times farther than step 1-2 on a step over 1.5.
        // The exception is when steps 2-3 and 3-4 are within a ratio of 0.66 to 1.5 with an angle
        // gap under 20, which reads as steady motion.
        if (((d23_d12 > 3 && d13_d12 > 3 && angle123 > 45 && dist23 > 1.5) ||
                (d23_d12 > 15 && d13_d12 > 15 && dist23 > 1.5))
                && (!(d23_d34 > 0.66) || !(d23_d34 < 1.5) || angle234 >= 20)
        ) {
            gbFirstDotsFly[2] = true;
            gSPtCnt = 3;
            if (gbFirstDotsUp) {
                gx1 = gSPtX[0];
                gy1 = gSPtY[0];
                gx2 = gSPtX[1];
                gy2 = gSPtY[1];
                gx3 = gSPtX[3];
                gy3 = gSPtY[3];
            } else {
                gx1 = gSPtX[1];
                gy1 = gSPtY[1];
                gx2 = gSPtX[3];
                gy2 = gSPtY[3];
            }
            gSPtX[2] = gSPtX[3];
            gSPtY[2] = gSPtY[3];
        }

        // Each flagged slot shifts the window once more, in the order 0, 1, 2. Several flags
        // therefore shift it several times.
        if (gbFirstDotsFly[0]) {
            gSPtX[0] = gSPtX[1];
            gSPtY[0] = gSPtY[1];
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
            gSPtX[2] = gSPtX[3];
            gSPtY[2] = gSPtY[3];
            gSPtCnt = 3;

            if (gbFirstDotsUp) {
                gx1 = gSPtX[0];
                gy1 = gSPtY[0];
                gx2 = gSPtX[1];
                gy2 = gSPtY[1];
                gx3 = gSPtX[2];
                gy3 = gSPtY[2];
            } else {
                gx1 = gSPtX[1];
                gy1 = gSPtY[1];
                gx2 = gSPtX[2];
                gy2 = gSPtY[2];
            }
        }

        if (gbFirstDotsFly[1]) {
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
            gSPtX[2] = gSPtX[3];
            gSPtY[2] = gSPtY[3];

            if (gbFirstDotsUp) {
                gx1 = gSPtX[0];
                gy1 = gSPtY[0];
                gx2 = gSPtX[1];
                gy2 = gSPtY[1];
                gx3 = gSPtX[2];
                gy3 = gSPtY[2];
            } else {
                gx1 = gSPtX[1];
                gy1 = gSPtY[1];
                gx2 = gSPtX[2];
                gy2 = gSPtY[2];
            }

            gSPtCnt = 3;
        }

        if (gbFirstDotsFly[2]) {
            gSPtX[2] = gSPtX[3];
            gSPtY[2] = gSPtY[3];
            gSPtCnt = 3;

            if (gbFirstDotsUp) {
                gx1 = gSPtX[0];
                gy1 = gSPtY[0];
                gx2 = gSPtX[1];
                gy2 = gSPtY[1];
                gx3 = gSPtX[2];
                gy3 = gSPtY[2];
            } else {
                gx1 = gSPtX[1];
                gy1 = gSPtY[1];
                gx2 = gSPtX[2];
                gy2 = gSPtY[2];
            }
        }

        // Nothing flagged, so the window simply drops slot 0 and holds slots 1..3.
        if (!gbFirstDotsFly[0] && !gbFirstDotsFly[1] && !gbFirstDotsFly[2]) {
            gSPtCnt = 3;
            gSPtX[0] = gSPtX[1];
            gSPtY[0] = gSPtY[1];
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
            gSPtX[2] = gSPtX[3];
            gSPtY[2] = gSPtY[3];

            if (gbFirstDotsUp) {
                gx1 = gSPtX[0];
                gy1 = gSPtY[0];
                gx2 = gSPtX[1];
                gy2 = gSPtY[1];
                gx3 = gSPtX[2];
                gy3 = gSPtY[2];
            } else {
                gx1 = gSPtX[1];
                gy1 = gSPtY[1];
                gx2 = gSPtX[2];
                gy2 = gSPtY[2];
            }
        }

        // The up is among the first four. It is positioned from the last three kept points with
        // the same extrapolate-or-snap rules as a normal up.
        if (gbFirstDotsUp) {
            float p1x = pointX123[1];//float 类型
            float p1y = pointY123[1];//float 类型
            float p2x = pointX123[2];//float 类型
            float p2y = pointY123[2];//float 类型
            float p3x = pointX123[3];//float 类型
            float p3y = pointY123[3];//float 类型

            int c1 = gFirstDots[3].Counter;
            int c2 = gFirstDots[2].Counter;

            // When slot 2 or slot 1 was flagged, the three points used skip it.
            if (gbFirstDotsFly[2]) {
                p1x = pointX123[0];//float 类型
                p1y = pointY123[0];//float 类型
                p2x = pointX123[1];//float 类型
                p2y = pointY123[1];//float 类型
                p3x = pointX123[3];//float 类型
                p3y = pointY123[3];//float 类型

                c2 = gFirstDots[1].Counter;
            } else if (gbFirstDotsFly[1]) {
                p1x = pointX123[0];//float 类型
                p1y = pointY123[0];//float 类型
                p2x = pointX123[2];//float 类型
                p2y = pointY123[2];//float 类型
                p3x = pointX123[3];//float 类型
                p3y = pointY123[3];//float 类型

                c2 = gFirstDots[2].Counter;
            }

            // Angle gap between direction p1-p2 and direction p1-p3, both measured from p1.
            int angle1234 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(p1x, p1y, p2x, p2y),
                    AngleUtil.PointsAngle(p1x, p1y, p3x, p3y));

            /////////////////////////////////////////////////////////////////////////////////////
            float xx1 = p2x - p1x;//float 类型
            float yy1 = p2y - p1y;//float 类型

            double xxdist = Math.sqrt(xx1 * xx1 + yy1 * yy1);
            if (xxdist == 0)
                xxdist = 1e-06;

            float xx2 = p3x - p2x;//float 类型
            float yy2 = p3y - p2y;//float 类型

            double xxdist1 = Math.sqrt(xx2 * xx2 + yy2 * yy2);
            if (xxdist1 == 0)
                xxdist1 = 1e-06;

            // Ratio of the up step to the step before.
            double xxlp = xxdist1 / 1 / xxdist;

            // A jump that roughly continues the line. The up goes one step past p2, for example p1
            // 4.0 and p2 4.5 give 5.0, and falls back to p2 if that would go negative.
            if (angle1234 < 30 && xxlp > 15 && xxdist > 0.1 || (angle1234 < 30 && xxlp > 6 && xxdist1 > 3)) {
                float upX = 2 * p2x - p1x * 1;
                float upY = 2 * p2y - 1 * p1y;

                if (upX < 0 || upY < 0) {
                    upX = p2x;
                    upY = p2y;
                }
                int ix = (int) (upX * 100);
                gAbsXM = ix / 100;
                gAbsfx = ix % 100 * 128 / 100;
                int iy = (int) (upY * 100);
                gAbsYM = iy / 100;
                gAbsfy = iy % 100 * 128 / 100;
            }

            // A sharp turn snaps the up onto p2 and overrides the extrapolation.
            if (angle1234 >= gThresholdUpAngle) {
                int ix = (int) (p2x * 100);
                gAbsXM = ix / 100;
                gAbsfx = ix % 100 * 128 / 100;
                int iy = (int) (p2y * 100);
                gAbsYM = iy / 100;
                gAbsfy = iy % 100 * 128 / 100;
            }
        }
    }

    /**
     * Three-slot version of the first-point check, used when the up is the third buffered dot.
     * Slot 3 is always flagged because it holds nothing. The same projection, ratio and reversal
     * rules decide slots 0 and 1, and slot 2 (the up) is judged only because gbFirstDotsUp is set.
     */
    private void CheckFirstPtValidate_SplitData() {
        double dist12 = 0, dist13 = 0, dist23 = 0;
        int[] angles = new int[3];

        gbFirstDotsFly[3] = true;

        for (int i = 0; i < 3; i++) {
            pointX123[i] = gFirstDots[i].x + gFirstDots[i].fx / (float) (128.0);
            pointY123[i] = gFirstDots[i].y + gFirstDots[i].fy / (float) (128.0);
            angles[i] = gFirstDots[i].angle;
            gbFirstDotsFly[i] = false;
        }

        // Angle gap at slot 1. The distances below get tiny-value replacements so that no ratio
        // divides by zero.
        g2ndAngle = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]), AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));

        int interval12 = (gFirstDots[1].Counter + 247 - gFirstDots[0].Counter) % 247;
        dist12 = Math.sqrt((pointX123[1] - pointX123[0]) * (pointX123[1] - pointX123[0]) + (pointY123[1] - pointY123[0]) * (pointY123[1] - pointY123[0]));
        dist23 = Math.sqrt((pointX123[2] - pointX123[1]) * (pointX123[2] - pointX123[1]) + (pointY123[2] - pointY123[1]) * (pointY123[2] - pointY123[1]));
        dist13 = Math.sqrt((pointX123[2] - pointX123[0]) * (pointX123[2] - pointX123[0]) + (pointY123[2] - pointY123[0]) * (pointY123[2] - pointY123[0]));

        if (dist12 == 0) dist12 = 1e-06;
        if (dist23 == 0) dist23 = 1e-06;
        if (dist13 == 0) dist13 = 1e-06;

        double d12 = dist12 / 1;
        double d12_d23 = d12 / dist23;
        double d13_d23 = dist13 / dist23;
        double d12_d13 = d12 / dist13;
        double d23_d13 = dist23 / dist13;

        if ((d12_d23 > 3 && d13_d23 > 3 && g2ndAngle > 45 && dist23 > 0.08) || (d12_d23 > 15 && d13_d23 > 15 && dist23 > 0.08)
        ) {
            float[] pointX123Buffer = {pointX123[0], pointX123[1], pointX123[2]};
            float[] pointY123Buffer = {pointY123[0], pointY123[1], pointY123[2]};

            if (!(pointX123Buffer[0] == pointX123Buffer[1] && pointX123Buffer[1] == pointX123Buffer[2])
                    && !(pointY123Buffer[0] == pointY123Buffer[1] && pointY123Buffer[1] == pointY123Buffer[2])
                    && !(pointX123Buffer[1] == pointX123Buffer[2] && pointY123Buffer[1] == pointY123Buffer[2])
                    && g2ndAngle >= 20 && g2ndAngle <= 160) {
                double k;
                if (pointX123Buffer[1] == pointX123Buffer[2])
                    k = (pointY123Buffer[2] - pointY123Buffer[1]) / 1e-06;
                else {
                    k = (pointY123Buffer[2] - pointY123Buffer[1]) / (pointX123Buffer[2] - pointX123Buffer[1]);
                }
                double b = pointY123Buffer[1] - k * pointX123Buffer[1];
                double pY = k * pointX123Buffer[0] + b, pX = (pointY123Buffer[0] - b) / k;

                if (Math.abs(pointX123Buffer[0] - pX) > Math.abs(pointY123Buffer[0] - pY)) {
                    gFirstDots[0].y = (int) pY;
                    gFirstDots[0].fy = (int) ((pY - (float) gFirstDots[0].y) * 128);
                } else {
                    gFirstDots[0].x = (int) pX;
                    gFirstDots[0].fx = (int) ((pX - (float) gFirstDots[0].x) * 128);
                }

                pointX123Buffer[0] = gFirstDots[0].x + gFirstDots[0].fx / (float) (128.0);
                pointY123Buffer[0] = gFirstDots[0].y + gFirstDots[0].fy / (float) (128.0);

                if (Math.sqrt((pointX123Buffer[1] - pointX123Buffer[0]) * (pointX123Buffer[1] - pointX123Buffer[0]) +
                        (pointY123Buffer[1] - pointY123Buffer[0]) * (pointY123Buffer[1] - pointY123Buffer[0])) / dist23 > 3
                ) {
                    gbFirstDotsFly[0] = true;
                }
                LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
                return;
            }
            gbFirstDotsFly[0] = true;
        }

        double d23_d12 = dist23 / d12;
        double d13_d12 = dist13 / d12;

        // Slot 1 lies far from both neighbours compared with the span 0-2.
        if ((d23_d13 > 3 && d12_d13 > 3 && g2ndAngle > 45 || d23_d13 > 15 && d12_d13 > 15)) {
            gbFirstDotsFly[1] = true;

        }

        if (!gbFirstDotsFly[0] && !gbFirstDotsFly[1]) {
            g2ndAngle = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]), AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));
            if (g2ndAngle > 135) {
                if (d12_d23 > 3 && d23_d13 > 3) {
                    gbFirstDotsFly[0] = true;
                } else if (d23_d13 > 3 && d12_d13 > 3 && dist13 > 0.08) {
                    gbFirstDotsFly[1] = true;
                }
            }
        }

        // The up slot is flagged when its step is 3 (or 15) times step 1-2 from both earlier
        // points.
        if ((d23_d12 > 3 && d13_d12 > 3 && g2ndAngle > 45 ||
                (d23_d12 > 15 && d13_d12 > 15)) && gbFirstDotsUp) {
            gbFirstDotsFly[2] = true;
        }

        // A flagged first slot leaves the window with two points.
        if (gbFirstDotsFly[0]) {
            gSPtX[0] = gSPtX[1];
            gSPtY[0] = gSPtY[1];
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
/////////////////////////////
            gSPtCnt = 2;
        }

        if (gbFirstDotsFly[1]) {
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
/////////////////////////////
            gSPtCnt = 2;
        }

        if (gbFirstDotsFly[2] && gbFirstDotsUp) {
            gSPtCnt = 2;
        }

        // Nothing flagged: the up's bend at slot 1 and its step ratio decide whether the window
        // keeps it. At or over the angle threshold it is flagged, and below it, a step long in
        // both ratio and length also flags it.
        if (!gbFirstDotsFly[0] && !gbFirstDotsFly[1] && !gbFirstDotsFly[2] && gbFirstDotsUp) {
            gSPtCnt = 3;
            gSPtX[2] = pointX123[2];
            gSPtY[2] = pointY123[2];
            gAngleDiff[0] = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(gSPtX[0], gSPtY[0], gSPtX[1], gSPtY[1]),
                    AngleUtil.PointsAngle(gSPtX[1], gSPtY[1], gSPtX[2], gSPtY[2]));
            double dist01 = Math.sqrt((gSPtX[1] - gSPtX[0]) * (gSPtX[1] - gSPtX[0]) + (gSPtY[1] - gSPtY[0]) * (gSPtY[1] - gSPtY[0]));
            if (dist01 == 0) dist01 = 1e-06;

            double lp = Math.sqrt((gSPtX[2] - gSPtX[1]) * (gSPtX[2] - gSPtX[1]) + (gSPtY[2] - gSPtY[1]) * (gSPtY[2] - gSPtY[1])) / gMCounterDiff;
            if (lp == 0) lp = 1e-06;
            double lp_1 = lp / dist01;

            if (gAngleDiff[0] < gThresholdAngle) {
                if (!(lp_1 < gThresholdTimes) && !(lp < gThresholdDist)) {
                    gbFirstDotsFly[2] = true;
                    gSPtCnt = 2;
                    LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
                    return;
                }
                if (lp_1 > (gThresholdTimes * 2) && dist01 > 0.1) {
                    gbFirstDotsFly[2] = true;
                    gSPtCnt = 2;
                    LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
                    return;
                }
                gbFirstDotsFly[2] = false;
                gSPtCnt = 3;
            } else {
                gbFirstDotsFly[2] = true;
                gSPtCnt = 2;
            }
        }
    }

    /**
     * 此方法把数据分装对象发送出去
     *
     * @param codes
     */

    private void penStrokeDot(byte[] codes, Boolean bisOnline, Boolean isOid4) {
        // Unpacks one 21-byte record into a new Dot. It remaps positions for gXYDataFormat 0 or 2,
        // rebuilds the time, maps force through PenUtils.outputForce, drops a repeat of one of the
        // last ten dots, and subtracts the angle-based offset. Dots with non-zero x and y then go
        // to sendDot.
        Dot dot = new Dot();
        // Section and book come back from the shared 16-bit value. For example, 2053 gives section
        // 2 and book 5.
        dot.SectionID = (codes[1] & 0xff) * 256 + (codes[3] & 0xff);
        dot.OwnerID = codes[2] & 0xff;
        dot.SectionID /= 1024;
        dot.BookID = (codes[1] & 0xff) * 256 + (codes[3] & 0xff);
        dot.BookID %= 1024;
        dot.Counter = codes[0] & 0xff;
        dot.PageID = codes[4] & 0xff;
        dot.x = (codes[5] & 0xff) + (codes[6] & 0xff) * 256;
        // 128ths become hundredths, for example 64 becomes 50.
        dot.fx = (codes[7] & 0xff) * 100 / 128;
        dot.y = (codes[8] & 0xff) + (codes[9] & 0xff) * 256;
        dot.fy = (codes[10] & 0xff) * 100 / 128;
        // Force is rebuilt as high byte * 256 + low byte.
        dot.force = codes[12] & 0xff;
        dot.force <<= 8;
        dot.force += (codes[11] & 0xff);
        dot.angle = (codes[19] & 0xff) | ((codes[20] << 8) & 0xff00);

        if (dot.PageID < 0 || dot.BookID < 0) {
            LogUtils.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
            return;
        }

        // Formats 0 and 2 fold book and page into a grid offset. For example, book 0 and page 75
        // give id 75, row 1 and column 1, so x grows by 221 and y by 217.
        if (gXYDataFormat == 0 || gXYDataFormat == 2) {
            int id = dot.BookID * 256 + dot.PageID;
            int row = id / 74;
            int column = id % 74;
            dot.x += column * 221;
            dot.y += row * 217;
            dot.BookID = 0;
            dot.PageID = 0;
            if (gXYDataFormat == 2) { //分解坐标到混合编码
                // Format 2 then rebuilds book and page from the grid position. For example, x 400
                // and y 100 give id2 1, so book 0, page 1, x 85 and y 100.
                int id2 = dot.y / 309 * 52 + (dot.x / 315);
                dot.BookID = id2 / 256;
                dot.PageID = id2 % 256;
                dot.x %= 315;
                dot.y %= 309;
            }
        }

        // Time is seconds * 1000 plus the two millisecond bytes. For example, seconds 70000 with
        // bytes 44 and 1 give 70000300.
        long l1 = codes[13] & 0xff;
        long l2 = (codes[14] & 0xff) << 8;
        long l3 = (codes[15] & 0xff) << 16;
        long l4 = (codes[16] & 0xff) << 24;
        l1 += (l2 + l3 + l4);
        l1 *= 1000;
        l1 += (codes[17] & 0xff);
        int ms1 = codes[18] & 0xff;
        ms1 <<= 8;
        dot.timelong = l1 + ms1;

        dot.force = PenUtils.outputForce(PenUtils.mPenSensitivity, dot.force);

        // Repeats are matched on counter and position only, so force or time differences do not
        // save a dot. The queue keeps the ten newest.
        isQueueHave = false;
        for (Dot data1 : weightRemovalQueue) {
            if (data1.Counter == dot.Counter &&
                    data1.x == dot.x &&
                    data1.fx == dot.fx &&
                    data1.y == dot.y &&
                    data1.fy == dot.fy) {
                isQueueHave = true;
                //当要加入的对象有重复时，
                Log.i("排重  最终 发送的数据 ", "排除掉了! " + dot.Counter);

                break;
            }
        }
        if (isQueueHave) {//数据有重复
            return;
        }
        if (weightRemovalQueue.size() >= 10) { //当数量大于10个时，先移除
            weightRemovalQueue.poll();
        }
        weightRemovalQueue.offer(dot); //添加到队列尾部

        // CountDot grows for every accepted dot, including ones later dropped for a zero x or y,
        // so sendDot counts those too.
        cumulativeDot.add(dot); //累计数据对象
        CountDot++; //累计个数


        // The offset is recomputed for the first pressed dot of a stroke, and when the previous
        // dot had force 1 and this one has more than 10. Otherwise it changes only on a settled
        // large angle change.
        if (!(firstDot || dot.force <= 0) || (lastDot != null && lastDot.force == 1 && dot.force > 10)) {
            // penDotType 18 uses the AngleToOffsetNew pair, and every other type uses
            // AngleToOffsetX/Y.
            if (PenUtils.penDotType == 18 || PenUtils.penDotType == -1 || PenUtils.penDotType == 2) {
                if (PenUtils.penDotType == 2 || PenUtils.penDotType == -1) {
                    gAngleOffsetX = AngleUtil.AngleToOffsetX(dot.angle);
                    gAngleOffsetY = AngleUtil.AngleToOffsetY(dot.angle);
                } else {
                    gAngleOffsetX = AngleUtil.AngleToOffsetNewX(dot.angle);
                    gAngleOffsetY = AngleUtil.AngleToOffsetNewY(dot.angle);

                }
            } else {
                gAngleOffsetX = AngleUtil.AngleToOffsetX(dot.angle);
                gAngleOffsetY = AngleUtil.AngleToOffsetY(dot.angle);

            }
            gCurAngle = dot.angle;
            gPAngle = dot.angle;

        } else {
            // gPAngle follows angles that stay within 10 of it, and the offset is recomputed once
            // that drift is over 45 from gCurAngle. For example, gCurAngle 100 and gPAngle 148
            // with a dot at 150 cause a recompute.
            int curAngleDiff = AngleUtil.AngleDifferent(dot.angle, gCurAngle);
            int prevAngleDiff = AngleUtil.AngleDifferent(dot.angle, gPAngle);
            if (curAngleDiff > 45 && prevAngleDiff < 5) {
                if (PenUtils.penDotType == 18 || PenUtils.penDotType == 2 || PenUtils.penDotType == -1) {
                    if (PenUtils.penDotType == 2 || PenUtils.penDotType == -1) {
                        gAngleOffsetX = AngleUtil.AngleToOffsetX(dot.angle);
                        gAngleOffsetY = AngleUtil.AngleToOffsetY(dot.angle);
                    } else {
                        gAngleOffsetX = AngleUtil.AngleToOffsetNewX(dot.angle);
                        gAngleOffsetY = AngleUtil.AngleToOffsetNewY(dot.angle);
                    }
                } else {
                    gAngleOffsetX = AngleUtil.AngleToOffsetX(dot.angle);
                    gAngleOffsetY = AngleUtil.AngleToOffsetY(dot.angle);
                }
                gCurAngle = dot.angle;
            }
            if (prevAngleDiff < 10) {
                gPAngle = dot.angle;
            }
        }

        // The offset splits into an integer part and hundredths. For example, 2.5 gives 2 and 50,
        // and -1.25 gives -1 and -25, which the subtraction below then adds.
        goxa = (int) gAngleOffsetX;
        goxb = (int) ((gAngleOffsetX - (float) goxa) * 1e2);
        goya = (int) gAngleOffsetY;
        goyb = (int) ((gAngleOffsetY - (float) goya) * 1e2);

        // The offset is subtracted with a borrow. For example, 10.20 minus 2.50 gives x 8 and fx
        // -30, then fx 70 and x 7, which is 7.70.
        dot.x -= goxa;
        dot.fx -= goxb;
        if (dot.fx < 0) {
            dot.fx += 100;
            dot.x--;
            // The borrow clamps at zero, so such a dot ends with x 0 and is dropped below.
            if (dot.x < 0) {
                dot.x = 0;
            }
        } else if (dot.fx >= 100) {
            dot.fx -= 100;
            dot.x++;
        }

        dot.y -= goya;
        dot.fy -= goyb;
        if (dot.fy < 0) {
            dot.fy += 100;
            dot.y--;
            if (dot.y < 0) {
                dot.y = 0;
            }
        } else if (dot.fy >= 100) {
            dot.fy -= 100;
            dot.y++;
        }

        BLELogUtil.i(TAG, "penDotType的值 =  " + PenUtils.penDotType);
        BLELogUtil.i(TAG, "当前点的数据 未进入优化算法: " + dot.toString());

        // A dot with x or y equal to 0 is never sent. It is still counted in CountDot and
        // cumulativeDot.
        if (dot.x == 0 || dot.y == 0) {
            Log.i("排除 最终发送的数据 ", " dot.x == 0 || dot.y == 0 排除掉了!" + dot.Counter);


        } else {
            sendDot(dot, bisOnline);
        }
    }

    //头部过滤
    private void sendDot(Dot dot, boolean bisOnline) {
        // Places each dot by where it falls in the stroke. The first pressed dot becomes
        // gLastDot[0], the next gLastDot[1], and every later one goes to optimizationMoveDot. A
        // zero-force dot ends the stroke through setUpDot. Negative positions are clamped to zero
        // first.
        if (dot.x < 0) {
            dot.x = 0;
        }
        if (dot.y < 0) {
            dot.y = 0;
        }
        if (dot.force > 0) {
            if (!firstDot) {
                gLastDot[0] = dot;
                downDotIndex = CountDot;
                firstDot = true;
            } else {
                // Position is counted from downDotIndex. For example, a down at CountDot 5 puts
                // the dot at 6 into slot 1 and sends the dot at 7 on to the head filter.
                if (downDotIndex + 1 == CountDot) {
                    gLastDot[1] = dot;
                } else if (downDotIndex + 2 <= CountDot) {
                    optimizationMoveDot(dot, bisOnline);
                }
            }
        } else {
            setUpDot(dot, bisOnline);
        }
    }

    /**
     * Angle in degrees at the second of the three gLastDot points, from the dot product of steps
     * 1-2 and 2-3. It is 0 for a straight line and 180 for a reversal. For example, (0,0), (1,0),
     * (2,1) give cos 0.707, which is 45. All three slots must be non-null, and a repeated point
     * makes the result NaN, which fails every < and > test.
     */
    public double getAngleByThreeP() {
        float x1 = joiningTogether(gLastDot[0].x, gLastDot[0].fx);
        float y1 = joiningTogether(gLastDot[0].y, gLastDot[0].fy);
        float x2 = joiningTogether(gLastDot[1].x, gLastDot[1].fx);
        float y2 = joiningTogether(gLastDot[1].y, gLastDot[1].fy);
        float x3 = joiningTogether(gLastDot[2].x, gLastDot[2].fx);
        float y3 = joiningTogether(gLastDot[2].y, gLastDot[2].fy);
        //分别计算出p1p2、p2p3连成线段的距离.
        double p1p2 = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        double p2p3 = Math.sqrt(Math.pow(x3 - x2, 2) + Math.pow(y3 - y2, 2));
        //由向量p1p2与p2p3的点积求出夹角的余弦值
        double cosP2 = ((x3 - x2) * (x2 - x1) + (y2 - y1) * (y3 - y2)) / (p2p3 * p1p2);
        //求出p1p2p3的弧度Ω
        double radianAngleP2 = Math.acos(cosP2);
        //根据弧度求出P2角度并返回 180/Π弧度
        double angelAngleP2 = radianAngleP2 * 180 / Math.PI;
        return angelAngleP2;
    }

    /**
     * 下二点头部优化
     *
     * @param dot
     */
    private void optimizationMoveDot(Dot dot, boolean isOnline) {
        // The third pressed dot decides the stroke head. Depending on the angle at the middle dot
        // and the two step lengths, the down starts at dot 0 or dot 1, and dot 1 or the current
        // dot may be left out.
        if (downDotIndex + 2 == CountDot) {
            gLastDot[2] = dot;

            Log.i("计算Move", "计算出的结果 getAngleByThreeP() = " + getAngleByThreeP());

            float join1X = gLastDot[0].x + gLastDot[0].fx / 100.0F;
            float join1Y = gLastDot[0].y + gLastDot[0].fy / 100.0F;

            float join2X = gLastDot[1].x + gLastDot[1].fx / 100.0F;
            float join2Y = gLastDot[1].y + gLastDot[1].fy / 100.0F;

            float join3X = gLastDot[2].x + gLastDot[2].fx / 100.0F;
            float join3Y = gLastDot[2].y + gLastDot[2].fy / 100.0F;

            double dist12 = Math.sqrt((join2X - join1X) * (join2X - join1X) + (join2Y - join1Y) * (join2Y - join1Y));
            double dist23 = Math.sqrt((join3X - join2X) * (join3X - join2X) + (join3Y - join2Y) * (join3Y - join2Y));
            Log.i("前面三个点", "最终 数据" + dot.Counter + " / dist12 = " + dist12 + " / dist23 = " + dist23 + " / getAngleByThreeP() = " + getAngleByThreeP());
            // A gentle head (under 20 degrees). A first step under 1 keeps dots 0 and 1, while a
            // longer one starts the stroke at dot 1. The current dot follows unless it jumps more
            // than 0.5 after a step under 0.5.
            if (getAngleByThreeP() < 20 && getAngleByThreeP() != Double.NaN) {//前三个点夹角小于20度
                if (dist12 < 1) {
                    setDownDot(gLastDot[0], isOnline);
                    setMoveDot(gLastDot[1], isOnline);
                } else { // 第一点砍掉
                    setDownDot(gLastDot[1], isOnline);
                }
                if (dist23 > 0.5 && dist12 < 0.5)
                    return;
                setMoveDot(dot, isOnline);
            } else {
                // A bent head. A jump after a short step keeps dots 0 and 1 and drops the current
                // dot. Two long steps drop the middle dot. A long first step with a short second
                // one starts at dot 1.
                if (dist23 > 0.5 && dist12 < 0.5) {
                    LogUtils.e("计算Move", "头部  dist23 被干掉的第三点" + dot.Counter + " / dist23 = " + dist23 + " / dist12= " + dist12);
                    setDownDot(gLastDot[0], isOnline);
                    setMoveDot(gLastDot[1], isOnline);
                } else if (dist12 > 0.5 && dist23 > 0.5) {
                    LogUtils.e("计算Move", "头部 被干掉的第二点" + gLastDot[1].Counter + " dist12 = " + dist12 + " / dist23 = " + dist23);
                    setDownDot(gLastDot[0], isOnline);
                    setMoveDot(gLastDot[2], isOnline);

                } else {
                    if (dist12 > 0.5 && dist23 < 0.5) {
                        LogUtils.e("计算Move", "头部 被干掉的第一点" + gLastDot[0].Counter + " dist12 = " + dist12 + " / dist12 = " + dist12);
                        setDownDot(gLastDot[1], isOnline);
                    } else {
                        setDownDot(gLastDot[0], isOnline);
                        setMoveDot(gLastDot[1], isOnline);
                    }
                    setMoveDot(dot, isOnline);
                }
            }

        } else if (downDotIndex + 2 < CountDot) {
            gLastDot[0] = oldLastDot;
            gLastDot[1] = lastDot;
            gLastDot[2] = dot;

            /******************************开始过滤******************************/
            float join1X = gLastDot[0].x + gLastDot[0].fx / 100.0F;
            float join1Y = gLastDot[0].y + gLastDot[0].fy / 100.0F;

            float join2X = gLastDot[1].x + gLastDot[1].fx / 100.0F;
            float join2Y = gLastDot[1].y + gLastDot[1].fy / 100.0F;

            float join3X = gLastDot[2].x + gLastDot[2].fx / 100.0F;
            float join3Y = gLastDot[2].y + gLastDot[2].fy / 100.0F;

            double dist12 = Math.sqrt((join2X - join1X) * (join2X - join1X) + (join2Y - join1Y) * (join2Y - join1Y));
            double dist23 = Math.sqrt((join3X - join2X) * (join3X - join2X) + (join3Y - join2Y) * (join3Y - join2Y));
            double angle1 = getAngleByThreeP();
            Log.i("PenData", "第四点开始 最终 数据" + dot.Counter + " / dist12 = " + dist12 + " / dist23 = " + dist23 + " / isMoveCumulative = " + isMoveCumulative);

            // The dot before was a force-1 move and this one is firmly pressed. The earlier dot is
            // re-sent as the up of the old stroke, and this dot starts a new stroke.
            if (dot.force > 10 && lastDot.force == 1) {  //防止丢失UP点 补点

                lastDot.type = Dot.DotType.PEN_UP;
                lastDot.force = 0;

                setUpDot(lastDot, isOnline);
                setDownDot(dot, isOnline);
                LogUtils.e("计算Move", "没有UP点  补UP点和Down点");

                return;
            } else if (lastDot.force == 1 && dot.force == 1 && getAngleByThreeP() > 10 && dist23 > 0.2 && dist23 < 3 && (dist23 / dist12) >= 2) { //夹角不对
                LogUtils.e("计算Move", "两个up点夹角不对  比值不对 getAngleByThreeP() = " + getAngleByThreeP() + " / dist23 = " + dist23 + " / dist12 = " + dist12);

                return;
            }
            // After one skipped jump, the next dot is always accepted and the flag is cleared, so
            // a real long stroke segment cannot be skipped twice in a row.
            if (isMoveCumulative) {
                isMoveCumulative = false;
            } else if (dist12 < 0.1 && dist23 > 0.8 && !isMoveCumulative) {
                // A near-zero step followed by a jump over 0.8 that bends more than 40 degrees
                // skips this dot once.
                if (angle1 > 40) {
                    isMoveCumulative = true;
                    LogUtils.e("计算Move", " isMoveCumulative为false 非前三点 第四点距离第三点太远了 dist12 =  " + dist12 + " / dist23 = " + dist23 + " / dot.Counter = " + dot.Counter);
                    return;
                }
            } else if (dot.Counter > 1 && ((dot.Counter - lastDot.Counter) == 2) && (dist23 > 1) && isMoveCumulative == true) {
                LogUtils.e("计算Move", " 不是连续数据  lastDot.Counter = " + lastDot.Counter + " / dist23 = " + dist23 + " / dot.Counter = " + dot.Counter);
                isMoveCumulative = true;
                return;
            } else if (dot.Counter == 1 && lastDot.Counter == 246 && dist23 > 1 && isMoveCumulative == true) {
                LogUtils.e("计算Move", " 不是连续数据  lastDot.Counter = " + lastDot.Counter + " / dist23 = " + dist23 + " / dot.Counter = " + dot.Counter);
                isMoveCumulative = true;
                return;
            } else if (dot.Counter == 0 && lastDot.Counter == 245 && dist23 > 1 && isMoveCumulative == true) {
                LogUtils.e("计算Move", " 不是连续数据  lastDot.Counter = " + lastDot.Counter + " / dist23 = " + dist23 + " / dot.Counter = " + dot.Counter);
                isMoveCumulative = true;
                return;
            }
            setMoveDot(dot, isOnline);
        }
    }

    /**
     * 检查Up点距离
     *
     * @param lastDot
     */

    private void setUpDot(Dot lastDot, boolean isOnline) {

        // With fewer than four dots, the head filter never ran. Everything collected before the
        // up is replayed as a down plus moves before the up.
        if (cumulativeDot.size() < 4) {
            Log.i("最终 数量不够进入这里", "数量 = " + cumulativeDot.size());
            for (int i = 0; i < cumulativeDot.size(); i++) {
                if (cumulativeDot.get(i) == lastDot) continue;
                if (i == 0) {
                    setDownDot(cumulativeDot.get(0), isOnline);
                } else {
                    setMoveDot(cumulativeDot.get(i), isOnline);
                }
            }
        }

        if (firstDot) {
            // The up is judged against the two dots sent before it. With an angle under 10 degrees
            // it is moved onto the previous dot only if its step is at least twice the previous
            // one. With any larger angle, or a NaN one, it always is.
            if (oldLastDot != null && this.lastDot != null) {

                gLastDot[0] = oldLastDot;
                gLastDot[1] = this.lastDot;
                gLastDot[2] = lastDot;

                /******************************开始过滤******************************/
                double join1X = gLastDot[0].x + gLastDot[0].fx / 100.0F;
                double join1Y = gLastDot[0].y + gLastDot[0].fy / 100.0F;

                double join2X = gLastDot[1].x + gLastDot[1].fx / 100.0F;
                double join2Y = gLastDot[1].y + gLastDot[1].fy / 100.0F;

                float join3X = gLastDot[2].x + gLastDot[2].fx / 100.0F;
                double join3Y = gLastDot[2].y + gLastDot[2].fy / 100.0F;

                double dist12 = Math.sqrt((join2X - join1X) * (join2X - join1X) + (join2Y - join1Y) * (join2Y - join1Y));
                double dist23 = Math.sqrt((join3X - join2X) * (join3X - join2X) + (join3Y - join2Y) * (join3Y - join2Y));
                double angle = getAngleByThreeP();
                // Ratio of the up step to the step before. For example, steps 0.4 and 1.0 give
                // 2.5, which moves the up back.
                double radio = dist23 / dist12;

                Log.e("计算Move", angle + " up点的距离不满足 dist23/dist12 = " + radio + "  dist23 = " + dist23 + " / dist12 = " + dist12 + " / counter = " + lastDot.Counter);
                if (getAngleByThreeP() < 10) {
                    if (radio >= 2) {
                        //砍掉第三点
                        Log.e("计算Move", " up点的距离不满足 dist23/dist12 = " + radio + "  dist23 = " + dist23 + " / dist12 = " + dist12 + " / counter = " + lastDot.Counter);
                        lastDot.x = this.lastDot.x;
                        lastDot.fx = this.lastDot.fx;
                        lastDot.y = this.lastDot.y;
                        lastDot.fy = this.lastDot.fy;
                    }
                } else {
                    Log.e("计算Move", " up点的夹角不满足 getAngleByThreeP() = " + getAngleByThreeP() + " / counter = " + lastDot.Counter);
                    //砍掉第三点
                    lastDot.x = this.lastDot.x;
                    lastDot.fx = this.lastDot.fx;
                    lastDot.y = this.lastDot.y;
                    lastDot.fy = this.lastDot.fy;
                }
            }

            // The stroke closes here, and the next pressed dot in sendDot starts a new head.
            firstDot = false;
            lastDot.type = Dot.DotType.PEN_UP;
            this.lastDot = lastDot;
        }

        // When no stroke was open, the dot is still sent, and sendCountPointDot decides from its
        // type and force.
        sendCountPointDot(lastDot, isOnline);
    }

    /**
     * Sends a move only when it is on the book and page taken by the last setDownDot, and silently
     * drops it otherwise. Shifting lastDot into oldLastDot keeps the two-dot history that setUpDot
     * and optimizationMoveDot read.
     */
    private void setMoveDot(Dot lastDot, boolean isOnline) {
        if ((gCurPageID != lastDot.PageID) || (gCurBookID != lastDot.BookID)) {
            return;
        }
        gCurBookID = lastDot.BookID;
        gCurPageID = lastDot.PageID;
        lastDot.type = Dot.DotType.PEN_MOVE;
        lastDistence = Math.max(Math.abs((lastDot.x + (lastDot.fx / 100)) - (this.lastDot.x + (this.lastDot.fx / 100))),
                Math.abs((lastDot.y + (lastDot.fy / 100)) - (this.lastDot.y + (this.lastDot.fy / 100)))) + 1;

        oldLastDot = this.lastDot;
        this.lastDot = lastDot;

        sendCountPointDot(lastDot, isOnline);
    }

    private void setDownDot(Dot lastDot, boolean isOnline) {
        //启动第一点
        firstDot = true;
        // The book and page of the down become the only ones setMoveDot accepts until the next
        // down.
        gCurBookID = lastDot.BookID;
        gCurPageID = lastDot.PageID;
        lastDot.type = Dot.DotType.PEN_DOWN;
        this.lastDot = lastDot;
        lastDistence = 1;//更新距离
        sendCountPointDot(lastDot, isOnline);
    }

    /**
     * Drops a dot that has no type and zero force. Otherwise, pen type 18 with is8ClockAlgorithm
     * goes through the smoothing path, and every other dot gets ab_x/ab_y as plain x.fx and is
     * delivered.
     */
    private void sendCountPointDot(Dot lastDot, boolean isOnline) {
        synchronized (this) {
            if (lastDot.type == null) {
                if (lastDot.force != 0) {
                } else {
                    return;
                }
            }
            if (PenUtils.penDotType == 18 && PenUtils.is8ClockAlgorithm) {
                mGoMigration1(lastDot, isOnline);
            } else {
                float dotX = joiningTogether(lastDot.x, lastDot.fx);
                float dotY = joiningTogether(lastDot.y, lastDot.fy);
                lastDot.ab_x = dotX;
                lastDot.ab_y = dotY;
                sendPointDot(lastDot, isOnline);
            }
        }
    }

    /**
     * fx is in hundredths, so x 12 and fx 34 give 12.34.
     */
    public static float joiningTogether(int x, int fx) {
        float xj = (float) ((float) fx / 100.0);
        return x + xj;
    }

    /**
     * A down restarts both filters and seeds them with its own position. Pressed moves other than
     * force 1 or 2 are smoothed, and the smoothed value is also written back into x/fx and y/fy.
     * Up-like dots (type up, or force 0, 1 or 2) pass unsmoothed and reset CountDot. Other dots
     * are dropped.
     */
    private void mGoMigration1(Dot lastDot, boolean isOnline) {
        float dotX = joiningTogether(lastDot.x, lastDot.fx);
        float dotY = joiningTogether(lastDot.y, lastDot.fy);
        if (lastDot.type == Dot.DotType.PEN_DOWN) {
            dot_filterx.Init_Queue();
            dot_filtery.Init_Queue();
            dot_filterx.Add_Queue(dotX);
            dot_filtery.Add_Queue(dotY);
            lastDot.ab_x = dot_filterx.Smoothing_arithmetic_mean_FILTER();
            lastDot.ab_y = dot_filtery.Smoothing_arithmetic_mean_FILTER();
            sendPointDot(lastDot, isOnline);

        } else {
            if (lastDot.type == Dot.DotType.PEN_MOVE && (lastDot.force != 1) && lastDot.force != 2) {//Move点
                dot_filterx.Add_Queue(dotX);
                dot_filtery.Add_Queue(dotY);
                lastDot.ab_x = dot_filterx.Smoothing_arithmetic_mean_FILTER();
                lastDot.ab_y = dot_filtery.Smoothing_arithmetic_mean_FILTER();
                // The smoothed value is split at the decimal point of its string, keeping at most
                // two fraction digits. For example, "12.3456" gives x 12 and fx 34.
                String abX = String.valueOf(dot_filterx.Smoothing_arithmetic_mean_FILTER());
                String abY = String.valueOf(dot_filtery.Smoothing_arithmetic_mean_FILTER());
                String[] splitX = abX.split("\\.");
                String xx = splitX[0];
                String xx1 = splitX[1];
                if (xx1.length() > 2) {
                    xx1 = xx1.substring(0, 2);
                }
                lastDot.x = Integer.parseInt(xx);
                lastDot.fx = Integer.parseInt(addZero2(xx1));
                String[] splitY = abY.split("\\.");
                String yy = splitY[0];
                String yy1 = splitY[1];
                if (yy1.length() > 2) {
                    yy1 = yy1.substring(0, 2);
                }
                lastDot.y = Integer.parseInt(yy);
                lastDot.fy = Integer.parseInt(addZero2(yy1));

                sendPointDot(lastDot, isOnline);
            } else {
                if (lastDot.type == Dot.DotType.PEN_UP || lastDot.force == 2 || lastDot.force == 1 || lastDot.force == 0) {//Up点
                    lastDot.ab_x = dotX;
                    lastDot.ab_y = dotY;
                    CountDot = 0;
                    sendPointDot(lastDot, isOnline);
                } else {
                    return;
                }
            }
        }
    }

    /*****************************过滤************************************/
    private void sendPointDot(Dot dot, boolean isOnline) {

        // An up resets all per-stroke state (count, open-stroke flag, collected dots and repeat
        // queue) before delivery, so the next stroke starts clean.
        if (dot.type == Dot.DotType.PEN_UP) {
            CountDot = 0;
            firstDot = false;
            cumulativeDot.clear();
            weightRemovalQueue.clear();
        }
        //坐标数据
        BLELogUtil.i(TAG, (Looper.getMainLooper() == Looper.myLooper()) + " /" + "最终发送的数据 :" + dot.toString() + ",bIsOnline:" + isOnline);
        // Online dots go to onReceiveDot, and offline ones to onReceiveOfflineStrokes.
        if (isOnline)
            penSignal.onReceiveDot(dot);
        else
            penSignal.onReceiveOfflineStrokes(dot);
    }

    //+0
    public static String addZero2(String key) {
        // A one-character string gets a trailing "0", so "5" becomes "50", and longer strings come
        // back unchanged.
        return (key.length() == 1) ? key + "0" : key;
    }
}
