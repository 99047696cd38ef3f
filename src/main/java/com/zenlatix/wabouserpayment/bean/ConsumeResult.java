package com.zenlatix.wabouserpayment.bean;

/**
 * The server's answer to a consume: the order it consumed.
 */
public class ConsumeResult {
    private long gameOrderId;
}
