/*
 * Sends pen stroke data to a handwriting recognition service and uploads recorded audio to a
 * backend. For recognition, getRecognizeText builds a JSON body from PostDot points on a new
 * single-thread executor, posts it with requestService, extracts the "data" field with
 * getRecognitionResult and passes the text to the callback on that worker thread. For audio,
 * uploadAudioFile posts the file as a base64 data URI. On success, postVideoUrl registers the
 * returned path against the page, and outcomes are announced on the "save_video_success" and
 * "save_video_fail" LiveEventBus channels.
 */
package com.sollario.hgpen.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiCallback;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.bean.HttpNormalResponse;
import com.sollario.hgpen.bean.PostDot;
import com.sollario.hgpen.bean.UploadFileResponse;
import com.sollario.hgpen.util.Base64Utils;
import com.sollario.hgpen.util.SPUtils;
import com.sollario.hgpen.util.Timeutils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNoteModel {

    private static final String TAG = "TAG";

    private final String url = "https://hwr.pencloud.cn/script";
    /**
     * Sent as applicationKey in every recognition body and masked when the body is logged.
     */
    private String key = "YOUR_APPLICATION_KEY";

    /**
     * Strokes are delimited by drawType: 0 starts a stroke with its first point, 1 appends a
     * point, and 2 appends the last point and closes the stroke into one penData entry.
     * Coordinates use two decimals and are joined into comma-separated x and y strings. For
     * example, dots (0,1.5,2), (1,3,4), (2,5,6) yield x "1.50,3.00,5.00" and y "2.00,4.00,6.00".
     */
    private String getRequestJsonString(List<PostDot> data) {
        JSONObject jsonObj = new JSONObject();
        DecimalFormat df = new DecimalFormat("##0.00");
        try {
            // The view size and DPI values are the same for every request, whatever the input.
            jsonObj.put("viewSizeHeight", 1900);
            jsonObj.put("viewSizeWidth", 2300);
            jsonObj.put("applicationKey", key);
            jsonObj.put("scriptType", "Text");
            jsonObj.put("xDPI", 20);
            jsonObj.put("yDPI", 20);

            // The language comes from shared preferences and defaults to "zh". Korean and English
            // settings map to ko_KR and en_US, and any other value falls back to zh_CN.
            String language = (String) SPUtils.get(App.getInstance().getApplicationContext(), App.SP_LANGUAGE, "zh");
            if (Constants.LANGUAGE_KOREAN.equals(language)) {
                jsonObj.put("languages", "ko_KR");
            } else if (Constants.LANGUAGE_ENGLISH.equals(language)) {
                jsonObj.put("languages", "en_US");
            } else {
                jsonObj.put("languages", "zh_CN");
            }


            JSONArray penDataArr = new JSONArray();
            String xpointString = "";
            String ypointString = "";
            if (data != null && data.size() > 0) {
                for (PostDot dot : data) {
                    Log.i(TAG, "getJsonString: " + dot.toString());
                    JSONObject jsonObject = new JSONObject();
                    if (dot.getDrawType() == 0) {
                        xpointString = xpointString + df.format(dot.getDrawPointX());
                        ypointString = ypointString + df.format(dot.getDrawPointY());
                    }
                    if (dot.getDrawType() == 1) {
                        // A type-1 point is dropped when no stroke is open, that is, when no
                        // type-0 dot has come since the last close.
                        if (!xpointString.isEmpty() && !ypointString.isEmpty()) {
                            xpointString = xpointString + "," + df.format(dot.getDrawPointX());
                            ypointString = ypointString + "," + df.format(dot.getDrawPointY());
                        }
                    }
                    if (dot.getDrawType() == 2) {
                        // A type-2 point without an open stroke adds nothing, but the buffers are
                        // still reset so the next stroke starts empty.
                        if (!xpointString.isEmpty() && !ypointString.isEmpty()) {
                            xpointString = xpointString + "," + df.format(dot.getDrawPointX());
                            ypointString = ypointString + "," + df.format(dot.getDrawPointY());
                            jsonObject.put("x", xpointString);
                            jsonObject.put("y", ypointString);
                            penDataArr.put(jsonObject);
                        }
                        xpointString = "";
                        ypointString = "";
                    }
                }
            }
            // Points of a stroke that no type-2 dot closes are never added to penData.
            jsonObj.put("penData", penDataArr);
        } catch (Exception e) {
            // A failure while building is only printed, and the body built so far is still
            // returned.
            e.printStackTrace();
        }
        // 日志中隐藏 applicationKey
        Log.i(TAG, "getJsonString: " + jsonObj.toString().replace(key, "***"));
        return jsonObj.toString();
    }

    /**
     * 创建 http post  请求
     *
     * @param url  请求地址
     * @param body 请求体 json
     * @return 响应内容，失败时为空串
     */
    public String requestService(String url, String body) {
        // Returns the empty string for an empty body, a status other than 200 or any exception, so
        // callers cannot tell those cases apart from an empty reply.
        String result = "";
        if (body == null || body.equals("")) {
            return result;
        }
        HttpURLConnection connection = null;
        OutputStream opt = null;
        BufferedReader br = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("charset", "utf-8");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // 10s
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            opt = connection.getOutputStream();
            // getBytes() encodes the body with the platform default charset, which is UTF-8 on
            // Android.
            opt.write(body.toString().getBytes());
            int code = connection.getResponseCode();
            if (code == 200) {
                InputStream in = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                br = new BufferedReader(reader);
                String line;
                // Lines are concatenated without their line breaks.
                while ((line = br.readLine()) != null) {
                    result += line;
                }
                Log.i(TAG, "==识别接口==onSuccess: " + result);
            } else {
                Log.i(TAG, "==识别接口==onFailure: " + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (opt != null) {
                    opt.close();
                }
                if (br != null) {
                    br.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 获取识别接口的结果
     */
    public String getRecognitionResult(String result) {
        String data = "";
        // Null or blank input yields the empty string without any parsing.
        if (result == null || result.trim().equals("")) {
            return data;
        }

        try {
            JSONObject restultJSON = new JSONObject(result);
            Log.i(TAG, "getRecognitionResult: " + restultJSON.toString());
            // getInt requires a "code" field. If it is missing or not an integer, the
            // JSONException leaves data empty even when "data" is present.
            restultJSON.getInt("code");
            data = restultJSON.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON null in data comes back from getString as the text "null", which is turned into
        // the empty string.
        if (data == null || "null".equals(data)) {
            data = "";
        }
        return data;
    }


    /**
     * 获取识别结果
     */
    public void getRecognizeText(final List<PostDot> data, final RecognizeTextCallback recognizeTextCallback) {
        // Each call creates a new single-thread executor. The callback runs on that worker, not on
        // the main thread, and receives "" on any failure.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String requestJson = getRequestJsonString(data);
                String restultJson = requestService(url, requestJson);
                String text = getRecognitionResult(restultJson);
                recognizeTextCallback.onResult(text);
            }
        });
        executorService.shutdown();
    }

    /**
     * Receives the recognized text, or the empty string when the request or the parsing fails.
     */
    public interface RecognizeTextCallback {
        void onResult(String text);
    }

    public void uploadAudioFile(String filePath, String pageID, String content) {
        // An empty path returns without posting any event.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The data-URI prefix makes the "base64_img" value read "data:audio/mp3;base64," followed
        // by the encoded file.
        String headerPre = "data:audio/mp3;base64,";
        String fileToBase64 = Base64Utils.fileToBase64(filePath);
        String base64Str = headerPre + fileToBase64;

        HashMap<String, String> param = new HashMap<>();
        param.put("base64_img", base64Str);
        Api.configForm("/api/index/base64Img", param).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String model) {
                Gson gson = new Gson();
                UploadFileResponse uploadFileResponse = gson.fromJson(model, UploadFileResponse.class);
                // Success requires a parsed response whose code is the string "200". The returned
                // img_path is then registered via postVideoUrl, and otherwise save_video_fail is
                // posted.
                if (uploadFileResponse != null && "200".equals(uploadFileResponse.getCode())) {
                    String img_path = uploadFileResponse.getData().getImg_path();
                    postVideoUrl(img_path, pageID, content);
                } else {
                    LiveEventBus
                            .get("save_video_fail")
                            .post("");
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure is logged and posted on save_video_fail.
                Log.e(TAG, "uploadAudioFile===onFailure: " + e.getMessage());
                LiveEventBus
                        .get("save_video_fail")
                        .post("");
            }
        });
    }


    /**
     * Registers an uploaded file URL for a page under the fixed Constants.BACKSTAGE_BOOK_ID, with
     * a title made from the current time in yyyy.MM.dd HH:mm form.
     */
    public void postVideoUrl(String url, String pageNum, String content) {
        HashMap<String, String> param = new HashMap<>();
        param.put("book_id", Constants.BACKSTAGE_BOOK_ID);
        param.put("pageNum", pageNum);
        param.put("video_url", url);
        param.put("content", content);
        param.put("title", Timeutils.millSecondsFormatDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
        Api.configForm("/api/index/addVideo", param).postFormRequest(new ApiCallback() {
            @Override
            public void onSuccess(String model) {
                HttpNormalResponse httpNormalResponse = new Gson().fromJson(model, HttpNormalResponse.class);
                // Only a parsed response whose code is the string "200" counts as success.
                // Anything else, including an unparseable reply, posts save_video_fail.
                if (httpNormalResponse != null && "200".equals(httpNormalResponse.getCode())) {
                    LiveEventBus
                            .get("save_video_success")
                            .post("");
                } else {
                    LiveEventBus
                            .get("save_video_fail")
                            .post("");
                }
            }

            // A failed request posts save_video_fail.
            @Override
            public void onFailure(Exception e) {
                LiveEventBus
                        .get("save_video_fail")
                        .post("");
            }
        });
    }
}
