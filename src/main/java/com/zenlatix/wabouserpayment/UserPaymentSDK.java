/*
 * Implements the account and payment interface on top of a shared context singleton
 * (UserPaymentSDKContext) and a JSON-over-HTTPS helper (ServerCall). init stores the activity,
 * config and callback, points ServerCall at the configured host, and then sets up the context, the
 * item handlers and the cached shop items. Most public calls check hasInited first. Login flows
 * get credentials from an ILogin, post them to the server and store the returned account id and
 * session token in the context; isLogin, getGameAccountId and getSessionToken read those back.
 * Payments look up a ShopItem in the context, ask the server for payment parameters, and then hand
 * the resulting order to the pay implementation for the item's method.
 */
package com.zenlatix.wabouserpayment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenlatix.base.Utils;
import com.zenlatix.base.WaboCallback;
import com.zenlatix.base.ZenlaTixConfig;
import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.log.ThirdUploadLoggerService;
import com.zenlatix.base.log.ZenlaTixUploadService;
import com.zenlatix.base.userpayment.AutoLoginResult;
import com.zenlatix.base.userpayment.BindTransferCodeResult;
import com.zenlatix.base.userpayment.CheckLoginResult;
import com.zenlatix.base.userpayment.ClientLoginParams;
import com.zenlatix.base.userpayment.ERROR_CODE;
import com.zenlatix.base.userpayment.GenerateTransferCodeResult;
import com.zenlatix.base.userpayment.GetBindTransferCodeResult;
import com.zenlatix.base.userpayment.GoogleListenerCallback;
import com.zenlatix.base.userpayment.ILogin;
import com.zenlatix.base.userpayment.IPurchaseItemsListener;
import com.zenlatix.base.userpayment.LOGIN_TYPE;
import com.zenlatix.base.userpayment.LoginResult;
import com.zenlatix.base.userpayment.OneTimeItemList;
import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.base.userpayment.ShopItem;
import com.zenlatix.base.userpayment.ShopItemResult;
import com.zenlatix.base.userpayment.StartPaymentResult;
import com.zenlatix.base.userpayment.State;
import com.zenlatix.base.userpayment.SubscriptionData;
import com.zenlatix.base.userpayment.UserInfoResult;
import com.zenlatix.base.userpayment.UserPaymentInterface;
import com.zenlatix.wabouserpayment.bean.BindRead;
import com.zenlatix.wabouserpayment.bean.BindTransferCodeRead;
import com.zenlatix.wabouserpayment.bean.GenerateTransferCodeRead;
import com.zenlatix.wabouserpayment.bean.GetTransferCodeRead;
import com.zenlatix.wabouserpayment.bean.LoginRead;
import com.zenlatix.wabouserpayment.bean.NullBodyRead;
import com.zenlatix.wabouserpayment.bean.PaymentParamsRead;
import com.zenlatix.wabouserpayment.bean.PaymentParamsResult;
import com.zenlatix.wabouserpayment.bean.UNBindRead;
import com.zenlatix.wabouserpayment.bean.UserAuthRead;
import com.zenlatix.wabouserpayment.contants.PAY_TYPE;
import com.zenlatix.wabouserpayment.impl.GooglePay;
import com.zenlatix.wabouserpayment.inter.ILoginFactory;
import com.zenlatix.wabouserpayment.inter.IPayFactory;
import com.zenlatix.wabouserpayment.inter.ResponseParser;
import com.zenlatix.wabouserpayment.services.ConsumeItemHandler;
import com.zenlatix.wabouserpayment.services.ShopItemHandler;
import com.zenlatix.wabouserpayment.services.UnconsumeItemHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserPaymentSDK implements UserPaymentInterface {
    /**
     * Shared by the response parsers below, which turn the server's data element into result
     * objects; initItem builds its own Gson.
     */
    static Gson gson = new Gson();
    private ZenlaTixConfig waboConfig;
    private Activity activity;
    private WaboStaticInfo waboStaticInfo;
    private WaboCallback waboCallback;
    /**
     * Only read when building the init callback message; nothing shown here sets it to true.
     */
    private boolean isHealth = false;
    /**
     * Gate for almost every public call; set only after startAfterCheckHost has finished all its
     * setup steps without throwing.
     */
    private boolean hasInited = false;
    /**
     * Name of the private preferences file that caches the shop item list under SP_KEY_ITEM.
     */
    private String FILENAME_ITEM = "WABO_ITEM";
    /**
     * Static, so it holds the host of the most recent init across all instances. It is the
     * configured game URL prefixed with the https scheme.
     */
    private static String host = "";
    private SharedPreferences sp = null;
    public static String LOG_TAG = "WaboUP";
    public static String SP_KEY_ITEM = "SP_KEY_ITEM";

    @Override
    public void init(Activity activity, WaboStaticInfo sdkParams, ZenlaTixConfig zenlaTixConfig, WaboCallback callback) {
        Log.i(LOG_TAG, "ready to init the UserPaymentSDK");
        this.activity = activity;
        this.waboConfig = zenlaTixConfig;
        this.waboStaticInfo = sdkParams;
        this.waboCallback = callback;
        // The preferences must be open before startAfterCheckHost runs, because initItem reads the
        // cached items from them and ShopItemHandler receives the same instance.
        this.sp = activity.getSharedPreferences(FILENAME_ITEM, Context.MODE_PRIVATE);
        // A null or empty gameUrl skips all setup and throws instead. In that case the init
        // callback is never invoked, so callers must handle the exception themselves.
        if (this.waboConfig.gameUrl != null && this.waboConfig.gameUrl.length() > 0) {
            host = String.format("https://%s", this.waboConfig.gameUrl);
            if (this.waboConfig.debug) {
                Log.i(LOG_TAG, String.format("user payment %s", this.waboConfig.gameUrl));
            }
            // Sets the host and device id on ServerCall before any request can be made; every
            // postJsonAsync in this class relies on them.
            ServerCall.setHostAndDeviceId(host, null, this.waboStaticInfo.deviceid);
            startAfterCheckHost();
        } else {
            // Thrown synchronously from init rather than reported through the callback, so
            // hasInited stays false.
            throw new IllegalArgumentException("init user payment fail, missing host");
        }
    }

    @Override
    public void printDatabase() {


    }

    /**
     * Order matters here: the context is initialised before the handlers and the item list, and
     * hasInited turns true only after all of them return. If any step throws, the exception is
     * logged and uploaded, and the init callback is called with false unless it was already called.
     * If it throws before hasInited is set, every later call fails with CLIENT_SDK_NOT_INIT or
     * returns -1 or null.
     */
    private void startAfterCheckHost() {
        try {
            UserPaymentSDKContext.instance.init(activity, this.waboStaticInfo);
            UnconsumeItemHandler.init();
            ConsumeItemHandler.init(activity);
            this.initItem();
            this.hasInited = true;
            this.waboCallback.callback(true, "health is " + this.isHealth);
            ThirdUploadLoggerService.gameStart();
        } catch (Exception ex) {
            Log.d(LOG_TAG, "init catch unknow exception ", ex);
            EventName.uploadException(ex);
            if (!this.hasInited) {
                this.waboCallback.callback(false, "init fail " + ex.getMessage());
            }
        }
    }

    /**
     * Picks the shop item list from two sources in priority order. The preferences cache wins, and
     * the config's encoded itemResult is used only when the cache is absent or parses to null.
     */
    private void initItem() {
        ShopItemResult shopItemResult = null;
        if (this.sp != null && this.sp.contains(SP_KEY_ITEM)) {
            // The "{}" default is never used because contains was checked first. A stored "{}"
            // would still parse to an empty, non-null result and so block the config fallback.
            String itemResultJson = this.sp.getString(SP_KEY_ITEM, "{}");
            Log.i(LOG_TAG, String.format("initItem itemResultJson: %s;", itemResultJson));
            shopItemResult = new Gson().fromJson(itemResultJson, ShopItemResult.class);
        }
        // The length check skips config values of zero or one character, so a lone placeholder
        // character never reaches the decoder.
        if (shopItemResult == null && this.waboConfig.itemResult != null && this.waboConfig.itemResult.length() > 1) {
            String decodedString = Utils.decodeToString(this.waboConfig.itemResult);
            Log.i(LOG_TAG, String.format("initItem decodedString: %s;", decodedString));
            shopItemResult = new Gson().fromJson(decodedString, ShopItemResult.class);
        }
        // With no list from either source, the context's item list stays unset. getShopItems then
        // returns null and startPayment fails with CLIENT_ITEMS_IS_NULL until a list arrives some
        // other way.
        if (shopItemResult != null) {
            UserPaymentSDKContext.instance.initShopItemResult(shopItemResult);
        }
        // Runs whether or not a list was found, and receives the same preferences used for the
        // cache.
        ShopItemHandler.getInstance().onStart(this.sp);
    }

    @Override
    public boolean isLogin() {
        // Only a positive id counts as logged in, so the -1 returned before init and any zero or
        // negative id both read as logged out.
        return this.getGameAccountId() > 0L;
    }

    @Override
    public long getGameAccountId() {
        if (this.hasInited) {
            // Delegates to the context, which setContext fills in after a successful login or
            // token check.
            return UserPaymentSDKContext.instance.getGameAccountId();
        } else {
            return -1;
        }
    }

    @Override
    public String getSessionToken() {
        if (this.hasInited) {
            return UserPaymentSDKContext.instance.getSessionToken();
        } else {
            return null;
        }
    }

    @Override
    public void logout() {
        if (this.hasInited) {
            // Clears the in-memory account and stops the unconsumed-item handler. Before init this
            // does nothing.
            UserPaymentSDKContext.instance.clear();
            UnconsumeItemHandler.getInstance().onStop();
        }
    }

    @Override
    public void onResume(Context activity) {
    }

    @Override
    public void onPause(Context activity) {
    }

    /**
     * Tries three paths in turn: an existing in-memory login, then the token saved on disk, then a
     * fresh login. The fresh login tries Google Play followed by device login, or device login
     * alone, depending on withGooglePlay.
     */
    @Override
    public void autoLoginAsync(boolean withGooglePlay, SDKCallback<AutoLoginResult> callback) {
        if (this.hasInited) {
            if (this.isLogin()) {
                // An account already logged in in memory succeeds at once, without a server call.
                // The result uses the config's game name, "checkLogin" as the type and isNew
                // false.
                AutoLoginResult result = new AutoLoginResult(this.waboConfig.gameName,
                        this.getGameAccountId(),
                        "checkLogin",
                        false
                );
                callback.success(result);
            } else {
                this.checkLoginAsync(new SDKCallback<CheckLoginResult>() {
                    @Override
                    public void success(CheckLoginResult checkLoginResult) {
                        Log.i(LOG_TAG, "autologin success in checklogin");
                        AutoLoginResult result = new AutoLoginResult(
                                checkLoginResult.getGameId(),
                                checkLoginResult.getGameAccountId(),
                                "checkLogin",
                                false
                        );
                        callback.success(result);
                    }

                    @Override
                    public void fail(State state) {
                        Log.i(LOG_TAG, "autologin check login fail with " + state.toString());
                        // The check-login failure text is carried forward, so a later auto-login
                        // failure reports why each step failed.
                        if (withGooglePlay) {
                            UserPaymentSDK.this.callGooglePlayLoginInAuto(state.toString(), callback);
                        } else {
                            Log.i(LOG_TAG, "autologin try to login with device without GooglePlay");
                            UserPaymentSDK.this.callDeviceLoginInAuto(state.toString(), callback);
                        }
                    }
                });
            }
        } else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    /**
     * Tries a Google Play login, then links a device login to the same account. If the Google Play
     * login fails, it falls back to device login.
     */
    private void callGooglePlayLoginInAuto(String preMsg, SDKCallback<AutoLoginResult> callback) {
        Log.i(LOG_TAG, "autologin try to login with googleplay");
        this.loginWithTypeAsync(LOGIN_TYPE.GOOGLE_PLAY, new SDKCallback<LoginResult>() {
            @Override
            public void success(LoginResult loginResult) {
                Log.i(LOG_TAG, "autologin GooglePlay Login success and try to bind with device");
                AutoLoginResult result = new AutoLoginResult(
                        UserPaymentSDK.this.waboConfig.gameName,
                        loginResult.getGameAccountId(),
                        loginResult.getLoginType(),
                        loginResult.isNew()
                );
                // The caller is told about success before the device bind starts. The bind's
                // outcome is only logged and never changes the result already delivered.
                callback.success(result);
                UserPaymentSDK.this.bindWithTypeAsync(LOGIN_TYPE.DEVICE, new SDKCallback<UserInfoResult>() {
                    @Override
                    public void success(UserInfoResult userInfoResult) {
                        Log.i(LOG_TAG, "autologin bind with device success");
                    }

                    @Override
                    public void fail(State state) {
                        Log.i(LOG_TAG, "autologin bind with device fail " + state.toString());
                    }
                });
            }

            @Override
            public void fail(State state) {
                Log.i(LOG_TAG, "autologin login with GooglePlay fail and try device Login" + state.toString());
                // The earlier failure text and this one are joined with a space. For example, "A"
                // then "B" gives "A B" as the prefix for the device attempt.
                UserPaymentSDK.this.callDeviceLoginInAuto(preMsg + " " + state.toString(), callback);
            }
        });
    }

    /**
     * Final step of auto-login. pre holds the failure text of every earlier step.
     */
    private void callDeviceLoginInAuto(String pre, SDKCallback<AutoLoginResult> callback) {
        this.loginWithTypeAsync(LOGIN_TYPE.DEVICE, new SDKCallback<LoginResult>() {
            @Override
            public void success(LoginResult result) {
                AutoLoginResult autoLoginResult = new AutoLoginResult(
                        UserPaymentSDK.this.waboConfig.gameName,
                        result.getGameAccountId(),
                        result.getLoginType(),
                        result.isNew()
                );
                callback.success(autoLoginResult);
            }

            @Override
            public void fail(State state) {
                // Both the accumulated earlier messages and this step's own failure are attached
                // to CLIENT_AUTO_LOGIN_FAIL, in that order.
                callback.fail(ERROR_CODE.CLIENT_AUTO_LOGIN_FAIL.withMsg(pre).withMsg(state.toString()));
            }
        });
    }
    
    @Override
    public void checkLoginAsync(SDKCallback<CheckLoginResult> callback) {
        if (this.hasInited) {
            // The token comes from disk rather than from memory, so it can restore a session after
            // a restart. With no saved token, the check fails with CLIENT_HAS_NOT_LOGIN and makes
            // no request.
            String tokenForCheck = UserPaymentSDKContext.instance.getTokenFromDisk(this.activity);
            if (tokenForCheck != null) {
                ServerCall<UserAuthRead, CheckLoginResult> serverCall = new ServerCall<>();
                SDKCallback<CheckLoginResult> newCallback = new SDKCallback<CheckLoginResult>() {
                    @Override
                    public void success(CheckLoginResult result) {
                        // The checked disk token becomes the session token, and the third argument
                        // is false. The fresh-login path passes true.
                        UserPaymentSDKContext.instance.setContext(result.getGameAccountId(), tokenForCheck, false);
                        ZenlaTixUploadService.setUid(Long.toString(result.getGameAccountId()));
                        // "1" with an empty type marks a login restored from a token, while fresh
                        // logins report "0" and the login type name.
                        EventName.uploadLogin("1", "");
                        ThirdUploadLoggerService.login();
                        callback.success(result);
                    }
                    @Override
                    public void fail(State state) {
                        callback.fail(state);
                    }
                };
                // The first argument is false here and in the login request, while calls made for
                // an already logged-in account pass true. The disk token is passed as the extra
                // final argument.
                serverCall.postJsonAsync(false, UrlPath.AUTH_PATH, new UserAuthRead(), newCallback, new ResponseParser<CheckLoginResult>() {
                    @Override
                    public CheckLoginResult parse(JsonElement data) {
                        return gson.fromJson(data, CheckLoginResult.class);
                    }
                }, tokenForCheck);
            } else {
                callback.fail(ERROR_CODE.CLIENT_HAS_NOT_LOGIN);
            }
        } else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void loginWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<LoginResult> callback) {
        if (this.hasInited) {
            if (this.isLogin()) {
                callback.fail(ERROR_CODE.CLIENT_HAS_LOGIN);
            } else {
                // A null from the factory means this login type is not available, and the call
                // fails with CLIENT_NOT_SUPPORT_THIS_LOGINTYPE.
                final ILogin login = ILoginFactory.getLogin(this.activity, this.waboConfig, loginType);
                if (login != null) {
                    login.getLoginParams(new SDKCallback<ClientLoginParams>() {
                        @Override
                        public void success(ClientLoginParams result) {
                            // the params carry login credentials, so only the type is logged
                            Log.i(LOG_TAG, "getting login params success " + result.getLoginType());
                            ServerCall<LoginRead, LoginResult> serverCall = new ServerCall<>();
                            // Device id, game name, platform and pn are read from the context's
                            // stored static info, not from this instance's field.
                            WaboStaticInfo waboStaticInfo = UserPaymentSDKContext.instance.getWaboStaticInfo();
                            LoginRead loginRead = new LoginRead(
                                    loginType.toString(),
                                    result.getParams(),
                                    waboStaticInfo.deviceid,
                                    waboStaticInfo.gameName,
                                    waboStaticInfo.platform,
                                    waboStaticInfo.pn
                            );
                            serverCall.postJsonAsync(false, UrlPath.LOGIN_PATH, loginRead, new SDKCallback<LoginResult>() {
                                @Override
                                public void success(LoginResult result) {
                                    // Stores the server-issued account id and session token. From
                                    // here on isLogin is true and later calls act for this
                                    // account.
                                    UserPaymentSDKContext.instance.setContext(result.getGameAccountId(), result.getSessionToken(), true);
                                    ZenlaTixUploadService.setUid(Long.toString(result.getGameAccountId()));
                                    // The register events fire only for accounts the server marks
                                    // as new. The login events follow in both cases.
                                    if (result.isNew()) {
                                        EventName.uploadRegister(loginType.name());
                                        ThirdUploadLoggerService.registerEvent();
                                    }
                                    EventName.uploadLogin("0", loginType.name());
                                    ThirdUploadLoggerService.login();
                                    callback.success(result);
                                }

                                @Override
                                public void fail(State state) {
                                    // Login failures are uploaded with the type before the caller
                                    // is told.
                                    EventName.uploadLoginFail("0", loginType, state);
                                    callback.fail(state);
                                }
                            }, new ResponseParser<LoginResult>() {
                                @Override
                                public LoginResult parse(JsonElement data) {
                                    return gson.fromJson(data, LoginResult.class);
                                }
                            });
                        }

                        @Override
                        public void fail(State state) {
                            Log.i(LOG_TAG, "getting login params fail " + gson.toJson(state));
                            callback.fail(state);
                        }
                    });
                } else {
                    callback.fail(ERROR_CODE.CLIENT_NOT_SUPPORT_THIS_LOGINTYPE);
                }
            }
        } else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void bindWithTypeAsync(LOGIN_TYPE loginType, SDKCallback<UserInfoResult> callback) {
        if (this.hasInited) {
            final ILogin login = ILoginFactory.getLogin(this.activity, this.waboConfig, loginType);
            if (login != null) {
                login.getLoginParams(new SDKCallback<ClientLoginParams>() {
                    @Override
                    public void success(ClientLoginParams result) {
                        // the params carry login credentials, so only the type is logged
                        Log.i(LOG_TAG, "getting login params success " + result.getLoginType());
                        // The type name sent to the server comes from the credentials the ILogin
                        // returned, not from the loginType argument.
                        BindRead bindRead = new BindRead(result.getLoginType().name(), result.getParams());
                        ServerCall<BindRead, UserInfoResult> serverCall = new ServerCall<>();
                        serverCall.postJsonAsync(true, UrlPath.BIND_PATH, bindRead, callback, new ResponseParser<UserInfoResult>() {
                            @Override
                            public UserInfoResult parse(JsonElement data) {
                                return gson.fromJson(data, UserInfoResult.class);
                            }
                        });
                    }

                    @Override
                    public void fail(State state) {
                        Log.i(LOG_TAG, "getting login params fail " + gson.toJson(state));
                        callback.fail(state);
                    }
                });
            } else {
                callback.fail(ERROR_CODE.CLIENT_NOT_SUPPORT_THIS_LOGINTYPE);
            }
        } else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void unbindWithTypeAsync(final LOGIN_TYPE loginType, SDKCallback<UserInfoResult> callback) {
        if (hasInited){
            ServerCall<UNBindRead, UserInfoResult> serverCall=new ServerCall<>();
            UNBindRead unBindRead = new UNBindRead(loginType.name());
            serverCall.postJsonAsync(true,
                    UrlPath.UNBIND_PATH,
                    unBindRead,
                    callback,
                    new ResponseParser<UserInfoResult>() {
                        @Override
                        public UserInfoResult parse(JsonElement data) {
                            return gson.fromJson(data,UserInfoResult.class);
                        }
                    }
        );
        }else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void bindTransferCode(String transferCode, SDKCallback<BindTransferCodeResult> callback) {
        if (hasInited){
            ServerCall<BindTransferCodeRead, BindTransferCodeResult> serverCall=new ServerCall<>();
            // The code is passed to the server as given; no local validation is done on it.
            BindTransferCodeRead readBind = new BindTransferCodeRead(transferCode);
            serverCall.postJsonAsync(true,
                    UrlPath.BIND_TRANSFER_CODE_PATH,
                    readBind,
                    callback,

                    new ResponseParser<BindTransferCodeResult>() {
                        @Override
                        public BindTransferCodeResult parse(JsonElement data) {
                            return gson.fromJson(data,BindTransferCodeResult.class);
                        }
                    }
            );
        }else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void getBindTransferCode(SDKCallback<GetBindTransferCodeResult> callback) {
        if (hasInited){
            GetTransferCodeRead getTransferCodeRead=new GetTransferCodeRead();
            ServerCall<GetTransferCodeRead, GetBindTransferCodeResult> call=new ServerCall<>();
            call.postJsonAsync(true,
                    UrlPath.GET_BIND_TRANSFER_CODE_PATH,
                    getTransferCodeRead,
                    callback,
                    new ResponseParser<GetBindTransferCodeResult>() {
                        @Override
                        public GetBindTransferCodeResult parse(JsonElement data) {
                            // This parser returns null instead of throwing when the data is absent
                            // or cannot be mapped to the result type.
                            if (data==null){
                                return null;
                            }
                            try {
                                return gson.fromJson(data, GetBindTransferCodeResult.class);
                            }catch (Exception e){
                                return null;
                            }

                        }
                    }
            );
        }else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void generateTransferCode(SDKCallback<GenerateTransferCodeResult> callback) {
        if (this.hasInited) {
            ServerCall<GenerateTransferCodeRead, GenerateTransferCodeResult> serverCall = new ServerCall<>();
            serverCall.postJsonAsync(true,
                    UrlPath.GENERATE_TRANSFER_CODE_PATH,
                    new GenerateTransferCodeRead(),
                    callback,
                    new ResponseParser<GenerateTransferCodeResult>() {
                        @Override
                        public GenerateTransferCodeResult parse(JsonElement data) {
                            // Expects data to be a JSON primitive whose string value is the new
                            // code. A JSON object here would make getAsString throw.
                            return new GenerateTransferCodeResult(
                                    data.getAsString()
                            );
                        }
                    }
            );
        } else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void getUserInfoAsync(SDKCallback<UserInfoResult> callback) {
        if (this.hasInited) {
            ServerCall<NullBodyRead, UserInfoResult> serverCall = new ServerCall<>();
            // Sends an empty body. The true flag matches the other calls made for a logged-in
            // account.
            serverCall.postJsonAsync(true, UrlPath.INFO_PATH, new NullBodyRead(), callback, new ResponseParser<UserInfoResult>() {
                @Override
                public UserInfoResult parse(JsonElement data) {
                    return gson.fromJson(data, UserInfoResult.class);
                }
            });
        } else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public ShopItemResult getShopItems() {
        if (this.hasInited) {
            // May still be null after init if initItem found no item list.
            return UserPaymentSDKContext.instance.getShopItemResult();
        } else {
            return null;
        }
    }

    @Override
    public void getShopItemsAsync(SDKCallback<ShopItemResult> callback) {
        // Does not check hasInited; the callback is only handed to the context, which decides when
        // to answer it.
        UserPaymentSDKContext.instance.setShopItemsAsyncCallback(callback);
    }

    @Override
    public void startPaymentWithEnvId(String localId, String gameOrderId, String envId, SDKCallback<StartPaymentResult> callback) {
        String orderId = "";
        if(envId!= null && envId.length() > 0) {
            orderId = envId + "###" + gameOrderId;
        } else {
            orderId = gameOrderId;
        }
        this.startPayment(localId, orderId, callback);
    }

    @Override
    public void startPayment(String walletItemId, final String cpOrderId, SDKCallback<StartPaymentResult> callback) {
        // The callback is wrapped before the init check, so even the not-initialised failure goes
        // through the event wrapper.
        final SDKCallback<StartPaymentResult> wrapCallback = EventName.wrapStartPaymentCallback(walletItemId, cpOrderId, callback);
        if (this.hasInited) {
            Log.i(LOG_TAG, "startPayment " + walletItemId + " " + cpOrderId);
            EventName.uploadStartPayment(walletItemId, cpOrderId);
            // Checks run in order: item list loaded, then item found, then payment methods. Each
            // failure ends the call with its own error code.
            if (UserPaymentSDKContext.instance.getShopItemResult() != null) {
                final ShopItem item = UserPaymentSDKContext.instance.findByItemId(walletItemId);
                if (item != null) {
                    String paymentMethod = "";
                    String localId = "";
                    ThirdUploadLoggerService.addToCart(item.getDoublePrice(), item.getCurrency(), item.getItemId());
                    Set<Map.Entry<String, String>> entrySet = item.getMethodItemMap().entrySet();

                    // An item must map to a single payment method. Two or more entries fail;
                    // exactly one gives the method name and its local id.
                    if (entrySet.size() > 1) {
                        wrapCallback.fail(ERROR_CODE.CLIENT_UNKNOW_EXCEPTION.withMsg("more than one methods"));
                    } else {
                        // If the map is empty, the loop does nothing, both values stay empty
                        // strings, and clickPayment still runs with them.
                        for (Map.Entry<String, String> entry : entrySet) {
                            paymentMethod = entry.getKey();
                            localId = entry.getValue();
                        }
                        this.clickPayment(item, cpOrderId, paymentMethod, localId, wrapCallback);
                    }

                } else {
                    wrapCallback.fail(ERROR_CODE.CLIENT_NOT_FIND_ITEM);
                }
            } else {
                wrapCallback.fail(ERROR_CODE.CLIENT_ITEMS_IS_NULL);
            }
        } else {
            wrapCallback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void oneStepPayWithEnvId(String localId, String gameOrderId, String envId, SDKCallback<StartPaymentResult> callback) {
        String orderId = "";
        if(envId!= null && envId.length() > 0) {
            orderId = envId + "###" + gameOrderId;
        } else {
            orderId = gameOrderId;
        }
        this.oneStepPay(localId, orderId, callback);
    }

    @Override
    public void oneStepPay(final String walletItemId, final String cpOrderId, SDKCallback<StartPaymentResult> callback) {
        EventName.uploadOneStepPay(walletItemId, cpOrderId);
        final SDKCallback<StartPaymentResult> wrapCallback = EventName.wrapOneStepPaymentCallback(walletItemId, cpOrderId, callback);
        this.autoLoginAsync(false, new SDKCallback<AutoLoginResult>() {
            @Override
            public void success(AutoLoginResult result) {
                // Runs only after auto-login succeeds. Unlike startPayment, it does not check
                // separately that an item list is loaded.
                ShopItem item = UserPaymentSDKContext.instance.findByItemId(walletItemId);
                if (item == null) {
                    wrapCallback.fail(ERROR_CODE.CLIENT_NOT_FIND_ITEM);
                    return;
                }
                ThirdUploadLoggerService.addToCart(item.getDoublePrice(), item.getCurrency(), item.getItemId());
                // Always pays through the GOOGLE method. localId is null when the item has no
                // GOOGLE entry, and it is passed on as is.
                String paymentMethod = PAY_TYPE.GOOGLE.name();
                String localId = item.getMethodItemMap().get(paymentMethod);
                UserPaymentSDK.this.clickPayment(item, cpOrderId, paymentMethod, localId, wrapCallback);
            }

            @Override
            public void fail(State state) {
                wrapCallback.fail(state);
            }
        });
    }

    @Override
    public void setIPurchaseItemsListener(IPurchaseItemsListener listener) {
        // Registers the listener without checking hasInited.
        UnconsumeItemHandler.setIPurchaseItemsListener(listener);
    }

    /**
     * Requests payment parameters for the item, method and order, with an empty extras map. The
     * server's game order id is then given to the pay implementation for paymentMethod, which is
     * responsible for answering the callback from then on.
     */
    private void clickPayment(final ShopItem item, final String cpOrderId, final String paymentMethod,
                              final String localId, final SDKCallback<StartPaymentResult> callback) {
        ThirdUploadLoggerService.initCheckout(item.getDoublePrice(), item.getCurrency(), item.getItemId());
        EventName.uploadClickPayment(item.getItemId(), cpOrderId, paymentMethod, localId);
        ServerCall<PaymentParamsRead, PaymentParamsResult> serverCall = new ServerCall<>();
        serverCall.postJsonAsync(true,
                UrlPath.PAYMENTPARAMS_PATH,
                new PaymentParamsRead(item.getItemId(), paymentMethod, cpOrderId, new HashMap<String, String>()),
                new SDKCallback<PaymentParamsResult>(){
                    @Override
                    public void success(PaymentParamsResult result) {
                        EventName.uploadMethodPaymentStart(item.getItemId(), cpOrderId, paymentMethod, localId, result.getGameOrderId());
                        // The server-issued game order id is what the pay implementation receives.
                        // The caller's cpOrderId is used only in the request and the events.
                        IPayFactory.getPay(paymentMethod).startPayment(result.getGameOrderId(), item, localId, callback);
                    }

                    @Override
                    public void fail(State state) {
                        callback.fail(state);
                    }
                },
                new ResponseParser<PaymentParamsResult>() {
                    @Override
                    public PaymentParamsResult parse(JsonElement data) {
                        return gson.fromJson(data, PaymentParamsResult.class);
                    }
                }
        );
    }

    @Override
    public void consumeItem(long id) {
        if (this.hasInited) {
            Log.i(LOG_TAG,"consumeItem " + id);
            EventName.uploadConsumeItem(id);
            ConsumeItemHandler.getInstance().consumeItem(id);
        } else {
            Log.e(LOG_TAG,"sdk has not init ");
        }
    }

    @Override
    public void querySubscriptionAsync(SDKCallback<SubscriptionData> callback) {
        if (this.hasInited) {
            // Both this SDK and the GooglePay singleton must be initialised; each missing step
            // fails with its own error code.
            if (GooglePay.instance.hasInited) {
                GooglePay.instance.querySubscription(callback);
            } else {
                callback.fail(ERROR_CODE.CLIENT_GOOGLE_NOT_INIT);
            }
        } else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void queryOneTimeItemAsync(SDKCallback<OneTimeItemList> callback) {
        if (this.hasInited) {
            if (GooglePay.instance.hasInited) {
                // Answers synchronously from the list held by UnconsumeItemHandler; no request is
                // sent.
                callback.success(UnconsumeItemHandler.getInstance().getOneTimeItemList());
            } else {
                callback.fail(ERROR_CODE.CLIENT_GOOGLE_NOT_INIT);
            }
        } else {
            callback.fail(ERROR_CODE.CLIENT_SDK_NOT_INIT);
        }
    }

    @Override
    public void setGoogleListenerCallback(GoogleListenerCallback callback){
        // Passed straight to the GooglePay singleton, with no hasInited check.
        GooglePay.instance.setGoogleListenerCallback(callback);
    }
}
