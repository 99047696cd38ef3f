/*
 * Immutable, filled only through its constructor. With no getters, its four private fields can be
 * read only by reflection, such as Gson serialization, which uses the field names.
 */
package com.zenlatix.base.userpayment;

/**
 * Result of autoLoginAsync.
 */
public class AutoLoginResult {
    private String gameId;
    private long gameAccountId;
    private String loginType;
    private boolean isNew;

    public AutoLoginResult(String gameId, long gameAccountId, String loginType, boolean isNew) {
        this.gameId = gameId;
        this.gameAccountId = gameAccountId;
        this.loginType = loginType;
        this.isNew = isNew;
    }
}
