// Stand-in for the ad mediation part (plain stand-in code, no ad network): found by class name at run
// time. Every unit is loaded once init ran; a show consumes the ad and reloads it at once. Banner and
// app-open use the fixed units "banner" and "appopen". Each impression earns a fixed revenue per format
// and is reported through ThirdUploadLoggerService.adShow.
package com.zenlatix.wabosdkad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenlatix.base.WaboCallback;
import com.zenlatix.base.ZenlaTixConfig;
import com.zenlatix.base.log.ThirdUploadLoggerService;
import com.zenlatix.base.wabosdkad.AdapterInterface;
import com.zenlatix.base.wabosdkad.WaboAdCallbackInfo;
import com.zenlatix.base.wabosdkad.ZenlaTixAppOpenAdListener;
import com.zenlatix.base.wabosdkad.ZenlaTixBannerAdListener;
import com.zenlatix.base.wabosdkad.ZenlaTixInterstitialAdListener;
import com.zenlatix.base.wabosdkad.ZenlaTixRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each unit's state in a shared map that loaded() fills only once init has set the flag.
 * Each show sets the unit to "showing", logs the impression and calls the listeners synchronously
 * before setting it back to "loaded", so a hasReward or hasInterstitial call made inside a
 * listener sees false. The banner is a delayed main-looper post that hide and remove cancel, and
 * an app-open ad asked for before init only brings a timeout callback after the given seconds.
 */
public class WaboAdAdapter implements AdapterInterface {
    public static String TAG = "WaboAdAdapter";
    static final String PLATFORM = "stand-in", BANNER = "banner", APP_OPEN = "appopen";

    private final Handler main = new Handler(Looper.getMainLooper());
    /** unit -> "loaded" / "showing" / "hidden" / "removed" */
    private final Map<String, String> status = new ConcurrentHashMap<String, String>();
    private volatile boolean inited = false;
    private ZenlaTixAppOpenAdListener appOpenListener;
    private ZenlaTixRewardedVideoListener rewardListener;
    private ZenlaTixInterstitialAdListener interstitialListener;
    private ZenlaTixBannerAdListener bannerListener;

    private final Runnable showBanner = new Runnable() {
        @Override
        public void run() {
            WaboAdCallbackInfo info = impress("BANNER", BANNER);
            if (bannerListener != null) bannerListener.onAdImpress(BANNER, info);
        }
    };

    public String getMediationType() { return PLATFORM; }

    public String getMediationVersion() { return "1.0"; }

    public void init(Activity activity, ZenlaTixConfig config, final WaboCallback callback) {
        Log.i(TAG, "init");
        inited = true;
        status.put(BANNER, "loaded");
        status.put(APP_OPEN, "loaded");
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(true, "ok");
            }
        });
    }

    public void onResume(Context context) { Log.i(TAG, "onResume"); }

    public void onPause(Context context) { Log.i(TAG, "onPause"); }

    public void setZenlaTixAppOpenAdListener(ZenlaTixAppOpenAdListener listener) { appOpenListener = listener; }

    public void setZenlaTixRewardedVideoListener(ZenlaTixRewardedVideoListener listener) { rewardListener = listener; }

    public void setZenlaTixInterstitialAdListener(ZenlaTixInterstitialAdListener listener) { interstitialListener = listener; }

    public void setZenlaTixBannerAdListener(ZenlaTixBannerAdListener listener) { bannerListener = listener; }

    /** The first ask for a unit loads it; nothing is loaded before init. */
    private boolean loaded(String unit) {
        if (inited) status.putIfAbsent(unit, "loaded");
        return "loaded".equals(status.get(unit));
    }

    /** Marks the unit showing and reports the impression. */
    private WaboAdCallbackInfo impress(String format, String unit) {
        status.put(unit, "showing");
        double revenue = format.equals("REWARD") ? 0.01 : format.equals("BANNER") ? 0.001 : 0.005;
        Log.i(TAG, "impression " + format + " " + unit + " " + revenue);
        ThirdUploadLoggerService.adShow(format, PLATFORM, PLATFORM, format, unit, revenue);
        return new WaboAdCallbackInfo(PLATFORM, PLATFORM, format, unit, revenue);
    }

    public boolean hasInterstitial(String unitId) { return loaded(unitId); }

    public void showInterstitial(String unitId) {
        if (!loaded(unitId)) {
            Log.i(TAG, "interstitial not loaded " + unitId);
            return;
        }
        WaboAdCallbackInfo info = impress("INTER", unitId);
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdShow(unitId, info);
            interstitialListener.onInterstitialAdClose(unitId, info);
        }
        status.put(unitId, "loaded");
    }

    public boolean hasReward(String unitId) { return loaded(unitId); }

    public void showReward(String unitId) {
        if (!loaded(unitId)) {
            if (rewardListener != null) rewardListener.onRewardedVideoAdPlayFail(unitId, "-1", "not loaded");
            return;
        }
        WaboAdCallbackInfo info = impress("REWARD", unitId);
        if (rewardListener != null) {
            rewardListener.onRewardedVideoAdPlayStart(unitId, info);
            rewardListener.onReward(unitId, info);
            rewardListener.onRewardedVideoAdPlayClosed(unitId, info);
        }
        status.put(unitId, "loaded");
    }

    public void showOrReShowBanner(int delaySec) {
        main.removeCallbacks(showBanner);
        main.postDelayed(showBanner, delaySec * 1000L);
    }

    public void hideBanner() {
        main.removeCallbacks(showBanner);
        status.put(BANNER, "hidden");
    }

    public void removeBanner() {
        main.removeCallbacks(showBanner);
        status.put(BANNER, "removed");
    }

    public Map<String, String> getLoadingStatusSummary() { return new HashMap<String, String>(status); }

    public void showAppOpenWithTimeout(float timeout) {
        if (loaded(APP_OPEN)) {
            WaboAdCallbackInfo info = impress("APPOPEN", APP_OPEN);
            if (appOpenListener != null) appOpenListener.onAppOpenAdShow(APP_OPEN, info);
            status.put(APP_OPEN, "loaded");
            return;
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (appOpenListener != null) appOpenListener.onAppOpenAdTimeout(APP_OPEN);
            }
        }, (long) (timeout * 1000));
    }
}
