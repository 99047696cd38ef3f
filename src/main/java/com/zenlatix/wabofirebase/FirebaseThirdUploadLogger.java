/*
 * Sends app, purchase and ad events to Firebase Analytics and derives extra revenue events from ad
 * impressions. init must be called before any other method: it creates the FirebaseAnalytics
 * handle, registers this object with ThirdUploadLoggerService, opens the private preferences file
 * and asynchronously reads the top5price thresholds. Each adShow logs an impression and passes its
 * value to incRevenue, which keeps a per-day running total and a small rolling sum in
 * SharedPreferences. The daily total drives one-time threshold events in sendTCPAEvent, and the
 * rolling sum emits Total_Ads_Revenue_001 whenever it reaches 0.01.
 */
package com.zenlatix.wabofirebase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenlatix.base.log.ThirdUploadLogger;
import com.zenlatix.base.log.ThirdUploadLoggerService;
import com.zenlatix.base.other.GetOnlineConfig;
import com.zenlatix.base.other.OnlineConfig;
import com.zenlatix.base.other.OnlineConfigResult;
import com.zenlatix.base.other.OnlineParamPair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FirebaseThirdUploadLogger implements ThirdUploadLogger {

    public static String LOG_TAG = "WaboFirebase";
    public static FirebaseThirdUploadLogger instace = new FirebaseThirdUploadLogger();
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These are the preferences file name and its keys; renaming any of them loses the totals
     * stored by earlier runs.
     */
    static String FILENAME = "zenlatix_firebase";
    static String LAST_DATE = "zenlatix_lastdate";
    static String DATE_TOTAL_REVENUE = "zenlatix_date_total";
    static String LOOP_TOTAL_REVENUE = "zenlatix_loop_total";

    /**
     * Null until the online "top5price" value arrives, so no threshold events are sent before
     * then. Index i pairs with top5Events[i].
     */
    private List<Double> top5Price = null;
    private String top5Events[] = new String[] {
        "AdLTV_OneDay_Top10Percent", "AdLTV_OneDay_Top20Percent", "AdLTV_OneDay_Top30Percent", "AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top50Percent"
    };
    private String total001 = "Total_Ads_Revenue_001";

    private SharedPreferences sp = null;

    /**
     * firebase's logger
     */
    public void init(Activity activity) {
        Log.i(LOG_TAG, " init FirebaseThirdUploadLogger");
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        ThirdUploadLoggerService.addThirdUploadLogger(this);
        sp = activity.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);

        // this will get the top5price online config value.
        OnlineConfig.instance.getRemoteConfigAsync(new GetOnlineConfig() {
            @Override
            public void complete(OnlineConfigResult result) {
                if (result.isSuccess()) {
                    List<OnlineParamPair> list = result.getData();
                    String top5price = null;
                    for (OnlineParamPair it : list) {
                        // If the key appears more than once, the last value wins.
                        if (it.getKey().equals("top5price")) {
                            top5price = it.getValue();
                        }
                    }
                    if (top5price != null) {
                        initTop5price(top5price);
                    }
                }
            }
        });

    }

    /**
     * The list is replaced before parsing, so any call leaves top5Price non-null. A value that
     * does not split into exactly five comma-separated parts leaves the list empty, and then no
     * threshold events fire. If a part fails to parse, the entries parsed before it stay in the
     * list. Example: "0.5,1,2,3,4" gives five thresholds.
     */
    private void initTop5price(String val) {
        try {
            top5Price = new ArrayList<Double>();
            Log.i(LOG_TAG, "ready to init the  " + val);
            String vals[] = val.split(",");
            if (vals.length == 5) {
                for (String v : vals) {
                    top5Price.add(Double.valueOf(v));
                }
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "init the value fail " + " " + val, e);
        }
    }

    /**
     * firebase 的日志上报
     */
    @Override
    public void logCustom(String event, Map<String, String> param) {
        // Every parameter is sent as a string value, so Firebase receives no numeric types from
        // this path.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    @Override
    public void gameStart() {
        Bundle b = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, b);
    }

    @Override
    public void registerEvent() {
        Bundle b = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, b);
    }

    @Override
    public void login() {
        Bundle b = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, b);
    }

    @Override
    public void level(int level) {
        Bundle b = new Bundle();
        b.putLong(FirebaseAnalytics.Param.LEVEL, level);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, b);
    }

    @Override
    public void addToCart(double price, String currency, String item_id) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        b.putDouble(FirebaseAnalytics.Param.VALUE, price);
        // A single item bundle carries item_id under ITEM_NAME; initCheckout and purchase use the
        // same layout.
        Bundle c = new Bundle();
        c.putString(FirebaseAnalytics.Param.ITEM_NAME, item_id);
        b.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[] {
            c
        });
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, b);
    }

    @Override
    public void initCheckout(double price, String currency, String item_id) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        b.putDouble(FirebaseAnalytics.Param.VALUE, price);
        Bundle c = new Bundle();
        c.putString(FirebaseAnalytics.Param.ITEM_NAME, item_id);
        b.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[] {
            c
        });
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, b);

    }

    @Override
    public void purchase(double price, String currency, String item_id) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        b.putDouble(FirebaseAnalytics.Param.VALUE, price);
        Bundle c = new Bundle();
        c.putString(FirebaseAnalytics.Param.ITEM_NAME, item_id);
        b.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[] {
            c
        });
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, b);

    }

    @Override
    public void subscription(double price, String currency, String item_id) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        b.putDouble(FirebaseAnalytics.Param.VALUE, price);

        // Unlike the other purchase events, this custom event carries no items list.
        mFirebaseAnalytics.logEvent("subscription", b);
    }

    @Override
    public void adShow(String adType, String adPlatform, String adSource, String adFormat, String adUnitName, double value) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.AD_PLATFORM, adPlatform);
        b.putString(FirebaseAnalytics.Param.AD_SOURCE, adSource);
        b.putString(FirebaseAnalytics.Param.AD_FORMAT, adFormat);
        b.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitName);
        b.putDouble(FirebaseAnalytics.Param.VALUE, value);
        // The value is labelled USD here and in the revenue events derived from it.
        b.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, b);

        // This must come after init, because incRevenue reads the preferences opened there.
        incRevenue(value);

    }

    private String getToday() {
        // The date is formatted in the device's default time zone, so the daily total resets at
        // local midnight.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // 获取当前时间
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public void incRevenue(double value) {
        // On first use the stored date is empty, so it differs from today and the daily total
        // starts at zero.
        String lastDate = sp.getString(LAST_DATE, "");
        float totalRevenue = sp.getFloat(DATE_TOTAL_REVENUE, 0);
        float loopRevenue = sp.getFloat(LOOP_TOTAL_REVENUE, 0);
        String today = getToday();
        if (lastDate == null) {
            lastDate = today;
        }
        // A new day drops the daily total but keeps loopRevenue, so a partial sum below 0.01
        // carries across midnight.
        if (!today.equals(lastDate)) {
            totalRevenue = 0;
        }

        Log.i(LOG_TAG, "inc revenue " + lastDate + ", " + totalRevenue + ", " + loopRevenue + " add:" + value);

        float beginValue = totalRevenue;
        totalRevenue += (float) value;
        // Passing both the old and the new totals lets each threshold fire only on the call that
        // crosses it.
        sendTCPAEvent(beginValue, totalRevenue);

        // The compound assignment narrows the double sum back to float.
        loopRevenue += value;

        // Example: three impressions of 0.004 give 0.004, then 0.008, then 0.012. The third sends
        // one event with 0.012 and resets the sum.
        if (loopRevenue >= 0.01f) {
            sendROASEvent(loopRevenue);
            loopRevenue = 0;
        }
        Log.i(LOG_TAG, "inc revenue save" + today + " " + totalRevenue + " " + loopRevenue);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(LAST_DATE, today);
        edit.putFloat(DATE_TOTAL_REVENUE, totalRevenue);
        edit.putFloat(LOOP_TOTAL_REVENUE, loopRevenue);
        // commit writes synchronously on the calling thread, so the stored state is updated before
        // incRevenue returns.
        edit.commit();
    }

    /**
     * A threshold p fires when beginValue <= p < newStartValue. Example with thresholds
     * 0.5,1,2,3,4: a total moving from 0.4 to 1.2 sends the first two events, and the next call
     * starting at 1.2 sends none until the total passes 2. One impression can therefore fire
     * several events.
     */
    void sendTCPAEvent(float beginValue, float newStartValue) {
        // thresholds arrive from the online config; none known yet
        if (top5Price == null) {
            return;
        }
        for (int i = 0; i < top5Price.size(); i++) {
            double percent = top5Price.get(i);
            if (beginValue <= percent && percent < newStartValue) {
                Bundle b = new Bundle();
                b.putDouble("value", percent);
                b.putString("currency", "USD");

                String eventName = top5Events[i];

                Log.i(LOG_TAG, "send " + i + "," + eventName + " " + percent);

                mFirebaseAnalytics.logEvent(eventName, b);
            }
        }
    }

    /**
     * The event value is the whole accumulated sum, not the fixed 0.01 step.
     */
    void sendROASEvent(float loopRevenue) {
        Bundle b = new Bundle();
        b.putDouble("value", loopRevenue);
        b.putString("currency", "USD");
        Log.i(LOG_TAG, "send " + total001 + " " + loopRevenue);
        mFirebaseAnalytics.logEvent(total001, b);
    }

}
