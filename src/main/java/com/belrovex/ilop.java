/*
 * Exposes account, device-pairing, location, settings-permission and file-path operations to
 * JavaScript as the module named by getName. Most methods answer through one JS callback, whose
 * argument getWritableMap builds from either an error or a result. Pairing progress and pushed
 * device data come instead as "notification" events, told apart by their type field. Login,
 * sign-up and token refresh keep tokens in SPUtils under sp_token and sp_refresh_token, and
 * sign_up and check_login_status also store the last parsed TokenMsg in a shared field. Pairing
 * broadcasts the network settings, then fetches a device token and binds the device before it
 * reports success.
 */
package com.belrovex;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.contract.PairDeviceCallBack;
import com.belderix.ap25.openalib.network.exception.OaException;
import com.belderix.ap25.openalib.network.living_link.OpenARequest;
import com.belderix.ap25.openalib.opena_bean.TokenMsg;
import com.belderix.ap25.openalib.presenter.LivinglinkPresenter;
import com.belderix.ap25.openalib.presenter.LoginRegisterPresenter;
import com.belderix.ap25.openalib.utils.SPUtils;
import com.belderix.ap25.openalib.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ilop extends ReactContextBaseJavaModule {

    /**
     * The only event name this module emits; the payload's type field says whether it is a
     * network_config progress update or bind_push_data from the mobile channel.
     */
    private static final String EVENT_TYPE = "notification";

    /**
     * Keys of the outer event payload and of the callback argument; JavaScript reads these names,
     * so renaming one changes the contract.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_TOPIC = "topic";
    private static final String KEY_DATA = "data";
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR = "error";
    /**
     * Values of the type field, one for pairing progress and one for downstream push data.
     */
    private static final String MESSAGE_TYPE_NETWORK = "network_config";
    private static final String MESSAGE_TYPE_DATA = "bind_push_data";

    /**
     * Keys inside a network_config event's data map; a single event carries either iot_id or
     * description, depending on the code.
     */
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_STATTUS = "status";
    private static final String KEY_CODE = "code";
    private static final String KEY_DESTRAPTION = "description";
    private static final String KEY_IOT_ID = "iot_id";
    private static final String KEY_MODE = "mode";

    /**
     * Kept so that events can be emitted and the location client can be built from the React
     * context.
     */
    private ReactContext mReactContext;

    /**
     * Written by sign_up and check_login_status after they parse a login or refresh response, and
     * read back within the same request to return and store the tokens.
     */
    private TokenMsg tokenMsg = null;

    /**
     * Replaced on every getGeoLocation call; the client does one low-power fix and then reports to
     * locationListener.
     */
    private AMapLocationClient aMapLocationClient;
    private AMapLocationListener locationListener;
    private AMapLocationClientOption locationClientOption;
    /**
     * Stops check_login_status from registering the channel listeners a second time when it is
     * called again.
     */
    private boolean pushListenersRegistered;

    public ilop(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    /**
     * Starts LogcatHelper, then asks for a single battery-saving location fix. The result reaches
     * rnCallBack through the listener, which calls it exactly once with either lon/lat or an
     * error, since a React Native callback may be invoked only once.
     */
    private void initLocation(final Callback rnCallBack) {
        LogcatHelper.getInstance(getReactApplicationContext().getApplicationContext()).start();
        locationListener = new AMapLocationListener() {
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null location means the location service gave nothing, and it is reported as
                // code -10000 with a fixed message.
                if (aMapLocation != null) {
                    StringBuffer sb = new StringBuffer();
                    //errCode等于0代表定位成功，其他的为定位失败
                    if (aMapLocation.getErrorCode() == 0) {
                        // The doubles are narrowed to float before being serialised, so the JSON
                        // carries float precision, for example {"lon":116.4,"lat":39.9}.
                        float lng = (float) aMapLocation.getLongitude(); //获取经度
                        float lat = (float) aMapLocation.getLatitude();//获取纬度
                        Map<String, Object> location = new HashMap<>();

                        location.put("lon", lng);
                        location.put("lat", lat);
                        System.out.println("定位成功："+ JSON.toJSONString(location));
                        // The JSON text begins with "{", so getWritableMap turns it into a nested
                        // result map, not a string.
                        rnCallBack.invoke(getWritableMap(null,JSON.toJSONString(location)));
                    } else {
                        sb.append("定位失败 ");
                        sb.append("错误码 " + aMapLocation.getErrorCode());
                        sb.append("错误信息 " + aMapLocation.getErrorInfo());
                        sb.append("错误描述 " + aMapLocation.getLocationDetail());
                        System.out.println("定位失败："+ sb.toString());
                        // Failure is reported as code -10000, with the text built above as the
                        // message.
                        rnCallBack.invoke(getWritableMap(new OaException(-10000,sb.toString()),null));
                    }

                } else {
                    rnCallBack.invoke(getWritableMap(new OaException(-10000,"map初始化失败"),null));
                    System.out.println("map初始化失败");
                }
            }
        };

        //创建AMapLocationClient类对象
        aMapLocationClient = new AMapLocationClient(mReactContext);
        //创建定位参数
        locationClientOption = new AMapLocationClientOption();
        //设置定位监听
        aMapLocationClient.setLocationListener(locationListener);
        //设置定位模式为Battery_Saving低功耗模式
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置单次定位
        locationClientOption.setOnceLocation(true);
        // 设置定位参数
        aMapLocationClient.setLocationOption(locationClientOption);
        aMapLocationClient.startLocation();
    }

    /**
     * Emits on React Native's device event emitter, so JS listeners subscribed to eventName
     * receive params.
     */
    private void sendEvent(String eventName, WritableMap params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /*****************
     * 构造回调结果
     * error: 失败时的错误码和错误描述
     * result: 成功时的返回数据
     * ****************/

    private WritableMap getWritableMap(OaException e, String result) {
        // Result rules: with only an error, the map is {result: null, error: {code, message}}.
        // With a non-empty result, error is null and result is a map if the text starts with "{",
        // an array if it starts with "[", and the plain string otherwise. If both are given, error
        // is overwritten with null. If neither is given, the map stays empty.
        WritableMap writableMap = Arguments.createMap();
        Map<String, Object> maps_error = new HashMap<>();
        if (e != null) {
            writableMap.putNull(KEY_RESULT);
            maps_error.put(KEY_CODE, e.getCode());
            maps_error.put("message", e.getMsg());
            WritableMap error = Arguments.makeNativeMap(maps_error);
            writableMap.putMap(KEY_ERROR, error);
        }
        // Example: "[1,2]" becomes a result array, "success" stays a string, and
        // "{\"token\":\"t\"}" becomes a result map.
        if (StringUtil.isNotEmpty(result,true)) {
            writableMap.putNull(KEY_ERROR);
            if (result.startsWith("{")) {
                JSONObject jsonObject = JSON.parseObject(result);
                WritableMap result_map = Arguments.makeNativeMap(jsonObject);
                writableMap.putMap(KEY_RESULT, result_map);
            } else if (result.startsWith("[")) {
                JSONArray jsonArray = JSON.parseArray(result);
                WritableArray result_array = Arguments.makeNativeArray(jsonArray);
                writableMap.putArray(KEY_RESULT, result_array);
            } else {
                writableMap.putString(KEY_RESULT, result);
            }
        }
        return writableMap;
    }

    /**
     * Wraps one pairing status into {type: network_config, data: {...}} and sends it as a
     * notification event. The onStart callback sends progress 0, and every outcome sends progress
     * 100.
     */
    private void sendCofigNet(int _progress, String _status, int _code, String _description, String _mode) {
        WritableMap params = Arguments.createMap();
        params.putString(KEY_TYPE, MESSAGE_TYPE_NETWORK);
        Map<String, Object> maps = new HashMap<>();
        maps.put(KEY_PROGRESS, _progress);
        maps.put(KEY_STATTUS, _status);
        maps.put(KEY_CODE, _code);
        // Code 200 is the success value used by start_network_config, and in that case the text is
        // the bind response, placed under iot_id. Any other code puts the text under description,
        // for example failed with the pairing error message.
        if (200 == _code) {
            maps.put(KEY_IOT_ID, _description);
        } else {
            maps.put(KEY_DESTRAPTION, _description);
        }
        maps.put(KEY_MODE, _mode);
        WritableMap data = Arguments.makeNativeMap(maps);
        params.putMap(KEY_DATA, data);
        sendEvent(EVENT_TYPE, params);
    }

    /*****************************************************************************
     *
     *                            内部接口，请谨慎使用
     *
     * **************************************************************************/

    @ReactMethod
    private void public_interface(String endpoint, String api_version,  ReadableMap requestParams, final Callback rnCallBack) {
        // The ReadableMap's toString output is parsed as JSON, and the request fields are read
        // from its NativeMap entry.
        JSONObject params = JSON.parseObject(requestParams.toString()).getJSONObject("NativeMap");
        // Forwards the endpoint, API version and parameters as given, and passes the server's
        // reply or error back unchanged through getWritableMap.
        LivinglinkPresenter.getInstance().publicInterfaceAccess(endpoint, api_version, params, new CallBack<String, OaException>() {
            @Override
            public void onError(OaException e) {
                rnCallBack.invoke(getWritableMap(e, null));
            }

            @Override
            public void onSuccess(String value) {
                rnCallBack.invoke(getWritableMap(null, value));
            }
        });
    }

    /******************************************************************************
     *
     *                              配网
     *
     * ***************************************************************************/
    @ReactMethod
    private void start_network_config(String ssid, String password, ReadableMap bleConfig, final String mode_flag) {

        // The BLE settings map is unwrapped from its NativeMap entry in the same way as in
        // public_interface.
        JSONObject bleConfig_json = JSON.parseObject(bleConfig.toString()).getJSONObject("NativeMap");

        // productKey is read with a cast, while name is optional and is passed as null when the
        // key is missing. mode_flag is passed on and echoed in every progress event.
        LivinglinkPresenter.getInstance().startBroadcastPairDevice(
                (String) bleConfig_json.get("productKey"),
                bleConfig_json.containsKey("name") ? (String) bleConfig_json.get("name") : null
                , ssid, password, mode_flag, new PairDeviceCallBack<DeviceInfo, OaException>() {

                    @Override
                    public void onStart() {
                        // Reports the start as progress 0 and code 0, before any result exists.
                        sendCofigNet(0, "in_progress", 0, "in progress", mode_flag);
                    }

                    @Override
                    public void onError(OaException errorMsg) {
                        System.out.println("配网回调:code===" + errorMsg.getCode() + "message===" + errorMsg.getMsg());
                        // A pairing failure ends the flow, carrying the SDK error's code and
                        // message.
                        sendCofigNet(100, "failed", errorMsg.getCode(), errorMsg.getMsg(), mode_flag);
                    }

                    @Override
                    public void onSuccess(DeviceInfo successMsg) {
                        // Pairing only finds the device. The token fetch and bind that follow
                        // decide whether the flow ends in success or bind_failed.
                        getDeviceTokenAndBind(successMsg.productKey, successMsg.deviceName, new CallBack<String, OaException>() {

                            @Override
                            public void onError(OaException e) {
                                System.out.println("配网失败回调:code===" + e.getCode() + "message===" + e.getMsg());
                                sendCofigNet(100, "bind_failed", e.getCode(), e.getMsg(), mode_flag);
                            }

                            @Override
                            public void onSuccess(String value) {
                                System.out.println("配网成功回调:" + value);
                                // The bind response is sent with code 200, so sendCofigNet places
                                // it under iot_id.
                                sendCofigNet(100, "success", 200, value, mode_flag);
                            }
                        });
                    }
                });
    }

    /**
     * Chains two requests: getDeviceToken, and then bindDevice with the token it returns. Any
     * failure calls callBack.onError and is turned into the "ERROR" value, which the subscriber
     * skips, so each call reaches exactly one of onError or onSuccess.
     */
    private void getDeviceTokenAndBind(String pk, String dn, CallBack<String, OaException> callBack) {
        LivinglinkPresenter.getInstance().getDeviceToken(pk, dn, null).flatMap(new Function<String, Observable>() {

            @Override
            public Observable apply(String token) throws Exception {
                System.out.println("配网成功回调去调绑定接口:");
                return LivinglinkPresenter.getInstance().bindDevice(pk, dn, token, null);
            }
        }).onErrorReturn(new Function<OaException, Object>() {

            @Override
            public String apply(OaException oaException) throws Exception {
                System.out.println("配网成功回调去调绑定失败:code===" + oaException.getCode() + "message===" + oaException.getMsg());
                callBack.onError(oaException);
                return "ERROR";
            }
        }).subscribe(new Consumer<String>() {

            @Override
            public void accept(String response) throws Exception {
                // A response equal to "ERROR" means the error path has already run, so onSuccess
                // must not fire as well.
                if (!"ERROR".equals(response)) {
                    callBack.onSuccess(response);
                }
            }
        });
    }

    @ReactMethod
    private void stop_network_config() {
        // Stops the SDK's device-adding process; no progress event is sent from here.
        AddDeviceBiz.getInstance().stopAddDevice();
    }

    /******************************************************************
     *
     *                                 登录相关
     *
     * ****************************************************************/

    @ReactMethod
    private void get_verify_code(String accout, String type, String country_code, final Callback rnCallBack) {

        // Java throws NullPointerException on a null type here. A type other than "1" or "2"
        // matches no case, and rnCallBack is then never invoked.
        switch (type) {
            // Type "1" requests a code for the account together with its country code.
            case "1":
                LoginRegisterPresenter.getInstance().getCode(accout, country_code, new CallBack<String, OaException>() {
                    @Override
                    public void onError(OaException e) {
                        rnCallBack.invoke(getWritableMap(e, null));
                    }

                    @Override
                    public void onSuccess(String value) {
                        rnCallBack.invoke(getWritableMap(null, value));
                    }
                });
                break;
            // Type "2" requests a code for changing the password, and country_code is not used.
            case "2":
                OpenARequest.getInstance().sendCodeForChangePwd(accout, new CallBack<String, OaException>() {

                    @Override
                    public void onSuccess(String value) {
                        // The server's reply is replaced by the fixed result "success".
                        rnCallBack.invoke(getWritableMap(null, "success"));
                    }

                    @Override
                    public void onError(OaException error) {
                        rnCallBack.invoke(getWritableMap(error, null));
                    }
                });
                break;
        }
    }

    //包括重置密码
    @ReactMethod
    private void sign_up(String accout, final String password, String validationCode, String country_code, final Callback rnCallBack) {
        // Logs in with the verification code, parses the response's data field into tokenMsg, and
        // then sets the password with that access token. reset_password reaches this same flow, so
        // a single path covers both registration and password reset.
        OpenARequest.getInstance().loginByCode(accout, validationCode).flatMap(new Function<String, Observable>() {
            @Override
            public Observable apply(String loginResponse) throws Exception {
                // The data field is a JSON string inside the response, so the response is parsed
                // twice: once for the outer object and once for TokenMsg.
                tokenMsg = JSON.parseObject(JSON.parseObject(loginResponse).getString("data"), TokenMsg.class);
                return OpenARequest.getInstance().setPassword(password, tokenMsg.getAccessToken());
            }
        }).onErrorReturn(new Function<Throwable, String>() {
            @Override
            public String apply(Throwable e) throws Exception {
                rnCallBack.invoke(getWritableMap(OaException.of(e), null));
                return "error";
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String setPasswordResponse) throws Exception {
                // "error" is the sentinel returned after the failure callback has run, so a real
                // response is assumed never to equal it.
                if (!"error".equals(setPasswordResponse)) {
                    // The callback receives the access token before both tokens are saved to
                    // SPUtils on the next lines.
                    rnCallBack.invoke(getWritableMap(null, tokenMsg.getAccessToken()));
                    SPUtils.getInstance().put("sp_token", tokenMsg.getAccessToken());
                    SPUtils.getInstance().put("sp_refresh_token", tokenMsg.getRefreshToken());
                }
            }
        });
    }

    /**
     * Before logging in, it clears any earlier session: it unbinds the channel account, logs out,
     * and empties both stored tokens. No listeners are passed for the unbind or logout, so the
     * login request starts without waiting for them to finish.
     */
    @ReactMethod
    private void login_in(final String account, final String password, String country_code, final Callback rnCallBack) {
        //首先清理一次
        //首先去解绑定，再去清除登录状态，然后开始登录
        MobileChannel.getInstance().unBindAccount(null);
        LoginBusiness.logout(null);
        SPUtils.getInstance().put("sp_token","");
        SPUtils.getInstance().put("sp_refresh_token","");

        // On success the reply text is only logged. JS receives identityId and token read from
        // SPUtils under sp_identity and sp_token.
        LoginRegisterPresenter.getInstance().loginByPwd(country_code, account, password, new CallBack<String, OaException>() {
            @Override
            public void onError(OaException e) {
                Log.e("login","登录结果"+e.getMsg()+e.getCode());
                rnCallBack.invoke(getWritableMap(e, null));
            }

            @Override
            public void onSuccess(String value) {
                Log.e("login","登录结果"+value);
                Map<String, Object> result = new HashMap<>();
                result.put("identityId", SPUtils.getInstance().getString("sp_identity"));
                result.put("token", SPUtils.getInstance().getString("sp_token"));
                rnCallBack.invoke(getWritableMap(null, JSON.toJSONString(result)));
            }
        });
    }

    //刷新token
    @ReactMethod
    private void check_login_status (final Callback rnCallBack){

        // A refresh is tried only when the SDK reports a login and a non-empty sp_token is stored;
        // otherwise JS gets code -10000 "not login".
        if (LoginBusiness.isLogin()
                && StringUtil.isNotEmpty(SPUtils.getInstance().getString("sp_token",""),false)) {
            //去刷新token
            OpenARequest.getInstance().refreshToken().onErrorReturn(new Function<Throwable, Object>() {
                @Override
                public Object apply(Throwable e) throws Exception {
                    Log.e("判断登录状态",e.getMessage());
                    rnCallBack.invoke(getWritableMap(OaException.of(e), null));
                    return "ERROR";
                }
            }).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    if (!"ERROR".equals(o.toString())) {
                        tokenMsg = JSON.parseObject(JSON.parseObject(o.toString()).getString("data"), TokenMsg.class);
                        SPUtils.getInstance().put("sp_token", tokenMsg.getAccessToken());
                        SPUtils.getInstance().put("sp_refresh_token", tokenMsg.getRefreshToken());
                        Map<String, Object> result = new HashMap<>();
                        result.put("token", SPUtils.getInstance().getString("sp_token"));
                        rnCallBack.invoke(getWritableMap(null, JSON.toJSONString(result)));
                    }
                }
            });
        }else {
            rnCallBack.invoke(getWritableMap(new OaException(-10000,"not login"),null));
        }

        // Registered on the first call only, whatever the login check gave. Every topic is
        // accepted and forwarded to JS as a bind_push_data notification.
        if (pushListenersRegistered) return;
        // The flag is set before the registration calls, so even if a registration throws, a later
        // call will not try again.
        pushListenersRegistered = true;
        // The true flag is passed to the SDK with the listener. The listener's shouldHandle
        // returns true for every topic.
        MobileChannel.getInstance().registerDownstreamListener(true,
                new IMobileDownstreamListener() {
                    @Override
                    public boolean shouldHandle(String topic) {
                        return true;
                    }

                    @Override
                    public void onCommand(String topic, String data) {
                        Map<String, Object> maps = new HashMap<>();
                        maps.put(KEY_TYPE, MESSAGE_TYPE_DATA);
                        maps.put(KEY_TOPIC, topic);
                        // Payload example: "[...]" becomes a list and "{...}" becomes a map. Any
                        // other text, such as "ok", is sent as a string, so JS has to check the
                        // data type.
                        if (data.startsWith("[")) {
                            maps.put(KEY_DATA, JSON.parseArray(data));
                        } else if (data.startsWith("{")) {
                            maps.put(KEY_DATA, JSON.parseObject(data));
                        } else {
                            maps.put(KEY_DATA, data);
                        }
                        WritableMap result = Arguments.makeNativeMap(maps);
                        sendEvent(EVENT_TYPE, result);
                    }
                });

        // The connection listener has an empty body, so state changes are received but ignored.
        MobileChannel.getInstance().registerConnectListener(true, new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState state) {
            }
        });
    }

    @ReactMethod
    private void reset_password(String account, String password, String validationCode, String country_code, final Callback rnCallBack) {
        // Runs the sign_up flow: log in by code, then set the new password.
        sign_up(account, password, validationCode, country_code, rnCallBack);
    }

    /**
     * Unbinds the channel account first. Logout and the token clearing happen only after the
     * unbind succeeds, and an unbind failure goes to JS with the SDK's code and message.
     */
    @ReactMethod
    private void login_out(final Callback rnCallBack) {

        //首先去解绑定，再去清除登录状态
        MobileChannel.getInstance().unBindAccount(new IMobileRequestListener() {
            @Override
            public void onSuccess(String response) {
                loginOut(rnCallBack);
            }

            @Override
            public void onFailure(AError aError) {
                rnCallBack.invoke(getWritableMap(new OaException(aError.getCode(),aError.getMsg()),null));
            }
        });

    }

    /**
     * On successful logout, both stored tokens are emptied before JS gets "success".
     */
    private void loginOut(final Callback rnCallBack) {
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                //清空token
                SPUtils.getInstance().put("sp_token","");
                SPUtils.getInstance().put("sp_refresh_token","");
                rnCallBack.invoke(getWritableMap(null,"success"));
            }

            @Override
            public void onLogoutFailed(int code, String msg) {
                // The SDK's code and message are dropped here, and JS always gets -1000 "failed".
                rnCallBack.invoke(getWritableMap(new OaException(-1000,"failed"),null));
            }
        });
    }

    @ReactMethod
    private void getGeoLocation(final Callback callback) {
        System.out.println("开始定位");
        initLocation(callback);
    }

    @ReactMethod
    private void removeLauchScreenView() {

        // Uses the current activity, so getInstance returns the dialog shown by MainActivity when
        // it is the same activity; a null activity reuses the current dialog. hide dismisses it
        // only while it is showing and its activity is not finishing, and then clears the shared
        // instance.
        LoadingDialog.getInstance(mReactContext.getCurrentActivity()).hide();
    }

    @ReactMethod
    private void getLogPath(String filename, Callback callback) {
        // Looks first in the app's database directory, then in LogcatHelper.PATH_LOGCAT, and
        // returns the first existing path. If neither exists, it returns -2 "not find file".
        String result = getReactApplicationContext().getDatabasePath(filename).getAbsolutePath();
        Log.e("filePath:", StringUtil.isNotEmpty(result, true) ? result : "no such file");
        if (new File(result).exists()) {
            callback.invoke(getWritableMap(null, result));
        } else {
            // Example: for the name "app.log" with no such database file, it checks PATH_LOGCAT +
            // "/app.log".
            if (new File(LogcatHelper.PATH_LOGCAT + File.separator + filename).exists()) {
                callback.invoke(getWritableMap(null, LogcatHelper.PATH_LOGCAT + File.separator + filename));
            } else {
                callback.invoke(getWritableMap(new OaException(-2, "not find file"), null));
            }
        }
    }

    @ReactMethod
    private void checkSettingPermission(final Callback callback){
        // Before Android 6.0 the write-settings permission is granted at install time, so canWrite
        // is checked only on Android 6.0 and later.
        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.System.canWrite(getReactApplicationContext().getApplicationContext());
        WritableMap writableMap = Arguments.createMap();
        writableMap.putNull("error");
        Map<String,Object> result = new HashMap<>();
        result.put("haspermission",hasPermission);
        writableMap.putMap("result",Arguments.makeNativeMap(result));
        callback.invoke(writableMap);
    }

    @ReactMethod
    private void startPermissionActivity(){
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getReactApplicationContext().getPackageName()));

        // Opens the system screen where the user can allow this package to write system settings,
        // using request code 100. JS can call checkSettingPermission again afterwards to read the
        // result.
        getReactApplicationContext().startActivityForResult(intent, 100, null);
    }



    @Override
    public String getName() {
        // JavaScript finds this module under the name "ilop", so changing the string breaks every
        // JS call to it.
        return "ilop";
    }
}
