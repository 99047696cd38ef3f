package com.zenlatix.wabouserpayment.bean;

import com.google.gson.JsonObject;
import java.util.List;

/**
 * The subscription items the server knows for the transaction ids asked.
 */
public class GoogleQuerySubResult {
    private List<JsonObject> subscriptionItems;

    public List<JsonObject> getSubscriptionItems() {
        return subscriptionItems;
    }
}
