package com.zenlatix.base.userpayment;

import java.util.Map;

/**
 * What a login provider hands over: its type and the params sent to the server.
 */
public class ClientLoginParams {
    private LOGIN_TYPE loginType;
    private Map<String, String> params;

    public ClientLoginParams(LOGIN_TYPE loginType, Map<String, String> params) {
        this.loginType = loginType;
        this.params = params;
    }

    public LOGIN_TYPE getLoginType() {
        return loginType;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
