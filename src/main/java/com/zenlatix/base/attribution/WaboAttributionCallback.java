package com.zenlatix.base.attribution;

/**
 * Hears the attribution when it arrives.
 */
public interface WaboAttributionCallback {
    void getAttribution(WaboAttributionInfo attributionInfo);
}
