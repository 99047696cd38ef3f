/*
 * Request body naming the game, platform and pn, written by Gson with these field names as keys.
 */
package com.zenlatix.wabouserpayment.bean;

/**
 * Asks for the game's item catalogue.
 */
public class ShopItemRead {
    private String gameName;
    private String platform;
    private String pn;

    public ShopItemRead(String gameName, String platform, String pn) {
        this.gameName = gameName;
        this.platform = platform;
        this.pn = pn;
    }
}
