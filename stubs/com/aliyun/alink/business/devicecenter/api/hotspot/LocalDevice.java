// Stand-in for a device found near the phone.
package com.aliyun.alink.business.devicecenter.api.hotspot;

public class LocalDevice {
    public String productKey;
    public String deviceName;

    public LocalDevice(String productKey, String deviceName) {
        this.productKey = productKey;
        this.deviceName = deviceName;
    }
}
