/*
 * Has one listener setter for each ad format: app open, rewarded, interstitial and banner. The has
 * and show pairs take a unit id, so a caller can check that an ad is ready before showing it. A
 * banner is controlled in three steps: show or reshow, hide, and remove.
 */
package com.zenlatix.base.wabosdkad;

import android.app.Activity;
import android.content.Context;

import com.zenlatix.base.WaboCallback;
import com.zenlatix.base.ZenlaTixConfig;

import java.util.Map;

/**
 * The ad mediation part: loads and shows ads and reports them to the listeners set.
 */
public interface AdapterInterface {
    String getMediationType();

    String getMediationVersion();

    void init(Activity activity, ZenlaTixConfig config, WaboCallback callback);

    void onResume(Context context);

    void onPause(Context context);

    void setZenlaTixAppOpenAdListener(ZenlaTixAppOpenAdListener listener);

    void setZenlaTixRewardedVideoListener(ZenlaTixRewardedVideoListener listener);

    void setZenlaTixInterstitialAdListener(ZenlaTixInterstitialAdListener listener);

    void setZenlaTixBannerAdListener(ZenlaTixBannerAdListener listener);

    boolean hasInterstitial(String unitId);

    void showInterstitial(String unitId);

    boolean hasReward(String unitId);

    void showReward(String unitId);

    /**
     * The delay is a whole number of seconds.
     */
    void showOrReShowBanner(int delaySec);

    void hideBanner();

    void removeBanner();

    /**
     * The loading status comes back as a map from string to string.
     */
    Map<String, String> getLoadingStatusSummary();

    void showAppOpenWithTimeout(float timeout);
}
