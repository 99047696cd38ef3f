/*
 * Connects to the Play Billing library, starts purchase flows and settles finished purchases
 * according to the type of the shop item each one matches. init builds a map from product id to
 * ShopItem and opens the billing connection. When the connection comes up, it reloads owned in-app
 * purchases and active subscriptions. Every purchase, from a startup query or from
 * onPurchasesUpdated, goes through processPurchases. That method sends consumables to a server
 * check and then a consume, one-time items to a server check and then an acknowledge, and
 * everything else to an acknowledge and then a server check. startPayment resolves product details
 * and launches billing with the game order id stored as the purchase's profile id, and the settle
 * paths read that id back to tie the purchase to its order.
 */
package com.zenlatix.wabouserpayment.impl;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.log.ThirdUploadLoggerService;
import com.zenlatix.base.userpayment.ERROR_CODE;
import com.zenlatix.base.userpayment.GoogleListenerCallback;
import com.zenlatix.base.userpayment.OneTimeItem;
import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.base.userpayment.ShopItem;
import com.zenlatix.base.userpayment.ShopItemResult;
import com.zenlatix.base.userpayment.StartPaymentResult;
import com.zenlatix.base.userpayment.State;
import com.zenlatix.base.userpayment.SubscriptionData;
import com.zenlatix.wabouserpayment.EventName;
import com.zenlatix.wabouserpayment.ServerCall;
import com.zenlatix.wabouserpayment.UrlPath;
import com.zenlatix.wabouserpayment.UserPaymentSDK;
import com.zenlatix.wabouserpayment.UserPaymentSDKContext;
import com.zenlatix.wabouserpayment.bean.GoogleCheckRead;
import com.zenlatix.wabouserpayment.bean.GoogleCheckResult;
import com.zenlatix.wabouserpayment.bean.GoogleQuerySubRead;
import com.zenlatix.wabouserpayment.bean.GoogleQuerySubResult;
import com.zenlatix.wabouserpayment.contants.ITEM_TYPE;
import com.zenlatix.wabouserpayment.contants.PAY_TYPE;
import com.zenlatix.wabouserpayment.inter.IPay;
import com.zenlatix.wabouserpayment.inter.ResponseParser;
import com.zenlatix.wabouserpayment.services.UnconsumeItemHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the shared payment interface and is registered as the billing client's purchase
 * listener, so the one instance both starts payments and receives their results.
 */
public class GooglePay implements IPay, PurchasesUpdatedListener {
    /**
     * Its string form is the key used to pick this payment method's product id out of each
     * ShopItem's method-item map.
     */
    public static PAY_TYPE payType = PAY_TYPE.GOOGLE;

    /**
     * Eagerly created shared instance; billingClient, activity and the product map stay unset
     * until init runs on it.
     */
    public static GooglePay instance = new GooglePay();

    public static String LOG_TAG = UserPaymentSDK.LOG_TAG + "GooglePay";

    /**
     * Stays null until init, and every method that reaches the billing client assumes init has
     * already run.
     */
    BillingClient billingClient = null;

    /**
     * Set as soon as startConnection has been issued, not when setup succeeds, so true does not
     * mean the client is connected.
     */
    public boolean hasInited = false;

    /**
     * Kept from init because launchBillingFlow in startBilling needs an Activity to show the
     * purchase screen.
     */
    private Activity activity;

    /**
     * Optional listener that receives the raw response code of every purchase update; null means
     * no forwarding.
     */
    private GoogleListenerCallback googleListenerCallback;

    //key is skuId
    private Map<String, ShopItem> productIdToItemMap;

