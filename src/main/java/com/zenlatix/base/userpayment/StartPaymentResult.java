package com.zenlatix.base.userpayment;

/**
 * The game order a payment was started with.
 */
public class StartPaymentResult {
    private long gameOrderId;

    public StartPaymentResult(long gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public long getGameOrderId() {
        return gameOrderId;
    }
}
