package com.zenlatix.wabouserpayment.bean;

/**
 * A request with nothing but the session token.
 */
public class NullBodyRead {
}
