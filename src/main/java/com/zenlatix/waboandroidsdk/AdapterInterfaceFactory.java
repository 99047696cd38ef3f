package com.zenlatix.waboandroidsdk;

import android.util.Log;

import com.zenlatix.base.wabosdkad.AdapterInterface;

/**
 * Finds the optional ad part by class name; null when it is not in the build.
 */
public class AdapterInterfaceFactory {
    public static AdapterInterface newInstance() {
        return (AdapterInterface) newByName("com.zenlatix.wabosdkad.WaboAdAdapter");
    }

    /**
     * Builds the named class with its public no-arg constructor; null (logged) when it is absent.
     */
    static Object newByName(String name) {
        try {
            Object part = Class.forName(name).getConstructor().newInstance();
            Log.d(WaboAndroidSDK.LOG_TAG, "newInstance found class with:" + name);
            return part;
        } catch (ReflectiveOperationException e) {
            Log.e(WaboAndroidSDK.LOG_TAG, "newInstance not found class with:" + name);
            return null;
        }
    }
}
