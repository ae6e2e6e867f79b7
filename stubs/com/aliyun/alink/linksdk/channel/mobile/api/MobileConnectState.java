// Stand-in for the mobile channel's connection states.
package com.aliyun.alink.linksdk.channel.mobile.api;

public enum MobileConnectState {
    CONNECTED, CONNECTFAIL
}
