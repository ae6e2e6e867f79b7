/*
 * Builds OkHttp requests from a URL, verb, parameter map and Authorization value. It runs them on
 * one shared client with a 5-second connect timeout and 10-second read and write timeouts. Passing
 * a CallBack enqueues the call: the OkHttp worker thread wraps the outcome and the callback in an
 * Entity message, and a Handler on the main looper dispatches it in handleMessage, so callbacks
 * run on the main thread. Passing none returns a deferred Observable that executes the call
 * synchronously on the subscribing thread. Both paths map timeouts, refused connections and other
 * I/O failures to distinct ErrorCode values, and keep the HTTP code for non-2xx statuses.
 */
package com.belderix.ap25.openalib.network.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.network.exception.OaException;
import com.belderix.ap25.openalib.network.living_link.ErrorCode;
import com.belderix.ap25.openalib.opena_bean.Entity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpsManager implements Handler.Callback {
    private static final String TAG = "HttpsManager";
    /**
     * Built once in the constructor; httpRequest returns null if it is missing.
     */
    private OkHttpClient client = null;
    /**
     * Used as Message.what for a 2xx reply whose body has already been read.
     */
    public static final int REQUEST_SUCCESS = 200;

    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    // no specify file type.
    public static final MediaType STREAM = MediaType.parse("application/octet-stream");

    /**
     * This constant shadows fastjson's JSON class within this file, which is why transferToBody
     * names that class in full.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HashMap<Integer, CallBack> mCallBackList;
    private static HttpsManager instance;
    /**
     * Bound to the main looper with this object as its callback, so every message posted from
     * OkHttp threads is handled by handleMessage on the main thread.
     */
    private Handler mHandler;

    private HttpsManager() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public static HttpsManager getInstance() {
        synchronized (HttpsManager.class) {
            if (instance == null) {
                instance = new HttpsManager();
            }
            return instance;
        }
    }

    /**
     * The plain overloads return nothing and report through callBack; each doSync overload passes
     * no callback and returns the deferred Observable.
     */
    public void doHttpsGetNoParams(String url, CallBack<String, OaException> callBack, String... tokens) {
        httpRequest(url, Method.GET, null, callBack, tokens);
    }

    public Observable doSyncHttpsGetNoParams(String url, String... tokens) {
        return httpRequest(url, Method.GET, null, null, tokens);
    }

    public void doHttpsGet(String url, Map<String, Object> map, CallBack<String, OaException> callBack, String... tokens) {
        httpRequest(url, Method.GET, map, callBack, tokens);
    }

    public Observable doSyncHttpsGet(String url, Map<String, Object> map, String... tokens) {
        return httpRequest(url, Method.GET, map, null, tokens);
    }

    public void doHttpsPost(String url, Map<String, Object> map, CallBack<String, OaException> callBack, String... tokens) {
        httpRequest(url, Method.POST, map, callBack, tokens);
    }

    public Observable doSyncHttpsPost(String url, Map<String, Object> map, String... tokens) {
        return httpRequest(url, Method.POST, map, null, tokens);
    }

    public void doHttpsPostNoParams(String url, CallBack<String, OaException> callBack, String... tokens) {
        httpRequest(url, Method.POST, null, callBack, tokens);
    }

    public Observable doSyncHttpsPostNoParams(String url, String... tokens) {
        return httpRequest(url, Method.POST, null, null, tokens);
    }

    public void doHttpsPut(String url, Map<String, Object> map, CallBack<String, OaException> callBack, String... tokens) {
        httpRequest(url, Method.PUT, map, callBack, tokens);
    }

    public Observable doSyncHttpsPut(String url, Map<String, Object> map, String... tokens) {
        return httpRequest(url, Method.PUT, map, null, tokens);
    }

    public void doHttpsPutNoParams(String url, CallBack<String, OaException> callBack, String... tokens) {
        httpRequest(url, Method.PUT, null, callBack, tokens);
    }

    public Observable doSyncHttpsPutNoParams(String url, String... tokens) {
        return httpRequest(url, Method.PUT, null, null, tokens);
    }

    public void doHttpsDelte(String url, Map<String, Object> map, CallBack<String, OaException> callBack, String... tokens) {
        httpRequest(url, Method.DELETE, map, callBack, tokens);
    }

    public Observable doSyncHttpsDelte(String url, Map<String, Object> map, String... tokens) {
        return httpRequest(url, Method.DELETE, map, null, tokens);
    }

    public void doHttpsDeleteNoParams(String url, CallBack<String, OaException> callBack, String... tokens) {
        httpRequest(url, Method.DELETE, null, callBack, tokens);
    }

    public Observable doSyncHttpsDeleteNoParams(String url, String... tokens) {
        return httpRequest(url, Method.DELETE, null, null, tokens);
    }

    /**
     * message.what selects the outcome posted by call. REQUEST_SUCCESS carries the body string. -1
     * carries the Response of a non-2xx reply and yields its HTTP code and reason phrase. Each
     * network code yields an OaException with that code and an empty message. Any other what value
     * is ignored. Returning false lets Handler go on to its own handleMessage, which does nothing
     * for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message message) {
        Entity entity = (Entity) message.obj;
        switch (message.what) {
            case REQUEST_SUCCESS:
                Log.d(TAG, "handleSuccess==callback==Requset===" + entity.toString());
                entity.getCallBack().onSuccess(entity.getResult().toString());
                break;
            case -1:
                Response result = (Response) entity.getResult();
                entity.getCallBack().onError(new OaException(result.code(), result.message()));
                break;
            case ErrorCode.CODE_NETWORK_CONNECT_ERROR:
                entity.getCallBack().onError(new OaException(ErrorCode.CODE_NETWORK_CONNECT_ERROR, ""));
                break;
            case ErrorCode.CODE_NETWORK_TIMEOUT:
                entity.getCallBack().onError(new OaException(ErrorCode.CODE_NETWORK_TIMEOUT, ""));
                break;
            case ErrorCode.CODE_NETWORK_ERROR:
                entity.getCallBack().onError(new OaException(ErrorCode.CODE_NETWORK_ERROR, ""));
                break;
        }
        return false;
    }

    /**
     * Synchronized on the instance, so requests are built one at a time, though the calls
     * themselves run elsewhere. Returns null when the client is missing or a callback is given.
     */
    public synchronized Observable<String> httpRequest(String url, Method method, Map<String, Object> map, CallBack callBack, String... tokens) {

        RequestBody body;
        Log.d(TAG, "add==callback" + callBack);
        Request.Builder builder = new Request.Builder();
        if (client == null) {
            return null;
        }
        // For GET the map is moved into the query string and body stays null.
        if (Method.GET == method) {
            url = attachHttpGetParams(url, map);
            builder.get();
        }

        // POST, PUT and DELETE send the map as a JSON body, or an empty body without a map.
        if (Method.POST == method || Method.PUT == method || Method.DELETE == method) {
            body = transferToBody(map);
            builder.addHeader("Content-Type", "application/json");
        } else {
            body = null;
        }
        // transferToBody always returns a body, so each of these branches attaches one for its
        // verb; GET is unaffected because its body is null.
        if (Method.POST == method&&body != null) {
            builder.post(body);
        }
        if (Method.PUT == method&&body != null) {
            builder.put(body);
        }
        if (Method.DELETE == method&&body != null) {
            builder.delete(body);
        }
        // Set after attachHttpGetParams so that GET uses the URL with its query string.
        builder.url(url);
        // Only the first token is used, sent as given; EasyHttps always passes one beginning with
        // "Token ", so its requests always carry the header.
        if (tokens != null && tokens.length > 0 && (!"".equals(tokens[0])) && tokens[0] != null) {
            builder.addHeader("Authorization", tokens[0]);
        }
        Request request = builder.build();
        if (callBack != null) {
            call(request, callBack);
            return null;
        } else {
        return    syncCall(request);
        }
    }

    /**
     * defer runs the call afresh on each subscription, on the subscribing thread, and execute
     * blocks until a reply or a timeout. A 2xx reply emits its body once and completes; a non-2xx
     * reply becomes an OaException with the HTTP code and reason phrase.
     */
    private Observable<String>  syncCall(Request request) {

          return   Observable.defer(new Callable<ObservableSource<String>>() {

              @Override
              public ObservableSource<String> call() throws Exception {
                  Response response =null;
                  try {
                      Log.d(TAG, "begin==syncRequset");
                       response = client.newCall(request).execute();
                      Log.d(TAG, "finish==syncRequset");
                      if (!response.isSuccessful()) {
                          throw new OaException(response.code(), response.message(), true);
                      } else {
                          return Observable.just(response.body().string());
                      }
                  } catch (IOException e) {
                       // Each I/O failure is emitted as an error whose message is the ErrorMap
                       // text for its code, rather than thrown.
                       if (e instanceof SocketTimeoutException) {//判断超时异常
                           return Observable.error(new OaException(ErrorCode.CODE_NETWORK_TIMEOUT, (String) ErrorCode.ErrorMap.get(ErrorCode.CODE_NETWORK_TIMEOUT)));

                       } else if (e instanceof ConnectException) {//没有网络
                           return Observable.error(new OaException(ErrorCode.CODE_NETWORK_CONNECT_ERROR, (String) ErrorCode.ErrorMap.get(ErrorCode.CODE_NETWORK_CONNECT_ERROR)));
                       } else {
                           return Observable.error(new OaException(ErrorCode.CODE_NETWORK_ERROR, (String) ErrorCode.ErrorMap.get(ErrorCode.CODE_NETWORK_ERROR)));
                       }
                  }
              }
          });
    }

    /**
     * Both OkHttp callbacks run on a worker thread and only post messages, so the CallBack itself
     * is always invoked from handleMessage.
     */
    private void call(Request request, CallBack callBack) {
        Log.d(TAG, "begin==Requset");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // obtainMessage takes a pooled Message already aimed at mHandler.
                Message mes = mHandler.obtainMessage();
                mes.obj = new Entity(callBack, null);
                if (e instanceof SocketTimeoutException) {//判断超时异常
                    mes.what = ErrorCode.CODE_NETWORK_TIMEOUT;
                } else if (e instanceof ConnectException) {//没有网络
                    mes.what = ErrorCode.CODE_NETWORK_CONNECT_ERROR;
                } else {
                    mes.what = ErrorCode.CODE_NETWORK_ERROR;
                }
                mHandler.sendMessage(mes);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "finish==Requset");
                if (!response.isSuccessful()) {
                    Message mes = mHandler.obtainMessage();
                    mes.what = -1;//返回的code非2xx
                    // The whole Response goes along so handleMessage can read its code and reason
                    // phrase.
                    mes.obj = new Entity(callBack, response);
                    mHandler.sendMessage(mes);
                } else {
                    Message mes = mHandler.obtainMessage();
                    mes.what = REQUEST_SUCCESS;
                    // The body is read here on the worker thread because string() does I/O and can
                    // be consumed only once; the main thread gets the finished string.
                    mes.obj = new Entity(callBack, response.body().string());
                    mHandler.sendMessage(mes);
                }
            }
        });
    }

    /**
     * Builds the JSON by hand; a null map gives an empty body. Keys and strings are quoted, with
     * backslashes, quotes and control characters escaped; other values use String.valueOf, so
     * null becomes null. Example: {a="x\"y", n=3} gives
     * {"a":"x\\\"y","n":3} (order follows the map).
     */
    private RequestBody transferToBody(Map<String, Object> map) {

        if (map == null) {
            return RequestBody.create(JSON, "");
        }
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            // fastjson quotes and escapes each key, so a key a is written as "a" followed by a
            // colon.
            sb.append(com.alibaba.fastjson.JSON.toJSONString(key) + ":");
            Object value = map.get(key);
            if (value instanceof String) {
                // 转义引号、反斜杠和控制字符，避免破坏JSON结构
                sb.append(com.alibaba.fastjson.JSON.toJSONString(value));
            } else {
                sb.append(value);
            }
            sb.append(",");
        }

        // Every entry ends with a comma, and the last one is dropped, e.g. {"n":3, becomes {"n":3.
        // An empty map skips this step, so the body is {}.
        if (!map.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");
        return RequestBody.create(JSON, sb.toString());
    }

    /**
     * 将参数拼接到url后头
     *
     * @param url
     * @param map
     * @return
     */
    public static String attachHttpGetParams(String url, Map<String, Object> map) {

        if (map == null) {
            return url;
        }
        // Both iterators walk the same map, so keys and values stay paired, each percent-encoded
        // (a value of "a&b" is sent as "a%26b"). Example: "/a" with
        // {x=1, y=2} gives "/a?x=1&y=2". A null map returns the url unchanged; an empty map gives
        // the url plus "?".
        Iterator<String> keys = map.keySet().iterator();
        Iterator<Object> values = map.values().iterator();
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        for (int i = 0; i < map.size(); i++) {
            // A null value is sent as the text null.
            sb.append(Uri.encode(keys.next()) + "=" + Uri.encode(String.valueOf(values.next())));
            // Adds a separator between pairs but not after the last, e.g. x=1&y=2 rather than
            // x=1&y=2&.
            if (i != map.size() - 1) {
                sb.append("&");
            }
        }
        return url + sb.toString();

    }

    /**
     * 使用系统默认的证书校验
     */
    public static class DefaultTrustManager implements X509TrustManager {
        /**
         * Each method looks up the platform trust manager afresh and delegates to it; a failed
         * lookup surfaces as CertificateException.
         */
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        /**
         * Returns an empty array instead of throwing when no platform trust manager can be found.
         */
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

        /**
         * Initialising the factory with a null KeyStore loads the system's default trusted
         * certificates, and the first X509TrustManager found is returned. Setup failures are
         * rethrown as CertificateException, and so is finding none.
         */
        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }
    }

    /**
     * 使用系统默认的hostname校验
     */
    private static class DefaultHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            // Asks HttpsURLConnection for its default verifier on each call, so this follows
            // whatever default is currently installed.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
