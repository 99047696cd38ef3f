package com.zenlatix.base.attribution;

/**
 * The attribution of this install: the network it came from.
 */
public class WaboAttributionInfo {
    public String network;
}
