// Stand-in for the device centre's local devices (devices near the phone). The host part places
// devices in range; a paired device gets a bind token, and only a paired device's token is known.
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr instance = new LocalDeviceMgr();
    private final List<LocalDevice> devicesInRange = new CopyOnWriteArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static LocalDeviceMgr getInstance() {
        return instance;
    }

    /** The host part: these devices, and no others, are in pairing mode near the phone. */
    public void setDevicesInRange(LocalDevice... devices) {
        devicesInRange.clear();
        devicesInRange.addAll(Arrays.asList(devices));
    }

    public List<LocalDevice> getDevicesInRange() {
        return devicesInRange;
    }

    public void onDevicePaired(LocalDevice device) {
        tokens.put(device.productKey + "/" + device.deviceName, UUID.randomUUID().toString());
    }

    public void getDeviceToken(String productKey, String deviceName, int timeout, IOnDeviceTokenGetListener listener) {
        String token = tokens.get(productKey + "/" + deviceName);
        if (token != null) {
            listener.onSuccess(token);
        } else {
            listener.onFail("no token of " + productKey + "/" + deviceName + " within " + timeout + "ms");
        }
    }
}
