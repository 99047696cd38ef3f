package com.zenlatix.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utils {
    public static String getBaseVersion() {
        return "1.0.0";
    }

    /**
     * Base64 text (Base64.DEFAULT) to the UTF-8 string it holds.
     */
    public static String decodeToString(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
