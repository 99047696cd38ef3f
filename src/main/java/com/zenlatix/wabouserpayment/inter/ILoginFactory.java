/*
 * Builds and initializes an ILogin implementation for a requested login type. Facebook and Google
 * Play logins are looked up by class name at runtime and obtained through a static no-argument
 * getInstance method, so their modules can be absent from the app; device login is constructed
 * directly. A lookup failure yields null, and the public getLogin then returns null without
 * calling init.
 */
package com.zenlatix.wabouserpayment.inter;

import android.app.Activity;
import android.util.Log;

import com.zenlatix.base.ZenlaTixConfig;
import com.zenlatix.base.userpayment.ILogin;
import com.zenlatix.base.userpayment.LOGIN_TYPE;
import com.zenlatix.wabouserpayment.UserPaymentSDK;
import com.zenlatix.wabouserpayment.impl.DeviceLogin;

import java.lang.reflect.InvocationTargetException;

public class ILoginFactory {
    /**
     * Loaded by name only when requested; if the class is not on the classpath, the lookup logs an
     * error and yields null instead of throwing.
     */
    private static String facebookLoginClass = "com.zenlatix.wabofacebook.FacebookLogin";
    private static String googlePlayLoginClass = "com.zenlatix.wabogoogleplaylogin.GooglePlayLogin";

    /**
     * Calls init with the activity and config only when an instance was found, so a returned login
     * is always initialized.
     */
    public static ILogin getLogin(Activity activity, ZenlaTixConfig config, LOGIN_TYPE type) {
        ILogin login = ILoginFactory.getLogin(type);
        if (null != login) {
            login.init(activity, config);
            return login;
        }
        return null;
    }

    /**
     * Maps each LOGIN_TYPE to an instance; a type with no case here falls through to null.
     */
    private static ILogin getLogin(LOGIN_TYPE type) {
        switch (type) {
            case FACEBOOK: {
                return ILoginFactory.getLoginInstance(facebookLoginClass);
            }
            case GOOGLE_PLAY: {
                return ILoginFactory.getLoginInstance(googlePlayLoginClass);
            }
            case DEVICE: {
                return new DeviceLogin();
            }
        }
        return null;
    }

    private static ILogin getLoginInstance(String name) {
        try {
            Class<?> loginClass = Class.forName(name);
            Log.d(UserPaymentSDK.LOG_TAG, "getLoginInstance found class with:" + name);
            // The receiver is null because getInstance is invoked as a static method.
            return (ILogin) loginClass.getMethod("getInstance").invoke(null);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException exception) {
            Log.e(UserPaymentSDK.LOG_TAG, "getLoginInstance not found class with:" + name);
            return null;
        }
    }

}
