// Stand-in for the attribution part (plain stand-in code, no attribution service): found by class name
// at run time. Attribution arrives 100 ms after init with network "organic".
package com.zenlatix.waboattribution;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.ZenlaTixConfig;
import com.zenlatix.base.attribution.AttributionInterface;
import com.zenlatix.base.attribution.WaboAttributionCallback;
import com.zenlatix.base.attribution.WaboAttributionInfo;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one attribution result that a main-looper post fills in after init; getAttributionInfo
 * gives null until that post runs, and then only Handlers registered before it get the result as
 * message 0, followed by the callback if one is set.
 */
public class WaboAttribution implements AttributionInterface {
    public static String TAG = "WaboAttribution";
    private static final String attributionId = UUID.randomUUID().toString();

    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private volatile WaboAttributionInfo info = null;
    private WaboAttributionCallback callback = null;

    public void init(Activity activity, WaboStaticInfo waboStaticInfo, ZenlaTixConfig config) {
        Log.i(TAG, "init " + attributionId);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WaboAttributionInfo arrived = new WaboAttributionInfo();
                arrived.network = "organic";
                info = arrived;
                Log.i(TAG, "attribution arrived " + arrived.network);
                for (Handler handler : handlers) {
                    handler.sendMessage(handler.obtainMessage(0, arrived));
                }
                if (callback != null) callback.getAttribution(arrived);
            }
        }, 100);
    }

    public WaboAttributionInfo getAttributionInfo() { return info; }

    public void registerAttributionChangeHandler(Handler handler) { handlers.add(handler); }

    public String getAttributionType() { return "stand-in"; }

    public String getAttributionVersion() { return "1.0"; }

    public String getAttributionId() { return attributionId; }

    public void onResume(Context context) { Log.i(TAG, "onResume"); }

    public void onPause(Context context) { Log.i(TAG, "onPause"); }

    public void setWaboAttributionCallback(WaboAttributionCallback callback) { this.callback = callback; }
}
