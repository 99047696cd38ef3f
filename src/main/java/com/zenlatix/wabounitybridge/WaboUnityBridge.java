/*
 * Static entry points that forward calls to an Android SDK and report outcomes back as named JSON
 * events. Each async result, failure State, listener push and remote-config result is converted to
 * a Gson JsonElement and handed to instance.callback with an event name. Synchronous queries
 * return JSON or plain strings instead. init registers the ad, attribution and payment listeners,
 * then starts the remote-config fetch and SDK initialization. init, onPause and onResume all read
 * the activity from instance, so whatever setActivity stored beforehand is what initialization
 * receives.
 */
package com.zenlatix.wabounitybridge;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlatix.base.WaboCallback;
import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.attribution.WaboAttributionCallback;
import com.zenlatix.base.attribution.WaboAttributionInfo;
import com.zenlatix.base.log.ThirdUploadLoggerService;
import com.zenlatix.base.other.FacebookShare;
import com.zenlatix.base.other.FeatureInstanceMap;
import com.zenlatix.base.other.GetOnlineConfig;
import com.zenlatix.base.other.OnlineConfig;
import com.zenlatix.base.other.OnlineConfigResult;
import com.zenlatix.base.userpayment.AutoLoginResult;
import com.zenlatix.base.userpayment.CheckLoginResult;
import com.zenlatix.base.userpayment.GoogleListenerCallback;
import com.zenlatix.base.userpayment.IPurchaseItemsListener;
import com.zenlatix.base.userpayment.LOGIN_TYPE;
import com.zenlatix.base.userpayment.LoginResult;
import com.zenlatix.base.userpayment.OneTimeItemList;
import com.zenlatix.base.userpayment.PurchaseItems;
import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.base.userpayment.ShopItemResult;
import com.zenlatix.base.userpayment.StartPaymentResult;
import com.zenlatix.base.userpayment.State;
import com.zenlatix.base.userpayment.SubscriptionData;
import com.zenlatix.base.userpayment.UserInfoResult;
import com.zenlatix.base.wabosdkad.WaboAdCallbackInfo;
import com.zenlatix.base.wabosdkad.ZenlaTixAppOpenAdListener;
import com.zenlatix.base.wabosdkad.ZenlaTixBannerAdListener;
import com.zenlatix.base.wabosdkad.ZenlaTixInterstitialAdListener;
import com.zenlatix.base.wabosdkad.ZenlaTixRewardedVideoListener;
import com.zenlatix.waboandroidsdk.WaboAndroidSDK;

import java.util.HashMap;
import java.util.Map;

public class WaboUnityBridge {
    static String LOG_TAG = "WaboBaseBridge";
    /**
     * Single shared receiver for every outgoing event and for the activity. It is created when the
     * class loads, and every static method and nested listener reads it.
     */
    protected static BridgeInterface instance = new WaboUnityImpl();
    /**
     * Shared converter that turns SDK result objects and States into JSON trees, using their
     * fields.
     */
    private static Gson gson = new Gson();
    /**
     * Used by log and logThirdEvent to turn the incoming JSON text into a tree before reading
     * eventName and params.
     */
    private static JsonParser jsonParser = new JsonParser();

    /**
     * Only stores the activity on instance; init, onPause and onResume read it back later through
     * getActivity.
     */
    public static void setActivity(Activity activity) {
        instance.setActivity(activity);
    }

