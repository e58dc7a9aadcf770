/*
 * App-wide constants: intent-extra and preference key names, the language codes, the values the
 * server and the local database use for the favourite flag, and a few mutable fields that screens
 * share at run time (current book, page and note ids, the joined meeting room, the screen size).
 * The mutable String ids start as "" because callers test them with isEmpty() before any write.
 */
package com.sollario.hgpen.app;

public class Constants {

    // Intent extras and preference keys
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ACCOUNT_NUMBER = "extra_account_number";
    public static final String EXTRA_KEY_PAGE_ID = "extra_key_page_id";
    public static final String EXTRA_KEY_BOOK_ID = "extra_key_book_id";
    public static final String EXTRA_KEY_REAL_PAGE_ID = "extra_key_real_page_id";
    public static final String EXTRA_KEY_WHERE_FROM = "extra_key_where_from";
    public static final String EXTRA_KEY_PostDotListBean = "extra_key_post_dot_list_bean";
    public static final String EXTRA_KEY_PAGE_NUM = "extra_key_page_num";
    public static final String EXTRA_KEY_WIDTH = "extra_key_width";
    public static final String EXTRA_KEY_HEIGHT = "extra_key_height";
    public static final String EXTRA_RECOGNITION_TEXT = "extra_recognition_text";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_BOOK_MARK_ID = "extra_book_mark_id";
    public static final String EXTRA_WEB_URL = "extra_web_url";
    public static final String EXTRA_WEB_TITLE = "extra_web_title";
    public static final String FIRST_SAVE = "first_save";

    // Language codes, matched against the literals "zh", "en" and "ko" by the language screen
    public static final String LANGUAGE_CHINESE = "zh";
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_KOREAN = "ko";

    // Values of EXTRA_KEY_WHERE_FROM that open the shared-meeting page
    public static final String from_share_creator = "from_share_creator";
    public static final String from_share_join = "from_share_join";

    // Favourite flag as stored on a page ("1" yes, "0" no) and the list form flag
    public static final String BACKSTAGE_PAGE_IS_COLLECTED = "1";
    public static final String BACKSTAGE_PAGE_NOT_COLLECTED = "0";
    public static final String BACKSTAGE_IS_SIMPLE = "1";

    // Shared run-time state
    public static String BACKSTAGE_BOOK_ID = "";
    public static String BACKSTAGE_PAGE_NOTE_ID = "";
    public static int BACKSTAGE_CURRENT_PAGE_ID;
    public static String join_meet_room_id = "";
    public static int screenWidth;
    public static int screenHeight;
}
