/*
 * Grows only through addItem and keeps duplicates. A fresh list starts empty, so its toString is
 * [].
 */
package com.zenlatix.base.userpayment;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-time items found in this run.
 */
public class OneTimeItemList {
    private List<OneTimeItem> items = new ArrayList<>();

    public void addItem(OneTimeItem item) {
        items.add(item);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
