/*
 * Walks the app through one scripted session and prints each result instead of asserting. show()
 * prints the return value of an ilop module call made through the test base, and library() turns a
 * callback into one printed line, blocking with await until it arrives. The order of steps
 * matters: each verification code read by lastCode must follow its get_verify_code, the logins
 * follow sign-up and reset, the network-config loop needs the device placed in range first, and
 * login_out comes last.
 */
package com.belrovex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;
import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.network.exception.OaException;
import com.belderix.ap25.openalib.network.living_link.OpenARequest;
import com.belderix.ap25.openalib.presenter.LivinglinkPresenter;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;

/**
 * The start: MainApplication and MainActivity from the manifest, with the stand-ins, and the JS
 * side played for ilop and mta calls; then a few library calls that no JS reaches.
 * Run with: mvn -B test -Dtest=StartExample
 */
public class StartExample extends JsTestBase {

    @Test
    public void start() {
        System.out.println("== app started, launch screen up; JS hides it");
        host.callModule("ilop", "removeLauchScreenView");
        show("checkSettingPermission");
        host.callModule("ilop", "startPermissionActivity");
        System.out.println("ilop.startPermissionActivity -> " + shadowOf(activity).getNextStartedActivityForResult().intent);

        System.out.println("== account");
        show("get_verify_code", "13900000000", "1", "86");
        // lastCode returns the code generated by the preceding get_verify_code for this account,
        // and AccountServer discards a code once it is used.
        show("sign_up", "13900000000", "secret", server.lastCode("13900000000"), "86");
        show("get_verify_code", "13900000000", "2", "86");
        show("reset_password", "13900000000", "secret-2", server.lastCode("13900000000"), "86");
        // The old password is tried after the reset, so this login is expected to be refused and
        // the next one, with secret-2, to succeed.
        show("login_in", "13900000000", "secret", "86");
        show("login_in", "13900000000", "secret-2", "86");
        show("check_login_status");

        System.out.println("== device cloud");
        show("public_interface", "/uc/listBindingByAccount", "1.0.2", map("pageNo", 1, "pageSize", 20));
        show("public_interface", "/thing/properties/set", "1.0.2", map("iotId", "purifier-01", "items", map("PowerSwitch", 1)));
        // Puts one device in range before network configuration starts, so each mode has a device
        // to find.
        LocalDeviceMgr.getInstance().setDevicesInRange(new LocalDevice("a1PurifierPK", "purifier-01"));
        for (String mode : new String[]{"broadcast", "ap"}) {
            // The event count is taken before each mode, and the loop waits for at least two new
            // events; their content is only printed at the end.
            int before = events().size();
            host.callModule("ilop", "start_network_config", "home-wifi", "wifi-pass", map("productKey", "a1PurifierPK"), mode);
            await(() -> events().size() >= before + 2);
        }
        host.callModule("ilop", "stop_network_config");
        library("LivinglinkPresenter.getDeviceProperties", cb -> LivinglinkPresenter.getInstance().getDeviceProperties("purifier-01", cb));

        System.out.println("== location, log path, tracking");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.397128);
        fix.setLatitude(39.916527);
        // Gives the network provider a last known fix, so getGeoLocation has a location to report.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        show("getGeoLocation");
        // list()[0] takes whichever log file the directory lists first, so at least one must
        // exist; the next call asks for a name that has no file.
        show("getLogPath", new File(LogcatHelper.PATH_LOGCAT).list()[0]);
        show("getLogPath", "unknown.db");
        host.callModule("mta", "trackEvent", "login_done", map("way", "password"));
        host.callModule("mta", "trackPageViewBegin", "Main");
        System.out.println("mta.trackEvent and mta.trackPageViewBegin logged by the stat stand-in");

        System.out.println("== account calls with no JS caller");
        OpenARequest request = OpenARequest.getInstance();
        library("OpenARequest.checkAccount", cb -> request.checkAccount("86", "13900000000", cb));
        library("OpenARequest.getUserInfo", cb -> request.getUserInfo(cb));
        library("OpenARequest.addFeedback", cb -> request.addFeedback("quiet mode too loud", "noise", "purifier-01", null, cb));
        library("OpenARequest.bindDeviceLocation", cb -> request.bindDeviceLocation(116.39f, 39.91f, "purifier-01", null, cb));
        library("OpenARequest.getDeviceLocation", cb -> request.getDeviceLocation("purifier-01", null, cb));

        show("login_out");
        // The second logout runs after the session has already ended, so its printed result shows
        // that case.
        show("login_out");
        // Prints every event collected during the run, in order.
        for (Object event : events()) {
            System.out.println("event notification: " + event);
        }
    }

    private void show(String method, Object... args) {
        System.out.println("ilop." + method + " -> " + call("ilop", method, args));
    }

    private static void library(String name, Consumer<CallBack<String, OaException>> call) {
        AtomicReference<String> answer = new AtomicReference<>();
        call.accept(new CallBack<String, OaException>() {
            public void onError(OaException e) {
                // An error is turned into text with its code and message, so both outcomes print
                // as one line.
                answer.set("error " + e.getCode() + " " + e.getMsg());
            }

            public void onSuccess(String reply) {
                answer.set(reply);
            }
        });
        await(() -> answer.get() != null);
        System.out.println(name + " -> " + answer.get());
    }
}
