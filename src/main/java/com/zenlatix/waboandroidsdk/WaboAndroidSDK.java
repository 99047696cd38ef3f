/*
 * Runs the SDK from static state. It reads a JSON config from assets or from a string, parses it
 * with Gson, and brings up attribution, the log uploader, ads, payment and other modules. A
 * volatile status moves from NOT_INIT to INITING to HAS_INIT, and it falls back to NOT_INIT on an
 * exception. Ads, payment, the synchronous modules and an async client-IP fetch each fill a start
 * message field. Each of them calls checkStart, and only the call that finds all four set runs
 * startAfterAllFinish. That method logs game_start, starts the heartbeat, marks HAS_INIT and fires
 * the caller's callback. The lifecycle hooks do nothing until then, and the event helpers send
 * fixed event names through the upload service.
 */
package com.zenlatix.waboandroidsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.zenlatix.base.Utils;
import com.zenlatix.base.WaboCallback;
import com.zenlatix.base.ZenlaTixConfig;
import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.attribution.AttributionInterface;
import com.zenlatix.base.attribution.WaboAttributionInfo;
import com.zenlatix.base.log.ZenlaTixUploadService;
import com.zenlatix.base.log.ZenlaTixUploader;
import com.zenlatix.base.userpayment.UserPaymentInterface;
import com.zenlatix.base.wabosdkad.AdapterInterface;
import com.zenlatix.waboandroidsdk.walle.WalleChannelReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WaboAndroidSDK {
    public static String LOG_TAG = "ZenlaTix";
    public static String CONFIG_NAME = "ZenlaTixConfig.json";
    /**
     * The trimmed plain-text body of a 2xx response from this URL is taken as the client IP.
     */
    public static String CLIENT_IP_URL = "https://icanhazip.com/";

    /**
     * Only these three values are used. HAS_INIT is set only by startAfterAllFinish, and NOT_INIT
     * is set again when initWithConfig catches an exception.
     */
    private static int NOT_INIT = 0;
    private static int INITING = 1;
    private static int HAS_INIT = 2;
    private static volatile int initStatus = NOT_INIT;

    public static WaboStaticInfo waboStaticInfo = null;
    private static Gson gson = new Gson();
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();
    private static Activity activity;
    // 负责与广告交互的；
    static AdapterInterface adapterInterface = AdapterInterfaceFactory.newInstance();
    // 负责支付交互
    static UserPaymentInterface userPaymentInterface = UserPaymentFactory.newInstance();
    // 归因
    static AttributionInterface attributionInterface = AttributionInterfaceFactory.newInstance();
    // fyber
    static FyberFactory fyberInterface;

    // ad_mediation
    static String ad_mediation_type = "";
    /**
     * Filled from the ad adapter during init and reported in the game_start event.
     */
    static String ad_mediation_version = "";

    // 初始化状态
    static String adapterInterfaceStartMsg = "";
    /**
     * An empty string means that part has not finished. "skip" marks an absent interface and still
     * counts as finished in checkStart.
     */
    static String userPaymentInterfaceStartMsg = "";
    static String allModelStartMsg = "";
    /**
     * Written from OkHttp callback threads and read by checkStart and by the uploader for every
     * record.
     */
    static String clientIp = "";
    static ZenlaTixConfig startConfig = null;
    static WaboCallback startWaboCallback = null;

    // 上传log
    public static boolean log(String eventName, Map<String, String> attributes) {
        // Events sent before initWithConfig registers an uploader depend on how
        // ZenlaTixUploadService handles having none.
        return ZenlaTixUploadService.log(eventName, attributes);
    }

    /**
     * 用assets中的config文件来初始化sdk
     *
     * @param cb
     */
    public static void sdkInit(Activity activity, WaboCallback cb) {
        // A missing or unreadable asset gives null here, which is reported through cb without ever
        // calling initWithConfig.
        String config = tryReadAssetsFile(activity, WaboAndroidSDK.CONFIG_NAME);
        if (config == null) {
            cb.callback(false, "not found " + CONFIG_NAME);
        } else {
            sdkInitWithString(activity, config, cb);
        }
    }

    public static AdapterInterface getAdInstance() {
        return adapterInterface;
    }

    public static AttributionInterface getAttrInstance() {
        return attributionInterface;
    }

    public static UserPaymentInterface getUserPaymentInterface() {
        return userPaymentInterface;
    }

    public static FyberFactory getFyberInterface() {
        // This stays null until initFyber runs, either at once or after attribution arrives.
        if (fyberInterface == null) {
            Log.w(LOG_TAG, "the fyberInterface is null -----");
        }
        return fyberInterface;
    }

    static String getClientIp() {
        return clientIp;
    }

    /**
     * 从给定的文件中读到json数据
     *
     * @param filename
     * @return
     */
    private static String tryReadAssetsFile(Context context, String filename) {
        BufferedReader reader = null;
        String ret = null;
        try {
            // readLine strips line breaks, so the lines are joined with nothing between them. That
            // is harmless for JSON outside string values.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

            String line = "";
            StringBuilder json = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }

            ret = json.toString();

        } catch (IOException e) {
            // Any IOException, including a missing asset from open(), turns into a null result.
            ret = null;
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }

    /**
     * 通过json来初始化
     *
     * @param configJson
     */
    public static void sdkInitWithString(Activity activity, String configJson, WaboCallback cb) {
        try {
            // Gson parse errors and any exception thrown by initWithConfig's caller path land in
            // the catch below, which reports them through cb.
            ZenlaTixConfig zenlaTixConfig = gson.fromJson(configJson, ZenlaTixConfig.class);
            initWithConfig(activity, zenlaTixConfig, cb);
        } catch (Exception e) {
            Log.d(WaboAndroidSDK.LOG_TAG, "sdkInitWithString catch unknow exception", e);
            cb.callback(false, "sdkInitWithString catch unknow exception " + e.getMessage());
        }

    }

    /**
     * 从config初始化
     *
     * @param config
     */
    private static void initWithConfig(Activity activity, ZenlaTixConfig config, WaboCallback cb) {
        try {
            // A repeated call while INITING or after HAS_INIT returns without calling cb. Only the
            // first call's callback fires.
            if (initStatus == INITING) {
                // 不需要重复触发
                Log.d(WaboAndroidSDK.LOG_TAG, "the sdk is initing and skip");
                return;
            } else if (initStatus == HAS_INIT) {
                Log.d(WaboAndroidSDK.LOG_TAG, "the sdk has init and skip");
                return;
            } else {
                initStatus = INITING;
            }

            WaboAndroidSDK.activity = activity;
            // 检测walle
            try {
                String walleChannel = WalleChannelReader.getChannel(activity.getApplicationContext());
                // A Walle channel of "freeze" forces debug on, which turns on the extra logging of
                // the endpoint and ad URL.
                if (!TextUtils.isEmpty(walleChannel) && "freeze".equals(walleChannel)) {
                    config.debug = true;
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "check walle error", e);
            }

            // 开始获取client ip
            requestClientIp(10);
            startConfig = config;
            startWaboCallback = cb;

            // 设置
            waboStaticInfo = new WaboStaticInfo(activity, config.gameName);

            // 注册归因
            if (attributionInterface != null) {
                attributionInterface.init(activity, waboStaticInfo, config);
            }

            // 注册上传log接口
            ZenlaTixUploader aliUploader = new WaboAliUploader(activity, waboStaticInfo, config);
            ZenlaTixUploadService.setUploader(aliUploader);

            // 初始化负责交互的广告接口
            Log.d(WaboAndroidSDK.LOG_TAG, "ready to init the adapterInterface");
            if (adapterInterface != null) {
                ad_mediation_type = adapterInterface.getMediationType();
                ad_mediation_version = adapterInterface.getMediationVersion();
                // The callback may run later, on another thread. It records the outcome, success
                // or not, and retries the start gate.
                adapterInterface.init(activity, config, new WaboCallback() {
                    @Override
                    public void callback(boolean isOK, String msg) {
                        // 初始化结束
                        adapterInterfaceStartMsg = "adapterInterface " + adapterInterface.getMediationType() + " start " + isOK + " " + msg;
                        checkStart();
                    }
                });
            } else {
                // With no ad adapter, "skip" lets checkStart pass this condition.
                adapterInterfaceStartMsg = "skip";
            }

            // 初始化用户支付接口
            if (userPaymentInterface != null) {
                userPaymentInterface.init(activity, waboStaticInfo, config, new WaboCallback() {
                    @Override
                    public void callback(boolean isOK, String msg) {
                        // 初始化结束
                        userPaymentInterfaceStartMsg = "userPaymentInterface start " + isOK + " " + msg;
                        checkStart();
                    }
                });
            } else {
                userPaymentInterfaceStartMsg = "skip";
            }

            // 初始化其他系统
            ModelFactory.initAll(activity, config, waboStaticInfo);
            // 初始化Fyber
            initFyber();

            // Set only after every synchronous step succeeds, so the gate cannot pass on a
            // half-done init. This checkStart completes start only if the ad, payment and IP parts
            // have already reported.
            allModelStartMsg = "ok";
            checkStart();

            Log.i(LOG_TAG, "initWithConfig end and wait for callback");
        } catch (Exception e) {
            // 初始化sdk失败
            Log.d(WaboAndroidSDK.LOG_TAG, "catch unknow exception", e);
            // Reached when the uploader constructor throws, for example when project or endpoint
            // is missing. The status goes back, so a later init can try again.
            initStatus = NOT_INIT;
            cb.callback(false, "sdk start with error " + e.getMessage());
        }
    }

    /**
     * 用于初始化fyber，依赖于归因返回结果
     */
    private static void initFyber() {
        // Fyber needs the attribution network, so without an attribution interface or a non-empty
        // adUrl it is never created.
        if (attributionInterface == null) {
            // 找不到attribution直接返回
            Log.e(LOG_TAG, "can not find attribution interface");
            return;
        }

        // 首先检测是否有url，如果没有直接不设置
        if (startConfig != null && startConfig.adUrl != null && startConfig.adUrl.length() > 0) {
            if (startConfig.debug) Log.i(LOG_TAG, String.format("a-u: %s", startConfig.adUrl));
        } else {
            Log.e(LOG_TAG, "missing ad url");
            return;
        }

        // 初始化fyber,通过归因获取归因类型

        WaboAttributionInfo attrInfo = attributionInterface.getAttributionInfo();
        // If attribution is already known, Fyber starts now. Otherwise a main-looper handler waits
        // for a message with what 0 whose obj is the WaboAttributionInfo.
        if (attrInfo != null) {
            Log.i(LOG_TAG, "start init fyber");
            fyberInterface = FyberFactory.init(activity, attrInfo.network, startConfig.adUrl);
        } else {
            Log.i(LOG_TAG, "try to register attribution change");
            attributionInterface.registerAttributionChangeHandler(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 0) {
                        try {
                            // 收到归因后进行设置
                            WaboAttributionInfo attrInfo = (WaboAttributionInfo) msg.obj;
                            Log.i(LOG_TAG, "start init fyber");
                            fyberInterface = FyberFactory.init(activity, attrInfo.network, startConfig.adUrl);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "init fyber error:", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called from every async completion and once at the end of initWithConfig. The first call
     * that finds all four values non-empty while initializing runs the start sequence.
     */
    private static synchronized void checkStart() {
        // Synchronized, and startAfterAllFinish sets HAS_INIT before returning, so only one caller
        // runs the start sequence. Later calls stop here.
        if (initStatus != INITING) {
            return;
        }

        // 检测广告 && 支付 && 其他系统 && 获取client ip
        if (adapterInterfaceStartMsg == null || adapterInterfaceStartMsg.length() <= 0) {
            return;
        }

        if (userPaymentInterfaceStartMsg == null || userPaymentInterfaceStartMsg.length() <= 0) {
            return;
        }

        if (allModelStartMsg == null || allModelStartMsg.length() <= 0) {
            return;
        }

        // Start also waits for a client IP. Until one is received or the attempts run out, neither
        // the start event nor the start callback fires.
        if (clientIp == null || clientIp.length() <= 0) {
            return;
        }

        // 进行初始化完成后的操作
        startAfterAllFinish();
    }

    private static void requestClientIp(final int retry) {
        // Each failure or non-2xx response costs one attempt; requestClientIp(10) allows up to 10
        // requests. When they run out, start goes on with "unknown". An exception while building
        // the request ends the attempts.
        if (retry <= 0) {
            clientIp = "unknown";
            checkStart();
            return;
        }

        try {
            Request request = new Request.Builder().url(CLIENT_IP_URL).build();

            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "request client ip onFailure", e);
                    requestClientIp(retry - 1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body is trimmed so a trailing newline does not become part of the
                        // stored IP.
                        String responseText = response.body().string().trim();
                        Log.i(LOG_TAG, "rci: " + responseText);
                        clientIp = responseText;
                        // 设置完成后进行初始化完成后的检测
                        checkStart();
                    } else {
                        // The failed response is closed before the next attempt. The next request
                        // is issued at once, with no delay between attempts.
                        response.close();
                        requestClientIp(retry - 1);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "request client ip error", e);
        }

    }

    /**
     * 在所有初始化值都完成后标记状态，并发出start事件
     */
    private static void startAfterAllFinish() {
        // Runs once, inside checkStart's lock, after all four start values are set.
        Log.d(WaboAndroidSDK.LOG_TAG, "sdk init with Config:" + gson.toJson(startConfig) + " version:" + "0.0.54"
                + " base:" + Utils.getBaseVersion() + " mediation:" + adapterInterfaceStartMsg + " payment:" + userPaymentInterfaceStartMsg + " waboStaticInfo:" + waboStaticInfo.toJson());

        // 上传log
        // 关键log--start
        ZenlaTixUploadService.log("game_start", new HashMap<String, String>() {{
            put("model", waboStaticInfo.model);
            put("band", waboStaticInfo.band);
            put("network", waboStaticInfo.network);
            put("is_vpn", Integer.toString(waboStaticInfo.isVpn));
            put("is_proxy", Integer.toString(waboStaticInfo.isProxy));
            put("version", "native" + "0.0.54");
            put("debug", Boolean.toString(startConfig.debug));
            put("attr_name", getAttrInstance().getAttributionType());
            put("attr_version", getAttrInstance().getAttributionVersion());
            put("base_version", Utils.getBaseVersion());
            put("ad_mediation_type", ad_mediation_type);
            put("ad_mediation_version", ad_mediation_version);
            put("channel", startConfig.androidRychannel);
            put("adtag", startConfig.adtag);
            // The whole parsed config is sent as Base64 of its Gson JSON. Base64.DEFAULT inserts
            // line breaks into long output.
            put("start_config", Base64.encodeToString(gson.toJson(startConfig).getBytes(), Base64.DEFAULT));
        }});

        // The heartbeat is started here and afterwards follows onResume and onPause.
        HeartbeatHandler.getInstance().onReStartHeartBeat();
        // 预先获取归因信息
        attributionInterface.getAttributionInfo();

        // 设置状态为初始化完成
        initStatus = HAS_INIT;

        startWaboCallback.callback(true, "sdk start");
    }


    /**
     * 等待sdk初始化需要异步启动的线程
     */
    private static void waitForAsyncMsg() {
        // 一直等到两个回调都不为空为止，否则永远等待
        while (true) {
            // Polls once a second until the ad and payment messages are set, blocking the calling
            // thread the whole time. An interrupt is swallowed and polling goes on.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (adapterInterfaceStartMsg != null && adapterInterfaceStartMsg.length() > 0
                    && userPaymentInterfaceStartMsg != null && userPaymentInterfaceStartMsg.length() > 0) {
                break;
            }

            Log.i(LOG_TAG, "waitForAsyncMsg waitting");
        }

        Log.i(LOG_TAG, "waitForAsyncMsg finish and exit" + adapterInterfaceStartMsg + " " + userPaymentInterfaceStartMsg);
    }

    public static void onResume(Context context) {
        // Before start completes this does nothing, so modules and the heartbeat are only resumed
        // after init.
        if (initStatus != HAS_INIT) {
            return;
        }

        if (adapterInterface != null) {
            adapterInterface.onResume(context);
        }

        if (attributionInterface != null) {
            attributionInterface.onResume(context);
        }

        if (userPaymentInterface != null) {
            userPaymentInterface.onResume(context);
        }

        HeartbeatHandler.getInstance().onReStartHeartBeat();
    }

    public static void onPause(Context context) {
        if (initStatus != HAS_INIT) {
            return;
        }

        if (adapterInterface != null) {
            adapterInterface.onPause(context);
        }

        if (attributionInterface != null) {
            attributionInterface.onPause(context);
        }

        if (userPaymentInterface != null) {
            userPaymentInterface.onPause(context);
        }

        // Stops the heartbeat that onResume and startAfterAllFinish restart.
        HeartbeatHandler.getInstance().onStopHeartBeat();
    }

    /**
     * 支付成功直接上报
     *
     * @param transactionID 交易号或订单号
     * @param productID     商品 Id
     * @param purchaseDate  购买时间
     * @param price         价格
     * @param priceString   价格字符串
     * @param currency      货币标记
     */
    public static void logPaySuccess(final String store, final String transactionID, final String productID, final Date purchaseDate, final double price, final String priceString, final String currency) {
        // purchaseDate is written in GMT, not device time. A new formatter per call avoids sharing
        // SimpleDateFormat across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        log("pay_success", new HashMap<String, String>() {{
            put("store", store);
            put("transactionID", transactionID);
            put("productID", productID);
            put("purchaseDate", format.format(purchaseDate));
            put("currency", currency);
            put("priceString", priceString);
            // Double.toString gives "4.99" for 4.99, but switches to exponent form at 10^7 and
            // above, so 10000000.0 becomes "1.0E7".
            put("price", Double.toString(price));
        }});
    }

    /**
     * 记录进入游戏事件
     *
     * @param server_id   服务器 id
     * @param server_name 服务器名称
     * @param role_id     角色 id
     * @param role_name   角色名称
     */
    public static void uploadIntoGame(final String server_id, final String server_name, final String role_id, final String role_name) {
        // Null arguments become empty strings, so every one of the four keys is always present in
        // the record.
        log("CLIENT_INTO_GAME", new HashMap<String, String>() {{
            put("server_id", server_id == null ? "" : server_id);
            put("server_name", server_name == null ? "" : server_name);
            put("role_id", role_id == null ? "" : role_id);
            put("role_name", role_name == null ? "" : role_name);
        }});
    }
}
