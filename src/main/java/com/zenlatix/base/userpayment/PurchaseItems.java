package com.zenlatix.base.userpayment;

import java.util.ArrayList;
import java.util.List;

/**
 * The unconsumed orders the server reports.
 */
public class PurchaseItems {
    private List<UnconsumeItem> unconsumeItems;

    public PurchaseItems(List<UnconsumeItem> unconsumeItems) {
        this.unconsumeItems = unconsumeItems;
    }

    public static PurchaseItems newOne() {
        return new PurchaseItems(new ArrayList<UnconsumeItem>());
    }

    public List<UnconsumeItem> getUnconsumeItems() {
        return unconsumeItems;
    }

    /**
     * A sum of mixed game order ids: the same set of ids in any order gives the same value, an
     * empty list gives 0.
     */
    public long toHashValue() {
        long hash = 0;
        for (UnconsumeItem item : unconsumeItems) {
            long h = item.getGameOrderId() * 0x9E3779B97F4A7C15L;
            hash += h ^ (h >>> 31);
        }
        return hash;
    }
}
