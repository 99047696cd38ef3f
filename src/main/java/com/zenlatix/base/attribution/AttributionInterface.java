package com.zenlatix.base.attribution;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.ZenlaTixConfig;

/**
 * The attribution part. getAttributionInfo is null until attribution arrives; then a registered
 * handler gets message what=0 with the info in obj, and the callback gets the info.
 */
public interface AttributionInterface {
    void init(Activity activity, WaboStaticInfo waboStaticInfo, ZenlaTixConfig config);

    WaboAttributionInfo getAttributionInfo();

    void registerAttributionChangeHandler(Handler handler);

    String getAttributionType();

    String getAttributionVersion();

    String getAttributionId();

    void onResume(Context context);

    void onPause(Context context);

    void setWaboAttributionCallback(WaboAttributionCallback callback);
}
