// Stand-in for the device centre's phone hotspot (AP pairing, a device): the hotspot comes up
// where the phone has Wi-Fi, discovery finds the devices in range, and switchAP hands a device
// the Wi-Fi details (an empty SSID fails).
package com.aliyun.alink.business.devicecenter.api.hotspot;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;

public class HotspotHelper {
    private static final HotspotHelper instance = new HotspotHelper();
    private volatile boolean discovering;

    public interface ISetupWifiAPListener {
        void onEnable();

        void onFail();
    }

    public interface IPAPDiscoveryListener {
        void onFound(LocalDevice device);
    }

    public interface ISwitchApResultListenr {
        void onSucc(DeviceInfo deviceInfo);

        void onFail(String reason);
    }

    public static HotspotHelper getInstance() {
        return instance;
    }

    public void setupWifiAP(Context context, ISetupWifiAPListener listener) {
        if (context.getSystemService(Context.WIFI_SERVICE) == null) {
            listener.onFail();
        } else {
            listener.onEnable();
        }
    }

    public void discoveryDevices(IPAPDiscoveryListener listener) {
        discovering = true;
        for (LocalDevice device : LocalDeviceMgr.getInstance().getDevicesInRange()) {
            if (!discovering) {
                return;
            }
            listener.onFound(device);
        }
    }

    public void stopDiscovery() {
        discovering = false;
    }

    /**
     * The password is ignored and no device is reached: any non-empty SSID succeeds at once,
     * unlike the SDK, which hands the Wi-Fi details to the device.
     */
    public void switchAP(LocalDevice device, String ssid, String password, ISwitchApResultListenr listener) {
        if (TextUtils.isEmpty(ssid)) {
            listener.onFail("ssid is empty");
            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = device.productKey;
        deviceInfo.deviceName = device.deviceName;
        listener.onSucc(deviceInfo);
    }

    /**
     * Only logs, unlike the SDK, which puts the phone back on its own Wi-Fi.
     */
    public void recoverWiFiConnect(Context context) {
        Log.i("HotspotHelper", "back to the phone's own Wi-Fi");
    }
}
