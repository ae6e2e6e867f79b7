// Stand-in for the device-cloud SDK's description of one SDK: name, version and delegate class.
package com.aliyun.iot.aep.sdk.framework.sdk;

public class SDKConfigure {
    public final String name;
    public final String version;
    public final String delegateClass;

    public SDKConfigure(String name, String version, String delegateClass) {
        this.name = name;
        this.version = version;
        this.delegateClass = delegateClass;
    }
}
