package com.zenlatix.wabouserpayment.bean;

/**
 * Hands a Google Play purchase (its JSON and signature) to the server to check.
 */
public class GoogleCheckRead {
    private String gameName;
    private String platform;
    private String pn;
    private String deviceId;
    private String purchaseJson;
    private String signature;

    public GoogleCheckRead(String gameName, String platform, String pn, String deviceId, String purchaseJson, String signature) {
        this.gameName = gameName;
        this.platform = platform;
        this.pn = pn;
        this.deviceId = deviceId;
        this.purchaseJson = purchaseJson;
        this.signature = signature;
    }
}
