package com.zenlatix.wabouserpayment.bean;

import java.util.Map;

/**
 * Binds the login of a type and its params to the session's account.
 */
public class BindRead {
    private String loginType;
    private Map<String, String> params;

    public BindRead(String loginType, Map<String, String> params) {
        this.loginType = loginType;
        this.params = params;
    }
}
