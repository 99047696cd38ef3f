package com.zenlatix.wabouserpayment.bean;

/**
 * Asks for the session account's transfer code; no body.
 */
public class GetTransferCodeRead {
}
