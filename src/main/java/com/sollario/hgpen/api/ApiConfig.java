/*
 * Holds the server base address, page addresses for each language, a page size, expected response
 * codes and the relative endpoint paths of the API. All members are static, so callers read them
 * straight from the class without an instance. The page addresses are not final, so they can be
 * reassigned at runtime.
 */
package com.sollario.hgpen.api;

public class ApiConfig {
    /**
     * The base has no trailing slash and every endpoint path starts with one, so joining them by
     * plain concatenation gives exactly one separator.
     */
    public static final String BASE_URl = "https://pen-service.example";
    /**
     * The server address Api posts to and the meeting WebSocket address. They are settings that
     * start at the built-in values and can be pointed elsewhere with setHost.
     */
    public static String HOST = BASE_URl;
    public static String SOCKET_URL = "ws://203.0.113.10:7272";
    /**
     * Each page comes in three variants, ZH, EN and KO, so a caller picks one field by language.
     */
    public static String ABOUT_US_URL_ZH = "https://pen-service.example/article/about_us_zn.html";
    public static String ABOUT_US_URL_EN = "https://pen-service.example/article/about_us_en.html";
    public static String ABOUT_US_URL_KO = "https://pen-service.example/article/about_us_han.html";

    public static String PRIVACY_AGREEMENT_URL_ZH = "https://pen-service.example/article/xieyi_zn.html";
    public static String PRIVACY_AGREEMENT_URL_EN = "https://pen-service.example/article/xieyi_en.html";
    public static String PRIVACY_AGREEMENT_URL_KO = "https://pen-service.example/article/xieyi_han.html";

    /**
     * Ends with a slash, so a file name can be appended to it directly.
     */
    public static String DOWNLOAD_FILE_APP = HOST + "/Uploads/file/";

    /**
     * Points the server address, the download folder that follows it and the WebSocket address at
     * another host, e.g. setHost("http://127.0.0.1:8080", "ws://127.0.0.1:7272").
     */
    public static void setHost(String http, String ws) {
        HOST = http;
        DOWNLOAD_FILE_APP = http + "/Uploads/file/";
        SOCKET_URL = ws;
    }
    /**
     * This is a compile-time constant, so classes that use it get the value inlined when they
     * compile.
     */
    public static final int PAGE_SIZE = 5;
    /**
     * 接口
     */

    public static final String code_200 = "200";
    /**
     * Response codes are kept as strings, so a code read from a reply must be compared with
     * equals, not with ==.
     */
    public static final String code_101 = "101";
    /**
     * Endpoint paths are relative and become full addresses only when the base address is put in
     * front of them.
     */
    public static final String GET_TOKEN = "/api/index/getToken";

    public static final String LOGIN = "/api/index/login";
    public static final String EMAIL_REGISTER = "/api/index/emailReg";
    public static final String PHONE_REGISTER = "/api/index/phoneReg";
    public static final String GET_EMAIL_CODE = "/api/index/sendEmail";
    public static final String GET_PHONE_CODE = "/api/index/sendPhone";
    public static final String memberUpdate = "/api/index/memberUpdate";
    public static final String GET_COLLECT_LIST = "/api/index/getCollList";
    public static final String GET_BOOKS = "/api/index/getBooks";
    public static final String ADD_BOOK = "/api/index/addBooks";
    public static final String ADD_CONTENT = "/api/index/addContent";
    public static final String savePwd = "/api/index/savePwd";
    public static final String GET_FAQ = "/api/index/article";

    public static final String addSpan = "/api/index/addSpan";
    public static final String ADD_SPAN_CONTENT = "/api/index/addSpanContent";
    public static final String getPageSpan = "/api/index/getPageSpan";
    public static final String getSpanList = "/api/index/getSpanList";
    public static final String getSpanContent = "/api/index/getSpanContent";
    public static final String delSpan = "/api/index/delSpan";
    public static final String delContent = "/api/index/delContent";
    public static final String searchContent = "/api/index/searchContent";
    public static final String saveContent = "/api/index/saveContent";
    public static final String DEL_SPAN_CONTENT = "/api/index/delSpanContent";
    public static final String ADD_COLLECT = "/api/index/addCollect";
    public static final String CANCEL_COLLECT = "/api/index/cancelCollect";
    public static final String ADD_MESSAGE = "/api/index/addMessage";

    public static final String UPLOAD_FILE_APP = "/api/index/appFileUpload";
    public static final String UPLOAD_BASE64_FILE = "/api/index/base64Img";
    public static final String roomLoglist = "/api/index/roomLoglist";
    public static final String reNameRoomLog = "/api/index/modRoomName";
    public static final String delRoomLog = "/api/index/delRoomLog";
    public static final String addRoomLog = "/api/index/addRoomLog";
    /**
     * The audio constants map to paths named for video, so searching the path text finds them
     * under video.
     */
    public static final String addAudio = "/api/index/addVideo";
    public static final String getAudioList = "/api/index/getVideoList";
    public static final String deleteAudio = "/api/index/delVideo";
}
