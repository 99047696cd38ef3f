/*
 * Tests FirebaseThirdUploadLogger's ad revenue rules against a stubbed FirebaseAnalytics whose
 * events list records each logged event. start seeds OnlineConfig with a top5price list,
 * initializes the shared logger on a new activity, keeps its SharedPreferences and clears earlier
 * events; show feeds reward impressions with the given revenues. The tests cover dropping a stored
 * day total from an old date, one AdLTV event per crossed threshold, and no thresholds unless
 * top5price has exactly five values. They also cover a running total flushed as
 * Total_Ads_Revenue_001 once it reaches 0.01, with the leftover kept in prefs across a new init.
 */
package com.zenlatix.wabofirebase;

import static com.zenlatix.SdkTestSupport.analytics;
import static com.zenlatix.wabofirebase.FirebaseThirdUploadLogger.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenlatix.base.other.OnlineConfig;
import com.zenlatix.base.other.OnlineParamPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 8 rules: day rollover, thresholds once per crossing, five top5price values, the 0.01 loop flush kept in prefs. */
@RunWith(RobolectricTestRunner.class)
public class RevenueRulesTest {
    static final String TOP = "0.1,0.2,0.3,0.4,0.5", TOTAL = "Total_Ads_Revenue_001";
    SharedPreferences sp;

    void start(String top) {
        OnlineConfig.instance.fetchSuccess(Collections.singletonList(new OnlineParamPair("top5price", top)));
        Activity a = Robolectric.buildActivity(Activity.class).get();
        instace.init(a);
        sp = a.getSharedPreferences(FILENAME, 0);
        FirebaseAnalytics.events.clear();
    }

    static void show(double... vs) {
        for (double v : vs) {
            instace.adShow("REWARD", "p", "s", "REWARD", "u", v);
        }
    }

    static List<String> tops() {
        List<String> r = new ArrayList<>();
        for (Pair<String, Bundle> e : FirebaseAnalytics.events) {
            if (e.first.startsWith("AdLTV")) {
                r.add(e.first);
            }
        }
        return r;
    }

    @Test
    public void oldDayTotalIsDropped() {
        start(TOP);
        // An old date is stored with 0.495: if that total were kept, 0.01 more would cross 0.5.
        // Instead the total restarts at 0.01 and the date moves on, so no AdLTV event fires.
        sp.edit().putString(LAST_DATE, "2000-01-01").putFloat(DATE_TOTAL_REVENUE, 0.495f).commit();
        show(0.01);
        assertEquals(0.01, sp.getFloat(DATE_TOTAL_REVENUE, 0), 1e-6);
        assertNotEquals("2000-01-01", sp.getString(LAST_DATE, ""));
        assertTrue(tops().isEmpty());
    }

    @Test
    public void thresholdFiresOnceWhenCrossed() {
        start(TOP);
        // Totals run 0.06, 0.12, 0.32, 0.33: 0.1 is crossed at the second show, 0.2 and 0.3 both
        // at the third, and the last crosses nothing. That gives three events, and the Top10 event
        // carries the threshold 0.1 rather than the total 0.12.
        show(0.06, 0.06, 0.2, 0.01);
        assertEquals(Arrays.asList("AdLTV_OneDay_Top10Percent", "AdLTV_OneDay_Top20Percent", "AdLTV_OneDay_Top30Percent"), tops());
        assertEquals(0.1, analytics("AdLTV_OneDay_Top10Percent").get(0).getDouble("value"), 1e-9);
    }

    @Test
    public void otherThanFiveValuesSendNoThreshold() {
        // With four values, no AdLTV event is sent, but the impression itself is still logged.
        start("0.1,0.2,0.3,0.4");
        show(0.6);
        assertTrue(tops().isEmpty());
        assertEquals(1, analytics("ad_impression").size());
    }

    @Test
    public void loopTotalFlushesAtCentAndIsKept() {
        start(TOP);
        // The running total goes 0.004, 0.008, 0.012: the third show reaches 0.01 and flushes
        // 0.012, and the fourth leaves 0.004 stored in prefs.
        show(0.004, 0.004, 0.004, 0.004);
        List<Bundle> t = analytics(TOTAL);
        assertEquals(1, t.size());
        assertEquals(0.012, t.get(0).getDouble("value"), 1e-6);
        assertEquals(0.004, sp.getFloat(LOOP_TOTAL_REVENUE, 0), 1e-6);
        start(TOP);
        // 0.008 alone would stay under 0.01, so a flush of 0.012 shows that the 0.004 from prefs
        // survived the new init.
        show(0.008);
        assertEquals(0.012, analytics(TOTAL).get(0).getDouble("value"), 1e-6);
        show(0.01);
        assertEquals(2, analytics(TOTAL).size());
    }
}
