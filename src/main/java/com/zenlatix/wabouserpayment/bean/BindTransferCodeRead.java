package com.zenlatix.wabouserpayment.bean;

/**
 * Takes over the account that a transfer code belongs to.
 */
public class BindTransferCodeRead {
    private String transferCode;

    public BindTransferCodeRead(String transferCode) {
        this.transferCode = transferCode;
    }
}
