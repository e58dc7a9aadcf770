package com.sollario.hgpen.language;

/**
 * Supported languages
 *
 */

public class LanguageConstants {

    /**
     * en
     */
    public static final String ENGLISH = "en";

    /**
     * zh
     */
    public static final String SIMPLIFIED_CHINESE = "zh";

    /**
     * zh-hant
     */
    public static final String TRADITIONAL_CHINESE = "zh-hant";
}
