// Stand-in for the device centre's pairing (a device). Each step runs on the main looper; the
// Wi-Fi details reach the devices in range (LocalDeviceMgr), and the device of the set product
// answers, or else the first one in range. An empty SSID or no device fails with a numeric code.
// stopAddDevice ends a pairing: no later step runs.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.List;

public class AddDeviceBiz {
    private static final AddDeviceBiz instance = new AddDeviceBiz();
    private volatile DeviceInfo device;
    private volatile IAddDeviceListener listener;

    public static AddDeviceBiz getInstance() {
        return instance;
    }

    public void setDevice(DeviceInfo deviceInfo) {
        device = deviceInfo;
    }

    public void startAddDevice(Context context, IAddDeviceListener addListener) {
        listener = addListener;
        step(addListener, () -> {
            addListener.onPreCheck(true, null);
            addListener.onProvisionPrepare();
        });
    }

    /**
     * The password is never read and the timeout only enters the failure text: the result comes
     * two main-looper turns later, unlike the SDK, where the timeout bounds how long provisioning
     * waits for a device.
     */
    public void toggleProvision(String ssid, String password, int timeoutSeconds) {
        IAddDeviceListener addListener = listener;
        DeviceInfo target = device;
        step(addListener, () -> {
            addListener.onProvisioning();
            addListener.onProvisionStatus(ProvisionStatus.SENDING_WIFI_INFO);
            step(addListener, () -> {
                listener = null;
                if (TextUtils.isEmpty(ssid)) {
                    addListener.onProvisionedResult(false, null, new DCErrorCode("101", "ssid is empty"));
                    return;
                }
                List<LocalDevice> inRange = LocalDeviceMgr.getInstance().getDevicesInRange();
                LocalDevice answered = inRange.isEmpty() ? null : inRange.get(0);
                for (LocalDevice candidate : inRange) {
                    if (candidate.productKey.equals(target.productKey)) {
                        answered = candidate;
                        break;
                    }
                }
                if (answered == null) {
                    addListener.onProvisionedResult(false, null,
                            new DCErrorCode("102", "no device answered within " + timeoutSeconds + "s"));
                    return;
                }
                LocalDeviceMgr.getInstance().onDevicePaired(answered);
                DeviceInfo result = new DeviceInfo();
                result.productKey = answered.productKey;
                result.deviceName = answered.deviceName;
                result.linkType = target.linkType;
                addListener.onProvisionedResult(true, result, null);
            });
        });
    }

    public void stopAddDevice() {
        listener = null;
    }

    private void step(IAddDeviceListener addListener, Runnable step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (addListener != null && addListener == listener) {
                step.run();
            }
        });
    }
}
