/*
 * Drives the account commands of the ilop module end to end against the account server that the
 * base starts: sign-up, login, verify codes, password reset, login status and logout. It also
 * checks the presenter's input checks. Most tests go through call, which waits for the JS
 * callback, and compare the answer with what SPUtils stored or what the server counted. A failing
 * command answers with an error object holding a code and message instead of a result.
 */
package com.belrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belderix.ap25.openalib.R;
import com.belderix.ap25.openalib.contract.CallBack;
import com.belderix.ap25.openalib.network.exception.OaException;
import com.belderix.ap25.openalib.presenter.LoginRegisterPresenter;
import com.belderix.ap25.openalib.utils.SPUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends JsTestBase {

    private static String sp(String key) {
        return SPUtils.getInstance().getString(key);
    }

    /**
     * Throws NullPointerException if the answer has no error object.
     */
    private static int errorCode(JSONObject answer) {
        return answer.getJSONObject("error").getIntValue("code");
    }

    @Test
    public void signUpStoresToken() {
        JSONObject answer = signUp("13800000001", "pw-1");
        assertNull(answer.get("error"));
        // The sign-up result is the access token, which must also be stored under sp_token.
        assertEquals(answer.getString("result"), sp("sp_token"));
        assertFalse(sp("sp_refresh_token").isEmpty());
    }

    @Test
    public void resetPasswordReplacesOldPassword() {
        signUp("13800000003", "old-pw");
        // Type 2 asks for a reset code; server.lastCode then supplies it as the user would type
        // it.
        assertEquals("success", call("ilop", "get_verify_code", "13800000003", "2", "86").getString("result"));
        call("ilop", "reset_password", "13800000003", "new-pw", server.lastCode("13800000003"), "86");
        // 10006 is the wrong-password code, so the old password must stop working.
        assertEquals(10006, errorCode(call("ilop", "login_in", "13800000003", "old-pw", "86")));
        assertNull(call("ilop", "login_in", "13800000003", "new-pw", "86").get("error"));
    }

    @Test
    public void loginReturnsIdentityAndToken() {
        signUp("13800000002", "pw-2");
        JSONObject result = call("ilop", "login_in", "13800000002", "pw-2", "86").getJSONObject("result");
        assertFalse(result.getString("identityId").isEmpty());
        assertEquals(sp("sp_identity"), result.getString("identityId"));
        assertEquals(sp("sp_token"), result.getString("token"));
    }

    @Test
    public void loginStatusRefreshesOrSaysNotLogin() {
        signUp("13800000004", "pw-4");
        call("ilop", "login_in", "13800000004", "pw-4", "86");
        String before = sp("sp_token");
        // check_login_status must refresh, so its token differs from the login token and replaces
        // it in storage.
        String token = call("ilop", "check_login_status").getJSONObject("result").getString("token");
        assertNotEquals(before, token);
        assertEquals(sp("sp_token"), token);

        call("ilop", "login_out");
        JSONObject error = call("ilop", "check_login_status").getJSONObject("error");
        // After logout, status answers -10000 with the message not login.
        assertEquals(-10000, error.getIntValue("code"));
        assertEquals("not login", error.getString("message"));
    }

    @Test
    public void logoutClearsTokensThenFails() {
        signUp("13800000005", "pw-5");
        call("ilop", "login_in", "13800000005", "pw-5", "86");
        assertEquals("success", call("ilop", "login_out").getString("result"));
        assertEquals("", sp("sp_token"));
        assertEquals("", sp("sp_refresh_token"));
        // A second logout, with nothing stored, answers error -1000.
        assertEquals(-1000, errorCode(call("ilop", "login_out")));
    }

    @Test
    public void serverRulesGiveTheirCodes() {
        signUp("13800000006", "pw-6");
        // Codes checked: 10006 wrong password, 10002 unknown account, 10001 sign-up code asked for
        // a registered account, 10005 wrong code at sign-up.
        assertEquals(10006, errorCode(call("ilop", "login_in", "13800000006", "wrong", "86")));
        assertEquals(10002, errorCode(call("ilop", "login_in", "13800000099", "pw", "86")));
        assertEquals(10001, errorCode(call("ilop", "get_verify_code", "13800000006", "1", "86")));
        call("ilop", "get_verify_code", "13800000007", "1", "86");
        assertEquals(10005, errorCode(call("ilop", "sign_up", "13800000007", "pw", "000000x", "86")));
    }

    @Test
    public void otherCodeTypeNeverCallsBack() {
        AtomicReference<Object> answer = new AtomicReference<>();
        int requests = server.requestCount();
        // Type 3 gets no answer and sends no request, so the host is called directly; call would
        // wait until it times out.
        host.callModule("ilop", "get_verify_code", "13800000008", "3", "86",
                (com.facebook.react.bridge.Callback) values -> answer.set(values[0]));
        // Runs pending main-thread work so a late callback would show up.
        ShadowLooper.idleMainLooper();
        assertNull(answer.get());
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void emptyLoginFieldsToastAndSendNothing() {
        // Fails the test if either callback fires; empty fields must stop at the toast.
        CallBack<String, OaException> never = new CallBack<String, OaException>() {
            public void onError(OaException e) {
                throw new AssertionError(e);
            }

            public void onSuccess(String s) {
                throw new AssertionError(s);
            }
        };
        int requests = server.requestCount();
        LoginRegisterPresenter presenter = LoginRegisterPresenter.getInstance();
        // The two-argument form is phone then password; an empty phone shows the phone-required
        // toast.
        presenter.loginByPwd("", "pw", never);
        assertEquals(activity.getString(R.string.login_phoneNum_notNull), lastToast());
        // The three-argument form takes area, phone and password; an empty password gives its own
        // toast.
        presenter.loginByPwd("86", "13800000009", "", never);
        assertEquals(activity.getString(R.string.login_pwd_notNull), lastToast());
        // A null code counts as empty.
        presenter.loginByCode("13800000009", null, never);
        assertEquals(activity.getString(R.string.code_notNull), lastToast());
        ShadowLooper.idleMainLooper();
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void loginWithoutAreaWorksToo() {
        signUp("13800000010", "pw-10");
        AtomicReference<String> answer = new AtomicReference<>();
        LoginRegisterPresenter.getInstance().loginByPwd("13800000010", "pw-10", new CallBack<String, OaException>() {
            public void onError(OaException e) {
                answer.set("error " + e.getCode());
            }

            public void onSuccess(String tokenMsg) {
                answer.set(tokenMsg);
            }
        });
        await(() -> answer.get() != null);
        // Success text contains the stored token; an error would have set text starting with error
        // instead.
        assertTrue(answer.get().contains(sp("sp_token")));
    }

    static String lastToast() {
        // The toast uses a custom view, so its text is read from the tv_toast_msg TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }
}
