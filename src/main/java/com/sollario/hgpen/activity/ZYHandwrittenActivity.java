/*
 * Hosts a handwriting canvas that replays stored pen and hand-board dots and lets the user draw
 * with a chosen color, a chosen width or an eraser. The intent supplies book and page ids plus an
 * optional PostDotListBean. Once the DrawView has been laid out, drawPostData merges both dot
 * lists and replays each dot in its own color and width, then restores the current tool settings.
 * Width and color popups write gWidth and gColor through the shared popupListener, and SetPenColor
 * keeps postDotColor in step so the eraser can fall back to it. Saving puts the canvas's strokes
 * into the bean, and leaving after a save returns that bean with result code 61.
 */
package com.sollario.hgpen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.R;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.base.BaseActivity;
import com.sollario.hgpen.bean.HttpNormalResponse;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.PostDotListBean;
import com.sollario.hgpen.bean.UploadFileResponse;
import com.sollario.hgpen.model.MainNoteModel;
import com.sollario.hgpen.surfaceview.DrawView;
import com.sollario.hgpen.surfaceview.NormalPen;
import com.sollario.hgpen.util.Base64Utils;
import com.sollario.hgpen.util.BitmapUtils;
import com.sollario.hgpen.util.ColorUtil;
import com.sollario.hgpen.util.Timeutils;
import com.sollario.hgpen.view.PopupColor;
import com.sollario.hgpen.view.PopupListener;
import com.sollario.hgpen.view.PopupWidth;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手写页面，画布
 */
