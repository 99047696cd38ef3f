/*
 * Immutable after construction apart from its public fields. toJson returns a Gson JsonElement
 * tree, not a string, with keys adPlatform, adSource, adFormat, adUnitName and revenue.
 */
package com.zenlatix.base.wabosdkad;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * What an ad event reports: where the ad came from and its revenue.
 */
public class WaboAdCallbackInfo {
    /**
     * Static, so Gson leaves it out of the tree. One instance is shared by all calls.
     */
    private static Gson gson = new Gson();

    public String adPlatform;
    public String adSource;
    public String adFormat;
    public String adUnitName;
    public double revenue;

    public WaboAdCallbackInfo(String adPlatform, String adSource, String adFormat, String adUnitName, double revenue) {
        this.adPlatform = adPlatform;
        this.adSource = adSource;
        this.adFormat = adFormat;
        this.adUnitName = adUnitName;
        this.revenue = revenue;
    }

    public JsonElement toJson() {
        return gson.toJsonTree(this);
    }
}
