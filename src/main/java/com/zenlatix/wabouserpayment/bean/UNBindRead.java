package com.zenlatix.wabouserpayment.bean;

/**
 * Unbinds the login of a type from the session's account.
 */
public class UNBindRead {
    private String loginType;

    public UNBindRead(String loginType) {
        this.loginType = loginType;
    }
}
