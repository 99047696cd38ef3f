package com.zenlatix.waboandroidsdk;

import com.zenlatix.base.attribution.AttributionInterface;

/**
 * Finds the optional attribution part by class name; null when it is not in the build.
 */
public class AttributionInterfaceFactory {
    public static AttributionInterface newInstance() {
        return (AttributionInterface) AdapterInterfaceFactory.newByName("com.zenlatix.waboattribution.WaboAttribution");
    }
}
