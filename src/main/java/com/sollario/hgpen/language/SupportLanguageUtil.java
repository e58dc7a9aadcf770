/*
 * Resolves a language code of LanguageConstants to a Locale, and gives the system's first
 * preferred locale.
 */
package com.sollario.hgpen.language;

import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SupportLanguageUtil {

    private static final Map<String, Locale> mSupportLanguages = new HashMap<>();

    static {
        mSupportLanguages.put(LanguageConstants.ENGLISH, Locale.ENGLISH);
        mSupportLanguages.put(LanguageConstants.SIMPLIFIED_CHINESE, Locale.SIMPLIFIED_CHINESE);
        mSupportLanguages.put(LanguageConstants.TRADITIONAL_CHINESE, Locale.TRADITIONAL_CHINESE);
    }

    /**
     * A supported code gives its locale; any other code gives the system's preferred locale when
     * its language is supported, else English.
     */
    public static Locale getSupportLanguage(String language) {
        Locale locale = mSupportLanguages.get(language);
        if (locale != null) {
            return locale;
        }
        Locale preferred = getSystemPreferredLanguage();
        for (Locale supported : mSupportLanguages.values()) {
            if (supported.getLanguage().equals(preferred.getLanguage())) {
                return preferred;
            }
        }
        return Locale.ENGLISH;
    }

    public static Locale getSystemPreferredLanguage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleList.getDefault().get(0) : Locale.getDefault();
    }
}
