/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, with typed put and
 * get calls, per-user variants and a parser for the stored user info. init must run first: the
 * getters fall back to defaults while preferences is null, but every writer calls
 * preferences.edit() and would throw. All writers share one cached Editor and commit each change
 * at once. The WithUid variants put the stored USER_ID value in front of the key, so each user
 * gets separate entries.
 */
package com.sollario.hgpen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.sollario.hgpen.bean.UserInfoResponse;
import com.sollario.hgpen.config.SPKey;

public class SharePreferencesUtils {

    private static SharePreferencesUtils instance;
    private SharedPreferences preferences = null;
    /**
     * Created on the first write and reused by every later write; each commit applies what was put
     * since the last one.
     */
    private SharedPreferences.Editor editor = null;
    public String FILE_NAME = "noop_sp_file";
    private Object object;

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static SharePreferencesUtils getInstance() {
        if (instance == null) {
            synchronized (SharePreferencesUtils.class) {
                if (instance == null) {
                    instance = new SharePreferencesUtils();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Later init calls are ignored, so the file opened with the first context stays in use.
        if (preferences == null) {
            preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    public synchronized void putStringValue(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is dropped here.
        editor.commit();
    }

    public String getStringValue(String key) {
        if (preferences != null)
            return preferences.getString(key, "");
        else
            return "";
    }

    public synchronized void putIntValue(String key, int value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putInt(key, value);
        editor.commit();
    }

    public int getIntValue(String key) {
        // -1 comes back both for a missing key and before init, so callers can't tell these apart
        // from a stored -1.
        if (preferences != null)
            return preferences.getInt(key, -1);
        else
            return -1;
    }

    public synchronized void putBooleanValue(String key, boolean value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBooleanValue(String key) {
        if (preferences != null)
            return preferences.getBoolean(key, false);
        else
            return false;
    }


    /**
     * 为每个用户储存不同信息
     */
    public synchronized void putStringValueWithUid(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        // Example: with USER_ID "42" stored and key "score", the value is saved under "42score".
        editor.putString(getStringValue(SPKey.USER_ID) + key, value);
        editor.commit();
    }

    /**
     * 获取不同用户的信息
     */
    public String getStringValueWithUid(String key) {
        if (preferences != null)
            return preferences.getString(getStringValue(SPKey.USER_ID) + key, "");
        else
            return "";
    }


    public synchronized void putIntValueWithUid(String key, int value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putInt(getStringValue(SPKey.USER_ID) + key, value);
        editor.commit();
    }

    /**
     * Unlike getIntValue, the caller picks the default, which is also returned before init.
     */
    public int getIntValueWithUid(String key, int defaultInt) {
        if (preferences != null)
            return preferences.getInt(getStringValue(SPKey.USER_ID) + key, defaultInt);
        else
            return defaultInt;
    }


    public UserInfoResponse.UserInfoEntity getUserInfo() {
        // USER_INFO holds the JSON of a whole UserInfoResponse, and only its data part is
        // returned. The result is null when nothing is stored or parsing yields null; malformed
        // JSON makes Gson throw JsonSyntaxException.
        String userinfo = getStringValue(SPKey.USER_INFO);
        if (!userinfo.isEmpty()) {
            Gson gson = new Gson();
            UserInfoResponse responsse = gson.fromJson(userinfo, UserInfoResponse.class);
            if (responsse != null) {
                Log.d("TAG", "===getUserInfo()===" + responsse.getData());
                return responsse.getData();
            }
        }
        return null;
    }

    public synchronized void remove(String key) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes every key in the file, USER_ID and USER_INFO included, so afterwards the WithUid
     * calls no longer use the old user's prefix and getUserInfo returns null.
     */
    public void clear() {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.clear();
        editor.commit();
    }
}
