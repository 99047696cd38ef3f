package com.zenlatix.base.userpayment;

/**
 * Hears the items the SDK pushes on its own: unconsumed orders, one-time items, subscriptions.
 */
public interface IPurchaseItemsListener {
    void getPurchaseItems(PurchaseItems result);

    void getOneTimeItems(OneTimeItemList result);

    void getSubscriptionItems(SubscriptionData result);
}