    /**
     * Each listener group is registered only when its SDK interface is non-null, so an absent ad,
     * attribution or payment module is skipped without error. Registering them before
     * sdkInitWithString means events raised during initialization already have a listener.
     */
    public static void init(String initStr) {
        if (WaboAndroidSDK.getAdInstance() != null) {
            WaboAndroidSDK.getAdInstance().setZenlaTixAppOpenAdListener(new ZenlaTixBridgeAppOpenAdListener());
            WaboAndroidSDK.getAdInstance().setZenlaTixRewardedVideoListener(new ZenlaTixBridgeRewardListener());
            WaboAndroidSDK.getAdInstance().setZenlaTixInterstitialAdListener(new ZenlaTixBridgeInterstitialAdListener());
            WaboAndroidSDK.getAdInstance().setZenlaTixBannerAdListener(new ZenlaTixBridgeBannerAdListener());
        }
        if (WaboAndroidSDK.getAttrInstance() != null) {
            WaboAndroidSDK.getAttrInstance().setWaboAttributionCallback(new ZenlaTixBridgeAttrCallback());
        }

        if (WaboAndroidSDK.getUserPaymentInterface() != null) {
            WaboAndroidSDK.getUserPaymentInterface().setIPurchaseItemsListener(new ZenlaTixBridgePurchaseItemsListener());
            WaboAndroidSDK.getUserPaymentInterface().setGoogleListenerCallback(new WaboGoogleListenerCallback());
        }

        // The remote-config fetch starts independently of SDK initialization, and its result
        // arrives as onlineConfigComplete. Nothing here orders that event relative to
        // sdkInitSuccess.
        OnlineConfig.instance.getRemoteConfigAsync(new GetOnlineConfig() {
            @Override
            public void complete(OnlineConfigResult result) {
                instance.callback("onlineConfigComplete", gson.toJsonTree(result));
            }
        });
        WaboAndroidSDK.sdkInitWithString(instance.getActivity(), initStr, new WaboCallback() {
            @Override
            public void callback(boolean isSuccess, String msg) {
                // This callback runs for both outcomes, so neither this log text nor the
                // sdkInitSuccess name implies success. The isSuccess field carries the real
                // result, e.g. {"isSuccess":false,"msg":...} on failure.
                Log.d(LOG_TAG, "init success");
                JsonObject initResult = new JsonObject();
                initResult.addProperty("isSuccess", isSuccess);
                initResult.addProperty("msg", msg);
                instance.callback("sdkInitSuccess", initResult);
            }
        });
    }

    public static void onPause() {
        Log.d(LOG_TAG, "onPause");
        // Forwards the pause with the activity stored through setActivity.
        WaboAndroidSDK.onPause(instance.getActivity());
    }

    public static void onResume() {
        Log.d(LOG_TAG, "onResume");
        // Forwards the resume with the same stored activity.
        WaboAndroidSDK.onResume( instance.getActivity());
    }

    public static String getStaticInfo() {
        // Returns the static info serialized as a JSON string, or null when waboStaticInfo is
        // null.
        WaboStaticInfo data = WaboAndroidSDK.waboStaticInfo;
        if (data != null) {
            return gson.toJson(data);
        }
        return null;
    }

