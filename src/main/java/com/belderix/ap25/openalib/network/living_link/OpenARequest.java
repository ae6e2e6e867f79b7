/*
 * Wraps each call of a cloud HTTPS account, token, user and device API and hands it to the shared
 * EasyHttps client. Each public method fills a parameter map when the call has parameters. It then
 * picks a mode from its varargs: if at least one callback is given, the request is fired with the
 * first callback and null is returned; otherwise an Observable from the matching Rx method is
 * returned for the caller to subscribe to. Tagged overloads forward their tag to EasyHttps as an
 * extra argument. The class is a lazily created singleton and keeps no per-request state.
 */
package com.belderix.ap25.openalib.network.living_link;

import android.text.TextUtils;

import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.contract.EasySuccess;
import com.belderix.ap25.openalib.network.core.EasyHttps;
import com.belderix.ap25.openalib.opena_bean.UserBean;
import com.belderix.ap25.openalib.utils.SPUtils;

import io.reactivex.Observable;

import java.util.HashMap;

public class OpenARequest {

    /**
     * Written only inside the class lock in getInstance.
     */
    private static OpenARequest openARequest;

    /**
     * The lock is taken on every call, not just the first, so concurrent first calls can never
     * create two instances.
     */
    public static OpenARequest getInstance() {
        synchronized (OpenARequest.class) {
            if (openARequest == null) {
                openARequest = new OpenARequest();
            }
        }
        return openARequest;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private OpenARequest() {

    }

    //检查账号是否注册
    public Observable checkAccount(String area, String account, EasySuccess<String>... callBacks) {
        // This overload adds area to the same account_check request that the two-argument overload
        // sends without it.
        String url = "https://api.iot-cloud.example:443/api/account_check";
        HashMap paramMap = new HashMap<>();
        paramMap.put("area", area);
        paramMap.put("account", account);
        // appid is sent with account-check, login and send-code requests only; the token,
        // password, profile, feedback and device requests omit it.
        paramMap.put("appid", "YOUR_APP_ID");
        // Only callBacks[0] is used and any extra callbacks are ignored. An explicit null array
        // would throw NullPointerException here.
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0]);
            // Null signals the callback mode, so callers that pass a callback must not use the
            // return value.
            return null;
        } else {
            // With no callback, the returned Observable is the caller's to subscribe to and
            // dispose.
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap);
        }
    }

    public Observable checkAccount(String account, EasySuccess<String>... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/account_check";
        HashMap paramMap = new HashMap<>();
        paramMap.put("account", account);
        paramMap.put("appid", "YOUR_APP_ID");
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap);
        }
    }

    //根据密码登陆
    public Observable loginByPwd(String account, String password, EasySuccess<String>... callBacks) {
        // Shares the access_token endpoint with loginByCode; the two requests differ only in
        // carrying password instead of code.
        String url = "https://api.iot-cloud.example:443/api/access_token";
        HashMap paramMap = new HashMap<>();
        paramMap.put("account", account);
        paramMap.put("password", password);
        paramMap.put("appid", "YOUR_APP_ID");
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap);
        }
    }

    /**
     * Same as the three-argument login, with area added to the map.
     */
    public Observable loginByPwd(String area, String account, String password, EasySuccess<String>... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/access_token";
        HashMap paramMap = new HashMap<>();
        paramMap.put("area", area);
        paramMap.put("account", account);
        paramMap.put("password", password);
        paramMap.put("appid", "YOUR_APP_ID");
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap);
        }
    }

    //根据验证码登陆
    public Observable loginByCode(String account, String code, EasySuccess<String>... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/access_token";
        HashMap paramMap = new HashMap<>();
        paramMap.put("account", account);
        paramMap.put("code", code);
        paramMap.put("appid", "YOUR_APP_ID");
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap);
        }
    }

    //刷新凭证
    public Observable refreshToken(EasySuccess... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/refresh_token";
        // Reads the refresh token stored under key sp_refresh_token in SPUtils preferences.
        String refreshToken = SPUtils.getInstance().getString("sp_refresh_token");
        // TextUtils.isEmpty covers both null and "", so a missing token throws before any request
        // is made, in either mode.
        if (TextUtils.isEmpty(refreshToken)) {
            throw new RuntimeException("refreshToken can't be null");
        }
        HashMap paramMap = new HashMap<>();
        paramMap.put("refresh_token", refreshToken);
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap);
        }
    }

    /**
     * Uses the caller's token exactly as given, without the emptiness check of the no-argument
     * overload.
     */
    public Observable refreshToken(String refreshToken, EasySuccess... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/refresh_token";
        HashMap paramMap = new HashMap<>();
        paramMap.put("refresh_token", refreshToken);
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap);
        }
    }

    //删除凭证
    public Observable destroyToken(EasySuccess... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/destroy_token";
        if (callBacks.length > 0) {
            // Posts with no parameters; the overload below passes an explicit token to EasyHttps
            // as an extra argument.
            EasyHttps.getInstance().doHttpsPostNoParams(url, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPostNoParams(url);
        }
    }

    public Observable destroyToken(String token, EasySuccess... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/destroy_token";
        if (callBacks.length > 0) {
            // The token goes after the callback as an extra argument, not into a parameter map.
            EasyHttps.getInstance().doHttpsPostNoParams(url, callBacks[0], token);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPostNoParams(url, token);
        }
    }

    //发送验证码（注册）
    public Observable sendCodeForRegister(String account, EasySuccess... callBacks) {
        // Delegates with a null area, which the three-argument form then leaves out of the map
        // instead of sending a null value.
        return sendCodeForRegister(account, null, callBacks);
    }

    public Observable sendCodeForRegister(String account, String area, EasySuccess... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/send_code";
        HashMap paramMap = new HashMap<>();
        paramMap.put("account", account);
        // Flag "1" asks send_code for a registration code; sendCodeForChangePwd sends "2" to the
        // same endpoint.
        paramMap.put("flag", "1");
        if (area != null) {
            paramMap.put("area", area);
        }
        paramMap.put("appid", "YOUR_APP_ID");
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap);
        }
    }

    //发送验证码（修改密码）
    public Observable sendCodeForChangePwd(String account, EasySuccess... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/send_code";
        HashMap paramMap = new HashMap<>();
        paramMap.put("account", account);
        // Flag "2" distinguishes this password-change request from registration, which uses "1".
        paramMap.put("flag", "2");
        paramMap.put("appid", "YOUR_APP_ID");
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap);
        }
    }

    /**
     * Builds the same request as the two-argument overload and also forwards tag to EasyHttps.
     */
    public Observable sendCodeForChangePwd(String account, String tag, EasySuccess... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/send_code";
        HashMap paramMap = new HashMap<>();
        paramMap.put("account", account);
        paramMap.put("flag", "2");
        paramMap.put("appid", "YOUR_APP_ID");
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0], tag);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap, tag);
        }
    }

    //重置密码
    public Observable setPassword(String password, EasySuccess... callBacks) {
        // Only the new password goes into the map; no account or verification code is sent with
        // it.
        String url = "https://api.iot-cloud.example:443/api/reset_password";
        HashMap param = new HashMap();
        param.put("password", password);
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, param, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, param);
        }
    }

    public Observable setPassword(String password, String tag, EasySuccess... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/reset_password";
        HashMap param = new HashMap();
        param.put("password", password);
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, param, callBacks[0], tag);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, param, tag);
        }
    }

    //获取用户信息
    public Observable getUserInfo(EasySuccess... callBacks) {
        // GET with no parameters on user/info; setUser sends a PUT to the same URL.
        String url = "https://api.iot-cloud.example:443/api/user/info";
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsGetNoParams(url, callBacks[0]);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsGetNoParams(url);
        }
    }

    //设置用户信息
    private Observable setUser(UserBean userBean, String tag, EasySuccess easySuccess) {
        String url = "https://api.iot-cloud.example:443/api/user/info";
        // Builds a partial update: each field is added only when set, so a bean with just city
        // filled and sex 0 sends a body containing only city.
        HashMap param = new HashMap();
        if (!TextUtils.isEmpty(userBean.getAvatar())) {
            param.put("avatar", userBean.getAvatar());
        }
        if (!TextUtils.isEmpty(userBean.getBirthday())) {
            param.put("birthday", userBean.getBirthday());
        }
        // Zero is treated as unset, so a sex value of 0 can never be sent.
        if (userBean.getSex() != 0) {
            param.put("sex", userBean.getSex());
        }
        if (!TextUtils.isEmpty(userBean.getCity())) {
            param.put("city", userBean.getCity());
        }
        if (!TextUtils.isEmpty(userBean.getAddress())) {
            param.put("address", userBean.getAddress());
        }
        if (!TextUtils.isEmpty(userBean.getUsername())) {
            param.put("username", userBean.getUsername());
        }
        if (!TextUtils.isEmpty(userBean.getPhone())) {
            param.put("phone", userBean.getPhone());
        }
        if (!TextUtils.isEmpty(userBean.getEmail())) {
            param.put("email", userBean.getEmail());
        }
        if (!TextUtils.isEmpty(userBean.getName())) {
            param.put("name", userBean.getName());
        }
        if (!TextUtils.isEmpty(userBean.getCompany())) {
            param.put("company", userBean.getCompany());
        }
        if (!TextUtils.isEmpty(userBean.getJob())) {
            param.put("job", userBean.getJob());
        }
        // An empty or null tag selects the untagged EasyHttps calls. Unlike the public methods,
        // the mode here is chosen by a null check on easySuccess, not by a varargs length.
        if (!TextUtils.isEmpty(tag)) {
            if (easySuccess != null) {
                EasyHttps.getInstance().doHttpsPut(url, param, easySuccess, tag);
                return null;
            } else {
                return EasyHttps.getInstance().doRxHttpsPut(url, param, tag);
            }
        } else {
            if (easySuccess != null) {
                EasyHttps.getInstance().doHttpsPut(url, param, easySuccess);
                return null;
            } else {
                return EasyHttps.getInstance().doRxHttpsPut(url, param);
            }
        }

    }

    /**
     * Puts feedback_content even when it is null; category and device are left out when null. The
     * tag is forwarded to EasyHttps as given, null included.
     */
    public Observable addFeedback(String feedback_content, String category, String device, String tag, EasySuccess<String>... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/feedback";
        HashMap paramMap = new HashMap<>();
        paramMap.put("feedback_content", feedback_content);
        if (category != null) {
            paramMap.put("category", category);
        }
        if (device != null) {
            paramMap.put("device", device);
        }
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0], tag);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap, tag);
        }
    }


    /**
     * 绑定推送客户端id
     *
     * @param client_id  推送客户端id
     * @param clientType 客户端类型
     */
    public Observable bindPhone(String client_id, String clientType, String tag, EasySuccess<String>... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/client/bind";
        HashMap paramMap = new HashMap<>();
        // client_id and client_type are both put, so null arguments become null map values.
        paramMap.put("client_id", client_id);
        paramMap.put("client_type", clientType);
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0], tag);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap, tag);
        }
    }


    public Observable bindDevice(String iotId, boolean isAdmin, String tag, EasySuccess<String>... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/device/bind";
        HashMap paramMap = new HashMap<>();
        paramMap.put("iot_id", iotId);
        // is_admin is stored as a boxed Boolean, while the iot_id value is a String.
        paramMap.put("is_admin", isAdmin);
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0], tag);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap, tag);
        }
    }

    //绑定位置
    public Observable bindDeviceLocation(float longitude, float latitude, String device, String tag, EasySuccess<String>... callBacks) {
        String url = "https://api.iot-cloud.example:443/api/location";
        HashMap paramMap = new HashMap<>();
        paramMap.put("device", device);
        // Coordinates travel as boxed Floats, which hold about seven significant digits, so a
        // longitude such as 116.397128 keeps only about four decimal places.
        paramMap.put("longitude", longitude);
        paramMap.put("latitude", latitude);
        if (callBacks.length > 0) {
            EasyHttps.getInstance().doHttpsPost(url, paramMap, callBacks[0], tag);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsPost(url, paramMap, tag);
        }
    }

    //获取位置信息
    public Observable getDeviceLocation(String deviceId, String tag, EasySuccess<String>... callBacks) {
        // deviceId is joined into the path as is; a null id produces the path ending
        // "location/null".
        String url = "https://api.iot-cloud.example:443/api/location/" + deviceId;
        if (callBacks.length > 0) {
            // Unlike bindDeviceLocation, nothing goes in a body; the device is chosen only by the
            // path segment.
            EasyHttps.getInstance().doHttpsGetNoParams(url, callBacks[0], tag);
            return null;
        } else {
            return EasyHttps.getInstance().doRxHttpsGetNoParams(url, tag);
        }
    }

    //初始化app
    private void initApp(CallBack callBack) {

    }

    //登录
    private void login() {

    }


}
