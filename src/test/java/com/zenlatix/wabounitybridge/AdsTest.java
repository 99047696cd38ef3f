/*
 * Robolectric tests that drive ads, analytics and Facebook sharing through WaboUnityBridge's
 * static calls after a full SDK start. They check both the events sent back to Unity and the
 * stubbed analytics log. Each test starts the SDK in @Before and waits for shop items, and the
 * methods run in name order. last reads the newest Unity event of a name, and status reads one
 * unit's entry from the loading status summary.
 */
package com.zenlatix.wabounitybridge;

import static com.zenlatix.SdkTestSupport.*;
import static com.zenlatix.wabounitybridge.WaboUnityBridge.*;
import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 7, 8, 9, 19 from the bridge: analytics events, ad revenue events, ads, Facebook share. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {
    @Before
    public void start() throws Exception {
        assertTrue(startSdk().get("isSuccess").getAsBoolean());
        // Shop items fill in asynchronously after start, so the test polls for them instead of
        // reading once.
        waitFor(() -> !getShopItems().isEmpty());
    }

    static JsonObject last(String m) {
        List<JsonObject> e = events(m);
        // Throws if no event with that name was sent.
        return e.get(e.size() - 1);
    }

    static String status(String unit) {
        return JsonParser.parseString(getLoadingStatusSummary()).getAsJsonObject().get(unit).getAsString();
    }

    @Test
    public void job19Share() throws Exception {
        // A valid link succeeds with no wait; an unparsable one fails asynchronously with code
        // -1009; image bytes with no link also succeed.
        shareFacebookAsync("https://example.com/p", null);
        assertEquals(1, events("shareFacebookAsyncSuccess").size());
        shareFacebookAsync("not a url", null);
        assertEquals(-1009, waitForEvent("shareFacebookAsyncFail", 1).get("code").getAsInt());
        shareFacebookAsync(null, new byte[] {1, 2});
        assertEquals(2, events("shareFacebookAsyncSuccess").size());
    }

    @Test
    public void job7Analytics() throws Exception {
        // The level is logged as a long under level_up, while logThirdEvent turns every JSON
        // param, numbers included, into a string.
        logThirdLevel(7);
        assertEquals(7, analytics("level_up").get(0).getLong("level"));
        logThirdEvent("{\"eventName\":\"boss\",\"params\":{\"hp\":3,\"k\":\"v\"}}");
        Bundle b = analytics("boss").get(0);
        assertEquals("3", b.getString("hp"));
        assertEquals("v", b.getString("k"));
        // A new device login yields both a sign_up and a login analytics event.
        loginWithTypeAsync("DEVICE");
        waitForEvent("loginWithTypeAsyncSuccess", 1);
        assertEquals(1, analytics("sign_up").size());
        assertEquals(1, analytics("login").size());
        // Although this payment ends in startPaymentFail, add_to_cart and begin_checkout still
        // carry the item's 0.99 USD price, and the item name sits in the first bundle of the items
        // array.
        startPayment("gold_100", "cp1");
        waitForEvent("startPaymentFail", 1);
        Bundle c = analytics("add_to_cart").get(0);
        assertEquals(0.99, c.getDouble("value"), 1e-9);
        assertEquals("USD", c.getString("currency"));
        assertEquals("gold_100", ((Bundle) c.getParcelableArray("items")[0]).getString("item_name"));
        assertEquals(0.99, analytics("begin_checkout").get(0).getDouble("value"), 1e-9);
    }

    @Test
    public void job8AdRevenue() throws Exception {
        // Counts are taken first, so events logged earlier, such as during start, don't skew the
        // checks.
        int n = analytics("ad_impression").size(), t = analytics("Total_Ads_Revenue_001").size();
        // One interstitial and eleven rewards give twelve impressions. With 0.005 from the
        // interstitial and 0.01 per reward, as r1 reports, the day total reaches 0.115: past 0.1
        // but below 0.2, hence one Top10 event and no Top20 event.
        showInterstitial("i2");
        for (int i = 0; i < 11; i++) {
            showReward("r2");
        }
        List<Bundle> imp = analytics("ad_impression");
        assertEquals(n + 12, imp.size());
        assertEquals("i2", imp.get(n).getString("ad_unit_name"));
        assertEquals(0.005, imp.get(n).getDouble("value"), 1e-9);
        assertEquals("REWARD", imp.get(n + 1).getString("ad_format"));
        assertEquals(t + 11, analytics("Total_Ads_Revenue_001").size());
        assertEquals(1, analytics("AdLTV_OneDay_Top10Percent").size());
        assertTrue(analytics("AdLTV_OneDay_Top20Percent").isEmpty());
    }

    @Test
    public void job9Ads() throws Exception {
        // The interstitial's show and close events are checked without waiting, so they must be
        // sent synchronously.
        assertTrue(hasInterstitial("i1"));
        showInterstitial("i1");
        JsonObject e = last("onInterstitialAdShow");
        assertEquals("i1", e.get("unitId").getAsString());
        assertEquals("INTER", e.getAsJsonObject("callbackInfo").get("adFormat").getAsString());
        assertEquals("i1", last("onInterstitialAdClose").get("unitId").getAsString());
        assertTrue(hasReward("r1"));
        showReward("r1");
        e = last("onReward");
        assertEquals("r1", e.get("unitId").getAsString());
        assertEquals(0.01, e.getAsJsonObject("callbackInfo").get("revenue").getAsDouble(), 1e-9);
        // The banner impression arrives asynchronously. status then follows showing, hidden and
        // removed through the summary, while i1 still reads loaded after being shown.
        showOrReShowBanner(0);
        assertEquals("banner", waitForEvent("onAdImpress", 1).get("unitId").getAsString());
        assertEquals("showing", status("banner"));
        hideBanner();
        assertEquals("hidden", status("banner"));
        removeBanner();
        assertEquals("removed", status("banner"));
        assertEquals("loaded", status("i1"));
        // The app open ad reports its show asynchronously under the unit id appopen.
        showAppOpenWithTimeout(1);
        assertEquals("appopen", waitForEvent("onAppOpenAdShow", 1).get("unitId").getAsString());
    }
}
