package com.zenlatix.base.other;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Finds optional parts by class name, so the core runs without them.
 */
public class FeatureInstanceMap {
    public static String LOG_TAG = "WaboFeature";
    private static String facebookShareClass = "com.zenlatix.wabofacebook.FacebookShare";

    /**
     * The Facebook part's share, from its public static no-argument getInstance(); null when the
     * part is absent.
     */
    public static FacebookShare getFacebookShareInstance() {
        try {
            Class<?> shareClass = Class.forName(facebookShareClass);
            return (FacebookShare) shareClass.getMethod("getInstance").invoke(null);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException exception) {
            Log.e(LOG_TAG, "getFacebookShareInstance not found class with:" + facebookShareClass);
            return null;
        }
    }
}
