package com.zenlatix.base.userpayment;

/**
 * Hears every response code of Google Play's purchase updates.
 */
public interface GoogleListenerCallback {
    void callbackCode(int code);
}
