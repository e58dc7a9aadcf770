/*
 * Gathers the string constants that serve as event keys, so a sender and a listener refer to one
 * shared value instead of typing literals. A key matches only while both sides use the identical
 * string, so each value must stay distinct from every other and keep its exact spelling and case.
 */
package com.sollario.hgpen.config;

public class EventbusKey {
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_OUT = "login_out";
    public static final String STOP_RECORD = "stop_record";
    public static final String REFRESH_APP_LANGUAGE = "refresh_app_language";
    public static final String REFRESH_USER_INFO = "refresh_user_info";
    public static final String CHOSE_AUDIO = "chose_audio";
    /**
     * The value "play_back_draw" does not follow the constant name, so trace uses by the constant
     * rather than by the literal.
     */
    public static final String SELECT_PLAY_BACK_DRAW_FRAGMENT = "play_back_draw";
    public static final String SAVE_VIDEO_FAIL = "save_video_fail";
    public static final String SAVE_VIDEO_SUCCESS = "save_video_success";
    public static final String RECORD_UPDATE_TIME = "record_update_time";
    public static final String REFRESH_LOCAL_BOOKS = "refresh_local_books";
    public static final String REFRESH_LOCAL_PAGES = "refresh_local_pages";
    /**
     * A separate key from REFRESH_LOCAL_PAGES; the two differ only by the suffix, so one must not
     * be used where the other is meant.
     */
    public static final String REFRESH_LOCAL_PAGES_RESULT = "refresh_local_pages_result";
    public static final String UPDATE_RECOGNITION_TEXT = "update_recognition_text";
    public static final String REFRESH_HAND_DOT = "refresh_hand_dot";
    public static final String CLEAN_POST_DOT = "clean_post_dot";
    public static final String PEN_CONNECT_STATE = "pen_connect_state";
    public static final String WEBSOCKET_RECEIVE_MESSAGE = "websocket_receive_message";
    public static final String REFRESH_AUDIO_LIST = "refresh_audio_list";
    /**
     * From here on each value repeats its constant name in upper case, while the keys above are
     * lower case; Java string comparison is case-sensitive, so changing the case of a value makes
     * it a different key.
     */
    public static final String REFRESH_OLD_DATA_UI = "REFRESH_OLD_DATA_UI";
    public static final String FIND_LOCAL_PAGES_BY_PAGE_NUM = "FIND_LOCAL_PAGES_BY_PAGE_NUM";
    public static final String CHECK_PAGE_IS_NULL_RESULT = "CHECK_PAGE_IS_NULL_RESULT";
    public static final String DELETE_LOCAL_AUDIOS = "DELETE_LOCAL_AUDIOS";
    public static final String REFRESH_RECOGNITION_INFO = "REFRESH_RECOGNITION_INFO";
    public static final String REFRESH_LOCAL_ALL_BOOK_TAG = "REFRESH_LOCAL_ALL_BOOK_TAG";
    public static final String REFRESH_LOCAL_CONTAIN_BOOK_TAG = "REFRESH_LOCAL_CONTAIN_BOOK_TAG";
    public static final String REFRESH_LOCAL_NOT_CONTAIN_BOOK_TAG = "REFRESH_LOCAL_NOT_CONTAIN_BOOK_TAG";
    public static final String REFRESH_LOCAL_PAGE_BY_BOOK_TAG = "REFRESH_LOCAL_PAGE_BY_BOOK_TAG";
    public static final String REFRESH_LOCAL_AUDIO_RESULT = "REFRESH_LOCAL_AUDIO_RESULT";



    public static final String DOWNLOAD_SUCCESS_RESULT = "DOWNLOAD_SUCCESS_RESULT";
    public static final String UPLOAD_SUCCESS_RESULT = "UPLOAD_SUCCESS_RESULT";
    public static final String LOCAL_BOOK_ID_RESULT = "LOCAL_BOOK_ID_RESULT";
    public static final String UPDATE_SEARCH_ENTITY = "UPDATE_SEARCH_ENTITY";

    public static final String LOCAL_AUDIO_PAGE_NUM = "LOCAL_AUDIO_PAGE_NUM";
    public static final String HOME_SHOW_TOAST = "HOME_SHOW_TOAST";
}
