/*
 * Sends one form POST to the server: configForm names the endpoint path (appended to
 * ApiConfig.HOST) and the String fields, postFormRequest sends them on Api's own background thread
 * and hands the reply to the callback on that thread, never on the UI thread. The signed-in
 * user's token (SP "token") is added as the form field "token" whenever one is stored, because no
 * caller sends a credential itself. Null values are left out, everything is encoded as UTF-8 and
 * the timeouts are long enough for multi-megabyte bodies such as the database backup. A 2xx reply
 * goes to onSuccess with its raw text; any other status or an I/O error goes to onFailure. A reply
 * whose code is ApiConfig.code_101 (token no longer valid) also opens the login screen, and is
 * still passed to onSuccess so the caller ends its own flow.
 */
package com.sollario.hgpen.api;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.util.SharePreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Api {

    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 5 * 60 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "api-request");
            t.setDaemon(true);
            return t;
        }
    });

    private final String path;
    private final Map<String, String> params;

    private Api(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
    }

    public static Api configForm(String path, Map<String, String> params) {
        return new Api(path, params);
    }

    public void postFormRequest(final ApiCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post();
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                if (ApiConfig.code_101.equals(readCode(body))) {
                    App.getInstance().gotoLoginActivity();
                }
                callback.onSuccess(body);
            }
        });
    }

    private String post() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                appendField(form, e.getKey(), e.getValue());
            }
        }
        String token = SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_TOKEN);
        if (!TextUtils.isEmpty(token)) {
            appendField(form, "token", token);
        }
        byte[] bytes = form.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(ApiConfig.HOST + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + path);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void appendField(StringBuilder form, String key, String value) throws IOException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * The top-level "code" of a JSON object reply, or null when the reply is not such an object.
     */
    private static String readCode(String body) {
        try {
            JsonElement root = JsonParser.parseString(body);
            if (root.isJsonObject() && root.getAsJsonObject().has("code")) {
                return root.getAsJsonObject().get("code").getAsString();
            }
        } catch (RuntimeException e) {
            // not JSON: no code to check
        }
        return null;
    }
}