public class ZYHandwrittenActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back, iv_undo, iv_redo, iv_width, iv_color, iv_clear;
    private TextView tv_right;
    private DrawView mPenView;
    private LinearLayout ll_bottom;
    /**
     * Guards measurePenView so the canvas size is captured only on the first layout pass.
     */
    private boolean hasMeasured = false;
    /**
     * Read from the intent in initData and passed to setNoteParameter before replay; the page id
     * is also sent as pageNum by addContent.
     */
    private int gCurPageID = -1;
    private int gCurBookID = 100;
    private int gColor = 1; //画笔颜色; 1,black; 2,red; 3, blue; 4,green; 5,yellow; 6,orange
    private int gWidth = 1; //画笔粗细：1，2，3，4
    private int gSpeed = 1;
    private int gProgress = 0;

    private List<PostDot> postDotPenList = new ArrayList<>(); //笔上点击集合
    private List<PostDot> postDotHandList = new ArrayList<>(); //手板上点击集合
    /**
     * Rebuilt on each drawPostData call as pen dots followed by hand dots; it is the list handed
     * to text recognition.
     */
    private List<PostDot> postDotAllList;

    private List<PostDot> cleanPostDotList = new ArrayList<>(); //清除笔迹的集合
    private MainNoteModel mainNoteModel = new MainNoteModel();
    /**
     * Carries the note in and out: taken from the intent or created with two empty lists, filled
     * by save, and sent back when leaving after a save.
     */
    private PostDotListBean postDotListBean;

    /**
     * Set only when the screenshot upload answers with code 200; addContent omits image_url while
     * it is null.
     */
    private String screenshotUrl;
    private String recognizeText;
    private PopupWindow popup;
    private Dialog dialog;
    private Toast mToast;
    private boolean isRequesting;
    private int offlineNumber;
    private double A5_WIDTH;  //A5纸宽度 单位 mm
    private double A5_HEIGHT; // A5纸高度 单位 mm
    private int BG_WIDTH; //画布的宽度
    private int BG_HEIGHT; //画布的高度
    private float pointX, pointY;
    private int index;
    /**
     * Set by save or by a successful addContent; only then does the back button attach the bean as
     * the activity result.
     */
    private boolean isSaved;
    public static boolean isBessel = true;

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_right = findViewById(R.id.tv_right);
        ll_bottom = findViewById(R.id.ll_bottom);
        iv_undo = findViewById(R.id.iv_undo);
        iv_redo = findViewById(R.id.iv_redo);
        iv_width = findViewById(R.id.iv_width);
        iv_color = findViewById(R.id.iv_color);
        iv_clear = findViewById(R.id.iv_clear);
        mPenView = findViewById(R.id.penview);

        ViewTreeObserver vto2 = mPenView.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(viewLayoutListener);
        // The canvas stays disabled until its first layout, so it takes no input before its size
        // is known and the stored dots are replayed.
        mPenView.setEnabled(false);

        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        iv_undo.setOnClickListener(this);
        iv_redo.setOnClickListener(this);
        iv_width.setOnClickListener(this);
        iv_color.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
    }

    /**
     * Runs once: it measures the view, unregisters itself so later layout passes do not replay
     * again, enables input and redraws the stored dots. drawPostData reads the lists that initData
     * fills, so initData must have run before the first layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener viewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            measurePenView();
            // 注销这个监听，只获取一次就可以了
            mPenView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mPenView.setEnabled(true);
            drawPostData();
        }
    };

    @Override
    protected void initData() {
        gCurBookID = getIntent().getIntExtra(Constants.EXTRA_KEY_BOOK_ID, -1);
        gCurPageID = getIntent().getIntExtra(Constants.EXTRA_KEY_PAGE_ID, 100);
        Serializable serializable = getIntent().getSerializableExtra(Constants.EXTRA_KEY_PostDotListBean);
        // A missing or foreign extra gives a fresh bean with empty lists; with a valid bean, a
        // null list inside it leaves the matching field at its own empty list, so neither field is
        // null after this.
        if (serializable != null && serializable instanceof PostDotListBean) {
            postDotListBean = (PostDotListBean) serializable;
            if (postDotListBean.getPostDotPenList() != null) postDotPenList = postDotListBean.getPostDotPenList();
            if (postDotListBean.getPostDotHandList() != null) postDotHandList = postDotListBean.getPostDotHandList();
        } else {
            postDotListBean = new PostDotListBean();
            postDotListBean.setPostDotPenList(new ArrayList<>());
            postDotListBean.setPostDotHandList(new ArrayList<>());
        }
        // Each PostDot published on the clean_post_dot channel is appended; the observer is tied
        // to this activity's lifecycle, so delivery stops once it is destroyed.
        LiveEventBus.get("clean_post_dot", PostDot.class).observe(this, new Observer<PostDot>() {
            @Override
            public void onChanged(PostDot postDot) {
                cleanPostDotList.add(postDot);
            }
        });
    }

    /**
     * 计算书本大小，适配手机分辨率，转换为mm单位
     */
    private void calculateBookSize(int gCurPageID, int dpi) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), gCurPageID);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        A5_WIDTH = (double) width / dpi * 25.4f;
        A5_HEIGHT = (double) height / dpi * 25.4f;
    }

    /**
     * 画笔点位
     */
    private void drawPostData() {
        // A fresh list is built each time, so repeated calls never stack dots from earlier calls.
        postDotAllList = new ArrayList<>();
        if (postDotPenList != null && !postDotPenList.isEmpty()) {
            postDotAllList.addAll(postDotPenList);
        }
        if (postDotHandList != null && !postDotHandList.isEmpty()) {
            postDotAllList.addAll(postDotHandList);
        }
        // 先清空画布
        mPenView.reset();
        // 初始化mPenView的笔记参数
        mPenView.setNoteParameter(gCurBookID, gCurPageID);
        PostDot postDotLocal;
        Log.d("TAG", "===drawPostData===" + postDotAllList.size());
        // Color and width are set before every dot, so each stored stroke is replayed in its own
        // style even when neighboring dots differ.
        for (int i = 0; i < postDotAllList.size(); i++) {
            postDotLocal = postDotAllList.get(i);
            mPenView.setPenColor(postDotLocal.getLineHexColor());
            mPenView.setPenWidth(postDotLocal.getPendWidth());
            mPenView.processPostDot(postDotLocal); // 打开页面时，将PostDotList的点展示出来
        }

        // Replay leaves the last dot's style on the pen; reapplying gWidth and gColor makes new
        // strokes use the toolbar selection. With no dots, this simply applies the defaults, width
        // 1 and black.
        mPenView.setPenWidth(gWidth);
        SetPenColor(gColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_undo:
                mPenView.undo();
                break;
            case R.id.iv_redo:
                mPenView.redo();
                break;
            case R.id.iv_clear:
                // The eraser stays on until width or back is tapped; picking a color only changes
                // the color and keeps the eraser width.
                switchEraser(true);
                break;
            case R.id.iv_width:
                // Leaves eraser mode first so the width chosen in the popup applies to a normal
                // pen.
                switchEraser(false);
                showWidthPopup();
                break;
            case R.id.iv_color:
                showColorPopup();
                break;
            case R.id.tv_right:
                save();
                break;
            case R.id.iv_back:
                switchEraser(false);
                // Without a save no result is set, so the caller gets the default cancelled
                // result; with a save it receives the bean under result code 61.
                if (isSaved) {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_KEY_PostDotListBean, postDotListBean);
                    setResult(61, intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Puts the page as the canvas shows it into the bean without any network call: the stored dots
     * were replayed as strokes of the canvas, so its strokes (less the undone ones) become the pen
     * list, the list the note screen draws. The toast and isSaved reflect only this local update.
     */
    private void save() {
        postDotPenList = new ArrayList<>();
        for (NormalPen.DrawPath drawPath : ((NormalPen) mPenView.mPen).getDoodlePathList()) {
            postDotPenList.addAll(drawPath.dotList);
        }
        postDotHandList = new ArrayList<>();
        postDotListBean.setPostDotPenList(postDotPenList);
        postDotListBean.setPostDotHandList(postDotHandList);
        showToast(getString(R.string.saved));
        isSaved = true;
    }

    /**
     * 橡皮擦
     *
     * @param on 打开开关
     */
    private void switchEraser(boolean on) {
        // On: paints in white at width 20. Off: restores postDotColor and gWidth, the last tool
        // the user chose.
        if (on) {
            mPenView.setPenColor(ColorUtil.int2Hex(Color.WHITE));
            mPenView.setPenWidth(20.0F);
        } else {
            mPenView.setPenColor(postDotColor);
            mPenView.setPenWidth(gWidth);
        }
    }

    /**
     * 获取mPenView的宽高
     */
    private void measurePenView() {
        if (!hasMeasured) {
            hasMeasured = true;
            // Measured sizes are only valid after layout, which is why this runs from the global
            // layout listener.
            BG_WIDTH = mPenView.getMeasuredWidth();
            BG_HEIGHT = mPenView.getMeasuredHeight();
            Log.d(TAG, "measureImgView: BG_WIDTH=" + BG_WIDTH
                    + ",BG_HEIGHT=" + BG_HEIGHT);
        }
    }

    private void showWidthPopup() {
        // A new popup is built on every tap and replaces the field, so dismissPopup only ever
        // closes the most recent one.
        popup = new PopupWidth(this);
        ((PopupWidth) popup).setListener(popupListener);
        ((PopupWidth) popup).setSelectIndex(gWidth);
        int popupWidth = ((PopupWidth) popup).getPopupWidth();
        int popupHeight = ((PopupWidth) popup).getPopupHeight();
        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);
        Log.d(TAG, "showPopup:location=" + location[0] + "," + location[1]+",popupWidth="+popupWidth+",popupHeight="+popupHeight);
        // Below Android N the popup is sized to its content, made focusable and pinned to the
        // screen bottom with a 105 px y offset. From N on it is placed at the toolbar's screen
        // position raised by its own height, so its lower edge meets the toolbar top; for example,
        // a toolbar at y 1800 and a popup 300 px high gives y 1500.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);// 设置弹出窗口可获取焦点
            popup.showAtLocation(ll_bottom, Gravity.BOTTOM, 0, 105);// 设置layout在PopupWindow中显示的位置
        } else {
            popup.showAtLocation(ll_bottom, Gravity.TOP, location[0], location[1] - popupHeight);
        }
    }

    private void showColorPopup() {
        popup = new PopupColor(this);
        ((PopupColor) popup).setListener(popupListener);
        ((PopupColor) popup).setSelectIndex(gColor);
        ((PopupColor) popup).getPopupWidth();
        // Placement follows showWidthPopup: below N it is anchored to the bottom with a 105 px
        // offset, otherwise this height sets its bottom edge on the top of ll_bottom.
        int popupHeight = ((PopupColor) popup).getPopupHeight();
        int[] location = new int[2];
        ll_bottom.getLocationOnScreen(location);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);// 设置弹出窗口可获取焦点
            popup.showAtLocation(ll_bottom, Gravity.BOTTOM, 0, 105);// 设置layout在PopupWindow中显示的位置
        } else {
            popup.showAtLocation(ll_bottom, Gravity.TOP, location[0], location[1] - popupHeight);
        }
    }

    /**
     * The null and visibility checks let it run before any popup exists or after one has closed.
     */
    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Shared by both popups: width options store 1 to 4 in gWidth and color options store 1 to 6
     * in gColor. Each option applies its value to the canvas and closes the popup. Unknown ids do
     * nothing.
     */
    PopupListener popupListener = new PopupListener() {
        @Override
        public void click(int id) {
            switch (id) {
                case R.id.iv_width_1:
                    gWidth = 1;
                    mPenView.setPenWidth(gWidth);
                    dismissPopup();
                    break;
                case R.id.iv_width_2:
                    gWidth = 2;
                    mPenView.setPenWidth(gWidth);
                    dismissPopup();
                    break;
                case R.id.iv_width_3:
                    gWidth = 3;
                    mPenView.setPenWidth(gWidth);
                    dismissPopup();
                    break;
                case R.id.iv_width_4:
                    gWidth = 4;
                    mPenView.setPenWidth(gWidth);
                    dismissPopup();
                    break;
                case R.id.iv_color_black:
                    gColor = 1;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_red:
                    gColor = 2;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_blue:
                    gColor = 3;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_green:
                    gColor = 4;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_yellow:
                    gColor = 5;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
                case R.id.iv_color_orange:
                    gColor = 6;
                    SetPenColor(gColor);
                    dismissPopup();
                    break;
            }
        }
    };

    /**
     * The Dialog is created once and reused, but its content view and listeners are inflated anew
     * on every call. Confirming empties the canvas and both dot lists in place, so a bean holding
     * the same list objects sees them empty too. Because it is not cancelable, only the two
     * buttons close it.
     */
    private void showClearDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.customDialog);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_clear, null);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPenView != null) {
                    mPenView.reset();
                }
                postDotPenList.clear();
                postDotHandList.clear();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //定义当前颜色的十六进制表示的字符串
    String postDotColor = ColorUtil.int2Hex(Color.BLACK);

    /**
     * Maps the index to a color, stores its hex form in postDotColor and applies it to the pen;
     * index 6 is RGB 255, 143, 33. Indices outside 1 to 6 leave both the field and the pen
     * unchanged.
     */
    public void SetPenColor(int ColorIndex) {
        Log.d("TAG", "===SetPenColor===ColorIndex===" + ColorIndex);
        switch (ColorIndex) {
            case 1:
                postDotColor = ColorUtil.int2Hex(Color.BLACK);
                mPenView.setPenColor(postDotColor);
                break;
            case 2:
                postDotColor = ColorUtil.int2Hex(Color.RED);
                mPenView.setPenColor(postDotColor);
                break;
            case 3:
                postDotColor = ColorUtil.int2Hex(Color.BLUE);
                mPenView.setPenColor(postDotColor);
                break;
            case 4:
                postDotColor = ColorUtil.int2Hex(Color.GREEN);
                mPenView.setPenColor(postDotColor);
                break;
            case 5:
                postDotColor = ColorUtil.int2Hex(Color.YELLOW);
                mPenView.setPenColor(postDotColor);
                break;
            case 6:
                postDotColor = ColorUtil.int2Hex(Color.rgb(255, 143, 33));
                mPenView.setPenColor(postDotColor);
                break;
        }
    }

    /**
     * Writes the canvas screenshot to a PNG and sends it as a base64 data URI, then runs text
     * recognition on postDotAllList, and addContent posts the note. Every branch ends in
     * recognition and one addContent call: a successful upload, a failed upload and a null file
     * alike.
     */
    private void uploadScreenshotFile() {
        File screenshotFile = BitmapUtils.viewSaveToFile(mPenView.getScreenshot(), App.APP_FILE_PATH, "NoteImage.png");
        if (screenshotFile != null) {
            String base64Str = "data:image/png;base64," + Base64Utils.fileToBase64(screenshotFile.getAbsolutePath());
            HashMap<String, String> params = new HashMap<>();
            params.put("base64_img", base64Str);
            params.put("type", "image");
            Api.configForm("/api/index/base64Img", params).postFormRequest(new ApiCallback() {
                @Override
                public void onSuccess(String output) {
                    UploadFileResponse response = new Gson().fromJson(output, UploadFileResponse.class);
                    if (response != null && "200".equals(response.getCode())) {
                        // On a non-200 reply screenshotUrl keeps its previous value, null if no
                        // upload has succeeded.
                        screenshotUrl = response.getData().getImg_path();
                    } else {
                        Log.d("TAG", "===uploadScreenshotFile===fail: " + (response == null ? null : response.getMsg()));
                    }
                    //上传图片后，词语识别
                    mainNoteModel.getRecognizeText(postDotAllList, new MainNoteModel.RecognizeTextCallback() {
                        @Override
                        public void onResult(String text) {
                            recognizeText = text;
                            addContent();
                        }
                    });
                }

                @Override
                public void onFailure(Exception exception) {
                    Log.e("TAG", "uploadScreenshotFile===onFailure: " + exception.getMessage());
                    //上传失败后，词语识别
                    mainNoteModel.getRecognizeText(postDotAllList, new MainNoteModel.RecognizeTextCallback() {
                        @Override
                        public void onResult(String text) {
                            recognizeText = text;
                            addContent();
                        }
                    });
                }
            });
        } else { //截图失败，直接词语识别
            mainNoteModel.getRecognizeText(postDotAllList, new MainNoteModel.RecognizeTextCallback() {
                @Override
                public void onResult(String text) {
                    recognizeText = text;
                    addContent();
                }
            });
        }
    }

    /**
     * Builds the note form: page number, canvas size, recognized text, an optional image URL, and
     * both dot lists as base64-encoded JSON. A null list omits its key, while an empty list still
     * sends an encoded empty JSON array.
     */
    private void addContent() {
        HashMap<String, String> params = new HashMap<>();
        //笔记数据
        params.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        params.put("pageNum", String.valueOf(gCurPageID));
        params.put("phonew", String.valueOf(mPenView.getBG_WIDTH()));
        params.put("phoneh", String.valueOf(mPenView.getBG_HEIGHT()));
        params.put("message", recognizeText);
        if (screenshotUrl != null) {
            params.put("image_url", screenshotUrl);
        }
        if (postDotPenList != null) {
            String content = new Gson().toJson(postDotPenList);
            Log.d("TAG", "==content==： " + content);
            String encode = Base64Utils.encodeWord(content);
            params.put("content", encode);
        }
        if (postDotHandList != null) {
            String handContent = new Gson().toJson(postDotHandList);
            Log.d("TAG", "==handContent==： " + handContent);
            String encode = Base64Utils.encodeWord(handContent);
            params.put("handContent", encode);
        }
        //标题为空时，使用当前日期作为title，time_title
        long currentTimeMillis = System.currentTimeMillis();
        // The title fields are added only when the bean has no title: title holds the current date
        // and minute, and time_title holds the date plus weekday text.
        if (TextUtils.isEmpty(postDotListBean.getTitle())) {
            params.put("title", Timeutils.millSecondsFormatDate(currentTimeMillis, "yyyy.MM.dd HH:mm"));
            params.put("time_title", Timeutils.millSecondsFormatDate(currentTimeMillis, "yyyy.MM.dd") + Timeutils.getWeekStr(this, currentTimeMillis));
        }
        Api.configForm("/api/index/addContent", params).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                Log.d("TAG", "===addContent====: " + res);
                // Parsing, bean updates and toasts go through runOnUiThread, so they run on the
                // main thread whatever thread delivers the callback.
                ZYHandwrittenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpNormalResponse baseResponse = new Gson().fromJson(res, HttpNormalResponse.class);
                        // Only code 200 marks the note saved and puts the lists into the bean; any
                        // other code, or a null parse result, shows the failure toast.
                        if (baseResponse != null && "200".equals(baseResponse.getCode())) {
                            //返回笔记数据给首页
                            postDotListBean.setPostDotPenList(postDotPenList);
                            postDotListBean.setPostDotHandList(postDotHandList);
                            isSaved = true;
                            showToast(getString(R.string.save_success));
                        } else {
                            showToast(getString(R.string.save_fail));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the mode is restored after returning from another screen.
        mPenView.setPenMode(2);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop:");
        // Open windows are closed when the activity leaves the foreground, so none stays attached
        // to it.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zyhandwritten;
    }

    @Override
    protected void saveState(Bundle outState) {
        // 可用于 保存状态
    }

    @Override
    protected void onDestroy() {
        // Clears the field lists and the bean's lists; after a save these can be the same objects,
        // and clearing through either reference empties both.
        super.onDestroy();
        postDotPenList.clear();
        postDotHandList.clear();
        if (null != postDotListBean) {
            if (postDotListBean.getPostDotPenList() != null) postDotListBean.getPostDotPenList().clear();
            if (postDotListBean.getPostDotHandList() != null) postDotListBean.getPostDotHandList().clear();
            postDotListBean = null;
        }
    }
}
