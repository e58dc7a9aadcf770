/*
 * Implements a drawing board on a SurfaceView whose size follows the paper ratio of a background
 * bitmap and whose strokes come from touch events, from pen data (processPostDot) or from
 * handwriting data with an eraser path (processDot). Every pen delegates to mPen, which draws into
 * cacheBitmap through sCanvas. A render thread started in surfaceCreated repeatedly composites
 * bgWrite, cacheBitmap and the pen's live output onto the surface until surfaceDestroyed stops it.
 * Touches either drive the pen and publish PostDot events in TYPE_DOODLE_PEN mode, or feed a
 * ScaleDragDetector that edits canvasMatrix, clamped by checkMatrixBounds. The constructor's order
 * matters: paper size first, then pen, then screen size, then reset() to build the bitmaps.
 */
package com.sollario.hgpen.surfaceview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.util.AppUtils;
import com.sollario.hgpen.util.DotUtils;

/**
 * 画板 DrawView
 *
 */

public class DrawView extends SurfaceView implements SurfaceHolder.Callback, Runnable, OnGestureListener {
    /**
     * 画笔类型 0 硬笔、1 软笔、2 原笔
     */
    public static final int TYPE_STROKE_PEN = 0;  //硬笔
    /**
     * Only modes 0 to 2 have a branch in setPenMode; mode 3 only updates currentPenMode there.
     */
    public static final int TYPE_NORMAL_PEN = 1;  //软笔
    public static final int TYPE_DOODLE_PEN = 2;  //原笔
    public static final int TYPE_NEW_STROKE_PEN = 3;

    /**
     * 实时笔绘制类型 0 DOWN 、1 MOVE 、2 UP
     */
    public static final int DRAW_TYPE_ACTION_DOWN = 0;   //原笔记录 DOWN
    public static final int DRAW_TYPE_ACTION_MOVE = 1;  //原笔记录 MOVE
    public static final int DRAW_TYPE_ACTION_UP = 2;  //原笔记录 UP

    private static final String TAG = "DrawView";

    /**
     * Static, so every DrawView instance shares this page id; it is also stamped into each
     * PostDot.
     */
    public static int mPageId = 0;   //当前页码
    private int mBookId = 0;         //bookId
    private Context mContext;
    private SurfaceHolder mHolder;
    private Thread mThread;
    private volatile boolean mIsDrawing;   // 这个值用于控制 子线程的 终止 ，必须要有 volatile 修饰 。

    private int BG_WIDTH;     // 画板宽度(px)
    private int BG_HEIGHT;    // 画板高度(px)
    private int mBgResourceId;
    private Paint mTextPaint;
    public static final int MESSAGE_DRAW = 0;
    public Paint paint;
    public Path path;

    /**
     * Stays -1 until setBgBitmap or a replaceBackgroundImage call stores the size from
     * DotUtils.calculateBookSize; the board-size math divides by these values.
     */
    private double PAPER_WIDTH = -1;       //页面比例
    private double PAPER_HEIGHT = -1;
    private double LAST_PAPER_WIDTH = -1;  //上一次设定的页面比例
    private double LAST_PAPER_HEIGHT = -1;

    private DoodleTouchEvent mOnTouchEvent;
    private boolean rotateView;
    public BasePen mPen;      //画笔
    private Bitmap mBitmap;      // 背景图片
    /**
     * Last point added to the eraser path; MOVE events compare against it to skip jitter under 4
     * px.
     */
    float tempX, tempY;

    long mStartTime;
    private int imageDpi;          //图片的dpi -> px
    private float pointX, pointY;   // 实时笔写入的点
    /**
     * Bound by initCanvas to cacheBitmap, so whatever pens or the eraser draw here persists across
     * frames.
     */
    private Canvas sCanvas;        // 在 bitmap 上绘制的 canvas
    Bitmap cacheBitmap = null;     // 缓冲的bitmap对象
    private Bitmap bgWrite;        // 缩放到画板大小的背景bitmap对象

    /**
     * Checked by processDot, processDotEraser, undo/redo and the touch listener to decide whether
     * input is drawn or routed to zoom/pan.
     */
    public int currentPenMode = TYPE_NORMAL_PEN;   // 默认 是软笔
    private final Float minScale = 1f;             //最小 缩放尺寸
    private final Float maxScale = 10f;            //最大 放大尺寸
    /**
     * Changed by the scale and drag handlers and replaced by an identity matrix in reset(), which
     * discards any zoom or pan.
     */
    private Matrix canvasMatrix = new Matrix();    // 画板整体的 Matrix
    private final Matrix touchMatrix = new Matrix();    // canvasMatrix 的逆矩阵，触点换算用
    private String currentColorValue = "#FF000000";  //当前画笔的颜色
    private float currentPenWidth = 1;

