/*
 * Carries an access token and its status from a token query.
 */
package com.normeria.yth.bean;

public class UserTokenRtnData extends BaseBean {

    String accessToken;
    String tokenStatus;

    /**
     * Both fields start as empty strings, so reading either one before a response fills it gives
     * "" rather than null.
     */
    public UserTokenRtnData() {
        accessToken = "";
        tokenStatus = "";
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenStatus() {
        return tokenStatus;
    }

    public void setTokenStatus(String tokenStatus) {
        this.tokenStatus = tokenStatus;
    }
}
