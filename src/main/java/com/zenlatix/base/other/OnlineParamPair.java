/*
 * Immutable key and value, set in the constructor; Gson writes them under the names key and value.
 */
package com.zenlatix.base.other;

/**
 * One remote config value.
 */
public class OnlineParamPair {
    private String key;
    private String value;

    public OnlineParamPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
