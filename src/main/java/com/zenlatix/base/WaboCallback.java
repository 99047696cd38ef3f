package com.zenlatix.base;

/**
 * Outcome of a start: isOK and a message.
 */
public interface WaboCallback {
    void callback(boolean isOK, String msg);
}
