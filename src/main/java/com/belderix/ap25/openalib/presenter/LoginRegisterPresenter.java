/*
 * Logs a user in by phone number, then sets up the Livinglink session that goes with the new
 * account. Input is checked first; a failed check shows a toast and returns without calling the
 * CallBack. Valid input goes to the password or verification-code request on OpenARequest. The
 * login response then runs through one chain: the tokens are parsed and stored, the Livinglink
 * presenter authorizes with the access token, refreshes its own token and binds the account. The
 * singleton holds the shared LivinglinkPresenter and the last parsed TokenMsg, which the success
 * callback returns as JSON.
 */
package com.belderix.ap25.openalib.presenter;

import com.alibaba.fastjson.JSON;
import com.belderix.ap25.openalib.R;
import com.belderix.ap25.openalib.base.BaseApplication;
import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.network.exception.OaException;
import com.belderix.ap25.openalib.network.living_link.OpenARequest;
import com.belderix.ap25.openalib.opena_bean.TokenMsg;
import com.belderix.ap25.openalib.utils.BaseConstant;
import com.belderix.ap25.openalib.utils.SPUtils;
import com.belderix.ap25.openalib.utils.StringUtil;
import com.belderix.ap25.openalib.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class LoginRegisterPresenter {

    /**
     * The only instance, created on the first getInstance call.
     */
    private static LoginRegisterPresenter loginRegisterPresenter = null;

    /**
     * Written in the first step of loginChain and read by the subscriber at the end. Because it
     * lives on the singleton, logins that overlap share it, and onSuccess reports whichever token
     * was parsed last.
     */
    TokenMsg tokenMsg = null;

    /**
     * Values passed to login that choose which request is built.
     */
    private static final int LOGIN_WAY_PWD = 101;
    private static final int LOGIN_WAY_CODE = 102;

    private static final int LOGIN_PHONENUM_NOTNULL = 000001;
    private static final int LOGIN_PWD_NOTNULL = 000002;
    private static final int LOGIN_PHONENUM_INCORRECT = 000003;
    private static final int LOGIN_PWD_LENGTH_ERR = 0000004;
    private static final int LOGIN_PHONEORPWD_ERR = 0000005;
    /**
     * Set only in getInstance, together with the singleton, so loginChain relies on callers having
     * gone through getInstance.
     */
    private static LivinglinkPresenter livinglinkPresenter;

    private LoginRegisterPresenter() {

    }


    /**
     * The instance and livinglinkPresenter are both assigned under the class lock, so concurrent
     * first calls create one instance and set both fields together.
     */
    public static LoginRegisterPresenter getInstance() {
        synchronized (LoginRegisterPresenter.class) {
            if (loginRegisterPresenter == null) {
                loginRegisterPresenter = new LoginRegisterPresenter();
                livinglinkPresenter = LivinglinkPresenter.getInstance();
            }
        }
        return loginRegisterPresenter;

    }


    /**
     * 密码登录
     *
     * @param phoneNum
     * @param pwd
     */
    public void loginByPwd(String phoneNum, String pwd, CallBack<String, OaException> callBack) {
        // A null areaCode makes login use the request overload without an area code.
        login(null, phoneNum, pwd, LOGIN_WAY_PWD, callBack);
    }

    /**
     * 密码登录
     *
     * @param phoneNum
     * @param pwd
     */
    public void loginByPwd(String areaCode, String phoneNum, String pwd, CallBack<String, OaException> callBack) {
        login(areaCode, phoneNum, pwd, LOGIN_WAY_PWD, callBack);
    }

    /**
     * 验证码登录
     *
     * @param phoneNum
     * @param verificationCode
     */
    public void loginByCode(String phoneNum, String verificationCode, CallBack<String, OaException> callBack) {
        // Code login never sends an area code, whatever the caller's region.
        login(null, phoneNum, verificationCode, LOGIN_WAY_CODE, callBack);
    }

    /**
     * 登录
     *
     * @param areaCode       区域码
     * @param phoneNum       手机号
     * @param passwordOrCode        密码或者验证码
     * @param loginWay       登录方式
     * @param callBack
     */
    private void login(String areaCode, String phoneNum, String passwordOrCode, int loginWay, CallBack<String, OaException> callBack) {
        // Checks run in order: phone number first, then passwordOrCode. The first empty value
        // shows its toast and returns, so callBack receives neither onSuccess nor onError.
        if (StringUtil.isEmpty(phoneNum)) {
            ToastUtil.showCusToast(BaseApplication.mContext.getString(R.string.login_phoneNum_notNull));
            return;
        }
        // The two loginWay branches are separate ifs. A value other than 101 or 102 passes the
        // phone check and then does nothing.
        if (LOGIN_WAY_PWD == loginWay) {//密码登录
            if (StringUtil.isEmpty(passwordOrCode)) {
                ToastUtil.showCusToast(BaseApplication.mContext.getString(R.string.login_pwd_notNull));
                return;
            }
            // Only null selects the two-argument request. An empty areaCode string still goes to
            // the three-argument overload.
            if (areaCode == null) {

                loginChain(OpenARequest.getInstance().loginByPwd(phoneNum, passwordOrCode), callBack);
            } else {

                loginChain(OpenARequest.getInstance().loginByPwd(areaCode, phoneNum, passwordOrCode), callBack);
            }
        }
        if (LOGIN_WAY_CODE == loginWay) {//验证码登录
            if (StringUtil.isEmpty(passwordOrCode)) {
                ToastUtil.showCusToast(BaseApplication.mContext.getString(R.string.code_notNull));
                return;
            }
            loginChain(OpenARequest.getInstance().loginByCode(phoneNum, passwordOrCode), callBack);
        }
    }


    /**
     * Chains stages with flatMap, and each stage starts only after the previous one emits: store
     * tokens and call aliLogin, then refreshLivinglinkToken, then bindAccount with the refresh
     * result. An error at any stage reaches onErrorReturn, which calls onError and emits the
     * "ERROR" marker so the subscriber skips onSuccess.
     */
    private void loginChain(Observable observable, final CallBack<String, OaException> callBack) {

        // A null observable ends the login silently, again with no callback.
        if (observable == null) return;

        observable
                .flatMap(new Function<String, Observable<String>>() {
                    @Override
                    public Observable<String> apply(String response) {
                        // Reads the "data" field of the response JSON as a TokenMsg. A malformed
                        // response or missing data throws here, and the error goes to
                        // onErrorReturn.
                        tokenMsg = JSON.parseObject(JSON.parseObject(response).getString("data"), TokenMsg.class);
                        // 存 token
                        SPUtils.getInstance().put(BaseConstant.SP_TOKEN, tokenMsg.getAccessToken());
                        // Both tokens are saved before aliLogin runs, so they stay stored even if
                        // a later stage fails.
                        SPUtils.getInstance().put(BaseConstant.SP_REFRESH_TOKEN, tokenMsg.getRefreshToken());
                        //阿里Token授权
                        return livinglinkPresenter.aliLogin(tokenMsg.getAccessToken(), null);
                    }
                })
                .flatMap(new Function<String, Observable>() {
                    @Override
                    public Observable apply(String response) throws Exception {
                        // 获取 aliyunyun 的 token
                        return livinglinkPresenter.refreshLivinglinkToken(null);
                    }
                })
                .flatMap(new Function<String, Observable>() {
                    @Override
                    public Observable apply(String response) throws Exception {
                        //绑定账号
                        return livinglinkPresenter.bindAccount(response, null);
                    }
                })
                .onErrorReturn(new Function<Throwable, Object>() {
                    @Override
                    public Object apply(Throwable e) throws Exception {
                        // Wraps the throwable via OaException.of, so the caller only sees
                        // OaException.
                        callBack.onError(OaException.of(e));
                        return "ERROR";
                    }
                })
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // A result whose text equals "ERROR" counts as failure. Any other result
                        // reports the stored tokenMsg as JSON, not the bind response itself.
                        if (!"ERROR".equals(result.toString())) {
                            callBack.onSuccess(JSON.toJSONString(tokenMsg));
                        }
                    }
                });

    }


    /**
     * 用户 注册 获取验证码
     *
     * @param phoneNum
     * @param areaCode
     * @param callBack
     */
    public void getCode(String phoneNum, String areaCode, final CallBack<String, OaException> callBack) {
        // Sends the request with no validation of phoneNum or areaCode; the inner callback passes
        // both outcomes through unchanged.
        OpenARequest.getInstance().sendCodeForRegister(phoneNum, areaCode, new CallBack<String, OaException>() {
            @Override
            public void onError(OaException e) {
                callBack.onError(e);
            }

            @Override
            public void onSuccess(String response) {
                callBack.onSuccess(response);
            }
        });
    }


}
