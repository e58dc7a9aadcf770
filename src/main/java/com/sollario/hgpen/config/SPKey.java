/*
 * Names the keys under which settings and session data are stored in shared preferences;
 * GreenDaoContext reads USER_ID through SharePreferencesUtils to pick each user's database folder.
 * The fields are static but not final, so assigning one at runtime changes which stored entry
 * every later read and write uses.
 */
package com.sollario.hgpen.config;

public class SPKey {
    public static String Init_APP = "initAPP";
    public static String USER_FIRST_LOGIN = "is_first_login";
    public static String USER_INFO = "user_info";
    public static String USER_ID = "user_id";
    public static String USER_TOKEN = "token";
    public static String LAST_CONNECTED_DEVICE_ADDRESS = "last_connected_device_address";
    public static String LAST_CONNECTED_DEVICE_NAME = "last_connected_device_name";
    public static String LAST_PAGE_ID = "last_page_id";
    public static String LAST_MAX_PAGE_NUMBER = "last_max_page_number";

    /**
     * 离线数据自动获取
     */
    public static String AUTO_GET_OFFLINE_DATA = "auto_get_offline_data";

    public static String user_pen_color_select_Index = "user_pen_color_select_Index";
    public static String user_pen_width_select_Index = "user_pen_width_select_Index";
    public static String user_hand_color_select_Index = "user_hand_color_select_Index";
    public static String user_hand_width_select_Index = "user_hand_width_select_Index";

}
