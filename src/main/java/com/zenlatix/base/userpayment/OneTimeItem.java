/*
 * Immutable. toString joins itemId, sku and purchaseTime with single spaces, so "a1", "s1" and 42
 * give "a1 s1 42", and a null id or sku prints as null.
 */
package com.zenlatix.base.userpayment;

/**
 * A non-consumable purchase the game owns.
 */
public class OneTimeItem {
    private String itemId;
    private String sku;
    private long purchaseTime;

    public OneTimeItem(String itemId, String sku, long purchaseTime) {
        this.itemId = itemId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    @Override
    public String toString() {
        return itemId + " " + sku + " " + purchaseTime;
    }
}
