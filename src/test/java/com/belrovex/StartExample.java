package com.belrovex;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;

import org.junit.Test;

/**
 * The start: MainApplication and MainActivity from the manifest, with the stand-ins, and the JS
 * side played for a few ilop and mta calls. Run with: mvn test -Dtest=StartExample
 */
public class StartExample extends JsTestBase {

    @Test
    public void start() {
        System.out.println("== app started, launch screen up; JS hides it");
        host.callModule("ilop", "removeLauchScreenView");
        show("checkSettingPermission");
        show("get_verify_code", "13900000000", "1", "86");
        show("sign_up", "13900000000", "secret", server.lastCode("13900000000"), "86");
        show("login_in", "13900000000", "secret", "86");
        show("check_login_status");
        show("public_interface", "/uc/listBindingByAccount", "1.0.2", map("pageNo", 1, "pageSize", 20));
        show("getGeoLocation");
        show("getLogPath", "unknown.db");

        System.out.println("== start_network_config, broadcast mode, one device in range");
        LocalDeviceMgr.getInstance().setDevicesInRange(new LocalDevice("a1PurifierPK", "purifier-01"));
        host.callModule("ilop", "start_network_config", "home-wifi", "wifi-pass", map("productKey", "a1PurifierPK"), "broadcast");
        await(() -> events().size() >= 2);
        host.callModule("mta", "trackEvent", "login_done", map("way", "password"));
        System.out.println("mta.trackEvent(login_done) sent to the stat stand-in");
        show("login_out");
        for (Object event : events()) {
            System.out.println("event notification: " + event);
        }
    }

    private void show(String method, Object... args) {
        System.out.println("ilop." + method + " -> " + call("ilop", method, args));
    }
}
