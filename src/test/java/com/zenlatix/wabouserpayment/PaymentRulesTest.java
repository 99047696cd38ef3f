/*
 * Drives the payment classes directly against the in-memory game server that SdkTestSupport
 * provides. Each test starts from setUp() with ServerCall aimed at that server under device id
 * "r1" and no session token. Until a test logs in, only the paths the server answers without a
 * token succeed. Paid orders are made by posting straight to the payment-params and Google check
 * paths, so Google Play is never involved. UnconsumeItemHandler is driven by calling handleMessage
 * by hand, so each test decides exactly how many passes the handler makes.
 */
package com.zenlatix.wabouserpayment;

import static com.zenlatix.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlatix.base.userpayment.IPurchaseItemsListener;
import com.zenlatix.base.userpayment.OneTimeItemList;
import com.zenlatix.base.userpayment.PurchaseItems;
import com.zenlatix.base.userpayment.SubscriptionData;
import com.zenlatix.wabouserpayment.impl.GooglePay;
import com.zenlatix.wabouserpayment.services.GameOrderSave;
import com.zenlatix.wabouserpayment.services.UnconsumeItemHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Payment rules: ServerCall answers and retries, GameOrderSave across a restart, UnconsumeItemHandler, toOriginalTransactionId. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    /**
     * Rebuilt in every setup because the server's port is chosen at start.
     */
    static String host;

    @Before
    public void up() throws Exception {
        setUp();
        host = "https://" + server.hostAndPort();
        // With a null token, the server finds no account for the request, so token-guarded paths
        // such as INFO answer code 1001.
        ServerCall.setHostAndDeviceId(host, null, "r1");
    }

    /**
     * Returns the id of a gold_100 order that the server already marks as paid. Because gold_100
     * is a consume item, the server then lists the order under its unconsumed items. The server
     * hands out order ids from 5000001 upward.
     */
    static long paidOrder(String tok) throws Exception {
        long id = post(UrlPath.PAYMENTPARAMS_PATH, "r1", tok, "{\"itemId\":\"gold_100\"}").getAsJsonObject("data")
                .get("gameOrderId").getAsLong();
        JsonObject p = new JsonObject();
        p.addProperty("purchaseJson", "{\"obfuscatedProfileId\":\"" + id + "\"}");
        post(UrlPath.GOOGLE_CHECK_PATH, "r1", null, p.toString());
        return id;
    }

    @Test
    public void serverCallFailsWithServerCodeOrNetErrorAfterRetries() throws Exception {
        // Each call passes d -> d, so the server's data element comes back unchanged.
        ServerCall<Object, JsonElement> c = new ServerCall<>();
        Answer<JsonElement> a = new Answer<>();
        c.postJsonAsync(true, UrlPath.INFO_PATH, new Object(), a, d -> d);
        // A server failure reaches the async answer as the server's own code and msg.
        assertEquals("{\"code\":1001,\"msg\":\"token invalid\"}", a.get().toString());
        ServerCall.SyncResult<JsonElement> r = c.postJsonSync(false, UrlPath.SHOPITEMS_PATH, new Object(), d -> d);
        assertEquals(0, r.getState().getCode());
        // getT() is the data object, so items sits one level inside it.
        assertEquals(server.items, r.getT().getAsJsonObject().get("items"));
        assertEquals(1001, c.postJsonSync(true, UrlPath.INFO_PATH, new Object(), d -> d).getState().getCode());
        int port;
        // Port 0 picks a free port, and the socket is closed on leaving the block. Nothing listens
        // there afterwards, so connections are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ServerCall.setHostAndDeviceId("https://localhost:" + port, null, "r1");
        // -1001 is the code used for a call that never got an answer from a server.
        assertEquals(-1001, c.postJsonSync(false, "/x", new Object(), d -> d).getState().getCode());
        Answer<JsonElement> b = new Answer<>();
        c.postJsonAsync(false, "/x", new Object(), b, d -> d, null, 2);
        assertEquals(-1001, b.get().get("code").getAsInt());
        // This counts the fail lines of both /x calls together, which come to 3.
        assertEquals(3, ShadowLog.getLogsForTag(UserPaymentSDK.LOG_TAG).stream().filter(l -> l.msg.startsWith("post /x fail")).count());
    }

    @Test
    public void gameOrderSaveKeepsIdsAcrossRestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GameOrderSave.init(app);
        // An empty store gives 0.
        assertEquals(0, GameOrderSave.next());
        GameOrderSave.add(7);
        GameOrderSave.add(8);
        GameOrderSave.remove(8);
        // Clearing the framework's static SharedPreferences cache forces the next init to read the
        // stored file again, much as a process restart would.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        GameOrderSave.init(app.createPackageContext(app.getPackageName(), 0));
        assertTrue(GameOrderSave.has(7));
        assertFalse(GameOrderSave.has(8));
        // Only 7 is left, so next() returns it.
        assertEquals(7, GameOrderSave.next());
        GameOrderSave.remove(7);
        assertEquals(0, GameOrderSave.next());
    }

    @Test
    public void unconsumeSkipsLocalOrdersAndCallsOnlyOnChange() throws Exception {
        String tok = post(UrlPath.LOGIN_PATH, "r1", null,
                "{\"loginType\":\"DEVICE\",\"params\":{\"deviceId\":\"r1\"},\"gameName\":\"g\"}")
                .getAsJsonObject("data").get("sessionToken").getAsString();
        // From here on, calls carry the session token, so the unconsumed-items query is allowed.
        ServerCall.setHostAndDeviceId(host, tok, "r1");
        long a = paidOrder(tok), b = paidOrder(tok);
        GameOrderSave.init(RuntimeEnvironment.getApplication());
        // Saving b locally marks it as an order the handler must leave out of what it reports.
        GameOrderSave.add(b);
        UnconsumeItemHandler.init();
        // getInstance stays null until init has finished setting up, so the test polls for it.
        waitFor(() -> UnconsumeItemHandler.getInstance() != null);
        List<String> got = new ArrayList<>();
        UnconsumeItemHandler.setIPurchaseItemsListener(new IPurchaseItemsListener() {
            public void getPurchaseItems(PurchaseItems r) {
                List<Long> ids = new ArrayList<>();
                r.getUnconsumeItems().forEach(i -> ids.add(i.getGameOrderId()));
                got.add(ids.toString());
            }

            public void getOneTimeItems(OneTimeItemList r) {
            }

            public void getSubscriptionItems(SubscriptionData r) {
            }
        });
        UnconsumeItemHandler h = UnconsumeItemHandler.getInstance();
        h.handleMessage(new Message());
        // The second pass finds the same list, so the listener is not called again and got holds
        // only [a].
        h.handleMessage(new Message());
        assertEquals("[[" + a + "]]", got.toString());
        long c = paidOrder(tok);
        h.handleMessage(new Message());
        assertEquals(2, got.size());
        // The server keeps orders in a HashMap, so a and c can come back in either order.
        assertTrue(got.get(1).equals("[" + a + ", " + c + "]") || got.get(1).equals("[" + c + ", " + a + "]"));
    }

    @Test
    public void originalTransactionIdCutsAtDoubleDot() {
        assertEquals("GPA.1-2", GooglePay.instance.toOriginalTransactionId("GPA.1-2..3"));
        // An id without ".." is returned unchanged.
        assertEquals("GPA.1-2", GooglePay.instance.toOriginalTransactionId("GPA.1-2"));
    }
}
