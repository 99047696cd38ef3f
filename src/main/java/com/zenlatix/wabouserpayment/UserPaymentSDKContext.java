package com.zenlatix.wabouserpayment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.base.userpayment.ShopItem;
import com.zenlatix.base.userpayment.ShopItemResult;
import com.zenlatix.wabouserpayment.impl.GooglePay;
import com.zenlatix.wabouserpayment.services.UnconsumeItemHandler;

/**
 * What the account and payment part holds while the game runs: the device info, the logged-in
 * account and its session token (the token also on disk), and the shop items.
 */
public class UserPaymentSDKContext {
    public static UserPaymentSDKContext instance = new UserPaymentSDKContext();
    private static final String FILENAME_USER = "WABO_USER";
    private static final String SP_KEY_TOKEN = "SP_KEY_TOKEN";

    private Activity activity;
    private WaboStaticInfo waboStaticInfo;
    private volatile long gameAccountId = 0;
    private volatile String sessionToken = null;
    private ShopItemResult shopItemResult = null;
    private SDKCallback<ShopItemResult> shopItemsAsyncCallback = null;

    public void init(Activity activity, WaboStaticInfo waboStaticInfo) {
        this.activity = activity;
        this.waboStaticInfo = waboStaticInfo;
    }

    public WaboStaticInfo getWaboStaticInfo() {
        return waboStaticInfo;
    }

    /**
     * Keeps the logged-in account; with save the token is also written to disk for the next start.
     * Starts polling the server for unconsumed orders.
     */
    public void setContext(long gameAccountId, String token, boolean save) {
        this.gameAccountId = gameAccountId;
        this.sessionToken = token;
        if (save) {
            activity.getSharedPreferences(FILENAME_USER, Context.MODE_PRIVATE).edit().putString(SP_KEY_TOKEN, token).apply();
        }
        UnconsumeItemHandler.getInstance().onStart();
    }

    /**
     * Drops the account in memory; the token on disk stays.
     */
    public void clear() {
        this.gameAccountId = 0;
        this.sessionToken = null;
    }

    public long getGameAccountId() {
        return gameAccountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getTokenFromDisk(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME_USER, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_TOKEN, null);
    }

    /**
     * Keeps the items and hands them to Google Play: the first list starts it, later ones replace
     * its items. A waiting getShopItemsAsync callback is answered.
     */
    public void initShopItemResult(ShopItemResult result) {
        SDKCallback<ShopItemResult> callback;
        boolean first;
        synchronized (this) {
            first = shopItemResult == null;
            shopItemResult = result;
            callback = shopItemsAsyncCallback;
            shopItemsAsyncCallback = null;
        }
        Log.i(UserPaymentSDK.LOG_TAG, "initShopItemResult with " + result.getItems().size() + " items");
        if (first) {
            GooglePay.instance.init(activity, result);
        } else {
            GooglePay.instance.uploadShopItem(result);
        }
        if (callback != null) {
            callback.success(result);
        }
    }

    public ShopItemResult getShopItemResult() {
        return shopItemResult;
    }

    public ShopItem findByItemId(String itemId) {
        ShopItemResult result = shopItemResult;
        if (result != null) {
            for (ShopItem item : result.getItems()) {
                if (item.getItemId().equals(itemId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Answers at once when the items are known, else when they arrive.
     */
    public void setShopItemsAsyncCallback(SDKCallback<ShopItemResult> callback) {
        ShopItemResult result;
        synchronized (this) {
            result = shopItemResult;
            if (result == null) {
                shopItemsAsyncCallback = callback;
            }
        }
        if (result != null) {
            callback.success(result);
        }
    }
}
