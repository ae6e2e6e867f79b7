/*
 * Maps the library's numeric error codes to localized messages taken from Android string
 * resources. The shared static ErrorMap is filled once, in the static initializer, the first time
 * the class is used. BaseApplication.mContext must therefore be set before any code touches
 * ErrorCode, otherwise class initialization fails.
 */
package com.belderix.ap25.openalib.network.living_link;

import com.belderix.ap25.openalib.R;
import com.belderix.ap25.openalib.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public final class ErrorCode {
    /**
     * Raw map keyed by autoboxed Integer codes. A lookup must use an int or Integer, because a
     * Long or String key with the same digits will not match.
     */
    public static Map ErrorMap = new HashMap();

    //网络连接失败
    public static final int CODE_NETWORK_CONNECT_ERROR = 404;
    //请求超时
    public static final int CODE_NETWORK_TIMEOUT = 408;
    //服务器错误
    public static final int CODE_SERVER_ERROR = 500;

    //注册手机号/邮箱已注册
    public static final int CODE_REGISTER_PHONE_USED = 10001;
    //未注册的手机号/邮箱
    public static final int CODE_REGISTER_PHONE_UNUSED = 10002;
    //频繁获取验证码
    public static final int CODE_REGISTER_CODE_FREQUENTLY = 10003;
    //凭证失效
    public static final int CODE_TOKEN_EXPIRED = 10004;
    //验证码无效
    public static final int CODE_VERIFY_CODE_INVALID = 10005;
    //用户名或密码错误
    public static final int CODE_ACCOUNT_OR_PWD_ERROR = 10006;
    //Access Token已过期
    public static final int CODE_ACCESS_TOKEN_EXPIRED = 10007;

    //未知错误
    public static final int CODE_UNKOWN_ERROR = -1;

    //网络错误
    public static final int CODE_NETWORK_ERROR = 499;


    static {
        // A throw from a static initializer surfaces as ExceptionInInitializerError on first use.
        // Every later access to the class then fails with NoClassDefFoundError, even after the
        // context is set.
        if (BaseApplication.mContext == null) {
            throw new RuntimeException("context can't be null");
        }
        // Strings are resolved once, in the locale current at that moment, so a later language
        // change is not reflected in the map.
        ErrorMap.put(CODE_UNKOWN_ERROR, BaseApplication.mContext.getString(R.string.unkown_error));
        ErrorMap.put(CODE_NETWORK_TIMEOUT,BaseApplication.mContext.getString(R.string.network_timeout));
        ErrorMap.put(CODE_NETWORK_ERROR,BaseApplication.mContext.getString(R.string.network_connect_error));
        // 404 gets the server_connect_failed text, while 499 above gets network_connect_error.
        ErrorMap.put(CODE_NETWORK_CONNECT_ERROR,BaseApplication.mContext.getString(R.string.server_connect_failed));
        ErrorMap.put(CODE_SERVER_ERROR,BaseApplication.mContext.getString(R.string.server_error));
        ErrorMap.put(CODE_REGISTER_PHONE_USED,BaseApplication.mContext.getString(R.string.register_phone_used));
        ErrorMap.put(CODE_REGISTER_PHONE_UNUSED,BaseApplication.mContext.getString(R.string.register_phone_unUsed));
        ErrorMap.put(CODE_REGISTER_CODE_FREQUENTLY,BaseApplication.mContext.getString(R.string.register_code_frequently));
        ErrorMap.put(CODE_TOKEN_EXPIRED,BaseApplication.mContext.getString(R.string.token_expired));
        ErrorMap.put(CODE_VERIFY_CODE_INVALID,BaseApplication.mContext.getString(R.string.verify_code_invalid));
        ErrorMap.put(CODE_ACCOUNT_OR_PWD_ERROR,BaseApplication.mContext.getString(R.string.account_or_pwd_error));
        // Code 10007 reuses the token_expired string of 10004, so the two codes produce the same
        // message text.
        ErrorMap.put(CODE_ACCESS_TOKEN_EXPIRED,BaseApplication.mContext.getString(R.string.token_expired));

    }
}
