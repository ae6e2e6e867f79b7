/*
 * Exercises device calls that go to the cloud or the local network: the public_interface
 * passthrough, and Wi-Fi pairing through start_network_config in broadcast and ap modes. It also
 * covers LivinglinkPresenter's device calls by callback and by Rx, and pushes forwarded to JS.
 * Pairing reports through network_config events rather than a callback, so pair waits on the event
 * list. Cloud answers echo the request's path, version and params, which is what the asserts
 * compare. A missing login gives code 401 in each of these paths.
 */
package com.belrovex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.network.exception.OaException;
import com.belderix.ap25.openalib.presenter.LivinglinkPresenter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class DeviceCloudTest extends JsTestBase {

    private static final String PK = "a1PurifierPK";

    /**
     * Signs up and logs in so later calls carry a token.
     */
    private void login(String account) {
        signUp(account, "pw");
        call("ilop", "login_in", account, "pw", "86");
    }

    /** Runs start_network_config and returns the data of the events it sent. */
    private List<JSONObject> pair(String ssid, String mode, LocalDevice... inRange) {
        // The devices set here are what discovery reports, so each caller decides which product
        // keys are in range.
        LocalDeviceMgr.getInstance().setDevicesInRange(inRange);
        // Counting events first means only this run's events are returned, even after earlier
        // pairings in the same test.
        int before = events().size();
        host.callModule("ilop", "start_network_config", ssid, "pass", map("productKey", PK), mode);
        // Waits past in_progress events until a final status arrives.
        await(() -> events().size() > before && !"in_progress".equals(last(events()).getString("status")));
        List<JSONObject> sent = events().subList(before, events().size());
        for (JSONObject event : sent) {
            assertEquals("network_config", event.getString("type"));
        }
        return sent;
    }

    private static JSONObject last(List<JSONObject> events) {
        // The data of the newest event; the list must not be empty.
        return events.get(events.size() - 1).getJSONObject("data");
    }

    @Test
    public void publicInterfaceNeedsLogin() {
        call("ilop", "login_out");
        JSONObject error = call("ilop", "public_interface", "/thing/info/get", "1.0.2", map("iotId", "d1")).getJSONObject("error");
        // Without login the call answers 401 and no result.
        assertEquals(401, error.getIntValue("code"));

        login("13600000001");
        // Logged in, the answer echoes path, version and params.
        JSONObject result = call("ilop", "public_interface", "/thing/info/get", "1.0.2", map("iotId", "d1")).getJSONObject("result");
        assertEquals("/thing/info/get", result.getString("path"));
        assertEquals("1.0.2", result.getString("version"));
        assertEquals("d1", result.getJSONObject("params").getString("iotId"));
    }

    @Test
    public void pairingInBroadcastAndApModeBindsDevice() {
        login("13600000002");
        for (String mode : new String[]{"broadcast", "ap"}) {
            // Only the device whose product key is PK gets bound; the fan with otherPK is passed
            // over.
            List<JSONObject> sent = pair("home", mode, new LocalDevice("otherPK", "fan"), new LocalDevice(PK, "purifier-1"));
            JSONObject progress = sent.get(0).getJSONObject("data");
            assertEquals("in_progress", progress.getString("status"));
            // The first event is in_progress at progress 0.
            assertEquals(0, progress.getIntValue("progress"));
            JSONObject done = last(sent);
            assertEquals("success", done.getString("status"));
            assertEquals(200, done.getIntValue("code"));
            assertEquals(mode, done.getString("mode"));
            // iot_id holds the bind request as a JSON string; its path and deviceName show which
            // device was bound.
            JSONObject bind = JSON.parseObject(done.getString("iot_id"));
            assertEquals("/awss/enrollee/user/bind", bind.getString("path"));
            assertEquals("purifier-1", bind.getJSONObject("params").getString("deviceName"));
        }
    }

    @Test
    public void pairingErrors() {
        login("13600000003");
        // Failure codes: 101 empty ssid in broadcast, 102 no device in range, -104 only other
        // products in range, -105 empty ssid in ap mode.
        JSONObject emptySsid = last(pair("", "broadcast", new LocalDevice(PK, "p")));
        assertEquals("failed", emptySsid.getString("status"));
        assertEquals(101, emptySsid.getIntValue("code"));
        JSONObject none = last(pair("home", "broadcast"));
        assertEquals("failed", none.getString("status"));
        assertEquals(102, none.getIntValue("code"));
        assertEquals(-104, last(pair("home", "broadcast", new LocalDevice("otherPK", "fan"))).getIntValue("code"));
        assertEquals(-105, last(pair("", "ap", new LocalDevice(PK, "p"))).getIntValue("code"));

        call("ilop", "login_out");
        // Logged out, pairing ends in bind_failed with code 401 rather than failed.
        JSONObject unbound = last(pair("home", "broadcast", new LocalDevice(PK, "p")));
        assertEquals("bind_failed", unbound.getString("status"));
        assertEquals(401, unbound.getIntValue("code"));

        int before = events().size();
        host.callModule("ilop", "start_network_config", "home", "pass", map("productKey", PK), "broadcast");
        // Stopping right after starting must cancel the run, so no event is sent at all.
        host.callModule("ilop", "stop_network_config");
        ShadowLooper.idleMainLooper();
        assertEquals(before, events().size());
    }

    @Test
    public void presenterDeviceCallsInBothModes() {
        login("13600000004");
        LivinglinkPresenter presenter = LivinglinkPresenter.getInstance();
        AtomicReference<Object> out = new AtomicReference<>();
        CallBack<String, OaException> callBack = new CallBack<String, OaException>() {
            public void onError(OaException e) {
                out.set(e);
            }

            public void onSuccess(String data) {
                out.set(data);
            }
        };
        // The callback gets the cloud's echo as a string.
        presenter.changeNickName("Bedroom", "iot-9", callBack);
        await(() -> out.get() != null);
        JSONObject echo = JSON.parseObject((String) out.getAndSet(null));
        assertEquals("/uc/setDeviceNickName", echo.getString("path"));
        assertEquals("1.0.2", echo.getString("version"));
        assertEquals("Bedroom", echo.getJSONObject("params").getString("nickName"));

        // The Rx forms send success and error to the same reference, so the cast shows which one
        // arrived.
        presenter.propertyTimelineGet("iot-9", "PM25", 1L, 2L, "10", true, null).subscribe(out::set, out::set);
        await(() -> out.get() != null);
        echo = JSON.parseObject((String) out.getAndSet(null));
        assertEquals("/thing/property/timeline/get", echo.getString("path"));
        // The end time 2L comes back as the end param.
        assertEquals(2, echo.getJSONObject("params").getIntValue("end"));

        call("ilop", "login_out");
        presenter.getDeviceInfo("iot-9", null).subscribe(out::set, out::set);
        await(() -> out.get() != null);
        // After logout the Rx error is an OaException with code 401.
        assertEquals(401, ((OaException) out.getAndSet(null)).getCode());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the presenter fails with code -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        presenter.listBindingByAccount("1", "20", callBack);
        await(() -> out.get() != null);
        assertEquals(-1, ((OaException) out.get()).getCode());
    }

    @Test
    public void pushesReachJsAsBindPushData() {
        login("13600000005");
        call("ilop", "check_login_status");
        call("ilop", "check_login_status");
        int before = events().size();
        // Setting properties brings the new values back as a bind_push_data event carrying the
        // items and the iotId.
        LivinglinkPresenter.getInstance().setDeviceProperties("iot-7", Collections.singletonMap("PowerSwitch", 1), null).subscribe();
        await(() -> events().size() > before);
        JSONObject push = events().get(before);
        assertEquals("bind_push_data", push.getString("type"));
        assertEquals(1, push.getJSONObject("data").getJSONObject("items").getIntValue("PowerSwitch"));
        assertEquals("iot-7", push.getJSONObject("data").getString("iotId"));

        int sent = events().size();
        // A downstream message on the channel reaches JS at once, without await, as bind_push_data
        // with the raw text as data.
        MobileChannel.getInstance().deliverDownstream("/account/notice", "filter due");
        assertEquals(sent + 1, events().size());
        JSONObject text = events().get(sent);
        assertEquals("bind_push_data", text.getString("type"));
        assertEquals("filter due", text.getString("data"));
    }
}
