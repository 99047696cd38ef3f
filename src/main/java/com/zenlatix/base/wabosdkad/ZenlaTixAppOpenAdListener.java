/*
 * App open ad events. A timeout gets only the place id; show, close and click also get the ad's
 * WaboAdCallbackInfo.
 */
package com.zenlatix.base.wabosdkad;

public interface ZenlaTixAppOpenAdListener {
    void onAppOpenAdTimeout(String placeId);

    void onAppOpenAdShow(String placeId, WaboAdCallbackInfo callbackInfo);

    void onAppOpenAdClose(String placeId, WaboAdCallbackInfo callbackInfo);

    void onAppOpenAdClick(String placeId, WaboAdCallbackInfo callbackInfo);
}
