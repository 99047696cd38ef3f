package com.zenlatix.wabouserpayment.bean;

/**
 * Asks for a new transfer code for the session's account; no body.
 */
public class GenerateTransferCodeRead {
}
