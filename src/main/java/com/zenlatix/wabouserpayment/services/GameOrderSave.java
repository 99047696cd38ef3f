/*
 * Keeps a set of game order ids as decimal strings in one SharedPreferences string set, so the ids
 * survive restarts. init must run before any other call. Every method is synchronized on the
 * class, and each change copies the stored set, edits the copy and writes it back with commit.
 */
package com.zenlatix.wabouserpayment.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The game order ids waiting for the server's consume, kept on disk across starts.
 */
public class GameOrderSave {
    private static final String FILENAME_ORDER = "WABO_GAME_ORDER";
    private static final String SP_KEY_ORDERS = "SP_KEY_ORDERS";
    private static SharedPreferences sp;

    public static synchronized void init(Context context) {
        sp = context.getSharedPreferences(FILENAME_ORDER, Context.MODE_PRIVATE);
    }

    private static Set<String> read() {
        // The copy lets the callers below change the set without touching the instance the
        // preferences hold.
        return new HashSet<>(sp.getStringSet(SP_KEY_ORDERS, new HashSet<String>()));
    }

    public static synchronized void add(long gameOrderId) {
        Set<String> orders = read();
        orders.add(Long.toString(gameOrderId));
        // commit writes synchronously, so the change is on disk when the method returns.
        sp.edit().putStringSet(SP_KEY_ORDERS, orders).commit();
    }

    public static synchronized boolean has(long gameOrderId) {
        return read().contains(Long.toString(gameOrderId));
    }

    /**
     * One of the waiting ids, 0 when none is left.
     */
    public static synchronized long next() {
        // Returns the first id in HashSet order, which is not insertion order, so which pending id
        // comes back is unspecified.
        for (String order : read()) {
            return Long.parseLong(order);
        }
        return 0;
    }

    public static synchronized void remove(long gameOrderId) {
        Set<String> orders = read();
        orders.remove(Long.toString(gameOrderId));
        sp.edit().putStringSet(SP_KEY_ORDERS, orders).commit();
    }
}
