/*
 * Calls that return a value directly answer from state the part already holds: isLogin,
 * getGameAccountId, getSessionToken and getShopItems. Async calls, the transfer code calls and the
 * payment calls answer later through an SDKCallback, with either success or fail.
 */
package com.zenlatix.base.userpayment;

import android.app.Activity;
import android.content.Context;

import com.zenlatix.base.WaboCallback;
import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.ZenlaTixConfig;

/**
 * The account and payment part, as the core and the bridge call it.
 */
public interface UserPaymentInterface {
    void init(Activity activity, WaboStaticInfo sdkParams, ZenlaTixConfig zenlaTixConfig, WaboCallback callback);

    void printDatabase();

    boolean isLogin();

    long getGameAccountId();

    String getSessionToken();

    void logout();

    void onResume(Context activity);

    void onPause(Context activity);

    void autoLoginAsync(boolean withGooglePlay, SDKCallback<AutoLoginResult> callback);

    void checkLoginAsync(SDKCallback<CheckLoginResult> callback);

    void loginWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<LoginResult> callback);

    void bindWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<UserInfoResult> callback);

    void unbindWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<UserInfoResult> callback);

    void bindTransferCode(String transferCode, SDKCallback<BindTransferCodeResult> callback);

    void getBindTransferCode(SDKCallback<GetBindTransferCodeResult> callback);

    void generateTransferCode(SDKCallback<GenerateTransferCodeResult> callback);

    void getUserInfoAsync(SDKCallback<UserInfoResult> callback);

    /**
     * Returns at once, unlike getShopItemsAsync, which answers through a callback.
     */
    ShopItemResult getShopItems();

    void getShopItemsAsync(SDKCallback<ShopItemResult> callback);

    /**
     * The WithEnvId variants take a local id, a game order id and an env id, all as strings. The
     * plain variants take a wallet item id and a cp order id. Both kinds report a
     * StartPaymentResult.
     */
    void startPaymentWithEnvId(String localId, String gameOrderId, String envId, SDKCallback<StartPaymentResult> callback);

    void startPayment(String walletItemId, String cpOrderId, SDKCallback<StartPaymentResult> callback);

    void oneStepPayWithEnvId(String localId, String gameOrderId, String envId, SDKCallback<StartPaymentResult> callback);

    void oneStepPay(String walletItemId, String cpOrderId, SDKCallback<StartPaymentResult> callback);

    /**
     * This listener gets items pushed without a request, while queryOneTimeItemAsync and
     * querySubscriptionAsync answer one callback each.
     */
    void setIPurchaseItemsListener(IPurchaseItemsListener listener);

    /**
     * The id is a long, the same type as gameOrderId in UnconsumeItem and StartPaymentResult.
     */
    void consumeItem(long id);

    void querySubscriptionAsync(SDKCallback<SubscriptionData> callback);

    void queryOneTimeItemAsync(SDKCallback<OneTimeItemList> callback);

    /**
     * The callback gets the raw integer response code of each Google Play purchase update.
     */
    void setGoogleListenerCallback(GoogleListenerCallback callback);
}
