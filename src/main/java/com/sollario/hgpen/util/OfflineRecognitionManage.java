/*
 * Runs offline handwriting recognition with MyScript iink. getInstance builds the static engine,
 * content package and editor in that order and must run before recognitionText. recognitionText
 * reads stored pen dots as JSON from shared preferences, repairs stroke boundaries with checkData,
 * replays the dots as pointer events into a new Text part, and waits for recognition. It then
 * passes the exported JIIX label, or an empty failure, to the callback. The statics are shared by
 * all instances.
 */
package com.sollario.hgpen.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.myscript.iink.Configuration;
import com.myscript.iink.ContentPackage;
import com.myscript.iink.ContentPart;
import com.myscript.iink.Editor;
import com.myscript.iink.Engine;
import com.myscript.iink.MimeType;
import com.myscript.iink.PointerEvent;
import com.myscript.iink.PointerEventType;
import com.myscript.iink.PointerType;
import com.myscript.iink.Renderer;
import com.myscript.iink.ToolController;
import com.myscript.iink.uireferenceimplementation.FontMetricsProvider;
import com.sollario.hgpen.MyCertificate;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.PostDotListBean;
import com.sollario.hgpen.bean.RecognitionBean;
import com.sollario.hgpen.manager.CallbackManage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineRecognitionManage {
    public static Engine engine;
    public static Editor editor;
    public static DisplayMetrics dm;
    public static ContentPackage contentPackage;
    private static Context context;

    private PostDotListBean postDotListBean = new PostDotListBean();

    private String recognizeText = "";

    /**
     * The order matters: getEngine reads context, and getEditor dereferences engine and dm, so
     * both fields are set first. The font metrics provider gets an empty font map.
     */
    public void getInstance(Context context, int width, int height) {
        OfflineRecognitionManage.context = context;
        dm = context.getResources().getDisplayMetrics();
        try {
            getEngine();
        } catch (IllegalArgumentException e) {
            // The engine refuses the certificate: there is no engine, and recognitionText fails.
            e.printStackTrace();
            return;
        }
        getContentPackage();
        getEditor();
        Map<String, Typeface> fontFiles = new HashMap<>();
        editor.setFontMetricsProvider(new FontMetricsProvider(dm, fontFiles));
        editor.setViewSize(width, height);
    }


    /**
     * 获取Engine示例
     */
    synchronized public static Engine getEngine() {
        if (engine == null) {
            engine = Engine.create(MyCertificate.getBytes());
            Configuration conf = engine.getConfiguration();
            String confDir = "zip://" + context.getPackageCodePath() + "!/assets/conf";
            conf.setStringArray("configuration-manager.search-path", new String[]{confDir});
            // en_US is only the starting language; recognitionText overwrites "lang" on every
            // call.
            conf.setString("lang", "en_US");
            conf.setBoolean("text.guides.enable", false);
            conf.setBoolean("export.jiix.text.words", false);
            conf.setBoolean("export.jiix.bounding-box", false);
        }
        return engine;
    }

    /**
     * 获取编辑器示例
     */
    synchronized public static Editor getEditor() {
        if (editor == null) {
            Renderer renderer = engine.createRenderer(dm.densityDpi, dm.densityDpi, null);
            ToolController toolController = engine.createToolController();
            editor = engine.createEditor(renderer, toolController);
        }
        return editor;
    }

    /**
     * 获取包实例
     */
    synchronized public static ContentPackage getContentPackage() {
        if (contentPackage == null) {
            try {
                // If creation fails, contentPackage stays null and the error is only printed.
                contentPackage = engine.createPackage("Test.iink");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return contentPackage;
    }


    /**
     * 文字识别
     *
     * @param lang 识别语言
     */
    public void recognitionText(String lang, CallbackManage.Callback callback) {
        if (engine == null || contentPackage == null) {
            callback.onFail("");
            return;
        }
        // The language is written to the shared engine configuration, so it stays in effect for
        // later calls.
        Configuration conf = engine.getConfiguration();
        String confDir = "zip://" + context.getPackageCodePath() + "!/assets/conf";
        conf.setStringArray("configuration-manager.search-path", new String[]{confDir});
        conf.setString("lang", lang);
        // Each call adds a new "Text" part to the same package and then removes and closes the
        // previous one. editor.clear followed by setPart makes the editor work on that new part
        // only.
        ContentPart previousPart = editor.getPart();
        ContentPart part = contentPackage.createPart("Text");

        editor.clear();
        editor.setPart(part);
        if (previousPart != null) {
            contentPackage.removePart(previousPart);
            previousPart.close();
        }

        String da = SharePreferencesUtils.getInstance().getStringValue(Constants.EXTRA_KEY_PostDotListBean);
        // No stored dot data means an immediate onFail with an empty message.
        if (TextUtils.isEmpty(da)) {
            callback.onFail("");

        } else {
            postDotListBean = new Gson().fromJson(da, PostDotListBean.class);
            List<PostDot> postDotPens = new ArrayList<>();
            // A null or empty dot list leaves postDotPens empty, so the editor receives no pointer
            // events.
            if (postDotListBean.getPostDotPenList() != null && !postDotListBean.getPostDotPenList().isEmpty()) {
                postDotPens.addAll(checkData(postDotListBean.getPostDotPenList()));
            }

            //指针类型（笔或橡皮）
            PointerType pt = null;
            //将事件类型设置为DOWN，MOVE，UP，或CANCEL
            PointerEventType pet = null;

            // pes only bounds the loop; the events actually sent are collected in list.
            PointerEvent[] pes = new PointerEvent[postDotPens.size()];
            List<PointerEvent> list = new ArrayList<>();
            for (int i = 0; i < pes.length; i++) {
                PostDot dot = postDotPens.get(i);

                // A fully transparent color marks eraser dots.
                if (dot.getLineHexColor().equals("#00000000")) {
                    //橡皮
                    pt = PointerType.ERASER;
                } else {
                    //笔画
                    pt = PointerType.PEN;
                }

                // drawType codes map 0 to DOWN, 1 to MOVE and 2 to UP. Any other value adds no
                // event.
                int added = list.size();
                if (dot.getDrawType() == 0) {
                    //将事件类型设置为放下
                    pet = PointerEventType.DOWN;
                    list.add(new PointerEvent().down(dot.getDrawPointX(), dot.getDrawPointY()));

                } else if (dot.getDrawType() == 1) {
                    //将事件类型设置为移动
                    pet = PointerEventType.MOVE;
                    list.add(new PointerEvent().move(dot.getDrawPointX(), dot.getDrawPointY()));

                } else if (dot.getDrawType() == 2) {
                    //将事件类型设置为UP
                    pet = PointerEventType.UP;
                    // An UP that follows a finished stroke is a one-dot tap, so it gets its own DOWN first.
                    if (i == 0 || postDotPens.get(i - 1).getDrawType() == 2) {
                        list.add(new PointerEvent().down(dot.getDrawPointX(), dot.getDrawPointY()));
                    }
                    list.add(new PointerEvent().up(dot.getDrawPointX(), dot.getDrawPointY()));

                } else {
                    //将事件类型设置为取消
                    pet = PointerEventType.CANCEL;
                }
                for (int k = added; k < list.size(); k++) {
                    list.get(k).pointerType = pt;
                }
            }

            try {
                editor.pointerEvents(list.toArray(new PointerEvent[0]), false);

                //等待画布空闲
                editor.waitForIdle();

                // The whole part is exported as JIIX, and only its top-level label is read into
                // RecognitionBean.
                String json = editor.export_(null, MimeType.JIIX);
                if (!TextUtils.isEmpty(json)) {
                    RecognitionBean recognitionBean = new Gson().fromJson(json, RecognitionBean.class);
                    callback.onFinish(recognitionBean.getLabel());

                } else {
                    callback.onFail("");
                }

            } catch (IOException e) {
                e.printStackTrace();
                callback.onFail("");
            }
        }
    }

    /**
     * 筆觸數據批處理,默認是按順序排列并且筆畫完整
     */
    public List<PostDot> checkData(List<PostDot> postDotPens) {
        // The list is modified in place and the same list is returned. Types [1,1,0,1] become
        // [0,2,0,2]: the first dot is forced to DOWN, the dot before the DOWN at index 2 becomes
        // UP, and the last dot becomes UP.
        for (int i = 0; i < postDotPens.size(); i++) {
            if (i == 0) {
                //默认是第一个点是DOWN
                if (postDotPens.get(i).getDrawType() != 0) {
                    postDotPens.get(i).setDrawType(0);
                }
            }
            if (postDotPens.get(i).getDrawType() == 0 && i != 0) {
                //新笔画开始时，前一个点设为UP
                if (postDotPens.get(i - 1).getDrawType() != 2) {
                    postDotPens.get(i - 1).setDrawType(2);
                }
            }
            if (i == (postDotPens.size() - 1)) {
                //默认最后一个是UP
                if (postDotPens.get(postDotPens.size() - 1).getDrawType() != 2) {
                    postDotPens.get(postDotPens.size() - 1).setDrawType(2);
                }
            }
        }

        return postDotPens;
    }
}
