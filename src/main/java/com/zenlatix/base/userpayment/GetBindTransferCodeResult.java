package com.zenlatix.base.userpayment;

/**
 * The transfer code bound to the account.
 */
public class GetBindTransferCodeResult {
    private String transferCode;
}
