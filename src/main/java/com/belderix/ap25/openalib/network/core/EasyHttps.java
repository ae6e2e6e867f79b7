/*
 * Wraps HttpsManager with an authorization token and a check of the JSON reply's "code" field,
 * offering each HTTP verb in a callback form and an Rx form. The callback form takes an
 * EasySuccess and returns null. It delivers code 0 replies raw. Other codes and network failures
 * go to the callback's onError when it also implements CallBack, or else become a toast. The Rx
 * form returns an Observable that emits the raw reply for code 0 and fails with an OaException
 * otherwise. Every public method funnels into preProcessHttpRequest, which builds the token and
 * picks the form by whether a callback was given.
 */
package com.belderix.ap25.openalib.network.core;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.ap25.openalib.R;
import com.belderix.ap25.openalib.base.BaseApplication;
import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.contract.EasySuccess;
import com.belderix.ap25.openalib.network.exception.OaException;
import com.belderix.ap25.openalib.network.living_link.ErrorCode;
import com.belderix.ap25.openalib.utils.SPUtils;
import com.belderix.ap25.openalib.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class EasyHttps {

    private static final String TAG = "EasyHttps";
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static EasyHttps easyHttps;

    private EasyHttps() {
    }

    /**
     * Every call takes the class lock, so concurrent first calls still create only one instance.
     */
    public static EasyHttps getInstance() {
        synchronized (EasyHttps.class) {
            if (easyHttps == null) {
                easyHttps = new EasyHttps();
            }
        }
        return easyHttps;
    }

    /**
     * Callback form: the outcome arrives through success, so nothing is returned.
     */
    public void doHttpsGetNoParams(String url, EasySuccess success, String... tokens) {
        preProcessHttpRequest(url, Method.GET, null, success, tokens);
    }

    /**
     * Rx form: the request runs only once the returned Observable is subscribed.
     */
    public Observable doRxHttpsGetNoParams(String url, String... tokens) {
        return preProcessHttpRequest(url, Method.GET, null, null, tokens);
    }

    /**
     * For GET the map becomes the URL query string, since no body is sent.
     */
    public void doHttpsGet(String url, HashMap<String, Object> map, EasySuccess success, String... tokens) {
        preProcessHttpRequest(url, Method.GET, map, success, tokens);
    }

    public Observable doRxHttpsGet(String url, HashMap<String, Object> map, String... tokens) {
        return preProcessHttpRequest(url, Method.GET, map, null, tokens);
    }

    /**
     * For POST the map is sent as a JSON body.
     */
    public void doHttpsPost(String url, HashMap<String, Object> map, EasySuccess success, String... tokens) {
        preProcessHttpRequest(url, Method.POST, map, success, tokens);
    }

    public Observable doRxHttpsPost(String url, HashMap<String, Object> map, String... tokens) {
        return preProcessHttpRequest(url, Method.POST, map, null, tokens);
    }

    public void doHttpsPostNoParams(String url, EasySuccess success, String... tokens) {
        preProcessHttpRequest(url, Method.POST, null, success, tokens);
    }

    public Observable doRxHttpsPostNoParams(String url, String... tokens) {
        return preProcessHttpRequest(url, Method.POST, null, null, tokens);
    }

    public void doHttpsPut(String url, HashMap<String, Object> map, EasySuccess success, String... tokens) {
        preProcessHttpRequest(url, Method.PUT, map, success, tokens);
    }

    public Observable doRxHttpsPut(String url, HashMap<String, Object> map, String... tokens) {
        return preProcessHttpRequest(url, Method.PUT, map, null, tokens);
    }

    public void doHttpsPutNoParams(String url, EasySuccess success, String... tokens) {
        preProcessHttpRequest(url, Method.PUT, null, success, tokens);
    }

    public Observable doRxHttpsPutNoParams(String url, String... tokens) {
        return preProcessHttpRequest(url, Method.PUT, null, null, tokens);
    }

    public void doHttpsDelte(String url, HashMap<String, Object> map, EasySuccess success, String... tokens) {
        preProcessHttpRequest(url, Method.DELETE, map, success, tokens);
    }

    public Observable doRxHttpsDelte(String url, HashMap<String, Object> map, String... tokens) {
        return preProcessHttpRequest(url, Method.DELETE, map, null, tokens);
    }

    /**
     * With no map, DELETE still sends an empty JSON body.
     */
    public void doHttpsDeleteNoParams(String url, EasySuccess success, String... tokens) {
        preProcessHttpRequest(url, Method.DELETE, null, success, tokens);
    }

    public Observable doRxHttpsDeleteNoParams(String url, String... tokens) {
        return preProcessHttpRequest(url, Method.DELETE, null, null, tokens);
    }


    /**
     * @param url
     * @param method
     * @param map
     * @param success 如果传进来了这个参数，会把错误信息和请求结果一回调, 以便单独处理错误信息和非{@code 0} 的code请求成功信息
     *                如果没传这个参数，统一提醒code-错误信息，然后不处理 code 为 {@code 0} 以外的所有code
     * @param tokens
     */
    public Observable preProcessHttpRequest(String url, Method method, HashMap<String, Object> map, EasySuccess<String> success, String... tokens) {
        // The header value is "Token " plus tokens[0] when given and non-empty, else the value
        // stored under "sp_token". Example: tokens {"abc"} gives "Token abc"; no tokens or {""}
        // gives "Token " plus the stored value. Extra tokens are ignored.
        String token = "Token ";
        if (tokens.length == 0 || (tokens[0] == null || "".equals(tokens[0]))) {
            token += SPUtils.getInstance().getString("sp_token");
        } else {
            token += tokens[0];
        }
        /**
         * 如果传进来了这个参数，会把错误信息和请求结果一回调, 以便单独处理错误信息和非{@code 0} 的code请求成功信息
         * 如果没传这个参数，统一提醒code-错误信息，然后不处理 code 为 {@code 0} 以外的所有code
         */
        if (success != null) {
            call(url, method, map, success, token);
            // Callers of the callback form get null here and must not use the return value.
            return null;
        } else {
            return rxCall(url, method, map, token);
        }
    }

    private void call(String url, Method method, HashMap<String, Object> map, EasySuccess<String> easySuccess, String token) {
        HttpsManager.getInstance().httpRequest(url, method, map, new CallBack<String, OaException>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "success:" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                int code = codeOf(jsonObject);
                if (code == 0) {
                    // The raw reply string, not the parsed object, is handed on for code 0.
                    easySuccess.onSuccess(result);
                } else {
                    // isToast is true, so a plain EasySuccess without CallBack still shows a
                    // message for a non-zero code.
                    handleError(code, result, easySuccess, true);
                }
            }

            @Override
            public void onError(OaException e) {
                Log.i(TAG, "error:" + e);
                // Reached for network failures and non-2xx statuses, which skip the code check;
                // e.code is the value HttpsManager chose.
                if (easySuccess instanceof CallBack) {
                    ((CallBack) easySuccess).onError(e);
                } else {
                    toastAccordingErrorCode(e.code);
                }

            }
        }, token);
    }

    /**
     * The request runs on the io scheduler and the code check in map runs on the main thread. A
     * non-zero code is only logged here (no callback, isToast false) and then fails the stream
     * with an OaException built from the code and reply, leaving any message to the subscriber.
     * HTTP and network errors from HttpsManager bypass map and reach onError directly.
     */
    public synchronized Observable rxCall(String url, Method method, HashMap<String, Object> map, String token) {
        Observable observable = HttpsManager.getInstance().httpRequest(url, method, map, null, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(new Function<String, String>() {
                    @Override
                    public String apply(String result) throws Exception {
                        JSONObject jsonObject = JSON.parseObject(result);
                        int code = codeOf(jsonObject);
                        if (code == 0) {
                            return result;
                        } else {
                            handleError(code, result, null, false);
                            throw new OaException(code, result, true);
                        }
                    }
                });
        return observable;
    }


    /**
     * The reply's "code"; an empty reply or one without a code counts as an unknown error.
     */
    private static int codeOf(JSONObject reply) {
        Integer code = reply == null ? null : reply.getInteger("code");
        // Example: {"code":5} gives 5, while {} gives the unknown-error code, which the callers
        // treat like any other non-zero code.
        return code == null ? ErrorCode.CODE_UNKOWN_ERROR : code;
    }

    /**
     * When the callback also implements CallBack, it receives the code and raw reply as an
     * OaException. Otherwise a toast is shown only when isToast is set, so the Rx path merely logs
     * here.
     */
    private void handleError(int code, String result, EasySuccess easySuccess, boolean isToast) {
        Log.i(TAG, "error--code:" + code + "    msg:" + result);
        if (null != easySuccess && easySuccess instanceof CallBack) {
            ((CallBack) easySuccess).onError(new OaException(code, result));
        } else if (isToast) {
            toastAccordingErrorCode(code);
        }
    }

    /**
     * Looks the code up in ErrorCode.ErrorMap; a code with no entry falls back to the
     * unknown-error string resource, read through BaseApplication.mContext.
     */
    public static void toastAccordingErrorCode(int code) {
        String s = (String) ErrorCode.ErrorMap.get(code);
        if (s != null) {
            ToastUtil.showCusToast(s);
        } else {
            ToastUtil.showCusToast(BaseApplication.mContext.getString(R.string.unkown_error));
        }
    }

}
