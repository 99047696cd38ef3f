/*
 * Banner events: an impression or a click, each with its place id and ad info.
 */
package com.zenlatix.base.wabosdkad;

public interface ZenlaTixBannerAdListener {
    void onAdImpress(String placeId, WaboAdCallbackInfo callbackInfo);

    void onAdClick(String placeId, WaboAdCallbackInfo callbackInfo);
}
