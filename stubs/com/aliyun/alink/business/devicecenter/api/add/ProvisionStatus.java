// Stand-in for the device centre's provisioning progress.
package com.aliyun.alink.business.devicecenter.api.add;

public enum ProvisionStatus {
    SENDING_WIFI_INFO
}
