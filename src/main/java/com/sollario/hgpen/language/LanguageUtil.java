/*
 * Switches the app's locale to a language code resolved through SupportLanguageUtil.
 * attachBaseContext is the entry point for wrapping a base context. On Android 7.0 and above it
 * returns a new context built from an adjusted configuration. On older versions it changes the
 * given context's resources in place and returns that same context.
 */
package com.sollario.hgpen.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the selected language to the Android context.
 *
 */

public class LanguageUtil {

    /**
     * Applies a supported locale to the application context. Android 7.0 and above uses {@link Configuration#setLocale(Locale)}, older versions use
     * {@link Configuration#locale}.
     *
     * @param context  the application context.
     * @param language the language to apply.
     */
    public static void applyLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = SupportLanguageUtil.getSupportLanguage(language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
            // Before Android 7.0, the new locale reaches the resources only once
            // updateConfiguration pushes the modified configuration back.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Returns a context that uses the given language.
     */
    public static Context attachBaseContext(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context, language);
        } else {
            applyLanguage(context, language);
            return context;
        }
    }

    private static Context createConfigurationResources(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        // A null or empty language falls back to the system preferred locale instead of going
        // through getSupportLanguage.
        if (TextUtils.isEmpty(language)) {
            locale = SupportLanguageUtil.getSystemPreferredLanguage();
        } else {
            locale = SupportLanguageUtil.getSupportLanguage(language);
        }
        configuration.setLocale(locale);
        // createConfigurationContext returns a separate context, so only code using the returned
        // context sees the new locale.
        return context.createConfigurationContext(configuration);
    }
}
