package com.zenlatix.base.userpayment;

/**
 * A paid order that the game has not consumed yet.
 */
public class UnconsumeItem {
    private long gameOrderId;
    private String itemId;
    private String cpOrderId;

    public long getGameOrderId() {
        return gameOrderId;
    }
}
