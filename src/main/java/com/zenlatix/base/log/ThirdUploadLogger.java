/*
 * Gets game, account, payment and ad events. An implementation must accept all ten calls, because
 * the service forwards each of them to every registered logger. The purchase-style calls take
 * price, currency and item_id in that order.
 */
package com.zenlatix.base.log;

import java.util.Map;

/**
 * An analytics service that hears the SDK's game, account, payment and ad events.
 */
public interface ThirdUploadLogger {
    void logCustom(String event, Map<String, String> param);

    void gameStart();

    void registerEvent();

    void login();

    void level(int level);

    void addToCart(double price, String currency, String item_id);

    void initCheckout(double price, String currency, String item_id);

    void purchase(double price, String currency, String item_id);

    void subscription(double price, String currency, String item_id);

    void adShow(String adType, String adPlatform, String adSource, String adFormat, String adUnitName, double value);
}