    /**
     * Records the activity, indexes the shop items, then builds the billing client and starts
     * connecting asynchronously.
     */
    @Override
    public void init(Activity activity, ShopItemResult shopItemResult) {
        this.activity = activity;
        // The map is replaced each time, and items with no product id for this pay type are
        // skipped; if two items share a product id, for example both map to "gem_100", the later
        // one overwrites the earlier.
        productIdToItemMap = new HashMap<>();
        for (ShopItem item : shopItemResult.getItems()) {
            String productId = item.getMethodItemMap().get(payType.toString());
            Log.i(LOG_TAG, "find item " + productId + " " + item.getItemId());
            if (productId != null) {
                productIdToItemMap.put(productId, item);
            }
        }

        // Pending purchases are enabled, and they come back with a state other than PURCHASED;
        // processPurchases only logs them until a later update reports them as purchased.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(GooglePay.this)
                .enablePendingPurchases()
                .build();

        // The setup result arrives later on the listener, so hasInited below becomes true before
        // it is known whether setup worked.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "connect to google ok");
                    // Both reload queries run only on a successful setup; after a failed setup,
                    // purchases left unsettled from earlier sessions wait until a later update or
                    // query.
                    queryPurchase();
                    querySubscriptionAndCall();
                } else {
                    Log.i(LOG_TAG, "connect success but return " + billingResult.getResponseCode() + " not ok");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; startPayment starts a new connection whenever the
                // client is not ready.
                Log.i(LOG_TAG, "connect fail and would try before buying");
            }
        });
        hasInited = true;
    }

    /**
     * Rebuilds the product map the same way init does, without touching the billing connection;
     * products missing from the new list stop resolving to a ShopItem afterwards.
     */
    public void uploadShopItem(ShopItemResult shopItemResult) {
        productIdToItemMap = new HashMap<>();
        for (ShopItem item : shopItemResult.getItems()) {
            String productId = item.getMethodItemMap().get(payType.toString());
            Log.i(LOG_TAG, "find item " + productId + " " + item.getItemId());
            if (productId != null) {
                productIdToItemMap.put(productId, item);
            }
        }
    }

    /**
     * Asks for in-app purchases the account still owns and feeds them to processPurchases, which
     * picks up purchases finished while the app was closed or left unconsumed or unacknowledged
     * earlier.
     */
    private void queryPurchase() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "google query purchase success");
                    processPurchases(list);
                } else {
                    Log.e(LOG_TAG, "google start up query purchase error");
                }
            }
        });
    }

    /**
     * Lists active subscriptions, reduces each order id to its original transaction id and posts
     * that list to the server; the callback gets the server's subscription items, not the local
     * purchases.
     */
    public void querySubscription(SDKCallback<SubscriptionData> callback) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "google query subscription success");

                    // Renewals of one subscription carry a suffix after "..", so trimming makes
                    // all renewals report the same id, for example "ORDER-1..2" becomes "ORDER-1".
                    final List<String> originalTransactionIds = new ArrayList<>();
                    for (Purchase purchase : list) {
                        String orderId = purchase.getOrderId();
                        originalTransactionIds.add(toOriginalTransactionId(orderId));
                    }

                    ServerCall<GoogleQuerySubRead, GoogleQuerySubResult> serverCall = new ServerCall<>();
                    WaboStaticInfo waboStaticInfo = UserPaymentSDKContext.instance.getWaboStaticInfo();
                    serverCall.postJsonAsync(false, UrlPath.GOOGLE_QUERY_SUB_PATH,
                            new GoogleQuerySubRead(originalTransactionIds),
                            new SDKCallback<GoogleQuerySubResult>() {
                                @Override
                                public void fail(State state) {
                                    // A server failure is reported as an event and passed through
                                    // to the caller unchanged.
                                    EventName.uploadQuerySubCheckFail(state);
                                    Log.e(LOG_TAG, "fail to query google sub " + state.getCode() + " " + state.getMsg());
                                    callback.fail(state);
                                }

                                @Override
                                public void success(GoogleQuerySubResult result) {
                                    callback.success(new SubscriptionData(result.getSubscriptionItems()));
                                }
                            },
                            new ResponseParser<GoogleQuerySubResult>() {
                                @Override
                                public GoogleQuerySubResult parse(JsonElement data) {
                                    // Turns the response's data element into the result bean with
                                    // Gson.
                                    return new Gson().fromJson(data, GoogleQuerySubResult.class);
                                }
                            });
                } else {
                    Log.e(LOG_TAG, "google query subscription error " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    // A failed billing query becomes CLIENT_GOOGLE_QUERY_FAIL with the response
                    // code and debug message appended, and the server is never called.
                    callback.fail(ERROR_CODE.CLIENT_GOOGLE_QUERY_FAIL.withMsg(" query result " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                }
            }
        });
    }

    /**
     * Called by the billing library when a purchase flow finishes or purchases change; only an OK
     * result leads to processing, and the other listed codes are only logged.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult == null) {
            Log.wtf(LOG_TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        final int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(LOG_TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result can still arrive with a null list; it is logged and nothing is
                // settled.
                if (list == null) {
                    Log.d(LOG_TAG, "onPurchasesUpdated: null purchase list");
                } else {
                    processPurchases(list);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(LOG_TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(LOG_TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(LOG_TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }

        // Runs after the switch for every code, including cancels, errors and codes with no case
        // above, so the listener sees each outcome.
        if (googleListenerCallback != null) {
            googleListenerCallback.callbackCode(responseCode);
        }
    }

    /**
     * For each purchase in PURCHASED state, finds the item type from the matching products; when
     * several products match, the last one wins, and when none match, itemType stays null and the
     * purchase is handled as a subscription.
     */
    private void processPurchases(List<Purchase> purchases) {
        Log.i(LOG_TAG, "ready to processPurchases with " + purchases.size() + " items");
        for (Purchase purchase : purchases) {
            int purchaseState = purchase.getPurchaseState();
            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                String itemType = null;
                for (String sku : purchase.getProducts()) {
                    ShopItem shopItem = productIdToItemMap.get(sku);
                    Log.i(LOG_TAG, "find sku is " + sku);
                    if (shopItem != null) {
                        Log.i(LOG_TAG, "find item " + shopItem.getItemId() + " " + shopItem.getItemType() + " match to sku " + sku);
                        itemType = shopItem.getItemType();
                    } else {
                        Log.e(LOG_TAG, "find no item match to sku " + sku);
                    }
                }

                // Consumables are consumed only after the server check so they can be bought
                // again; until then they stay owned and reappear in queryPurchase.
                if (ITEM_TYPE.consume.name().equals(itemType)) {
                    consumePurchase(purchase);
                } else if (ITEM_TYPE.unconsume.name().equals(itemType)) {
                    // A one-time item that is already acknowledged was verified before, so it is
                    // only queued for delivery; an unacknowledged one needs the server check and
                    // acknowledge first.
                    if (purchase.isAcknowledged()) {
                        //callback game
                        UnconsumeItemHandler.getInstance().addOneTimeItem(getOneTimeItem(purchase));
                    } else {
                        //需要ack
                        ackOneTimePurchase(purchase);
                    }
                } else {
                    //subscription
                    //需要ack
                    ackSubscription(purchase);
                }
            } else {
                // Purchases not in PURCHASED state, such as pending ones, are only logged with
                // their product ids joined without a separator, and they get settled when a later
                // update reports them as purchased.
                String skus = "";
                for (String sku : purchase.getProducts()) {
                    skus += sku;
                }
                Log.i(LOG_TAG, "find " + skus + " " + purchaseState);
            }
        }
        // Runs once after the loop to deliver everything queued synchronously above; items queued
        // later by acknowledge callbacks trigger their own delivery call.
        UnconsumeItemHandler.getInstance().tryCallOneTimeItems();
    }

    /**
     * Reads the game order id, has the server verify the purchase's original JSON and signature,
     * then logs revenue and consumes the purchase token.
     */
    private void consumePurchase(final Purchase purchase) {
        //check gameOrderId if get
        long gameOrderId = getGameOrderIdFromPurchase(purchase);
        // A negative id means the profile id was absent or not a number; the purchase is reported
        // and left unconsumed, so the next startup query returns it again.
        if (gameOrderId < 0) {
            Log.e(LOG_TAG, "find purchase with gameOrderId is null and skip");
            String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            EventName.uploadPaymentGameOrderIdMiss(purchase.getOrderId(),purchase.getOriginalJson(),profileId);
            return;
        }

        Log.i(LOG_TAG, "find purchase " + purchase.getOriginalJson() + " " + purchase.getSignature());

        ServerCall<GoogleCheckRead, GoogleCheckResult> serverCall = new ServerCall<>();
        WaboStaticInfo waboStaticInfo = UserPaymentSDKContext.instance.getWaboStaticInfo();
        serverCall.postJsonAsync(false, UrlPath.GOOGLE_CHECK_PATH,
                new GoogleCheckRead(waboStaticInfo.gameName, waboStaticInfo.platform, waboStaticInfo.pn, waboStaticInfo.deviceid, purchase.getOriginalJson(), purchase.getSignature()),
                new SDKCallback<GoogleCheckResult>() {
                    @Override
                    public void fail(State state) {
                        EventName.uploadPaymentCheckFail(state);
                        Log.e(LOG_TAG, "fail to consume google item " + state.getCode() + " " + state.getMsg());
                    }

                    @Override
                    public void success(GoogleCheckResult result) {
                        // Revenue is logged from the first product only, priced from its ShopItem.
                        String productId = purchase.getProducts().get(0);
                        ShopItem shopItem = productIdToItemMap.get(productId);
                        ThirdUploadLoggerService.purchase(shopItem.getDoublePrice(),shopItem.getCurrency(),shopItem.getItemId());

                        // Consume the purchase async
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.i(LOG_TAG, "consume google item " + purchase.getOrderId() + " success");
                                    // UnconsumeItemHandler.onStart is called only after a
                                    // successful consume; a failed consume leaves the purchase
                                    // owned, and queryPurchase returns it on the next connection.
                                    UnconsumeItemHandler.getInstance().onStart();
                                } else {
                                    Log.e(LOG_TAG, "consume google item " + purchase.getOrderId() + " fail " + billingResult.getResponseCode());
                                }
                            }
                        });
                    }
                },
                new ResponseParser<GoogleCheckResult>() {
                    @Override
                    public GoogleCheckResult parse(JsonElement data) {
                        return new Gson().fromJson(data, GoogleCheckResult.class);
                    }
                }, null, 3);
    }

    /**
     * Acknowledges the subscription at once, logs it for statistics, then checks the game order id
     * and has the server verify the purchase; on success the subscription list is refreshed.
     */
    private void ackSubscription(final Purchase purchase) {
        Log.d(LOG_TAG, "ready to ackSubscription " + purchase.getPurchaseTime());
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The acknowledge result is only logged, and the steps below run without waiting for it or
        // depending on it.
        billingClient.acknowledgePurchase(
                acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int response = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Log.d(LOG_TAG, "ackSubscription: " + response + " " + debugMessage);
                    }
                }
        );

        //都在下面去check，这里只是为了统计一下而已
        String productId = purchase.getProducts().get(0);
        ShopItem shopItem = productIdToItemMap.get(productId);
        ThirdUploadLoggerService.subscription(shopItem.getDoublePrice(),shopItem.getCurrency(),purchase.getOrderId());


        //check gameOrderId if get
        long gameOrderId = getGameOrderIdFromPurchase(purchase);
        // Zero is also rejected here, so an id of 0 skips the server check, while consumePurchase
        // and ackOneTimePurchase reject only negative ids.
        if (gameOrderId <= 0) {
            Log.e(LOG_TAG, "find subscription without profileId and skip");
            String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            EventName.uploadPaymentGameOrderIdMiss(purchase.getOrderId(),purchase.getOriginalJson(),profileId);
            return;
        }
        Log.i(LOG_TAG, "find purchase " + purchase.getOriginalJson() + " " + purchase.getSignature());

        ServerCall<GoogleCheckRead, GoogleCheckResult> serverCall = new ServerCall<>();
        WaboStaticInfo waboStaticInfo = UserPaymentSDKContext.instance.getWaboStaticInfo();
        // Uses the subscription check path and sends the same request fields as the one-time
        // checks.
        serverCall.postJsonAsync(false, UrlPath.GOOGLE_SUB_CHECK_PATH,
                new GoogleCheckRead(waboStaticInfo.gameName, waboStaticInfo.platform, waboStaticInfo.pn, waboStaticInfo.deviceid, purchase.getOriginalJson(), purchase.getSignature()),
                new SDKCallback<GoogleCheckResult>() {
                    @Override
                    public void fail(State state) {
                        EventName.uploadPaymentCheckFail(state);
                        Log.e(LOG_TAG, "fail to update subscription" + state.getCode() + " " + state.getMsg());
                    }

                    @Override
                    public void success(GoogleCheckResult result) {

                        Log.i(LOG_TAG, "succss to update subscription " + purchase.getOriginalJson() + " " + purchase.getSignature());
                        // Reloads the whole subscription list from the billing library and server,
                        // so UnconsumeItemHandler receives the server's current view and not just
                        // this one purchase.
                        querySubscriptionAndCall();

                    }
                },
                new ResponseParser<GoogleCheckResult>() {
                    @Override
                    public GoogleCheckResult parse(JsonElement data) {
                        return new Gson().fromJson(data, GoogleCheckResult.class);
                    }
                }, null, 3);
    }

    /**
     * Unlike subscriptions, one-time items are verified by the server before they are
     * acknowledged, and the acknowledge only happens after a successful check.
     */
    private void ackOneTimePurchase(final Purchase purchase) {
        //check gameOrderId if get
        long gameOrderId = getGameOrderIdFromPurchase(purchase);
        if (gameOrderId < 0) {
            Log.e(LOG_TAG, "find purchase without profileId and skip");
            String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            EventName.uploadPaymentGameOrderIdMiss(purchase.getOrderId(),purchase.getOriginalJson(),profileId);
            return;
        } else {
            Log.i(LOG_TAG, "find purchase " + purchase.getOriginalJson() + " " + purchase.getSignature());

            ServerCall<GoogleCheckRead, GoogleCheckResult> serverCall = new ServerCall<>();
            WaboStaticInfo waboStaticInfo = UserPaymentSDKContext.instance.getWaboStaticInfo();
            serverCall.postJsonAsync(false, UrlPath.GOOGLE_CHECK_PATH,
                    new GoogleCheckRead(waboStaticInfo.gameName, waboStaticInfo.platform, waboStaticInfo.pn, waboStaticInfo.deviceid, purchase.getOriginalJson(), purchase.getSignature()),
                    new SDKCallback<GoogleCheckResult>() {
                        @Override
                        public void fail(State state) {
                            EventName.uploadPaymentCheckFail(state);
                            // A failed check leaves the purchase unacknowledged, so queryPurchase
                            // routes it here again on the next connection.
                            Log.e(LOG_TAG, "fail to consume google item " + state.getCode() + " " + state.getMsg());
                        }

                        @Override
                        public void success(GoogleCheckResult result) {

                            String productId = purchase.getProducts().get(0);
                            ShopItem shopItem = productIdToItemMap.get(productId);
                            // Revenue is logged once per successful check, before the acknowledge
                            // is sent.
                            ThirdUploadLoggerService.purchase(shopItem.getDoublePrice(),shopItem.getCurrency(),shopItem.getItemId());

                            Log.d(LOG_TAG, "ready to ackOneTimePurchase " + purchase.getPurchaseTime());
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(
                                    acknowledgePurchaseParams,
                                    new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            int response = billingResult.getResponseCode();
                                            String debugMessage = billingResult.getDebugMessage();
                                            Log.d(LOG_TAG, "ackOneTimePurchase: " + response + " " + debugMessage);
                                            // The item is queued and delivery attempted whatever
                                            // the acknowledge response code is, and nothing here
                                            // stops a purchase from being queued again on a later
                                            // pass.
                                            UnconsumeItemHandler.getInstance().addOneTimeItem(getOneTimeItem(purchase));
                                            UnconsumeItemHandler.getInstance().tryCallOneTimeItems();
                                        }
                                    }
                            );
                        }
                    },
                    new ResponseParser<GoogleCheckResult>() {
                        @Override
                        public GoogleCheckResult parse(JsonElement data) {
                            return new Gson().fromJson(data, GoogleCheckResult.class);
                        }
                    }, null, 3);
        }
    }

    /**
     * Reads back the profile id that startBilling set from the game order id; for example "1024"
     * gives 1024, while null or "abc" gives -1, and "-5" parses to -5, which callers also treat as
     * missing.
     */
    private long getGameOrderIdFromPurchase(Purchase purchase) {
        String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        //只支持正整数，所以需要做校验，如果为负数的话上报，降低影响
        long ret = -1;
        if (profileId != null) {
            try {
                ret = Long.valueOf(profileId);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "find purchase with profileId " + profileId + " not long and skip");
            }
        }
        return ret;
    }

    /**
     * Refreshes subscriptions and hands them to UnconsumeItemHandler; failures are dropped without
     * a callback, so the handler just keeps what it had.
     */
    private void querySubscriptionAndCall() {
        querySubscription(new SDKCallback<SubscriptionData>() {
            @Override
            public void fail(State state) {
            }

            @Override
            public void success(SubscriptionData subscriptionData) {
                UnconsumeItemHandler.getInstance().callSubscriptions(subscriptionData);
            }
        });
    }

    /**
     * Builds the delivery record from the first product's ShopItem id, that product id and the
     * purchase time.
     */
    private OneTimeItem getOneTimeItem(Purchase purchase) {
        String sku = purchase.getProducts().get(0);
        ShopItem shopItem = productIdToItemMap.get(sku);
        return new OneTimeItem(shopItem.getItemId(), sku, purchase.getPurchaseTime());
    }

    /**
     * Cuts the order id at the first "..": "ORDER-7..3" gives "ORDER-7", and an id without ".." is
     * returned unchanged.
     */
    public String toOriginalTransactionId(String orderId) {
        int dot = orderId.indexOf("..");
        if (dot >= 0) {
            return orderId.substring(0, dot);
        } else {
            return orderId;
        }
    }

    /**
     * Goes straight to product lookup when the client is ready; otherwise it reconnects first and
     * reports setup or connection failure to the callback.
     */
    @Override
    public void startPayment(final long gameOrderId, final ShopItem shopItem, final String sku, final SDKCallback<StartPaymentResult> callback) {
        if (billingClient.isReady()) {
            querySku(gameOrderId, shopItem, sku, callback);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(LOG_TAG, "connect to google ok");
                        querySku(gameOrderId, shopItem, sku, callback);
                    } else {
                        // A non-OK setup result fails the payment and no product lookup happens.
                        callback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_RESPONSE_NOTOK.withMsg("in api onBillingSetupFinished"));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.i(LOG_TAG, "connect fail and would try before buying");
                    // A connection that drops is reported as not connected so the caller can retry
                    // later.
                    callback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_NOT_CONNECT);
                }
            });
        }
    }

    /**
     * Maps the item kind to a product type: consume and unconsume items are both in-app products,
     * and subscriptions are subscription products.
     */
    private void querySku(final long gameOrderId, ShopItem shopItem, final String sku, final SDKCallback<StartPaymentResult> callback) {
        String skuType;

        if (shopItem.isConsume() || shopItem.isUnconsume()) {
            skuType = BillingClient.ProductType.INAPP;
        } else if (shopItem.isSubscription()) {
            skuType = BillingClient.ProductType.SUBS;
        } else {
            // An item that is none of these gets an empty product type, which is passed to the
            // library as it is.
            skuType = "";
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductType(skuType)
                .setProductId(sku)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            ProductDetails localSku = null;
                            // The first details entry whose product id equals the sku is used; if
                            // there is none, the payment fails with the sku as the message.
                            for (ProductDetails skuDetails : productDetailsList) {
                                if (skuDetails.getProductId().equals(sku)) {
                                    localSku = skuDetails;
                                    break;
                                }
                            }
                            if (localSku != null) {
                                startBilling(gameOrderId, localSku, callback);
                            } else {
                                Log.e(LOG_TAG, "not find " + sku + " in google's sku");
                                callback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_SKU_NOT_FOUND.withMsg(sku));
                            }
                        } else {
                            Log.e(LOG_TAG, "querySkuDetailsAsync return fail");
                            // A failed details query fails the payment with a fixed message naming
                            // the API.
                            callback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_RESPONSE_NOTOK.withMsg("in api querySkuDetailsAsync"));
                        }
                    }
                });
    }

    /**
     * Builds the billing flow and launches it; products with subscription offers use the first
     * offer's token, and all others are bought without an offer token.
     */
    private void startBilling(long gameOrderId, ProductDetails localSku, SDKCallback<StartPaymentResult> callback) {
        BillingFlowParams billingFlowParams;

        List<ProductDetails.SubscriptionOfferDetails> offerDetails = localSku.getSubscriptionOfferDetails();
        if (offerDetails != null && offerDetails.size() > 0) {
            //订阅情况
            String offerToken = offerDetails.get(0).getOfferToken();
            // The game order id goes into the profile id as a decimal string, for example 42
            // becomes "42", which getGameOrderIdFromPurchase later parses back to tie the purchase
            // to its order.
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(localSku)
                            .setOfferToken(offerToken)
                            .build()))
                    .setObfuscatedAccountId(Long.toString(UserPaymentSDKContext.instance.getGameAccountId()))
                    .setObfuscatedProfileId(Long.toString(gameOrderId))
                    .build();
        } else {
            //一次性购买
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(localSku)
                            .build()))
                    .setObfuscatedAccountId(Long.toString(UserPaymentSDKContext.instance.getGameAccountId()))
                    .setObfuscatedProfileId(Long.toString(gameOrderId))
                    .build();
        }

        // OK only means the purchase screen opened; the real outcome arrives later in
        // onPurchasesUpdated, so success here carries only the game order id.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            callback.success(new StartPaymentResult(gameOrderId));
        } else {
            Log.e(LOG_TAG, "startBilling getting code " + responseCode);
            callback.fail(ERROR_CODE.CLIENT_GOOGLE_PAY_BUY_FAIL.withMsg("getting code:" + responseCode));
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops the forwarding of response codes.
     */
    public void setGoogleListenerCallback(GoogleListenerCallback googleListenerCallback) {
        this.googleListenerCallback = googleListenerCallback;
    }

}
