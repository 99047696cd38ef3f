/*
 * Contract for sending named JSON events, holding the current Activity, and transforming a JSON
 * value.
 */
package com.zenlatix.wabounitybridge;

import android.app.Activity;

import com.google.gson.JsonElement;

public interface BridgeInterface {
    void callback(String eventName, JsonElement data);
    void setActivity(Activity activity);
    Activity getActivity();
    JsonElement change(JsonElement jsonElement);
}
