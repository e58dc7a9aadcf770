/*
 * Applies the language the user chose and remembers it. The choice is kept as language and
 * country in SPUtils under App.SP_LANGUAGE and App.SP_COUNTRY; changeAppLanguage writes them when
 * asked to persist. attachBaseContext gives the application a context in the saved locale, and
 * callbacks (registered by App) put every activity into the saved locale as it is created, so
 * screens opened after a change load their strings in the new language. With nothing saved the
 * system language stays.
 */
package com.sollario.hgpen.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollario.hgpen.app.App;

import java.util.Locale;

public class MultiLanguageUtils {

    public static Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Locale locale = getSavedLocale(activity);
            if (locale != null && !isSameWithSetting(activity)) {
                changeAppLanguage(activity, locale, false);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * The saved locale, or null when no language is saved.
     */
    private static Locale getSavedLocale(Context context) {
        String language = (String) SPUtils.get(context, App.SP_LANGUAGE, "");
        String country = (String) SPUtils.get(context, App.SP_COUNTRY, "");
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        return new Locale(language, country == null ? "" : country);
    }

    private static Locale getLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * True when the context's resources already use the saved language and country, or when
     * nothing is saved.
     */
    public static boolean isSameWithSetting(Context context) {
        Locale saved = getSavedLocale(context);
        if (saved == null) {
            return true;
        }
        Locale current = getLocale(context.getResources().getConfiguration());
        return saved.getLanguage().equals(current.getLanguage())
                && saved.getCountry().equals(current.getCountry());
    }

    /**
     * Puts the context's resources into the locale and, when persist is set, saves its language
     * and country as the user's choice.
     */
    public static void changeAppLanguage(Context context, Locale locale, boolean persist) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (persist) {
            SPUtils.put(context, App.SP_LANGUAGE, locale.getLanguage());
            SPUtils.put(context, App.SP_COUNTRY, locale.getCountry());
        }
    }

    /**
     * A context in the saved locale (the same context when nothing is saved).
     */
    public static Context attachBaseContext(Context context) {
        Locale locale = getSavedLocale(context);
        if (locale == null) {
            return context;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }
        changeAppLanguage(context, locale, false);
        return context;
    }
}