    public static void log(String jsonObject) {
        // Expects an object such as {"eventName":"level_up","params":{"level":3}}, which becomes
        // event level_up with map {level="3"}. getAsString turns numbers and booleans into text. A
        // missing eventName or params throws NullPointerException, and a JSON null, nested object
        // or multi-element array value throws.
        JsonObject jsonData = jsonParser.parse(jsonObject).getAsJsonObject();
        String eventName = jsonData.get("eventName").getAsString();
        JsonObject params = jsonData.get("params").getAsJsonObject();
        Map<String,String> paramsMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : params.entrySet()) {
            paramsMap.put(stringJsonElementEntry.getKey(), stringJsonElementEntry.getValue().getAsString());
        }
        WaboAndroidSDK.log(eventName, paramsMap);
    }

    public static void logThirdLevel(int level) {
        // The level goes through unchanged; ThirdUploadLoggerService decides what it means.
        ThirdUploadLoggerService.level(level);
    }

    public static void logThirdEvent(String jsonObject) {
        // Uses the same parsing and value rules as log, but the event goes to
        // ThirdUploadLoggerService.logCustom instead of the SDK log.
        JsonObject jsonData = jsonParser.parse(jsonObject).getAsJsonObject();
        String eventName = jsonData.get("eventName").getAsString();
        JsonObject params = jsonData.get("params").getAsJsonObject();
        Map<String,String> paramsMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : params.entrySet()) {
            paramsMap.put(stringJsonElementEntry.getKey(), stringJsonElementEntry.getValue().getAsString());
        }
        ThirdUploadLoggerService.logCustom(eventName, paramsMap);
    }


    public static boolean hasInterstitial(String unitId) {
        // This method and the other ad calls down to getLoadingStatusSummary use getAdInstance
        // without a null check, so they need an existing ad instance.
        return WaboAndroidSDK.getAdInstance().hasInterstitial(unitId);
    }

    public static void showInterstitial(String unitId) {
        WaboAndroidSDK.getAdInstance().showInterstitial(unitId);
    }

    public static boolean hasReward(String unitId) {
        return WaboAndroidSDK.getAdInstance().hasReward(unitId);
    }

    public static void showReward(String unitId) {
        WaboAndroidSDK.getAdInstance().showReward(unitId);
    }



    public static void showOrReShowBanner(int delaySec) {
        // The delay in seconds goes to the SDK unchanged.
        WaboAndroidSDK.getAdInstance().showOrReShowBanner(delaySec);
    }

    public static void hideBanner() {
        WaboAndroidSDK.getAdInstance().hideBanner();
    }

    public static void removeBanner() {
        WaboAndroidSDK.getAdInstance().removeBanner();
    }

    public static String getLoadingStatusSummary() {
        // Each map entry becomes one string pair of a single JSON object; Gson writes a null map
        // as the text "null".
        Map<String, String> data = WaboAndroidSDK.getAdInstance().getLoadingStatusSummary();
        return gson.toJson(data);
    }

    public static void showAppOpenWithTimeout(float timeout) {
        // %f uses six decimals in the default locale, so 3.5 logs as 3.500000. This method and
        // init are the only ad paths here that guard against a null ad instance; this one logs an
        // error instead of throwing.
        Log.i(LOG_TAG, String.format("try show appopen ad with timeout %f;", timeout));
        if (WaboAndroidSDK.getAdInstance() != null) {
            WaboAndroidSDK.getAdInstance().showAppOpenWithTimeout(timeout);
        } else {
            Log.e(LOG_TAG, "adapterInterface is null");
        }
    }


    // userpayment api
    public static boolean isLogin() {
        // Payment methods from here on call getUserPaymentInterface without a null check, so each
        // one needs the payment interface to exist.
        return WaboAndroidSDK.getUserPaymentInterface().isLogin();
    }

    public static String getGameAccountId() {
        // The long id is returned as decimal text, e.g. 1234567890123 becomes "1234567890123",
        // keeping every digit of the 64-bit value.
        return Long.toString(WaboAndroidSDK.getUserPaymentInterface().getGameAccountId());
    }

    public static String getSessionToken() {
        return WaboAndroidSDK.getUserPaymentInterface().getSessionToken();
    }

    public static void logout() {
        WaboAndroidSDK.getUserPaymentInterface().logout();
    }

    public static void autoLoginAsync(boolean bGuestLogin) {
        // The outcome arrives as autoLoginSuccess with the serialized AutoLoginResult, or as
        // autoLoginFail with the serialized State.
        WaboAndroidSDK.getUserPaymentInterface().autoLoginAsync(bGuestLogin, new SDKCallback<AutoLoginResult>() {

            @Override
            public void success(AutoLoginResult result) {
                instance.callback("autoLoginSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("autoLoginFail", gson.toJsonTree(state));
            }
        });
    }

    public static void checkLoginAsync() {
        // Reports through checkLoginSuccess or checkLoginFail, using the same success/fail pairing
        // as the other async calls.
        WaboAndroidSDK.getUserPaymentInterface().checkLoginAsync(new SDKCallback<CheckLoginResult>() {

            @Override
            public void success(CheckLoginResult result) {
                instance.callback("checkLoginSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("checkLoginFail", gson.toJsonTree(state));
            }
        });
    }

    public static void loginWithTypeAsync(String loginTypeStr) {
        // valueOf needs the exact enum constant name. Any other text throws
        // IllegalArgumentException, and null throws NullPointerException, before any SDK call or
        // event.
        LOGIN_TYPE loginType = LOGIN_TYPE.valueOf(loginTypeStr);
        WaboAndroidSDK.getUserPaymentInterface().loginWithTypeAsync(loginType,  new SDKCallback<LoginResult>() {

            @Override
            public void success(LoginResult result) {
                instance.callback("loginWithTypeAsyncSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("loginWithTypeAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static void bindWithTypeAsync(String loginTypeStr) {
        // Uses the same name parsing as loginWithTypeAsync; the result is a UserInfoResult
        // reported under bindWithTypeAsync events.
        LOGIN_TYPE loginType = LOGIN_TYPE.valueOf(loginTypeStr);
        WaboAndroidSDK.getUserPaymentInterface().bindWithTypeAsync(loginType,  new SDKCallback<UserInfoResult>() {

            @Override
            public void success(UserInfoResult result) {
                instance.callback("bindWithTypeAsyncSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("bindWithTypeAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static void unbindWithTypeAsync(String loginTypeStr) {
        // Mirrors bindWithTypeAsync, reporting under unbindWithTypeAsync event names.
        LOGIN_TYPE loginType = LOGIN_TYPE.valueOf(loginTypeStr);
        WaboAndroidSDK.getUserPaymentInterface().unbindWithTypeAsync(loginType,  new SDKCallback<UserInfoResult>() {

            @Override
            public void success(UserInfoResult result) {
                instance.callback("unbindWithTypeAsyncSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("unbindWithTypeAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static void getUserInfoAsync() {
        // Reports user info through getUserInfoAsyncSuccess or getUserInfoAsyncFail.
        WaboAndroidSDK.getUserPaymentInterface().getUserInfoAsync(new SDKCallback<UserInfoResult>() {

            @Override
            public void success(UserInfoResult result) {
                instance.callback("getUserInfoAsyncSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("getUserInfoAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static String getShopItems() {
        // This synchronous path passes the serialized items through instance.change before
        // converting them to text. The async variant does not apply change.
        ShopItemResult result = WaboAndroidSDK.getUserPaymentInterface().getShopItems();
        // When the SDK returns null, the caller gets an empty string rather than null.
        String shopItemsStr = "";
        if (result != null) {
            shopItemsStr = instance.change(gson.toJsonTree(result)).toString();
        }
        return shopItemsStr;
    }

    public static void getShopItemsAsync() {
        WaboAndroidSDK.getUserPaymentInterface().getShopItemsAsync(new SDKCallback<ShopItemResult>() {

            @Override
            public void success(ShopItemResult result) {
                // The tree is sent as is, without the instance.change step that getShopItems
                // applies.
                instance.callback("getShopItemsAsyncSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("getShopItemsAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static void startPayment(String productID, String developerPayLoad) {
        // The product id and payload go to the SDK unchanged; the outcome arrives as
        // startPaymentSuccess or startPaymentFail.
        WaboAndroidSDK.getUserPaymentInterface().startPayment(productID, developerPayLoad, new SDKCallback<StartPaymentResult>() {

            @Override
            public void success(StartPaymentResult result) {
                instance.callback("startPaymentSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("startPaymentFail", gson.toJsonTree(state));
            }
        });
    }

    public static void oneStepPay(String productID, String developerPayLoad) {
        // Uses the same result type as startPayment, but reports under oneStepPaySuccess or
        // oneStepPayFail.
        WaboAndroidSDK.getUserPaymentInterface().oneStepPay(productID, developerPayLoad, new SDKCallback<StartPaymentResult>() {
            @Override
            public void success(StartPaymentResult result) {
                instance.callback("oneStepPaySuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("oneStepPayFail", gson.toJsonTree(state));
            }
        });
    }

    public static void consumeItem(String purchaseLogID) {
        // Long.parseLong needs plain signed 64-bit decimal text. An empty, non-numeric or
        // out-of-range string throws NumberFormatException before the SDK call. No event is
        // emitted either way.
        WaboAndroidSDK.getUserPaymentInterface().consumeItem(Long.parseLong(purchaseLogID));
    }
    public static void querySubscriptionAsync() {
        // Reports subscription data through querySubscriptionAsyncSuccess or
        // querySubscriptionAsyncFail.
        WaboAndroidSDK.getUserPaymentInterface().querySubscriptionAsync(new SDKCallback<SubscriptionData>() {

            @Override
            public void success(SubscriptionData result) {
                instance.callback("querySubscriptionAsyncSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("querySubscriptionAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static void queryOneTimeItemAsync() {
        // Reports one-time items through queryOneTimeItemAsyncSuccess or
        // queryOneTimeItemAsyncFail.
        WaboAndroidSDK.getUserPaymentInterface().queryOneTimeItemAsync(new SDKCallback<OneTimeItemList>() {

            @Override
            public void success(OneTimeItemList result) {
                instance.callback("queryOneTimeItemAsyncSuccess", gson.toJsonTree(result));
            }

            @Override
            public void fail(State state) {
                instance.callback("queryOneTimeItemAsyncFail", gson.toJsonTree(state));
            }
        });
    }

    public static void shareFacebookAsync(String url, byte[] bytes) {
        // -1 marks absent image bytes in the log, so it stays distinct from a zero-length array,
        // which logs as 0.
        int length = bytes != null ? bytes.length : -1;
        Log.i(LOG_TAG, "into shareFacebookAsync url:" + url + " imageLength:" + length);
        FacebookShare facebookShare = FeatureInstanceMap.getFacebookShareInstance();
        SDKCallback<String> callback = new SDKCallback<String>() {

            @Override
            public void success(String result) {
                // Success sends an empty JSON object, and the String result from the share call is
                // not forwarded.
                instance.callback("shareFacebookAsyncSuccess", new JsonObject());
            }

            @Override
            public void fail(State state) {
                instance.callback("shareFacebookAsyncFail", gson.toJsonTree(state));
            }
        };
        // A non-null url takes priority and the bytes are ignored. When both are null, neither
        // share runs and no event is emitted, though the finish log still prints.
        if (url != null) {
            facebookShare.shareUrl(url, callback);
        } else if (bytes != null){
            facebookShare.shareImage(bytes, callback);
        }
        // Printed once the share call has been made; the outcome is reported only through the
        // callback events.
        Log.i(LOG_TAG, "shareFacebookAsync finish");
    }

    /**
     * Turns each transaction status code into a State with an empty message and emits it as
     * onTransactionStatus. For example, code 3 yields the serialized State built from 3 and "".
     */
    public static class WaboGoogleListenerCallback implements GoogleListenerCallback {
        @Override
        public void callbackCode(int code) {
            State state = new State(code, "");
            instance.callback("onTransactionStatus", gson.toJsonTree(state));
        }
    }

    /**
     * Maps each of the three SDK pushes to an event named after the method that received it,
     * carrying the serialized result.
     */
    public static class ZenlaTixBridgePurchaseItemsListener implements IPurchaseItemsListener {
        @Override
        public void getPurchaseItems(PurchaseItems result) {
            instance.callback("getPurchaseItems", gson.toJsonTree(result));
        }

        @Override
        public void getOneTimeItems(OneTimeItemList result) {
            instance.callback("getOneTimeItems", gson.toJsonTree(result));
        }

        @Override
        public void getSubscriptionItems(SubscriptionData result) {
            instance.callback("getSubscriptionItems", gson.toJsonTree(result));
        }
    }

    /**
     * Forwards attribution info as the setAttributionInfo event, carrying the serialized info.
     */
    public static class ZenlaTixBridgeAttrCallback implements WaboAttributionCallback {
        @Override
        public void getAttribution(WaboAttributionInfo attributionInfo) {
            instance.callback("setAttributionInfo", gson.toJsonTree(attributionInfo));
        }
    }

    /**
     * Every app-open event carries the placement as unitId. The timeout event has no callbackInfo,
     * because its callback receives none.
     */
    public static class ZenlaTixBridgeAppOpenAdListener implements ZenlaTixAppOpenAdListener {

        @Override
        public void onAppOpenAdTimeout(String placeId) {
            Log.w(LOG_TAG, String.format("appopen ad timeout: %s;", placeId));
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            instance.callback("onAppOpenAdTimeout", data);
        }

        @Override
        public void onAppOpenAdShow(String placeId, WaboAdCallbackInfo callbackInfo) {
            Log.i(LOG_TAG, String.format("appopen ad show: %s;", placeId));
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            // callbackInfo.toJson() is called without a null check here and in the listeners
            // below, so a null callbackInfo throws before any event is sent.
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onAppOpenAdShow", data);
        }

        @Override
        public void onAppOpenAdClose(String placeId, WaboAdCallbackInfo callbackInfo) {
            Log.i(LOG_TAG, String.format("appopen ad close: %s;", placeId));
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onAppOpenAdClose", data);
        }

        @Override
        public void onAppOpenAdClick(String placeId, WaboAdCallbackInfo callbackInfo) {
            Log.i(LOG_TAG, String.format("appopen ad click: %s;", placeId));
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onAppOpenAdClick", data);
        }
    }

    /**
     * Sends impression and click events, each shaped as {unitId, callbackInfo}.
     */
    public static class ZenlaTixBridgeBannerAdListener implements ZenlaTixBannerAdListener {

        @Override
        public void onAdImpress(String placeId, WaboAdCallbackInfo callbackInfo) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onAdImpress", data);

        }

        @Override
        public void onAdClick(String placeId, WaboAdCallbackInfo callbackInfo) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onAdClick", data);
        }
    }

    /**
     * Sends show, close and click events with the same {unitId, callbackInfo} shape as the banner
     * events.
     */
    public static class ZenlaTixBridgeInterstitialAdListener implements ZenlaTixInterstitialAdListener {

        @Override
        public void onInterstitialAdShow(String placeId, WaboAdCallbackInfo callbackInfo) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onInterstitialAdShow", data);
        }

        @Override
        public void onInterstitialAdClose(String placeId, WaboAdCallbackInfo callbackInfo) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onInterstitialAdClose", data);
        }

        @Override
        public void onInterstitialAdClick(String placeId, WaboAdCallbackInfo callbackInfo) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onInterstitialAdClick", data);
        }
    }

    /**
     * Every event except play failure carries {unitId, callbackInfo}. onReward and
     * onRewardedVideoAdPlayClosed are separate callbacks, so the reward and the close arrive as
     * two distinct events.
     */
    public static class ZenlaTixBridgeRewardListener implements ZenlaTixRewardedVideoListener {
        @Override
        public void onRewardedVideoAdPlayStart(String placeId, WaboAdCallbackInfo callbackInfo) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onRewardedVideoAdPlayStart", data);
        }

        @Override
        public void onRewardedVideoAdPlayFail(String placeId, String code, String msg) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            // The failure payload holds the code as a string, and msg is stored under the key
            // "message", not "msg".
            data.addProperty("code", code);
            data.addProperty("message", msg);
            instance.callback("onRewardedVideoAdPlayFail", data);
        }

        @Override
        public void onRewardedVideoAdPlayClosed(String placeId, WaboAdCallbackInfo callbackInfo) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onRewardedVideoAdPlayClosed", data);
        }

        @Override
        public void onRewardedVideoAdPlayClicked(String placeId, WaboAdCallbackInfo callbackInfo) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onRewardedVideoAdPlayClicked", data);
        }

        @Override
        public void onReward(String placeId, WaboAdCallbackInfo callbackInfo) {
            JsonObject data = new JsonObject();
            data.addProperty("unitId", placeId);
            data.add("callbackInfo", callbackInfo.toJson());
            instance.callback("onReward", data);
        }
    }
}
