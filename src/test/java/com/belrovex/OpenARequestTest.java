/*
 * Tests OpenARequest and EasyHttps in both calling styles, callbacks and RxJava Observables,
 * checking that the two give the same outcome for each call. viaCallback and viaRx reduce either
 * style to one value, the reply string or the error, by storing whatever arrives first in an
 * AtomicReference and polling with await; data() then requires code 0 and unwraps the data object.
 * The tests follow the token life cycle, calls that need a token, the encoding of query strings
 * and JSON bodies for each HTTP verb, the mapping of transport failures to error codes, and how a
 * server error reaches a full callback or, with only a success handler, a toast.
 */
package com.belrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.ap25.openalib.R;
import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.contract.EasySuccess;
import com.belderix.ap25.openalib.network.core.EasyHttps;
import com.belderix.ap25.openalib.network.exception.OaException;
import com.belderix.ap25.openalib.network.living_link.OpenARequest;
import com.belderix.ap25.openalib.utils.SPUtils;

import io.reactivex.Observable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;

public class OpenARequestTest extends JsTestBase {

    /**
     * One shared singleton; calls made without a token argument rely on the session it keeps from
     * the last login.
     */
    private final OpenARequest request = OpenARequest.getInstance();

    /** Callback mode: the reply text, or the OaException. */
    private static Object viaCallback(Consumer<CallBack<String, OaException>> call) {
        // The reference carries the result across threads, and await returns once it is non-null,
        // so a callback that never fires keeps the test waiting.
        AtomicReference<Object> out = new AtomicReference<>();
        call.accept(new CallBack<String, OaException>() {
            public void onError(OaException e) {
                out.set(e);
            }

            public void onSuccess(String reply) {
                out.set(reply);
            }
        });
        await(() -> out.get() != null);
        return out.get();
    }

    /** Observable mode: the reply text, or the error. */
    private static Object viaRx(Observable<?> observable) {
        AtomicReference<Object> out = new AtomicReference<>();
        // onNext and onError write to the same reference, so one call yields either the reply or
        // the Throwable.
        observable.subscribe(out::set, out::set);
        await(() -> out.get() != null);
        return out.get();
    }

    private static JSONObject data(Object reply) {
        // The cast makes an unexpected error reply fail loudly at the call site instead of being
        // parsed as JSON.
        JSONObject json = JSON.parseObject((String) reply);
        assertEquals(0, json.getIntValue("code"));
        return json.getJSONObject("data");
    }

    @Test
    public void accountCallsInBothModes() {
        signUp("13700000001", "pw");
        assertTrue(data(viaCallback(cb -> request.checkAccount("86", "13700000001", cb))).getBooleanValue("registered"));
        assertFalse(data(viaRx(request.checkAccount("13700000002"))).getBooleanValue("registered"));
        assertEquals("13700000001", data(viaCallback(cb -> request.getUserInfo(cb))).getString("account"));
        assertEquals("13700000001", data(viaRx(request.getUserInfo())).getString("account"));

        // Reads the refresh token saved under sp_refresh_token once signUp has logged in.
        String refresh = SPUtils.getInstance().getString("sp_refresh_token");
        String newRefresh = data(viaRx(request.refreshToken(refresh))).getString("refresh_token");
        // Refreshing rotates the pair, so the new refresh token must differ from the old one.
        assertNotEquals(refresh, newRefresh);
        // Reusing the refresh token that was just spent must fail with 10004, because the account
        // server removes a refresh token when it is used.
        assertEquals(10004, ((OaException) viaCallback(cb -> request.refreshToken(refresh, cb))).getCode());
        assertNotNull(data(viaCallback(cb -> request.refreshToken(newRefresh, cb))).getString("access_token"));

        viaCallback(cb -> request.destroyToken(cb));
        // After destroyToken with no argument, calls that use the kept session are expected to
        // fail with 10004.
        assertEquals(10004, ((OaException) viaCallback(cb -> request.getUserInfo(cb))).getCode());
        // Logging in again and then destroying that token by value must also end the kept session,
        // which shows that loginByPwd stores the token getUserInfo then uses.
        String token = data(viaRx(request.loginByPwd("13700000001", "pw"))).getString("access_token");
        viaRx(request.destroyToken(token));
        assertEquals(10004, ((OaException) viaRx(request.getUserInfo())).getCode());
    }

    @Test
    public void feedbackPushAndLocationCallsInBothModes() {
        signUp("13700000003", "pw");
        data(viaCallback(cb -> request.addFeedback("too loud", "noise", "dev-1", null, cb)));
        data(viaRx(request.bindPhone("client-1", "android", null)));
        data(viaCallback(cb -> request.bindDevice("iot-1", true, null, cb)));
        data(viaRx(request.bindDeviceLocation(116.39f, 39.9f, "dev-1", null)));
        JSONObject location = data(viaCallback(cb -> request.getDeviceLocation("dev-1", null, cb)));
        // The stored location comes back as the values sent; a tolerance of 0.001 absorbs float
        // rounding through JSON.
        assertEquals(116.39f, location.getFloatValue("longitude"), 0.001f);
        assertEquals(39.9f, data(viaRx(request.getDeviceLocation("dev-1", null))).getFloatValue("latitude"), 0.001f);
        assertEquals(10004, ((OaException) viaRx(request.bindPhone("client-1", "android", "unknown-token"))).getCode());
    }

