/*
 * Keeps one process-wide list of analytics loggers and forwards each event method to all of them,
 * in the order they were added. Nothing is queued, so events sent before a logger is added never
 * reach it.
 */
package com.zenlatix.base.log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to every analytics logger added.
 */
public class ThirdUploadLoggerService {
    /**
     * With a copy-on-write list, a logger can be added while events are being sent without a
     * ConcurrentModificationException. The running loop keeps the snapshot it started with, so the
     * new logger gets only later events.
     */
    private static final List<ThirdUploadLogger> loggers = new CopyOnWriteArrayList<>();

    /**
     * Duplicates are not filtered out, so adding the same logger twice delivers each event to it
     * twice.
     */
    public static void addThirdUploadLogger(ThirdUploadLogger logger) {
        loggers.add(logger);
    }

    public static void logCustom(String event, Map<String, String> param) {
        // An exception thrown by one logger ends the loop and reaches the caller, so the loggers
        // after it miss that event.
        for (ThirdUploadLogger logger : loggers) {
            logger.logCustom(event, param);
        }
    }

    public static void gameStart() {
        for (ThirdUploadLogger logger : loggers) {
            logger.gameStart();
        }
    }

    public static void registerEvent() {
        for (ThirdUploadLogger logger : loggers) {
            logger.registerEvent();
        }
    }

    public static void login() {
        for (ThirdUploadLogger logger : loggers) {
            logger.login();
        }
    }

    public static void level(int level) {
        for (ThirdUploadLogger logger : loggers) {
            logger.level(level);
        }
    }

    public static void addToCart(double price, String currency, String item_id) {
        for (ThirdUploadLogger logger : loggers) {
            logger.addToCart(price, currency, item_id);
        }
    }

    public static void initCheckout(double price, String currency, String item_id) {
        for (ThirdUploadLogger logger : loggers) {
            logger.initCheckout(price, currency, item_id);
        }
    }

    public static void purchase(double price, String currency, String item_id) {
        for (ThirdUploadLogger logger : loggers) {
            logger.purchase(price, currency, item_id);
        }
    }

    public static void subscription(double price, String currency, String item_id) {
        for (ThirdUploadLogger logger : loggers) {
            logger.subscription(price, currency, item_id);
        }
    }

    public static void adShow(String adType, String adPlatform, String adSource, String adFormat, String adUnitName, double value) {
        for (ThirdUploadLogger logger : loggers) {
            logger.adShow(adType, adPlatform, adSource, adFormat, adUnitName, value);
        }
    }
}
