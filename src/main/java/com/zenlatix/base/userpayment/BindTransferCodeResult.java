package com.zenlatix.base.userpayment;

/**
 * Server answer to binding a transfer code: the account taken over.
 */
public class BindTransferCodeResult {
    private long gameAccountId;
}