    /**
     * When false, scaleDragDetector is null; every touch path checks this flag before using it.
     */
    private boolean openScale;
    private ScaleDragDetector scaleDragDetector;


    public void setRotateView(boolean rotateView) {
        this.rotateView = rotateView;
    }

    /**
     * Called with true from the constructor, so zoom and drag are on by default.
     */
    public void setOpenScale(boolean openScale) {
        this.openScale = openScale;
        if (openScale) {
            scaleDragDetector = new ScaleDragDetector(mContext, this);
        } else {
            scaleDragDetector = null;
        }
    }

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order of steps is required: setBgBitmap sets PAPER_WIDTH/HEIGHT used by getWidthHeight,
     * init creates mPen used by reset, and getWidthHeight sets BG_WIDTH so reset can build bgWrite
     * and cacheBitmap.
     */
    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawView);

        imageDpi = typedArray.getInt(1, 300);
        mBgResourceId = typedArray.getResourceId(0, R.drawable.page0);
        // At construction mBitmap is null, so the resource is always decoded here regardless of
        // book ids.
        setBgBitmap(mBgResourceId, imageDpi, false);

        mStartTime = System.currentTimeMillis();
        init(context);
        setOpenScale(true);
        getWidthHeight(context);
        // If BG_WIDTH were 0 here, no cacheBitmap would be created and sCanvas would be bound to
        // null.
        reset();
    }

    /**
     * Gives an initial board size before layout: the full real screen width, with height taken
     * from the paper ratio; onSizeChanged later overwrites both.
     */
    private void getWidthHeight(Context context) {
        WindowManager mWm = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        Display display = mWm.getDefaultDisplay();
        android.graphics.Point point = new android.graphics.Point();


        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        display.getRealSize(point);
        display.getRealMetrics(dm);

        // Example: a 1080 px wide screen and a 210 x 297 paper give 1080 * 297 / 210 = 1527.4,
        // stored as 1527.
        double newHeight = dm.widthPixels * PAPER_HEIGHT / PAPER_WIDTH;
        BG_WIDTH = dm.widthPixels;
        BG_HEIGHT = (int) newHeight;
    }

    private void init(Context context) {      //surfaceview 初始化
        mContext = context;
        initSurface();
        initTextPaint();
        //判断是否支持压感
        if (App.isDrawStoke) {
            // Pen choice at start depends on App.isDrawStoke; setPenMode can replace it later.
            mPen = new StrokePen(context);
        } else {
            mPen = new NormalPen(context);
        }
    }

    private void initSurface() {
        // Places the surface above the window, and together with the TRANSPARENT format lets the
        // view's background show through.
        setZOrderOnTop(true);
        mHolder = getHolder();  //SurfaceHolder 创建和销毁 用于设置surface 的属性  设置SurfaceView透明度
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);   //可以监听键盘事件   在surface 中设置事件监听的时候必要的
        setFocusableInTouchMode(true);   // 触屏模式下 显示当前获得焦点的view面板
    }

    private void initTextPaint() {  //页码画笔
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);  //抗锯齿 = true
        mTextPaint.setTextSize(35F);
        mTextPaint.setColor(Color.parseColor("#8ca2d1"));
    }

    /**
     * Fits the paper ratio inside the offered size. Example with a 210 x 297 paper: 1080 x 1920
     * gives height 1527, which fits, so 1080 x 1527; 1080 x 1200 gives 1527 > 1200, so width
     * becomes 1200 / 297 * 210 = 848 and the result is 848 x 1200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  //重写 onMeasure 计算控件的宽和高
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int hei = getBoardHeight(width);  // 按页面比例计算出的高度
        if (hei > height) {  //如果计算 后的高度大于 控件的实际高度 就 按照 控件的实际高度进行设置
            int s = getBoardWidth(height);
            setMeasuredDimension(s, height);
        } else {
            setMeasuredDimension(width, hei);
        }

    }


    /**
     * True only when both paper dimensions differ from the values recorded in the last
     * onSizeChanged.
     */
    public boolean isChangLayout() {
        return LAST_PAPER_WIDTH != PAPER_WIDTH && LAST_PAPER_HEIGHT != PAPER_HEIGHT;
    }

    /**
     * 重写 onSizeChanged() 方法 放入改变 控件大小时的 尺寸处理
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The measured size becomes the board size; only bgWrite is rescaled here, while
        // cacheBitmap and sCanvas are rebuilt only by reset().
        BG_WIDTH = w;   // 画面显示区域的 宽度
        BG_HEIGHT = h;

        // Records the paper size this layout was made for, which isChangLayout compares against.
        LAST_PAPER_WIDTH = PAPER_WIDTH;
        LAST_PAPER_HEIGHT = PAPER_HEIGHT;

        bgWrite = Bitmap.createScaledBitmap(mBitmap, BG_WIDTH, BG_HEIGHT, true);
        if (mOnSizeChangeListener != null) {
            // Example: w=1920, h=1080 after oldw=1080, oldh=1920 flips the sign of width minus
            // height, so rotated is true and the listener is kept; on first layout oldw and oldh
            // are 0, so rotated is false and the listener fires.
            if (!rotateView) {
                // 横竖屏未发生切换时才通知监听
                boolean rotated = (w - h > 0 && oldw - oldh < 0) || (w - h < 0 && oldw - oldh > 0);
                if (!rotated) {
                    mOnSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
                    // The listener is one-shot: after firing it is dropped, and a new one must be
                    // set for the next notification.
                    mOnSizeChangeListener = null;
                    return;
                }
            }
            // Reached on rotation or when setRotateView(true) was set; the flag is consumed and
            // the listener stays registered.
            rotateView = false;
        }

    }

    public OnSizeChangeListener mOnSizeChangeListener;

    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        this.mOnSizeChangeListener = onSizeChangeListener;
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * A new render thread starts each time the surface is created, pairing with the join in
     * surfaceDestroyed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {   //实例化 SurfaceView 后 开启绘制线程
        Log.e("测试", "surfaceCreated " + "当前线程名字： " + Thread.currentThread().getName());

        mIsDrawing = true;
        mThread = new Thread(this);
        mThread.start();  // 开启子线程。
    }

    /**
     * 当前的缩放比例
     */
    private float getCurScaleFactor() {
        // Only uniform postScale and postTranslate are applied to canvasMatrix, so the X scale
        // entry equals the current zoom.
        float[] values = new float[9];
        canvasMatrix.getValues(values);
        return values[0];
    }

    //缩放处理
    private boolean onScaleAction(Float scaleFactor, Float mLastTouchX, Float mLastTouchY) {
        float tempScalef = getCurScaleFactor();
        // Acts only when zooming in below maxScale or zooming out above minScale. Example: zoom 8
        // with factor 1.5 would give 12, so the factor is cut to 10 / 8 = 1.25 and the zoom lands
        // exactly on 10.
        if (tempScalef < maxScale && scaleFactor > 1 || tempScalef > minScale && scaleFactor < 1) {
            if ((tempScalef * scaleFactor) < minScale) {  //取缩放大小
                scaleFactor = (minScale / tempScalef);
            }
            if ((tempScalef * scaleFactor) > maxScale) {
                scaleFactor = (maxScale / tempScalef);
            }

            canvasMatrix.postScale(scaleFactor, scaleFactor, mLastTouchX, mLastTouchY);

            checkMatrixBounds("Scale", canvasMatrix);

        }

        return false;

    }

    /**
     * Shifts the board by the drag delta, then lets checkMatrixBounds pull it back inside the
     * view.
     */
    private boolean onDragAction(Float f, Float f1) {
        canvasMatrix.postTranslate(f, f1);
        checkMatrixBounds("drag", canvasMatrix);
        return false;
    }
    @Override
    public void onDrag(Float dx, Float dy) {
        onDragAction(dx, dy);
    }

    @Override
    public void onFling(Float f, Float f1, Float f2, Float f3) {
    }

    /**
     * f1 and f2 are used as the pivot of the scale.
     */
    public void onScale(Float scalef, Float f1, Float f2) {    //确定 缩放 中心

        onScaleAction(scalef, f1, f2);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("测试", "surfaceDestroyed");

        boolean isStop = true;
        // Retries the join after an interrupt so the method returns only once run() has left its
        // loop and no longer locks the canvas.
        while (isStop) {
            try {
                mIsDrawing = false;    // 通知 run 线程结束，等待其执行完
                mThread.join();   // Waits for this thread to die.
                isStop = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 实时笔的数据 处理
     */
    public void processPostDot(PostDot postDot) {
        // Forwards pen data to mPen by action type onto sCanvas; a draw type other than 0 to 2 is
        // ignored.
        pointX = postDot.getDrawPointX();
        pointY = postDot.getDrawPointY();

        switch (postDot.getDrawType()) {
            case DRAW_TYPE_ACTION_DOWN:
                mPen.onDown(pointX, pointY, postDot.getDrawForce(), sCanvas);
                break;
            case DRAW_TYPE_ACTION_MOVE:
                mPen.onMove(pointX, pointY, postDot.getDrawForce(), sCanvas);
                break;
            case DRAW_TYPE_ACTION_UP:
                mPen.onUp(pointX, pointY, postDot.getDrawForce(), sCanvas);
                break;
        }
    }


    /**
     * 处理 数据 的显示（用户手动绘制）
     */
    public void processDot(float x, float y, int force, int dotType, int color) {
        // In TYPE_DOODLE_PEN mode the board shows only touch input, so these points are dropped.
        if (currentPenMode == TYPE_DOODLE_PEN) {    //原笔模式下 用户手动书写将不显示
            return;
        }

        // A fully transparent color marks eraser data, which is routed to the path-based eraser at
        // the current pen width.
        if (color == Color.parseColor("#00000000")) {
            processDotEraser(x, y, force, dotType, color, currentPenWidth);
        } else {
            switch (dotType) {
                case DRAW_TYPE_ACTION_DOWN:
                    mPen.onDown(x, y, force, sCanvas);
                    break;
                case DRAW_TYPE_ACTION_MOVE:
                    mPen.onMove(x, y, force, sCanvas);
                    break;
                case DRAW_TYPE_ACTION_UP:
                    // The up point is always passed with force 1, whatever force arrived.
                    mPen.onUp(x, y, 1, sCanvas);
                    break;
            }
        }
    }

    /**
     * 手写板橡皮擦的实现 处理 数据 的显示（用户手动绘制）
     */
    public void processDotEraser(float x, float y, int force, int dotType, int color, float penWidth) {
        if (currentPenMode == TYPE_DOODLE_PEN) {    //原笔模式下 用户手动书写将不显示
            return;
        }
        switch (dotType) {
            case DRAW_TYPE_ACTION_DOWN:
                // Each DOWN starts a fresh paint and path, so every eraser stroke is a separate
                // path; the same fields are later used by drawEraser.
                paint = new Paint();
                path = new Path();
                paint.setColor(Color.parseColor("#FFFFFFFF"));
                paint.setStrokeWidth(getNewWidths(penWidth));
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStyle(Paint.Style.STROKE);
                // The DOWN paint uses DST_OUT, but MOVE switches it to CLEAR before any drawing,
                // so CLEAR is the mode actually applied to cacheBitmap.
                paint.setXfermode(new
                        PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                path.moveTo(x, y);

                tempX = x;
                tempY = y;

                break;

            case DRAW_TYPE_ACTION_MOVE:
                // Points closer than 4 px in both axes are skipped to avoid jitter. Example: last
                // point (10,10), new (16,12): dx is 6, so a curve is added ending at the midpoint
                // (13,11).
                float dx = Math.abs(x - tempX);
                float dy = Math.abs(tempY - y);
                if (dx >= 4 || dy >= 4) {
                    // Curving to the midpoint with the previous point as control smooths the
                    // stroke.
                    path.quadTo(tempX, tempY, (x + tempX) / 2, (y + tempY) / 2);
                    tempX = x;
                    tempY = y;
                }
                // The whole path so far is redrawn on each MOVE, clearing pixels in cacheBitmap
                // along it.
                paint.setXfermode(new
                        PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setDither(true);
                sCanvas.drawPath(path, paint);

                break;

            // UP adds nothing; the path and paint stay set until the next DOWN.
            case DRAW_TYPE_ACTION_UP:
                break;
        }
    }

    /**
     * 获取 画板 在x轴的长度
     */
    public int getBG_WIDTH() {
        return BG_WIDTH;
    }

    /**
     * 获取 画板 在y轴的长度
     */
    public int getBG_HEIGHT() {
        return BG_HEIGHT;
    }

    public double getPAPER_WIDTH() {
        return PAPER_WIDTH;
    }

    public double getPAPER_HEIGHT() {
        return PAPER_HEIGHT;
    }


    /**
     * 设置背景图片
     */
    private void setBgBitmap(int draw, int dpi, boolean deforce) {
        // Reloads only when there is no bitmap yet, when mBookId differs from the id saved by
        // setLastBookId, or when forced.
        if (mBitmap == null || mBookId != mLastBookId || deforce) {
            // The decoded resource is copied as a mutable ARGB_4444 bitmap.
            mBitmap = BitmapFactory.decodeResource(getResources(), draw).copy(Bitmap.Config.ARGB_4444, true);
            // The returned array carries the paper width at index 0 and height at index 1, which
            // drive onMeasure.
            Double[] bookSize = DotUtils.calculateBookSize(mBitmap, dpi);
            PAPER_WIDTH = bookSize[0];
            PAPER_HEIGHT = bookSize[1];
        }
    }

    /**
     * setDoodleTouchEventListener 注册一个触摸的监听
     */
    public void setDoodleTouchEventListener(DoodleTouchEvent doodleTouchEventListener) {
        mOnTouchEvent = doodleTouchEventListener;
    }

    /**
     * Forces a reload and requests layout; onMeasure then applies the new ratio and onSizeChanged
     * rescales bgWrite.
     */
    public void replaceBackgroundImage(int resId, int dpi) {
        imageDpi = dpi;
        setBgBitmap(resId, dpi, true);
        requestLayout();

    }


    public void replaceBackgroundImage2(int resId, int dpi) {
        imageDpi = dpi;
        // resId is not read: the background becomes a blank 2800 x 2100 bitmap and paper size is
        // computed at 150 dpi, while dpi is only stored in imageDpi.
        mBitmap = Bitmap.createBitmap(2800, 2100, Bitmap.Config.ARGB_8888);
        Double[] bookSize = DotUtils.calculateBookSize(mBitmap, 150);
        PAPER_WIDTH = bookSize[0];
        PAPER_HEIGHT = bookSize[1];
        requestLayout();

    }

    /**
     * Uses the given bitmap directly and derives the paper size from it at the given dpi.
     */
    public void replaceBackgroundImage(Bitmap bitmap, int dpi) {
        imageDpi = dpi;

        mBitmap = bitmap;
        Double[] mapRecord = DotUtils.calculateBookSize(bitmap, dpi);
        PAPER_WIDTH = mapRecord[0];
        PAPER_HEIGHT = mapRecord[1];
        requestLayout();

    }

    /**
     * Compared with mBookId in setBgBitmap; both start at 0.
     */
    private int mLastBookId;

    /**
     * Marks the current book as loaded, so a later setBgBitmap without force skips decoding while
     * the book is unchanged.
     */
    public void setLastBookId() {
        this.mLastBookId = mBookId;
    }

    /**
     * Also writes the static page id shared by all instances.
     */
    public void setNoteParameter(int bookId, int pageId) {
        mBookId = bookId;
        mPageId = pageId;

    }

    @Override
    public void run() {        // 绘制线程：循环把背景、缓冲内容和笔迹画到 surface 上
        // Each frame paints background, then committed strokes, then the pen's live output, so
        // later layers cover earlier ones.
        while (mIsDrawing) {
            Canvas canvas = null;
            try {
                canvas = mHolder.lockCanvas();                // 锁定 Canvas
                // bgWrite can be replaced or missing while layout runs on another thread; without
                // a usable bgWrite the frame is skipped but the canvas is still posted.
                if (canvas != null && bgWrite != null && !bgWrite.isRecycled()) {  // 一定要加 存在的判断。
                    canvas.save();
                    canvas.concat(canvasMatrix);                   // 应用画板的缩放和平移
                    canvas.drawBitmap(bgWrite, 0, 0, null);

                    // Any exception here, including a null cacheBitmap, is caught and printed so
                    // the loop keeps running.
                    canvas.drawBitmap(cacheBitmap, 0, 0, null);  // 绘制 再 cacheBitmap 上的内容
                    mPen.draws(canvas);
                    canvas.restore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Posts only a canvas that was actually locked; lockCanvas returns null when the
                // surface is not ready.
                if (canvas != null)
                    mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Reuses the one Canvas and rebinds it, so every caller holding sCanvas draws into the new
     * bitmap after reset().
     */
    private void initCanvas(Bitmap bitmap) {
        if (sCanvas == null)
            sCanvas = new Canvas();
        // The filter clears no flags and adds anti-alias and bitmap filtering to all drawing on
        // this canvas.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  // 在canvas 上加 抗锯齿和位图过滤
        sCanvas.setBitmap(bitmap);

    }

    /**
     * Returns the scaled background only; strokes drawn into cacheBitmap are not part of it.
     */
    public Bitmap getScreenshot() {   //获取最新的画面截图
        return bgWrite;
    }

    /**
     * 根据图片的高，得到图片的宽。
     */
    private int getBoardWidth(int hei) {
        // Example: height 1200 with paper 210 x 297 gives 1200 / 297 * 210 = 848.48, truncated to
        // 848.
        return (int) ((float) hei / PAPER_HEIGHT * PAPER_WIDTH);

    }

    /**
     * 根据图片的宽，得到图片的高。
     */
    private int getBoardHeight(int width) {
        // Example: width 1080 with paper 210 x 297 gives 1080 / 210 * 297 = 1527.4, truncated to
        // 1527.
        return (int) ((float) width / PAPER_WIDTH * PAPER_HEIGHT);
    }

    /**
     * 函数调用
     * 设置画笔的颜色
     */
    public void setPenColor(String colorValue) {
        // The string is kept so setPenMode can reapply it when the pen object is replaced.
        currentColorValue = colorValue;
        mPen.setPenColor(colorValue);
    }

    /**
     * 函数调用
     * 设置画笔的颜色
     */
    public void setPenColor(int colorValue) {
        // Unlike the string overload, currentColorValue is not updated, so a later setPenMode
        // reapplies the last string color.
        mPen.setPenColor(colorValue);
    }

    /**
     * @return 返回 当前画笔的颜色值
     */
    public String getPenColor() {
        return mPen.getPenColor();
    }

    /**
     * 设置画笔的宽度
     */
    public void setPenWidth(float width) {
        // Stored so setPenMode can reapply the width to a new pen.
        currentPenWidth = width;
        mPen.setPenWidth(width);
    }

    public void setShowPenWidth(float width) {
        currentPenWidth = width;
        mPen.setShowPenWidth(width);
    }

    /**
     * 传入的 单位 和当前手机显示的单位是不同的，需要进行转换。  dp -> 实际 显示的单位
     */
    private float transformWidth(float width) {
        // Example: width 2 on a screen with density 3 gives 2 * 3 * 0.5 = 3.
        float dpi = mContext.getResources().getDisplayMetrics().density;  //获取当前的比例
        float w = width * dpi * 0.5f;
        return w;
    }

    /**
     * 画笔模式 切换
     * 设置当前画笔的模式
     * 0 硬笔、 1 软笔、 2 原笔
     *
     * @param penMode 笔的模式
     */
    public void setPenMode(int penMode) {
        Log.e("测试", "setPenMode");
        currentPenMode = penMode;
        Log.d("TAG", "===setPenMode===" + currentPenMode);
        // An existing pen of the right class is reused, so its state survives the switch;
        // StrokePen and doodle mode reapply the stored width and color, soft pen mode does not.
        if (penMode == TYPE_STROKE_PEN) {   //硬笔
            if (mPen == null || !(mPen instanceof StrokePen)) {
                mPen = new StrokePen(mContext);
            }
            Log.e("werror", " setPenMode切换笔时 设置宽度  " + currentPenWidth);
            mPen.setPenWidth(currentPenWidth);//切换的时候 还有注意硬笔的宽度和颜色
            mPen.setPenColor(currentColorValue);
            setOnTouchListener(mOnTouchListener);

        } else if (penMode == TYPE_NORMAL_PEN) {   //软笔
            // Soft pen and doodle modes share one NormalPen instance and differ only in the switch
            // call made on it.
            if (mPen == null || !(mPen instanceof NormalPen)) {
                mPen = new NormalPen(mContext);
            }
            ((NormalPen) mPen).switchHandWrite();
            setOnTouchListener(mOnTouchListener);
        } else if (penMode == TYPE_DOODLE_PEN)  //原笔
        {
            // After this branch, touch input drives mPen directly instead of zoom and pan.
            if (mPen == null || !(mPen instanceof NormalPen)) {
                mPen = new NormalPen(mContext);
            }
            ((NormalPen) mPen).switchDoodle();
            mPen.setPenWidth(currentPenWidth);//切换的时候 还有注意画笔的宽度和颜色
            mPen.setPenColor(currentColorValue);
            setOnTouchListener(mOnTouchListener);
        }

    }

    /**
     * Requires mPen to be a NormalPen; with a StrokePen the cast throws ClassCastException.
     */
    public void switchEraser(boolean isEraser) {
        this.isEraser = isEraser;
        ((NormalPen) mPen).switchEraser(isEraser);
    }

    /**
     * 清空原笔数据
     */
    public void clearDoodleData() {
        ((NormalPen) mPen).clearDoodleData();
    }
    /**
     * Written by switchEraser but not read in the code shown.
     */
    private boolean isEraser=false;
    /**
     * Installed by setPenMode, so touches are handled only after a mode has been set; it always
     * returns true and consumes every event.
     */
    private OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch point is mapped back through canvasMatrix, so a stroke drawn on a zoomed
            // or panned board lands under the finger.
            float[] point = {event.getX(), event.getY()};
            canvasMatrix.invert(touchMatrix);
            touchMatrix.mapPoints(point);
            float x = point[0];
            float y = point[1];

            // A copy of the event is used for pressure and action, while x and y come from the
            // original.
            MotionEvent motionEvent = MotionEvent.obtain(event);
            long currentTime = System.currentTimeMillis();
            // Pressure is truncated to int, so typical values below 1.0, such as 0.8, become 0.
            int pressure1 = (int) motionEvent.getPressure();
            int actionCode = motionEvent.getActionMasked();
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    // In doodle mode each point is drawn by the pen, reported to the listener and
                    // posted on the "refresh_hand_dot" bus with width, color, time, force and
                    // page.
                    if (currentPenMode == DrawView.TYPE_DOODLE_PEN) {
                        mPen.onDown(x, y, pressure1, sCanvas);
                        if (mOnTouchEvent != null) {
                            mOnTouchEvent.onDown(x, y, DRAW_TYPE_ACTION_DOWN, currentTime);
                        }
                        PostDot dot = new PostDot();
                        dot.setDrawPointX(x);
                        dot.setDrawPointY(y);
                        dot.setPendWidth(mPen.getPenWidth());
                        dot.setLineHexColor(mPen.getPenColor());
                        dot.setTimelong(currentTime);
                        dot.setDrawType(DRAW_TYPE_ACTION_DOWN);
                        dot.setDrawForce(pressure1);
                        dot.setPageID(mPageId);
                        // Listeners on "refresh_hand_dot" receive one PostDot per DOWN, MOVE and
                        // UP.
                        LiveEventBus.get("refresh_hand_dot").post(dot);
                    } else if (openScale) {
                        scaleDragDetector.onTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentPenMode == DrawView.TYPE_DOODLE_PEN) {
                        mPen.onMove(x, y, pressure1, sCanvas);
                        if (mOnTouchEvent != null) {
                            mOnTouchEvent.onMove(x, y, DRAW_TYPE_ACTION_MOVE, currentTime);
                        }
                        PostDot dot = new PostDot();
                        dot.setDrawPointX(x);
                        dot.setDrawPointY(y);
                        dot.setPendWidth(mPen.getPenWidth());
                        dot.setLineHexColor(mPen.getPenColor());
                        dot.setTimelong(currentTime);
                        dot.setDrawType(DRAW_TYPE_ACTION_MOVE);
                        dot.setDrawForce(pressure1);
                        dot.setPageID(mPageId);
                        LiveEventBus.get("refresh_hand_dot").post(dot);
                    } else if (openScale && (scaleDragDetector.isScaling() || scaleDragDetector.isDragging() || event.getPointerCount() >= 1)) {
                        scaleDragDetector.onTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentPenMode == DrawView.TYPE_DOODLE_PEN) {
                        mPen.onUp(x, y, pressure1, sCanvas);
                        if (mOnTouchEvent != null) {
                            mOnTouchEvent.onUp(x, y, DRAW_TYPE_ACTION_UP, currentTime);
                        }
                        PostDot dot = new PostDot();
                        dot.setDrawPointX(x);
                        dot.setDrawPointY(y);
                        dot.setPendWidth(mPen.getPenWidth());
                        dot.setLineHexColor(mPen.getPenColor());
                        dot.setTimelong(currentTime);
                        dot.setDrawType(DRAW_TYPE_ACTION_UP);
                        dot.setDrawForce(pressure1);
                        dot.setPageID(mPageId);
                        LiveEventBus.get("refresh_hand_dot").post(dot);
                    } else if (openScale && (scaleDragDetector.isScaling() || scaleDragDetector.isDragging() || event.getPointerCount() >= 1)) {
                        scaleDragDetector.onTouchEvent(event);
                    }
                    break;
                default:
                    // Pointer down/up and cancel events reach only the detector, never the pen,
                    // even in doodle mode.
                    if (openScale && (scaleDragDetector.isScaling() || scaleDragDetector.isDragging() || event.getPointerCount() >= 1)) {
                        scaleDragDetector.onTouchEvent(event);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * 原笔 撤销操作
     */
    public void undo() {
        // Undo applies only to a NormalPen in doodle mode; the getISUndo result is not used here.
        if (currentPenMode == DrawView.TYPE_DOODLE_PEN && mPen instanceof NormalPen) {
            ((NormalPen) mPen).undo();
            ((NormalPen) mPen).getISUndo();
        }
    }

    /**
     * 是否能够撤销
     */
    public int isUndo() {
        // Returns 0 outside doodle mode or when mPen is not a NormalPen.
        if (currentPenMode == DrawView.TYPE_DOODLE_PEN && mPen instanceof NormalPen) {
            return ((NormalPen) mPen).getISUndo();
        }
        return 0;
    }

    /**
     * 原笔 重做操作
     */
    public void redo() {
        // Same guard as undo.
        if (currentPenMode == DrawView.TYPE_DOODLE_PEN && mPen instanceof NormalPen) {
            ((NormalPen) mPen).redo();
        }
    }

    public void drawEraser() {
        // Passes the path and paint left by the last eraser stroke to the pen, which draws them
        // onto cacheBitmap.
        mPen.drawsEraser(sCanvas, path, paint);
        invalidate();
    }

    public void reset() {
        Log.e("测试", "reset");
        Log.i(TAG, "===reset()=== ");
        // Clearing the pen before rebuilding the bitmaps lets the next frames start from an empty
        // stroke layer.
        mPen.clear();   //清空笔
        // BG_WIDTH is 0 only before any size is known; then the old bitmaps, or none, are kept.
        if (BG_WIDTH > 0) {   //画板宽度大于 0
            setBackground(new BitmapDrawable(mBitmap));
            bgWrite = Bitmap.createScaledBitmap(mBitmap, BG_WIDTH, BG_HEIGHT, true);
            // A new ARGB_8888 bitmap drops all committed strokes.
            cacheBitmap = Bitmap.createBitmap(BG_WIDTH, BG_HEIGHT, Bitmap.Config.ARGB_8888);                //用于 cache canvas 的 bitmap
            Log.e(TAG, "底图width 2 " + " 画布 =" + BG_WIDTH + "//height=" + BG_HEIGHT + "换算之后的宽高；");
        }

        // The new identity matrix resets zoom to 1 and clears any pan.
        canvasMatrix = new Matrix();                                              //将 canvas 的 matrix 使用 新的 替换
        initCanvas(cacheBitmap);
    }


    /**
     * 绘制页面的页码
     *
     * @param canvas 画布
     */
    private void drawPageNum(Canvas canvas) {
        // No page number for book id 0.
        if (mBookId == 0) {
            return;
        }
        // Example: mPageId 4 is even and prints "05" near the right edge; mPageId 5 prints "06"
        // near the left.
        if (mPageId % 2 == 0) {  //偶数
            canvas.drawText(String.format("%02d", mPageId + 1),
                    BG_WIDTH - AppUtils.px2dip(mContext, 160F),
                    BG_HEIGHT - AppUtils.px2dip(mContext, 72F), mTextPaint);
        } else {
            canvas.drawText(String.format("%02d", mPageId + 1), AppUtils.px2dip(mContext, 130F), BG_HEIGHT - AppUtils.px2dip(mContext, 72F), mTextPaint);
        }
    }


    /**
     * 检查 矩阵 边界 是否 越界，越界时平移回画板内
     */
    private boolean checkMatrixBounds(String type, Matrix supportMatrix) {
        // deltaX holds the vertical correction and deltaY the horizontal one; they are passed to
        // postTranslate in that swapped order.
        RectF rect = getDisplayRect(supportMatrix);

        final float width = rect.width();
        final float viewHeight = getBG_HEIGHT();
        float deltaX = 0;
        // Example: a 1000 px board zoomed 2x spans 2000 px; if its top sits at 100, it is shifted
        // up by 100 so no gap appears above.
        if (rect.top > 0) {
            deltaX = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaX = viewHeight - rect.bottom;
        }

        float deltaY = 0;
        final float viewWidth = getBG_WIDTH();
        // When the scaled content is no wider than the board, its left edge is pinned to 0.
        if (width <= viewWidth) {
            deltaY = -(rect.left);
        } else if (rect.left > 0) {
            deltaY = -rect.left;

        } else if (rect.right < viewWidth) {
            deltaY = viewWidth - rect.right;

        }

        // Applied in place, so canvasMatrix itself is corrected.
        supportMatrix.postTranslate(deltaY, deltaX);

        // The remapped rectangle is discarded, and the method always returns true.
        getDisplayRect(supportMatrix);

        return true;
    }

    /**
     * Helper method that maps the supplied Matrix to the current Drawable
     *
     * @param matrix - Matrix to map Drawable against
     * @return RectF - Displayed Rectangle
     */
    private RectF getDisplayRect(Matrix matrix) {
        // The board rectangle from (0,0) to (BG_WIDTH, BG_HEIGHT) is mapped through the matrix to
        // get where the content currently lies.
        RectF rect = new RectF();
        rect.set(0f, 0f, Float.valueOf(getBG_WIDTH()), Float.valueOf(getBG_HEIGHT()));
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Maps the integer part of the pen width to an eraser width: 8.6 becomes 8 and then 11; values
     * not listed, such as 5.5, are returned unchanged with their fraction.
     */
    private float getNewWidths(float width) {
        int widthToin = (int) width;   // 将笔宽映射为橡皮擦宽度
        switch (widthToin) {
            case 2:
                width = 1.5f;
                break;
            case 3:
                width = 2f;
                break;
            case 4:
                width = 2.5f;
                break;
            case 7:
                width = 4f;
                break;
            case 8:
                width = 11f;
                break;
            case 9:
                width = 18f;
                break;
            case 10:
                width = 25f;
                break;
            case 11:
                width = 32f;
                break;
        }
        return width;
    }
}
