package com.zenlatix.waboandroidsdk;

import android.app.Activity;
import android.util.Log;

/**
 * Fyber as started with the attribution's network and the config's adUrl; it holds what it was
 * started with.
 */
public class FyberFactory {
    public final Activity activity;
    public final String network;
    public final String adUrl;

    private FyberFactory(Activity activity, String network, String adUrl) {
        this.activity = activity;
        this.network = network;
        this.adUrl = adUrl;
    }

    public static FyberFactory init(Activity activity, String network, String adUrl) {
        Log.i(WaboAndroidSDK.LOG_TAG, "fyber init with network " + network);
        return new FyberFactory(activity, network, adUrl);
    }
}
