package com.zenlatix.base.userpayment;

/**
 * Server answer to the check of a saved token.
 */
public class CheckLoginResult {
    private String gameId;
    private long gameAccountId;

    public String getGameId() {
        return gameId;
    }

    public long getGameAccountId() {
        return gameAccountId;
    }
}
