// Stand-in for the mobile channel's connection settings.
package com.aliyun.alink.linksdk.channel.mobile.api;

public class MobileConnectConfig {
    public String appkey;
    public String securityGuardAuthcode;
    public boolean autoSelectChannelHost;
}
