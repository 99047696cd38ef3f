package com.zenlatix.wabouserpayment.inter;

import android.app.Activity;

import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.base.userpayment.ShopItem;
import com.zenlatix.base.userpayment.ShopItemResult;
import com.zenlatix.base.userpayment.StartPaymentResult;

/**
 * A payment method: started with the item list, then asked to pay for a game order.
 */
public interface IPay {
    void init(Activity activity, ShopItemResult shopItemResult);

    void startPayment(long gameOrderId, ShopItem shopItem, String sku, SDKCallback<StartPaymentResult> callback);
}
