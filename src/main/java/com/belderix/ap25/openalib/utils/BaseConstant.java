/*
 * Holds the shared constants: endpoint URLs, SharedPreferences keys, app identifiers and page
 * route paths. Every endpoint is BASE_URL plus a path segment, and BASE_URL is BASE_HOST plus
 * "/api/". The concatenations are compile-time constants, so changing BASE_HOST moves every
 * endpoint.
 */
package com.belderix.ap25.openalib.utils;

public class BaseConstant {

    public static final String BASE_HOST = "https://global.api.iot-cloud.example:443";
    // 服务器 BASE_URL
    public static final String BASE_URL = BASE_HOST + "/api/";

    public static final Boolean GLOBAL = true;

    //--login
    public static final String MD_RESET_PASSWORD = BASE_URL + "reset_password";
    public static final String MD_LOGIN = BASE_URL + "access_token";
    public static final String MD_REFRESH_TOKEN = BASE_URL + "refresh_token";
    public static final String MD_DESTROY_TOKEN = BASE_URL + "destroy_token";
    public static final String MD_SEND_CODE = BASE_URL + "send_code";
    public static final String MD_CHECK_PHONE = BASE_URL + "account_check";
    public static final String MD_NOTIFICATION_STATUS = BASE_URL + "notification/switch";
    /**
     * These three differ only in the numeric segment appended to the switch endpoint.
     */
    public static final String MD_SET_CO2_NOTE_STATUS = BASE_URL + "notification/switch/1";
    public static final String MD_SET_AIR_NOTE_STATUS = BASE_URL + "notification/switch/2";
    public static final String MD_SET_FILTER_NOTE_STATUS = BASE_URL + "notification/switch/3";
    public static final String MD_ADD_FEEDBACK = BASE_URL + "feedback";
    //获取用户信息
    public static final String MD_USER_INFO = BASE_URL + "user/info";


    //-------------------Push-------------------

    public static final String PUSH_BIND_DEVICE = BASE_URL + "device/bind";

    public static final String PUSH_BIND_PHONE = BASE_URL + "client/bind";

    /**
     * Ends with a slash, unlike PUSH_BIND_DEVICE_LOCATION, so any text appended to it forms a
     * sub-path.
     */
    public static final String PUSH_GET_DEVICE_LOCATION = BASE_URL + "location/";

    public static final String PUSH_BIND_DEVICE_LOCATION = BASE_URL + "location";

    //-------------------Caiyun-----------------


    // 获取彩云PM2.5 历史数据
    public static final String GET_CAIYUN_PM25_HISTORY = BASE_URL + "caiyun";


    public static final String appID = "YOUR_APP_ID";

    // SP参数名
    public static final String SP_TOKEN = "sp_token";
    /**
     * LoginRegisterPresenter stores the access and refresh tokens from a login response under
     * SP_TOKEN and this key.
     */
    public static final String SP_REFRESH_TOKEN = "sp_refresh_token";

    public static final String SP_USER_NAME = "sp_user_name";


    // 原生 StatusBar 参数
    public static final String SP_TITLE = "sp_titlebar_title";

    // sahre preference 身份参数
    public static final String SP_IDENTITY = "sp_identity";

    public static final String APP_KEY = "YOUR_APP_KEY";


    /**
     * Route strings for pages, each starting with a slash.
     */
    public static final String PAGE_WELCOME = "/page/welcome";
    public static final String PAGE_MAIN = "/page/main";
    public static final String PAGE_LOGIN = "/page/login";
}
