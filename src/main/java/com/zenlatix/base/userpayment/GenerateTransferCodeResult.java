package com.zenlatix.base.userpayment;

/**
 * A newly generated transfer code.
 */
public class GenerateTransferCodeResult {
    private String transferCode;

    public GenerateTransferCodeResult(String transferCode) {
        this.transferCode = transferCode;
    }
}
