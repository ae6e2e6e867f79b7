// Stand-in for the device centre's pairing modes.
package com.aliyun.alink.business.devicecenter.api.add;

public enum LinkType {
    ALI_BROADCAST("broadcast"), ALI_PHONE_AP("phone_ap");

    private final String name;

    LinkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
