/*
 * Wraps the Alibaba IoT platform SDKs behind one singleton: account login and binding, token
 * refresh, Wi-Fi pairing of devices, and signed cloud API calls for device binding, sharing,
 * naming and properties. Most public methods build an RxJava Observable whose subscribe body
 * starts one SDK call, then pass it to subscribeRequest. That helper either subscribes at once,
 * when a CallBack is given, or returns the Observable for the caller to subscribe. Results then
 * reach the caller either through the CallBack, posted to the main looper, or through the emitter.
 * Cloud calls share one path: buildIoTRequest, then handleSuccess or handleError. Pairing is
 * callback-only and goes through startLink.
 */
package com.belderix.ap25.openalib.presenter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.api.hotspot.HotspotHelper;
import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.belderix.ap25.openalib.base.BaseApplication;
import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.contract.PairDeviceCallBack;
import com.belderix.ap25.openalib.network.exception.OaException;
import com.belderix.ap25.openalib.utils.SPUtils;
import com.belderix.ap25.openalib.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * livinglink 相关的api
 */
public class LivinglinkPresenter {
    /**
     * Lazily created shared instance, set once inside the synchronized block of getInstance and
     * returned on every later call.
     */
    private static LivinglinkPresenter livinglinkPresenter;
    private static final String TAG = "LivinglinkPresenter";

    /**
     * Private so that getInstance is the only way to obtain the presenter.
     */
    private LivinglinkPresenter() {
    }

    public static LivinglinkPresenter getInstance() {
        // The null check and the assignment happen under the class lock, so two threads racing on
        // the first call still end up sharing a single instance.
        synchronized (LivinglinkPresenter.class) {
            if (livinglinkPresenter == null) {
                livinglinkPresenter = new LivinglinkPresenter();
            }
        }
        return livinglinkPresenter;
    }


