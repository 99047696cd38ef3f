package com.zenlatix.wabouserpayment.bean;

import java.util.Map;

/**
 * Asks the server for a game order for an item.
 */
public class PaymentParamsRead {
    private String itemId;
    private String paymentMethod;
    private String cpOrderId;
    private Map<String, String> extra;

    public PaymentParamsRead(String itemId, String paymentMethod, String cpOrderId, Map<String, String> extra) {
        this.itemId = itemId;
        this.paymentMethod = paymentMethod;
        this.cpOrderId = cpOrderId;
        this.extra = extra;
    }
}
