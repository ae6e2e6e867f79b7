package com.belrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.belderix.ap25.openalib.utils.SPUtils;

import org.junit.Test;

public class AccountJobsTest extends JsTestBase {

    @Test
    public void signUpStoresToken() {
        JSONObject answer = signUp("13800000001", "pw-1");
        assertNull(answer.get("error"));
        assertEquals(answer.getString("result"), SPUtils.getInstance().getString("sp_token"));
        assertFalse(SPUtils.getInstance().getString("sp_refresh_token").isEmpty());
    }

    @Test
    public void loginReturnsIdentityAndToken() {
        signUp("13800000002", "pw-2");
        JSONObject result = call("ilop", "login_in", "13800000002", "pw-2", "86").getJSONObject("result");
        assertFalse(result.getString("identityId").isEmpty());
        assertEquals(SPUtils.getInstance().getString("sp_token"), result.getString("token"));
    }
}
