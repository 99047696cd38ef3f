package com.zenlatix.base.userpayment;

import java.util.Map;

/**
 * One catalogue item. itemType is "consume", "unconsume" or "subscription"; methodItemMap maps a pay
 * type name ("GOOGLE") to that store's product id.
 */
public class ShopItem {
    private String itemId;
    private double price;
    private String currency;
    private String itemType;
    private Map<String, String> methodItemMap;

    public String getItemId() {
        return itemId;
    }

    public double getDoublePrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public Map<String, String> getMethodItemMap() {
        return methodItemMap;
    }

    public String getItemType() {
        return itemType;
    }

    public boolean isConsume() {
        return "consume".equals(itemType);
    }

    public boolean isUnconsume() {
        return "unconsume".equals(itemType);
    }

    public boolean isSubscription() {
        return "subscription".equals(itemType);
    }
}
