// Stand-in for the device cloud's mobile channel (a long connection to the cloud). It connects
// when the phone has an active network and an app key (CONNECTFAIL otherwise); binding an account
// needs the connection and an IoT token; the cloud's pushes reach the downstream listeners while
// an account is bound.
package com.aliyun.alink.linksdk.channel.mobile.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.core.base.AError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileChannel {
    private static final MobileChannel instance = new MobileChannel();
    private final List<IMobileConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final List<IMobileDownstreamListener> downstreamListeners = new CopyOnWriteArrayList<>();
    private volatile MobileConnectState state;
    private volatile String boundToken;

    public static MobileChannel getInstance() {
        return instance;
    }

    public void startConnect(Context context, MobileConnectConfig config, IMobileConnectListener listener) {
        if (listener != null) {
            connectListeners.add(listener);
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected() && !TextUtils.isEmpty(config.appkey);
        state = online ? MobileConnectState.CONNECTED : MobileConnectState.CONNECTFAIL;
        for (IMobileConnectListener connectListener : connectListeners) {
            connectListener.onConnectStateChange(state);
        }
    }

    public void registerConnectListener(boolean register, IMobileConnectListener listener) {
        connectListeners.add(listener);
    }

    public void registerDownstreamListener(boolean register, IMobileDownstreamListener listener) {
        downstreamListeners.add(listener);
    }

    public void bindAccount(String iotToken, IMobileRequestListener listener) {
        if (state != MobileConnectState.CONNECTED) {
            listener.onFailure(new AError(4201, "channel not connected"));
        } else if (TextUtils.isEmpty(iotToken)) {
            listener.onFailure(new AError(4202, "iotToken is empty"));
        } else {
            boundToken = iotToken;
            listener.onSuccess("");
        }
    }

    public void unBindAccount(IMobileRequestListener listener) {
        if (state != MobileConnectState.CONNECTED) {
            if (listener != null) {
                listener.onFailure(new AError(4201, "channel not connected"));
            }
            return;
        }
        boundToken = null;
        if (listener != null) {
            listener.onSuccess("");
        }
    }

    /** The cloud side: pushes data on a topic to the bound account's listeners. */
    public void deliverDownstream(String topic, String data) {
        if (boundToken == null) {
            return;
        }
        for (IMobileDownstreamListener listener : downstreamListeners) {
            if (listener.shouldHandle(topic)) {
                listener.onCommand(topic, data);
            }
        }
    }
}
