/*
 * Keeps the list reference it is given, without copying, so an empty or null catalogue passes
 * through unchanged.
 */
package com.zenlatix.base.userpayment;

import java.util.List;

/**
 * The item catalogue.
 */
public class ShopItemResult {
    private List<ShopItem> items;

    public ShopItemResult(List<ShopItem> items) {
        this.items = items;
    }

    public List<ShopItem> getItems() {
        return items;
    }
}
