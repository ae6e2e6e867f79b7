/*
 * Holds the two tokens of a token reply; fastjson fills the private fields through the setters and
 * maps the snake_case JSON keys to these camelCase fields by the JSONField names.
 */
package com.belderix.ap25.openalib.opena_bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Access and refresh token from the "data" of a token reply.
 */
public class TokenMsg {

    @JSONField(name = "access_token")
    private String accessToken;
    @JSONField(name = "refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
