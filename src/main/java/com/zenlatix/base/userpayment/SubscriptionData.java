package com.zenlatix.base.userpayment;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The server's subscription items, passed through as they are.
 */
public class SubscriptionData {
    private List<JsonObject> subscriptionItems;

    public SubscriptionData(List<JsonObject> subscriptionItems) {
        this.subscriptionItems = subscriptionItems;
    }

    @Override
    public String toString() {
        return "SubscriptionData " + subscriptionItems;
    }
}
