/*
 * Records pen strokes as Android Path objects and repaints them onto a Canvas, in two modes chosen
 * by isDoodle. Handwriting strokes go to mPathList, while doodle strokes go to mDoodlePathList and
 * also collect one PostDot per touch point. A stroke is started by onDown, which creates a
 * DrawPath, then extended by onMove and finished by onUp, so onMove and onUp do nothing until an
 * onDown has run. draws repaints every stored stroke with the one shared sPaint, setting its
 * color, width and blend mode for each stroke. undo and redo move doodle strokes between
 * mDoodlePathList and mSavePathList, and the width setters store mapped widths that
 * getDoodlePathList maps back.
 */
package com.sollario.hgpen.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.sollario.hgpen.bean.PostDot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NormalPen extends BasePen {
    /**
     * One stroke: its geometry, the hex color string and stroke width it is painted with, and for
     * doodle strokes its touch points as PostDot records; dotList stays empty for handwriting
     * strokes.
     */
    public static class DrawPath {
        public Path path;// 路径
        public String color;// 颜色
        public float width;// 宽度
        // 涂刺笔记结果集
        public List<PostDot> dotList;
        // 已还原宽度的点数
        private int restoredDots;

        public DrawPath() {
            dotList = new ArrayList<PostDot>();
        }
    }
    private static final String TAG = "NormalPen";
    /** 上一个x位置. * */
    private float mLastX;

    /** 上一个y位置. * */
    private float mLastY;
    /** 手写的全部画笔路径. * */
    public List<DrawPath> mPathList = Collections.synchronizedList(new ArrayList<DrawPath>());
    /** 涂刺的全部画笔路径. */
    public List<DrawPath> mDoodlePathList = Collections.synchronizedList(new ArrayList<DrawPath>());
    /** 撤销后保存的涂刺路径，用于重做. */
    private List<DrawPath> mSavePathList = new ArrayList<DrawPath>();
    /** 画笔Path. */
    private DrawPath mCurrentPath;

    /** Context. */
    private Context mContext;

    private String penColor = "#FF000000";// 笔颜色,默认黑色
    private String doodleColor = "#FF000000";// 画笔颜色,默认黑色
    private float penWidth = 1;// 笔宽度，默认宽度1
    private float doodleWith = 1;// 画笔宽度，默认宽度1
    private float TRANSFORM_SCALE = 40;// 宽度单位转换时候的基数
    /**
     * Scratch list that doPreDraw refills on every repaint with the handwriting strokes and then
     * the doodle strokes, giving the draw loop a snapshot to iterate.
     */
    private List<DrawPath> mWeakReferencePathList = Collections
            .synchronizedList(new ArrayList<DrawPath>());

    private boolean isDoodle = false; // 是否是涂刺
    private boolean isEraser = false; // 是否橡皮擦
    private float eraserWidth = 20; // 橡皮擦宽度
    /**
     * Single Paint shared by input and repaint: the setters change its color and width for the
     * current mode, and doPreDraw overwrites its color, width and blend mode for each stored
     * stroke.
     */
    private Paint sPaint;
    private boolean isToUndo = false;

    public NormalPen(Context context) {
        this.mContext = context;
        sPaint = new Paint();
        sPaint.setColor(Color.parseColor(penColor));
        sPaint.setStyle(Paint.Style.STROKE);
        sPaint.setStrokeWidth(penWidth);
        sPaint.setAntiAlias(true); // 抗锯齿
        sPaint.setStrokeCap(Paint.Cap.ROUND);
        sPaint.setStrokeMiter(1);
    }

    private float transformWidth(float width) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (density * width) * 0.5f;
    }

    /**
     * 切换到手写笔
     */
    public void switchHandWrite() {
        // isDoodle selects which color and width pair the setters and getters use and which list
        // onDown appends to; only the stroke width is pushed to sPaint here.
        isDoodle = false;
        sPaint.setStrokeWidth(penWidth);
    }

    /**
     * 切换到涂刺
     */
    public void switchDoodle() {
        isDoodle = true;
        sPaint.setStrokeWidth(doodleWith);
    }

    /**
     * 設置颜色
     *
     * @param color
     *            颜色
     */
    @Override
    public void setPenColor(String color) {
        // Accepts hex with or without the leading '#', so "FF0000" becomes "#FF0000";
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        if (!color.contains("#"))
            color = "#" + color;
        if (null != sPaint) {
            if (isDoodle) {
                // The paint is only touched when the color differs from the one stored for the
                // current mode.
                if (!doodleColor.equals(color)) {
                    doodleColor = color;
                    sPaint.setColor(Color.parseColor(doodleColor));
                }
            } else {
                if (!penColor.equals(color)) {
                    penColor = color;
                    sPaint.setColor(Color.parseColor(penColor));
                }
            }
        }
    }

    @Override
    public void setPenColor(int color) {

    }

    /**
     * 设置笔宽度
     */
    @Override
    public void setShowPenWidth(float width) {
        if (null != sPaint) {
            if (isDoodle) {
                if (doodleWith != width) {
                    doodleWith = width;
                    // The raw width is replaced by its mapped value from getNewWidths, e.g. 9 is
                    // stored and applied as 18f; widths without a mapping are kept as given.
                    doodleWith = getNewWidths(width);
                    sPaint.setStrokeWidth(doodleWith);
                }
            } else {
                if (penWidth != width) {
                    penWidth = width;
                    penWidth = getNewWidths(width);
                    sPaint.setStrokeWidth(penWidth);
                }
            }
        }
    }

    /**
     * 设置笔宽度
     */
    @Override
    public void setPenWidth(float width) {
        if (null != sPaint) {
            if (isDoodle) {
                if (doodleWith != width) {
                    doodleWith = width;
                    // Same mapping as setShowPenWidth, e.g. a width of 8 is stored and applied as
                    // 11f.
                    doodleWith = getNewWidths(width);
                    sPaint.setStrokeWidth(doodleWith);
                    Log.e("testWidth", "old width " + width + " getNewWidths " + doodleWith);
                }
            } else {
                if (penWidth != width) {
                    penWidth = width;
                    penWidth = getNewWidths(width);
                    sPaint.setStrokeWidth(penWidth);
                }
            }
        }
    }

    /**
     * 获取笔颜色
     *
     * @return 笔颜色
     */
    @Override
    public String getPenColor() {
        return isDoodle ? doodleColor : penColor;
    }

    /**
     * 获取笔宽度
     *
     * @return 笔宽度
     */
    @Override
    public float getPenWidth() {
        return isDoodle ? doodleWith : penWidth;
    }

    /**
     * 手指按下重写
     */
    @Override
    public void onDown(float x, float y, int onePixel, Canvas canvas) {
        // 初始化画笔
        mCurrentPath = new DrawPath();
        // The stroke captures the current mode's color and width at touch-down, so setter calls
        // made later do not change strokes already started.
        mCurrentPath.color = isDoodle ? doodleColor : penColor;
        if (isDoodle) {
            // Doodle strokes are painted at calculatedWidth(100, doodleWith), i.e. doodleWith + 3,
            // so 4 becomes 7.0, while their PostDot records keep the unadjusted doodleWith.
            mCurrentPath.width = calculatedWidth(100, doodleWith);
        } else {
            mCurrentPath.width = penWidth;
        }

        mCurrentPath.path = new Path();
        // 將繪圖的起始點移到x,y座標上
        mCurrentPath.path.moveTo(x, y);
        if(isDoodle){
            PostDot dot=new PostDot();
            dot.setDrawPointX(x);
            dot.setDrawPointY(y);
            dot.setPendWidth(doodleWith);
            dot.setLineHexColor(mCurrentPath.color);
            dot.setTimelong(System.currentTimeMillis());
            // Draw type 0 marks the touch-down point; onMove records 1 and onUp records 2, all
            // with force 100 and the page taken from DrawView.mPageId.
            dot.setDrawType(0);
            dot.setDrawForce(100);
            dot.setPageID(DrawView.mPageId);
            mCurrentPath.dotList.add(dot);
            Log.e("testWidth", "old width onDown doodleWith " + doodleWith + " --.width " + calculatedWidth(100, doodleWith));
            // The stroke joins its list at touch-down, so draws already paints a stroke in
            // progress while onMove extends it.
            mSavePathList.clear();
            mDoodlePathList.add(mCurrentPath);
        }else {
            if (!isToUndo)
                isToUndo = true;
            mPathList.add(mCurrentPath);
        }
        // The previous point is kept for onMove and onUp to use as the curve's control point.
        this.mLastX = x;
        this.mLastY = y;
    }

    @Override
    public void onMove(float x, float y, int onePixel, Canvas canvas) {
        // 因為在mPath.moveTo(x, y); 裡面變數,因為沒初始化到，所以會出現問題
        if (mCurrentPath != null && mCurrentPath.path != null) {
            float cX = x;
            float cY = y;

            // Smooths the stroke with a quadratic curve whose control point is the previous touch
            // point and whose end is the midpoint between the previous and current points; e.g.
            // last (0,0) and now (10,20) curves to (5,10).
            mCurrentPath.path.quadTo(mLastX, mLastY, (cX + mLastX) / 2,
                    (cY + mLastY) / 2);
            this.mLastX = x;
            this.mLastY = y;

            if(isDoodle){
                PostDot dot=new PostDot();
                dot.setDrawPointX(x);
                dot.setDrawPointY(y);
                dot.setPendWidth(doodleWith);
                dot.setLineHexColor(mCurrentPath.color);
                dot.setTimelong(System.currentTimeMillis());
                dot.setDrawType(1);
                dot.setDrawForce(100);
                dot.setPageID(DrawView.mPageId);
                mCurrentPath.dotList.add(dot);
            }
        }
    }
    private void drawPathCanvas(Canvas canvas){
    }

    /**
     * 手指抬起重写
     */
    @Override
    public void onUp(float x, float y, int onePixel, Canvas canvas) {

        if (mCurrentPath != null && mCurrentPath.path != null) {

            float cX = x;
            float cY = y;
            // The last segment also ends at the midpoint of the final two points; afterwards the
            // stored point is reset to 0, and mCurrentPath stays set until the next onDown.
            mCurrentPath.path.quadTo(mLastX, mLastY, (cX + mLastX) / 2,
                    (cY + mLastY) / 2);
            if(isDoodle){
                PostDot dot=new PostDot();
                dot.setDrawPointX(x);
                dot.setDrawPointY(y);
                dot.setPendWidth(doodleWith);
                dot.setLineHexColor(mCurrentPath.color);
                dot.setTimelong(System.currentTimeMillis());
                dot.setDrawType(2);
                dot.setDrawForce(100);
                dot.setPageID(DrawView.mPageId);
                mCurrentPath.dotList.add(dot);
            }
            this.mLastX = 0;
            this.mLastY = 0;
        }
    }

    public void switchEraser(boolean isEraser) {

    }

    @Override
    public void drawsEraser(Canvas canvas, Path path, Paint paint) {
        if (canvas != null) {
            canvas.drawPath(path, paint);
            // Clears the transfer mode on the passed paint after drawing, so a CLEAR mode set for
            // this one path does not carry into later draws with the same paint.
            paint.setXfermode(null);
        }
    }

    /**
     * 重绘
     */
    @Override
    public void draws(Canvas canvas) {
        // Nothing is drawn when both lists are empty, so the canvas is left as the caller prepared
        // it.
        if (mPathList.isEmpty() && mDoodlePathList.isEmpty()) {
            return;
        }
        if (null != canvas) {
            doPreDraw(canvas);
        }
    }

    /**
     * Synchronized on this pen, so concurrent repaints do not interleave their use of the shared
     * sPaint and the scratch list.
     */
    private synchronized void doPreDraw(Canvas canvas) {
        mWeakReferencePathList.clear();
        mWeakReferencePathList.addAll(mPathList);
        // Doodle strokes are added after the handwriting strokes, so they are painted on top.
        mWeakReferencePathList.addAll(mDoodlePathList);
        for (DrawPath path : mWeakReferencePathList) {
            // A fully transparent color string marks an eraser stroke, drawn with PorterDuff CLEAR
            // so it removes pixels instead of painting; the check is an exact string match.
            if ("#00000000".equals(path.color)) {// 透明色为橡皮擦
                sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                sPaint.setXfermode(null);
            }
            // Color and width come from the stroke itself, so each stroke keeps the look it was
            // drawn with whatever the current mode.
            sPaint.setColor(Color.parseColor(path.color));
            sPaint.setStrokeWidth(path.width);

            canvas.drawPath(path.path, sPaint);
        }
    }

    /**
     * Only doodle strokes take part in undo and redo; redo does nothing when nothing has been
     * undone.
     */
    public void redo() {
        if (null != mSavePathList && mSavePathList.size() > 0) {
            DrawPath RemovePath = mSavePathList.get(mSavePathList.size() - 1);
            mDoodlePathList.add(RemovePath);
            mSavePathList.remove(RemovePath);
        }
    }

    /**
     * Moves the newest doodle stroke onto mSavePathList so redo can bring it back.
     */
    public void undo() {
        if (null != mDoodlePathList && mDoodlePathList.size() > 0) {
            DrawPath RemovePath = mDoodlePathList.get(mDoodlePathList.size() - 1);
            mSavePathList.add(RemovePath);
            mDoodlePathList.remove(RemovePath);
        }
    }

    @Override
    public void clear() {
        // Empties both stroke lists and the redo stack; clearDoodleData below leaves the
        // handwriting strokes intact.
        mPathList.clear();
        mDoodlePathList.clear();
        mSavePathList.clear();
    }

    /**
     * Encodes undo and redo availability: 1 for both, 2 for undo only, 3 for redo only, 0 for
     * neither; e.g. one stroke followed by one undo leaves the doodle list empty and one saved
     * stroke, giving 3.
     */
    public int getISUndo() {
        if (mSavePathList.size() > 0 || mDoodlePathList.size() > 0) {
            if (mSavePathList.size() > 0 && mDoodlePathList.size() > 0) {
                return 1;
            } else {
                if (mDoodlePathList.size() > 0) {
                    return 2;
                } else {
                    return 3;
                }
            }
        } else {
            return 0;
        }
    }

    public void clearDoodleData() {
        mDoodlePathList.clear();
        mSavePathList.clear();
    }

    /**
     * 获取涂刺画笔数据
     *
     * @return
     */
    public List<DrawPath> getDoodlePathList() {
        // In doodle mode each dot's stored width is passed through getOldWidth once, before the
        // first return that includes it, e.g. 18f becomes 9f; the PostDot objects are changed in
        // place, and the live list itself is returned.
        if (isDoodle) {
            for (DrawPath drawPath : mDoodlePathList) {
                for (int i = drawPath.restoredDots; i < drawPath.dotList.size(); i++) {
                    PostDot dot = drawPath.dotList.get(i);
                    Log.e("Doodle", "统一处理  " + dot.getPendWidth() + " -- old " +
                            getOldWidth(dot.getPendWidth()));
                    dot.setPendWidth(getOldWidth(dot.getPendWidth()));
                }
                drawPath.restoredDots = drawPath.dotList.size();
            }
        }
        return mDoodlePathList;
    }

    /**
     * 根据力量计算宽度
     *
     * @param
     *            force 力量
     * @param
     *            width 基础宽度
     * @return
     */
    private float calculatedWidth(int force, float width) {
        // Integer division: force 100 gives speed 10 and a result of width + 3.0, while forces 0
        // to 9 add nothing.
        int speed = force / 10;
        return (float) (width + speed * 0.3);
    }

    private float getNewWidths(float mCurrentWidth) {
        // Only the integer part selects a case, so 8.6 maps like 8 to 11f; values such as 1, 5, 6
        // and those above 11 come back unchanged.
        int x = (int) mCurrentWidth;
        switch (x) {
            case 2:
                mCurrentWidth = 1.5f;
                break;
            case 3:
                mCurrentWidth = 2f;
                break;
            case 4:
                mCurrentWidth = 2.5f;
                break;
            case 7:
                mCurrentWidth = 4f;
                break;
            case 8:
                mCurrentWidth = 11f;
                break;
            case 9:
                mCurrentWidth = 18f;
                break;
            case 10:
                mCurrentWidth = 25f;
                break;
            case 11:
                mCurrentWidth = 32f;
                break;
        }
        return mCurrentWidth;
    }

    /**
     * Inverts getNewWidths by exact float match, e.g. 2.5f gives 4f and 11f gives 8f; any other
     * value, such as 1f, is returned as is.
     */
    private float getOldWidth(float x) {
        if (x == 1.5f) {
            x = 2f;
        } else if (x == 2f) {
            x = 3f;
        } else if (x == 2.5f) {
            x = 4f;
        } else if (x == 4f) {
            x = 7f;
        } else if (x == 11f) {
            x = 8f;
        } else if (x == 18f) {
            x = 9f;
        } else if (x == 25f) {
            x = 10f;
        } else if (x == 32f) {
            x = 11f;
        }
        return x;
    }
}
