/*
 * Runs the SDK end to end through the Unity bridge's static calls against the local game server.
 * NAME_ASCENDING makes job15 to job18 run in that order, and the server's state carries from one
 * job to the next. job17 pays the orders that job16 created as cp1, cp2 and env###order, and job18
 * reads back the no_ads purchase made in job17. Purchases are pushed straight into
 * GooglePay.onPurchasesUpdated as if Play Billing had returned them.
 */
package com.zenlatix.wabouserpayment;

import static com.zenlatix.SdkTestSupport.*;
import static com.zenlatix.wabounitybridge.WaboUnityBridge.*;
import static org.junit.Assert.*;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlatix.base.userpayment.StartPaymentResult;
import com.zenlatix.gameserver.GameServer;
import com.zenlatix.waboandroidsdk.WaboAndroidSDK;
import com.zenlatix.wabouserpayment.impl.GooglePay;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Jobs 15-18: shop items, payment, purchase delivery and consume, queries. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
    @Before
    public void start() throws Exception {
        // Every job restarts the SDK but logs in only when no session is left over from an earlier
        // job.
        assertTrue(startSdk().get("isSuccess").getAsBoolean());
        if (!isLogin()) {
            next("autoLoginSuccess", () -> autoLoginAsync(false));
        }
    }

    static GameServer.Order order(String cp) {
        // GameServer.answer is synchronized on this same object, so the lookup never overlaps with
        // a request being answered.
        synchronized (server) {
            return server.orders.values().stream().filter(o -> o.cpOrderId.equals(cp)).findFirst().orElse(null);
        }
    }

    static void buy(String item, long id) throws Exception {
        String j = "{\"orderId\":\"GPA." + id + "\",\"productId\":\"" + item + "_google\",\"purchaseState\":0,"
                + "\"purchaseTime\":7,\"purchaseToken\":\"t" + id + "\",\"obfuscatedProfileId\":\"" + id + "\",\"acknowledged\":false}";
        // Response code 0 is Play Billing's OK.
        GooglePay.instance.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(new Purchase(j, "sig")));
    }

    static boolean state(long id, String s) {
        synchronized (server) {
            // Throws if no order has this id, so callers pass only ids that already exist.
            return server.orders.get(id).state.equals(s);
        }
    }

    @Test
    public void job15ShopItems() throws Exception {
        // getShopItems gives an empty string until the items have arrived.
        waitFor(() -> !getShopItems().isEmpty());
        assertEquals(server.items, JsonParser.parseString(getShopItems()).getAsJsonObject().get("items"));
        assertEquals(server.items, next("getShopItemsAsyncSuccess", () -> getShopItemsAsync()).get("items"));
    }

    @Test
    public void job16Payment() throws Exception {
        // startPayment fails here with -1013, yet the server has already recorded the order with
        // the player's account. Later jobs rely on that order.
        assertEquals(-1013, next("startPaymentFail", () -> startPayment("gold_100", "cp1")).get("code").getAsInt());
        GameServer.Order o = order("cp1");
        assertEquals("gold_100", o.itemId);
        assertEquals(Long.parseLong(getGameAccountId()), o.gameAccountId);
        assertEquals(-1013, next("oneStepPayFail", () -> oneStepPay("gold_100", "cp2")).get("code").getAsInt());
        assertEquals("created", order("cp2").state);
        // An item not in the catalogue fails with -1008 and leaves no order behind.
        assertEquals(-1008, next("startPaymentFail", () -> startPayment("gems", "cp3")).get("code").getAsInt());
        assertNull(order("cp3"));
        Answer<StartPaymentResult> a = new Answer<>();
        WaboAndroidSDK.getUserPaymentInterface().startPaymentWithEnvId("no_ads", "order", "env", a);
        assertEquals(-1013, a.get().get("code").getAsInt());
        // With an environment id, the order's cpOrderId becomes env + "###" + order.
        assertEquals("no_ads", order("env###order").itemId);
    }

    @Test
    public void job17Delivery() throws Exception {
        long g = order("cp1").gameOrderId, s = order("cp2").gameOrderId, n = order("env###order").gameOrderId;
        buy("gold_100", g);
        assertEquals(0, waitForEvent("onTransactionStatus", 1).get("code").getAsInt());
        waitFor(() -> state(g, "paid"));
        logout();
        // After logging in again, the SDK reports g, which is paid but not yet consumed.
        next("autoLoginSuccess", () -> autoLoginAsync(false));
        waitFor(() -> events("getPurchaseItems").toString().contains("\"gameOrderId\":" + g));
        consumeItem(Long.toString(g));
        waitFor(() -> state(g, "consumed"));
        // takeRequest with a zero timeout returns null once the queue is empty. Draining the queue
        // lets the next loop see only requests made after consumeItem(s).
        while (server.server.takeRequest(0, TimeUnit.SECONDS) != null) {
        }
        consumeItem(Long.toString(s));
        // s is still only created, so the server refuses the consume with 2004. The request is
        // still sent. A wait longer than 9 seconds gives null and fails the test.
        while (!server.server.takeRequest(9, TimeUnit.SECONDS).getPath().equals(UrlPath.CONSUME_ITEM_PATH)) {
        }
        buy("no_ads", n);
        // no_ads is an unconsume item, so it is reported through getOneTimeItems together with its
        // Play sku.
        waitFor(() -> events("getOneTimeItems").toString().contains("\"itemId\":\"no_ads\",\"sku\":\"no_ads_google\""));
        assertTrue(state(n, "paid") && state(s, "created"));
        buy("gold_100", s);
        waitFor(() -> state(s, "consumed"));
        // consumeItem was already called for s before it was paid. Once paid, s ends up consumed
        // and never appears in a getPurchaseItems event.
        assertFalse(events("getPurchaseItems").toString().contains("\"gameOrderId\":" + s));
    }

    @Test
    public void job18Queries() throws Exception {
        // No subscription has been bought, so the query fails with -1011.
        assertEquals(-1011, next("querySubscriptionAsyncFail", () -> querySubscriptionAsync()).get("code").getAsInt());
        JsonObject item = next("queryOneTimeItemAsyncSuccess", () -> queryOneTimeItemAsync()).getAsJsonArray("items")
                .get(0).getAsJsonObject();
        assertEquals("no_ads", item.get("itemId").getAsString());
        assertEquals(7, item.get("purchaseTime").getAsLong());
    }
}
