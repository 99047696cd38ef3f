package com.zenlatix.wabouserpayment.bean;

import java.util.List;

/**
 * Asks for the subscriptions behind these original transaction ids.
 */
public class GoogleQuerySubRead {
    private List<String> originalTransactionIds;

    public GoogleQuerySubRead(List<String> originalTransactionIds) {
        this.originalTransactionIds = originalTransactionIds;
    }
}
