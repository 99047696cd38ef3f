/*
 * Request body for a login. Gson serialises it field by field, so these field names become the
 * JSON keys.
 */
package com.zenlatix.wabouserpayment.bean;

import java.util.Map;

/**
 * The login request: the login type, its params and who asks.
 */
public class LoginRead {
    private String loginType;
    private Map<String, String> params;
    private String deviceId;
    private String gameName;
    private String platform;
    private String pn;

    /**
     * Values are kept as given; a null one is left out of the JSON under Gson's default settings.
     */
    public LoginRead(String loginType, Map<String, String> params, String deviceId, String gameName, String platform, String pn) {
        this.loginType = loginType;
        this.params = params;
        this.deviceId = deviceId;
        this.gameName = gameName;
        this.platform = platform;
        this.pn = pn;
    }
}
