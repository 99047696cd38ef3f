package com.zenlatix.wabouserpayment.bean;

/**
 * The game order the server issued for a payment.
 */
public class PaymentParamsResult {
    private long gameOrderId;

    public long getGameOrderId() {
        return gameOrderId;
    }
}
