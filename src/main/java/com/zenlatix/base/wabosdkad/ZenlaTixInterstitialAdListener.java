/*
 * Interstitial events, from show to close, plus clicks, each with its place id and ad info.
 */
package com.zenlatix.base.wabosdkad;

public interface ZenlaTixInterstitialAdListener {
    void onInterstitialAdShow(String placeId, WaboAdCallbackInfo callbackInfo);

    void onInterstitialAdClose(String placeId, WaboAdCallbackInfo callbackInfo);

    void onInterstitialAdClick(String placeId, WaboAdCallbackInfo callbackInfo);
}
