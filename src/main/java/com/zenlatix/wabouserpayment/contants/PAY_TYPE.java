package com.zenlatix.wabouserpayment.contants;

/**
 * The payment methods an item can be paid with; the name is the key of ShopItem's method map.
 */
public enum PAY_TYPE {
    GOOGLE
}
