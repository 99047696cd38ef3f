/*
 * Fetches the game's shop item list from the server and keeps it in the SDK context. onStart
 * stores the SharedPreferences and posts a message 10 ms later. Handling that message builds a
 * request from the static game name, platform and pn and posts it asynchronously. On success the
 * result goes to UserPaymentSDKContext and, when preferences were given, is also cached as JSON
 * under SP_KEY_ITEM. On failure the request is posted again after heatInterval milliseconds,
 * repeating until one call succeeds.
 */
package com.zenlatix.wabouserpayment.services;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.base.userpayment.ShopItemResult;
import com.zenlatix.base.userpayment.State;
import com.zenlatix.wabouserpayment.ServerCall;
import com.zenlatix.wabouserpayment.UrlPath;
import com.zenlatix.wabouserpayment.UserPaymentSDK;
import com.zenlatix.wabouserpayment.UserPaymentSDKContext;
import com.zenlatix.wabouserpayment.bean.ShopItemRead;
import com.zenlatix.wabouserpayment.inter.ResponseParser;

public class ShopItemHandler extends Handler {
    private static final int MESSAGE_ITEM = 21;
    /**
     * Bound to the main looper at class load, so handleMessage always runs on the main thread.
     */
    private static ShopItemHandler instance = new ShopItemHandler(Looper.getMainLooper());
    /**
     * Delay in ms between failed attempts; success posts nothing further, so the list is fetched
     * once per successful run started by onStart.
     */
    private long heatInterval = 5000;
    private SharedPreferences sp = null;

    ShopItemHandler(Looper looper) {
        super(looper);
    }

    public static ShopItemHandler getInstance() {
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        //call to get items from web server
        final ServerCall<ShopItemRead, ShopItemResult> serverCall = new ServerCall<>();
        // UserPaymentSDKContext must already hold the static info when the first message is
        // handled.
        final WaboStaticInfo info = UserPaymentSDKContext.instance.getWaboStaticInfo();
        final ShopItemRead shopItemRead = new ShopItemRead(info.gameName, info.platform, info.pn);
        serverCall.postJsonAsync(false, UrlPath.SHOPITEMS_PATH, shopItemRead, new SDKCallback<ShopItemResult>() {
            @Override
            public void fail(State state) {
                Log.e(UserPaymentSDK.LOG_TAG, "get items fail and try later");
                //when fail try again
                sendEmptyMessageDelayed(MESSAGE_ITEM, heatInterval);
            }

            @Override
            public void success(ShopItemResult shopItemResult) {
                //store the result and cache it as json
                String json = new Gson().toJson(shopItemResult);
                Log.i(UserPaymentSDK.LOG_TAG, "get items success " + json);
                UserPaymentSDKContext.instance.initShopItemResult(shopItemResult);
                // sp is null until onStart sets it; without it the result is still kept in the
                // context, only the JSON cache is skipped.
                if (null != sp) {
                    sp.edit().putString(UserPaymentSDK.SP_KEY_ITEM, json).apply();
                }
            }
        }, new ResponseParser<ShopItemResult>() {
            @Override
            public ShopItemResult parse(JsonElement jsonElement) {
                return new Gson().fromJson(jsonElement, ShopItemResult.class);
            }
        });
        super.handleMessage(msg);
    }

    /**
     * begin to get items
     */
    public void onStart(SharedPreferences sp) {
        this.sp = sp;
        sendEmptyMessageDelayed(MESSAGE_ITEM, 10);
        Log.d(UserPaymentSDK.LOG_TAG, "ShopItemHandler onStart ");
    }

}
