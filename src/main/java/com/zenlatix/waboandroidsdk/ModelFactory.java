package com.zenlatix.waboandroidsdk;

import android.app.Activity;
import android.util.Log;

import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.ZenlaTixConfig;

/**
 * Starts the other optional parts (remote config, analytics, push) found by class name: each
 * singleton's init(activity). An absent part is logged and skipped.
 */
public class ModelFactory {
    private static final String[][] PARTS = {
            {"com.zenlatix.wabofirebase.FirebaseOnlineParams", "instance"},
            {"com.zenlatix.wabofirebase.FirebaseThirdUploadLogger", "instace"},
            {"com.zenlatix.wabofirebase.WaboPush", "instance"},
    };

    public static void initAll(Activity activity, ZenlaTixConfig config, WaboStaticInfo info) {
        for (String[] part : PARTS) {
            try {
                Class<?> cls = Class.forName(part[0]);
                Object instance = cls.getField(part[1]).get(null);
                cls.getMethod("init", Activity.class).invoke(instance, activity);
                Log.i(WaboAndroidSDK.LOG_TAG, "initAll started " + part[0]);
            } catch (ReflectiveOperationException e) {
                Log.e(WaboAndroidSDK.LOG_TAG, "initAll skip " + part[0], e);
            }
        }
    }
}
