/*
 * Maps the app's three language codes to locales and applies the chosen locale to the app's
 * Resources configuration. setAppLanguage resolves the locale either from the system's first
 * preferred language, when the target is null, or through getLocaleByLanguage. The shared static
 * flag isRefresh decides whether the given activity is then relaunched in a fresh task so its
 * screens load strings for the new locale.
 */
package com.sollario.hgpen.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sollario.hgpen.app.Constants;

import java.util.HashMap;
import java.util.Locale;

/**
 * 語言工具類
 */
public class LanguageUtils {

    /**
     * Keys are the Constants language codes. The table serves both for exact key lookups and for
     * comparing language codes against the device default.
     */
    private static HashMap<String, Locale> languagesList = new HashMap<String, Locale>(3) {
        {
            put(Constants.LANGUAGE_ENGLISH, Locale.ENGLISH);
            put(Constants.LANGUAGE_CHINESE, Locale.CHINESE);
            put(Constants.LANGUAGE_KOREAN, Locale.KOREAN);
        }
    };


    public static boolean isRefresh = true; //是否重新启动设置项生效


    /**
     * 設置語言類型
     *
     * @param context         上下文信息
     * @param ActivityName    啓動的Activity
     * @param targetLanguages 要设置的语言类型
     */
    public static void setAppLanguage(Context context, Class<?> ActivityName, String targetLanguages) {
        Resources resources = context.getResources(); //获得res资源对象
        Locale locale = null;
        //语言不为空时，根据指定语言设置语言。 如果是跟随系统，则应该获取系统首选语言
        if (targetLanguages == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = getSystemPreferredLanguage();
            } else {
                locale = Locale.getDefault();
            }
        } else {
            locale = getLocaleByLanguage(targetLanguages);
        }
        DisplayMetrics dm = resources.getDisplayMetrics(); //获得屏幕参数：主要是分辨率，像素等。
        Configuration config = resources.getConfiguration(); //获得设置对象
        // Configuration.setLocale exists from API 17; older versions write the public locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;//语言
        }
        resources.updateConfiguration(config, dm); //更新配置语言
        // FLAG_ACTIVITY_CLEAR_TASK discards the existing back stack so every screen is rebuilt
        // with the updated resources. FLAG_ACTIVITY_NEW_TASK is required with it, and it also
        // allows starting from a non-Activity context.
        if (isRefresh) {
            Intent intent = new Intent(context, ActivityName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

    }


    /**
     * 判断获取系统语言代码与列表中的内容是否一致
     */
    public static Locale getLocaleByLanguage(String language) {
        // A known key returns its mapped locale. For an unknown key on a device whose default is
        // zh_TW, the loop matches the language "zh" and returns zh_TW itself, keeping the country.
        // On a French device it falls through to English.
        if (isContainsKeyLanguage(language)) {
            return languagesList.get(language);
        } else {
            Locale locale = Locale.getDefault();
            for (String key : languagesList.keySet()) {
                if (TextUtils.equals(languagesList.get(key).getLanguage(), locale.getLanguage())) {
                    return locale;
                }
            }
        }
        return Locale.ENGLISH;
    }

    /**
     * 第一语言
     */
    public static Locale getSystemPreferredLanguage() {
        // LocaleList needs API 24, so older devices use the JVM default locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleList.getDefault().get(0) : Locale.getDefault();
    }

    /**
     * 判断字符串是否为空字符串
     */
    private static boolean isEmpty(String s) {
        return s == null || s.length() <= 0 || s.equals("");
    }

    /**
     * 语言数组中是否存在该语言
     */
    private static boolean isContainsKeyLanguage(String key) {
        return languagesList.containsKey(key);
    }
}