    @Test
    public void verbsSendQueryAndEscapedJson() throws Exception {
        try (MockWebServer web = new MockWebServer()) {
            for (int i = 0; i < 4; i++) {
                // One reply is queued for each of the four requests: GET, PUT, DELETE and POST.
                web.enqueue(new MockResponse().setBody("{\"code\":0}"));
            }
            web.start(InetAddress.getByName("127.0.0.1"), 0);
            HashMap<String, Object> map = new HashMap<>();
            // The value holds a quote, a backslash, &, =, #, ?, and a newline, and a key holds a
            // quote, all of which break a query string or JSON unless escaped; each must arrive
            // unchanged.
            map.put("s", "a\"b\\c&d=e#f?g\nh");
            map.put("k\"q", 3);
            viaRx(EasyHttps.getInstance().doRxHttpsGet(web.url("/q").toString(), map, "t1"));
            RecordedRequest get = web.takeRequest();
            assertEquals("GET", get.getMethod());
            assertEquals("/q", get.getRequestUrl().encodedPath());
            assertEquals("a\"b\\c&d=e#f?g\nh", get.getRequestUrl().queryParameter("s"));
            assertEquals("3", get.getRequestUrl().queryParameter("k\"q"));
            // The third argument must reach the server as an Authorization header with the prefix
            // Token.
            assertEquals("Token t1", get.getHeader("Authorization"));
            viaCallback(cb -> EasyHttps.getInstance().doHttpsPut(web.url("/p").toString(), map, cb));
            viaRx(EasyHttps.getInstance().doRxHttpsDelte(web.url("/d").toString(), map));
            // takeRequest returns requests in arrival order, and PUT is awaited before DELETE is
            // sent, so this order holds.
            for (String method : new String[]{"PUT", "DELETE"}) {
                RecordedRequest sent = web.takeRequest();
                assertEquals(method, sent.getMethod());
                JSONObject body = JSON.parseObject(sent.getBody().readUtf8());
                assertEquals("a\"b\\c&d=e#f?g\nh", body.getString("s"));
                assertEquals(3, body.getIntValue("k\"q"));
            }
            viaRx(EasyHttps.getInstance().doRxHttpsPostNoParams(web.url("/n").toString()));
            RecordedRequest post = web.takeRequest();
            assertEquals("POST", post.getMethod());
            // A POST with no params must carry an empty body.
            assertEquals(0, post.getBodySize());
        }
    }

    @Test
    public void failuresMapToCodes() throws Exception {
        // This host is the one AccountServer serves, and it answers 404 for a path it does not
        // know; both styles must report 404.
        String unknownPath = "https://api.iot-cloud.example:443/api/no_such_path";
        assertEquals(404, ((OaException) viaCallback(cb -> EasyHttps.getInstance().doHttpsGetNoParams(unknownPath, cb))).getCode());
        assertEquals(404, ((OaException) viaRx(EasyHttps.getInstance().doRxHttpsGetNoParams(unknownPath))).getCode());

        int closedPort;
        // Binding port 0 gets a free loopback port, and closing the socket at once leaves nothing
        // listening, so the connection is refused; the test expects this to map to 404 as well.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort + "/";
        assertEquals(404, ((OaException) viaCallback(cb -> EasyHttps.getInstance().doHttpsGetNoParams(refused, cb))).getCode());
        assertEquals(404, ((OaException) viaRx(EasyHttps.getInstance().doRxHttpsGetNoParams(refused))).getCode());

        try (MockWebServer web = new MockWebServer()) {
            for (int i = 0; i < 8; i++) {
                // More dropped-connection replies are queued than the two calls need, so any extra
                // connection attempt by the client also meets a drop; the expected code for this
                // case is 499.
                web.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            }
            web.start(InetAddress.getByName("127.0.0.1"), 0);
            String dropped = web.url("/").toString();
            assertEquals(499, ((OaException) viaCallback(cb -> EasyHttps.getInstance().doHttpsGetNoParams(dropped, cb))).getCode());
            assertEquals(499, ((OaException) viaRx(EasyHttps.getInstance().doRxHttpsGetNoParams(dropped))).getCode());
        }
    }

    @Test
    public void serverCodeReachesCallBackOrToast() {
        signUp("13700000004", "pw");
        // A wrong password must give 10006 in both styles, the code the account server sends for a
        // wrong account or password.
        assertEquals(10006, ((OaException) viaCallback(cb -> request.loginByPwd("13700000004", "bad", cb))).getCode());
        assertEquals(10006, ((OaException) viaRx(request.loginByPwd("13700000004", "bad"))).getCode());

        AtomicReference<String> success = new AtomicReference<>();
        // An EasySuccess has no error method, so the error has to be shown to the user instead.
        EasySuccess<String> plain = success::set;
        request.loginByPwd("13700000004", "bad", plain);
        // Waits until the latest toast text equals the account_or_pwd_error string; success must
        // never be called.
        await(() -> activity.getString(R.string.account_or_pwd_error).equals(lastToastOrNull()));
        assertEquals(null, success.get());
    }

    /**
     * Gives null while no toast has been shown yet, so the await predicate can run before the
     * first toast without calling lastToast.
     */
    private static String lastToastOrNull() {
        return org.robolectric.shadows.ShadowToast.getLatestToast() == null ? null : AccountJobsTest.lastToast();
    }
}
