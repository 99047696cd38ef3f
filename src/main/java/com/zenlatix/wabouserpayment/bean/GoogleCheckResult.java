package com.zenlatix.wabouserpayment.bean;

/**
 * The server's answer to a purchase check: the game order the purchase paid.
 */
public class GoogleCheckResult {
    private long gameOrderId;
}
