/*
 * Rewarded video events. A failed play reports a code and a message as strings instead of ad info,
 * and onReward is a call separate from closing.
 */
package com.zenlatix.base.wabosdkad;

public interface ZenlaTixRewardedVideoListener {
    void onRewardedVideoAdPlayStart(String placeId, WaboAdCallbackInfo callbackInfo);

    void onRewardedVideoAdPlayFail(String placeId, String code, String msg);

    void onRewardedVideoAdPlayClosed(String placeId, WaboAdCallbackInfo callbackInfo);

    void onRewardedVideoAdPlayClicked(String placeId, WaboAdCallbackInfo callbackInfo);

    void onReward(String placeId, WaboAdCallbackInfo callbackInfo);
}
