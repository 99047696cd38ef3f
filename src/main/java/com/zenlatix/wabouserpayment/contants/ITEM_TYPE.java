package com.zenlatix.wabouserpayment.contants;

/**
 * The kinds of shop item, as ShopItem.getItemType() names them.
 */
public enum ITEM_TYPE {
    consume,
    unconsume,
    subscription
}
