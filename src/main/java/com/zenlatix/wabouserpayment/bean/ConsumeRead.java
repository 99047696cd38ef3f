package com.zenlatix.wabouserpayment.bean;

/**
 * Tells the server that the game has consumed a paid order.
 */
public class ConsumeRead {
    private long gameOrderId;

    public ConsumeRead(long gameOrderId) {
        this.gameOrderId = gameOrderId;
    }
}