    /**
     * 阿里登录，使用authCode登录
     */
    public Observable aliLogin(final String authCode, final CallBack mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                // On a successful auth-code login, an empty string is delivered as the result, so
                // callers learn only that login succeeded and get no session data. The SDK's int
                // error code and message become an OaException.
                OpenAccountSDK.getService(OpenAccountService.class)
                        .authCodeLogin(BaseApplication.mContext, authCode, new LoginCallback() {
                            @Override
                            public void onSuccess(OpenAccountSession openAccountSession) {
                                successCallback(mCallback, emitter, "");
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                handleError(new OaException(i, s), mCallback, emitter);
                            }
                        });
            }
        });
        // With a non-null mCallback the login starts immediately and null is returned; with a null
        // mCallback nothing runs until the caller subscribes to the returned Observable.
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 刷新livinglink token
     */
    public Observable refreshLivinglinkToken(final CallBack mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                // The credential manager is looked up with the application object, while the other
                // SDK calls in this class pass BaseApplication.mContext.
                IoTCredentialManageImpl ioTCredentialManage = IoTCredentialManageImpl.getInstance(BaseApplication.mApp);
                // A network refresh happens only when no IoT token is held yet; an existing
                // non-empty token is returned as it is, with no expiry check in this method.
                if (TextUtils.isEmpty(ioTCredentialManage.getIoTToken())) {
                    ioTCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
                        @Override
                        public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                            String identity = ioTCredentialData.identity;
                            // The identity from the refreshed credential is stored under the key
                            // sp_identity before the new iotToken is delivered, so anything
                            // reading that key after success sees the matching identity.
                            SPUtils.getInstance().put("sp_identity", identity);
                            successCallback(mCallback, emitter, ioTCredentialData.iotToken);
                        }

                        public void onRefreshIoTCredentialFailed(IoTCredentialManageError error) {
                            ALog.i(TAG, "mqtt bindAccount onFailure ");
                            handleError(new OaException(error.errorCode, error.toString()), mCallback, emitter);
                        }
                    });
                } else {
                    // This branch does not go through successCallback. In callback mode it calls
                    // onSuccess directly inside the subscribe body, which subscribeRequest
                    // schedules on the Android main thread.
                    if (mCallback != null) {
                        mCallback.onSuccess(ioTCredentialManage.getIoTToken());
                    } else {
                        emitter.onNext(ioTCredentialManage.getIoTToken());
                        emitter.onComplete();
                    }

                }

            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 账号绑定,绑定当前app的livinglink token
     */
    public Observable bindAccount(final String iotToken, final CallBack mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                // Binds the given IoT token to the mobile channel. Success yields an empty string;
                // failure maps the AError code and message into an OaException.
                MobileChannel.getInstance().bindAccount(iotToken, new IMobileRequestListener() {
                    public void onSuccess(String s) {
                        ALog.i(TAG, "mqtt bindAccount onSuccess");
                        successCallback(mCallback, emitter, "");

                    }

                    public void onFailure(AError aError) {
                        ALog.i(TAG, "mqtt bindAccount onFailure aError = " + aError.getMsg());
                        handleError(new OaException(aError.getCode(), aError.getMsg()), mCallback, emitter);
                    }
                });
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 从服务器获取所有支持的设备列表
     */
    public Observable getSupportDeviceListFromSever(final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                // The parameter map is left empty, so the request carries only the path, API
                // version and iotAuth auth type.
                Map<String, Object> params = new HashMap<>();

                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/thing/productInfo/getByAppKey")
                        .setApiVersion("1.1.1")
                        .setAuthType("iotAuth")
                        .setParams(params)
                        .build();

                // The request is authenticated with iotAuth, which relies on the IoT credential
                // that refreshLivinglinkToken obtains or refreshes.
                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });

        return subscribeRequest(mCallback, observable);
    }

    /**
     * 公共接口调用
     */
    public Observable publicInterfaceAccess(final String path, final String version, final Map<String, Object> map, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {

                // Generic form of the other cloud calls: the caller picks the path, API version
                // and parameter map, and the iotAuth auth type and the response handling stay the
                // same.
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath(path)
                        .setApiVersion(version)
                        .setAuthType("iotAuth")
                        .setParams(map)
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });

        return subscribeRequest(mCallback, observable);
    }


    /**
     * 开始广播配网或AP配网
     */
    public void startBroadcastPairDevice(final String productKey, final String deviceName, final String ssid, final String password, final String linkMode, final PairDeviceCallBack<DeviceInfo, OaException> mCallback) {
        // Only the product key and device name are filled in here; startLink adds the link type
        // before handing the object to AddDeviceBiz.
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = productKey;
        // A null or empty device name becomes an empty string, so the pairing request always
        // carries a non-null name.
        deviceInfo.deviceName = StringUtil.isEmpty(deviceName) ? "" : deviceName;

        // Only the exact string "ap" selects hotspot pairing. Any other value, including null,
        // takes the broadcast path with startLink's flag set to true.
        if (!"ap".equals(linkMode)) {  //广播配网
            startLink(ssid, password, deviceInfo, true, mCallback);
        } else {    //AP 配网
            // AP pairing runs as a chain of nested steps: enable the phone hotspot, discover
            // devices on it, send the Wi-Fi credentials to the matching device, restore the
            // phone's Wi-Fi, then run startLink. A failure at any step ends the chain through
            // mCallback.onError.
            HotspotHelper.getInstance().setupWifiAP(BaseApplication.mContext, new HotspotHelper.ISetupWifiAPListener() {
                @Override
                public void onEnable() {
                    Log.e("配网流程", "创建热点成功");
                    HotspotHelper.getInstance().discoveryDevices(new HotspotHelper.IPAPDiscoveryListener() {
                        @Override
                        public void onFound(LocalDevice localDevice) {
                            Log.e("配网流程", "发现设备");
                            // Devices of another product are ignored and discovery keeps running,
                            // so only a device whose productKey equals the requested one moves the
                            // flow on.
                            if (!productKey.equals(localDevice.productKey)) {
                                return;
                            }
                            // Discovery stops on the first matching device, so at most one device
                            // receives the Wi-Fi credentials.
                            HotspotHelper.getInstance().stopDiscovery();

                            Log.e("配网流程", "发现设备发送Wi-Fi账号密码");
                            HotspotHelper.getInstance().switchAP(localDevice, ssid, password, new HotspotHelper.ISwitchApResultListenr() {
                                @Override
                                public void onSucc(DeviceInfo mDeviceInfo) {
                                    Log.e("配网流程", "switchAp成功");
                                    //切换完成后，拿回原来的網路
                                    HotspotHelper.getInstance().recoverWiFiConnect(BaseApplication.mContext);
                                    // The DeviceInfo returned by switchAP, not the locally built
                                    // one, is passed on. startLink's later productKey check
                                    // therefore compares against the product key reported by
                                    // switchAP.
                                    startLink(ssid, password, mDeviceInfo, false, mCallback);
                                }

                                @Override
                                public void onFail(String s) {
                                    Log.e("配网流程", "switchAp失败===" + s);
                                    // Error codes -105 and -106 are produced locally and are not
                                    // SDK codes. Neither failure is retried, and these callbacks
                                    // run on whatever thread the hotspot helper uses.
                                    mCallback.onError(new OaException(-105, "热点无法正常联网"));
                                }
                            });
                        }
                    });

                }

                @Override
                public void onFail() {
                    mCallback.onError(new OaException(-106, "手机热点没有启动"));
                }
            });
        }
    }


    /**
     * 配网
     */
    private void startLink(final String ssid, final String password, final DeviceInfo deviceInfo, boolean isBle, final PairDeviceCallBack<DeviceInfo, OaException> mCallback) {

        // The flag selects the link type. True, from the broadcast path, sets ALI_BROADCAST;
        // false, after switchAP in the AP path, sets ALI_PHONE_AP.
        if (isBle) {
            deviceInfo.linkType = LinkType.ALI_BROADCAST.getName();
        } else {
            deviceInfo.linkType = LinkType.ALI_PHONE_AP.getName();
        }

        // The device must be registered with AddDeviceBiz before startAddDevice, because the
        // provisioning listener below works on the shared AddDeviceBiz state.
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().startAddDevice(BaseApplication.mContext, new IAddDeviceListener() {

            @Override
            public void onPreCheck(boolean isChecked, DCErrorCode errorCode) {
                System.out.println("==AKM参数检测回调");
            }

            @Override
            public void onProvisionPrepare() {
                System.out.println("==AKM提示用户输入账号密码");
                // The Wi-Fi SSID and password are supplied only when the SDK signals it is ready
                // for them, not when provisioning starts.
                AddDeviceBiz.getInstance().toggleProvision(ssid, password, 60);

            }

            @Override
            public void onProvisioning() {
                System.out.println("配网中");
                // onStart is raised when provisioning begins, and onSuccess or onError follow from
                // onProvisionedResult. None of these are posted to the main looper, so they run on
                // the SDK's callback thread.
                mCallback.onStart();
            }

            @Override
            public void onProvisionStatus(ProvisionStatus status) {
                Log.d(TAG, status.toString());
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo provisionedDevice, DCErrorCode error) {
                // A non-null result is first checked for product key, then for success. A null
                // provisionedDevice is always reported through the error object, whatever
                // isSuccess says.
                if (provisionedDevice != null) {
                    Log.e(TAG, provisionedDevice.toString() + "配网结果");
                    // A device of a different product is rejected with the local code -104 even if
                    // isSuccess is true, so onSuccess is only raised for the requested product.
                    if (!deviceInfo.productKey.equals(provisionedDevice.productKey)) {
                        mCallback.onError(new OaException(-104, "productKey not match"));
                        return;
                    }
                    if (isSuccess) {
                        System.out.println("配网成功");
                        mCallback.onSuccess(provisionedDevice);
                    } else {
                        System.out.println("配网失败：" + error.code + error.msg);
                        // The SDK error code is text; Integer.parseInt turns it into the int code
                        // of the OaException. For example, the code string "1234" becomes
                        // OaException(1234, msg).
                        mCallback.onError(new OaException(Integer.parseInt(error.code), error.msg));
                    }
                } else {
                    mCallback.onError(new OaException(Integer.parseInt(error.code), error.msg));
                }

            }
        });
    }


    /**
     * 配网成功后，绑定设备
     */
    public Observable bindDevice(final String productKey, final String deviceName, final String token, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {

                // Binds a freshly paired device to the logged-in account. The token argument is
                // the kind of value getDeviceToken delivers for the same productKey and
                // deviceName.
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/awss/enrollee/user/bind")
                        .setApiVersion("1.0.2")
                        .addParam("productKey", productKey)
                        .addParam("deviceName", deviceName)
                        .addParam("token", token)
                        .setAuthType("iotAuth")
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 获取设备token
     */
    public Observable getDeviceToken(final String productKey, final String deviceName, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                // The device token comes from the local device manager, not from the cloud. A
                // failure reason string becomes OaException(-1, reason), so callers cannot tell
                // failures apart by code.
                LocalDeviceMgr.getInstance().getDeviceToken(productKey, deviceName, 60000, new IOnDeviceTokenGetListener() {
                    @Override
                    public void onSuccess(String token) {
                        Log.e("配网流程", "获取设备token成功");
                        successCallback(mCallback, emitter, token);
                    }

                    public void onFail(String reason) {
                        Log.e("配网流程", "获取设备token失败" + reason);
                        handleError(new OaException(-1, reason), mCallback, emitter);
                    }
                });
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 修改设备昵称
     */
    public Observable changeNickName(final String nickName, final String iotId, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {

                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/uc/setDeviceNickName")
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .addParam("iotId", iotId)
                        .addParam("nickName", nickName)
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });

        return subscribeRequest(mCallback, observable);
    }


    /**
     * 获取已绑定设备列表
     */
    public Observable listBindingByAccount(final String pageNo, final String pageSize, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/uc/listBindingByAccount")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("pageNo", pageNo)
                        .addParam("pageSize", pageSize)
                        .build();
                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 生成分享二维码
     */
    public Observable generateShareQrCode(final String deviceId, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                // Only one iotId is sent per call, wrapped in a single-element list because the
                // request parameter iotIdList is a list.
                List list = new ArrayList<String>();
                list.add(deviceId);

                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/uc/generateShareQrCode")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("iotIdList", list)
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 解绑设备
     */
    public Observable unbindAccountAndDev(final String deviceId, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/uc/unbindAccountAndDev")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("iotId", deviceId)
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 获取设备属性
     */
    public Observable getDeviceProperties(final String deviceId, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/thing/properties/get")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("iotId", deviceId)
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 扫描分享二维码
     */
    public Observable scanBindByShareQrCode(final String qrKey, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/uc/scanBindByShareQrCode")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("qrKey", qrKey)
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 获取设备信息
     */
    public Observable getDeviceInfo(final String deviceId, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/thing/info/get")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("iotId", deviceId)
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 获取设备属性的时间线数据
     */
    public Observable propertyTimelineGet(final String iotId, final String identifier, final long start, final long end, final String pageSize, final boolean ordered, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                // start and end are passed as long values and ordered as a boolean, as given.
                // pageSize is a String, like pageNo and pageSize in listBindingByAccount.
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/thing/property/timeline/get")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("iotId", iotId)
                        .addParam("identifier", identifier)
                        .addParam("start", start)
                        .addParam("end", end)
                        .addParam("pageSize", pageSize)
                        .addParam("ordered", ordered)
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * 设置设备属性
     */
    public Observable setDeviceProperties(final String deviceId, final Map itemJson, final CallBack<String, OaException> mCallback) {
        final Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {

                // The items map is passed as one request parameter next to iotId; its keys and
                // values go to the server unchanged.
                IoTRequest ioTRequest = new IoTRequestBuilder()
                        .setPath("/thing/properties/set")
                        .setAuthType("iotAuth")
                        .setApiVersion("1.0.2")
                        .addParam("iotId", deviceId)
                        .addParam("items", itemJson)
                        .build();

                buildIoTRequest(emitter, ioTRequest, mCallback);
            }
        });
        return subscribeRequest(mCallback, observable);
    }


    /**
     * Returns null whenever mCallback is non-null, so callers that pass a callback must not use
     * the return value. Callers that pass null must subscribe to the result themselves, or the
     * request never runs.
     */
    @Nullable
    private Observable subscribeRequest(CallBack<String, OaException> mCallback, Observable observable) {
        // Both observation and subscription are moved to the main thread. The subscribe bodies
        // above, and so the SDK calls they start, are therefore launched from the main thread.
        observable = observable.observeOn(AndroidSchedulers.mainThread());
        observable = observable.subscribeOn(AndroidSchedulers.mainThread());

        if (mCallback != null) {
            // In callback mode results go only to mCallback and never to the emitter, so this
            // subscription gets no onNext or onComplete. An error thrown inside a subscribe body
            // would reach this subscription, which has no error consumer.
            observable.subscribe();
        } else {
            return observable;
        }
        return null;
    }


    /**
     * Shared send step for every cloud request. A transport failure becomes OaException(-1,
     * message), and any HTTP-level response goes to handleSuccess, which checks the business code.
     */
    private void buildIoTRequest(final ObservableEmitter emitter, final IoTRequest ioTRequest, final CallBack<String, OaException> mCallback) {

        // A new factory is created on each call, and the client it returns is used for this single
        // request.
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // The exception message is used both for the log and as the OaException message,
                // so a null message gives an OaException with a null message.
                Log.e(TAG, e.getMessage());
                handleError(new OaException(-1, e.getMessage()), mCallback, emitter);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e(TAG, ioTResponse.getMessage());
                Log.e(TAG, ioTResponse.getLocalizedMsg());

                // Any response that arrives, including a non-200 code, is routed to handleSuccess,
                // which decides between success and error.
                handleSuccess(ioTResponse, mCallback, emitter);
            }
        });
    }

    /**
     * Turns a response into a result by its code. 200 delivers the data as a string. Any other
     * code, for example 401 with message "token invalid", becomes OaException(401, "token
     * invalid").
     */
    private void handleSuccess(IoTResponse response, CallBack<String, OaException> mCallback, ObservableEmitter emitter) {
        int code = response.getCode();
        String message = response.getMessage();

        if (code != 200) {
            handleError(new OaException(code, message), mCallback, emitter);
            return;
        }

        // The data object is converted with toString, so callers receive text and must parse it
        // themselves.
        successCallback(mCallback, emitter, response.getData().toString());
    }


    /**
     * Delivers a result in one of two modes. With no callback it emits the value and completes the
     * Observable on the calling thread, and observeOn then moves delivery to the main thread. With
     * a callback it posts onSuccess to the main looper and leaves the emitter untouched.
     */
    private void successCallback(CallBack mCallback, ObservableEmitter emitter, String data) {
        if (mCallback == null) {
            emitter.onNext(data);
            emitter.onComplete();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(data);
                }
            });
        }
    }

    /**
     * Normalises any Throwable into an OaException: OaException instances pass through, and
     * anything else becomes OaException(-1, message). In each mode exactly one sink is used,
     * either the emitter or mCallback.
     */
    private void handleError(Throwable e, CallBack mCallback, ObservableEmitter emitter) {
        // Errors are always posted to the main looper, in both modes; subscribeRequest has an Rx
        // subscriber observe values on the main thread as well.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) {
                    // In Rx mode the error ends the Observable. No later success for the same
                    // emitter is delivered after this point.
                    if (e instanceof OaException) {
                        emitter.onError(e);
                    } else {
                        emitter.onError(new OaException(-1, e.getMessage()));
                    }
                } else {
                    if (e instanceof OaException) {
                        mCallback.onError(e);
                    } else {
                        mCallback.onError(new OaException(-1, e.getMessage()));
                    }

                }
            }
        });
    }
}
