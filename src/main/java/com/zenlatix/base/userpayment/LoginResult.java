/*
 * A read-only server answer. With no constructor arguments or setters, its fields can only be
 * filled by reflection, such as Gson, and a field that is absent stays 0, null or false.
 */
package com.zenlatix.base.userpayment;

/**
 * Server answer to a login.
 */
public class LoginResult {
    private long gameAccountId;
    private String sessionToken;
    private String loginType;
    private boolean isNew;

    public long getGameAccountId() {
        return gameAccountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getLoginType() {
        return loginType;
    }

    public boolean isNew() {
        return isNew;
    }
}
