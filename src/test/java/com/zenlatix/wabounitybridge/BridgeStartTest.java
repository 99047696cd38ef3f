/*
 * Robolectric tests that start the SDK through WaboUnityBridge with the shared test config and
 * stub server, then check what that start produces. The checks cover the game_start record, the
 * remote config sent to Unity, and heartbeat records around resume and pause. They also cover the
 * static info JSON, the common fields and ordering of game event records, attribution reaching the
 * Fyber factory, and the push token record. info parses getStaticInfo, and several tests compare
 * record fields against it.
 */
package com.zenlatix.wabounitybridge;

import static com.zenlatix.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlatix.waboandroidsdk.FyberFactory;
import com.zenlatix.waboandroidsdk.WaboAndroidSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Date;
import java.util.stream.Collectors;

/** Jobs 1, 3, 4, 5, 6, 10, 11: start from Unity, remote config, lifecycle, static info, records, attribution, push. */
@RunWith(RobolectricTestRunner.class)
public class BridgeStartTest {
    static JsonObject info() {
        return JsonParser.parseString(WaboUnityBridge.getStaticInfo()).getAsJsonObject();
    }

    @Test
    public void initFromUnityStartsAndLogsGameStart() throws Exception {
        JsonObject started = startSdk();
        assertTrue(started.get("isSuccess").getAsBoolean());
        JsonObject gameStart = records("game_start").get(0);
        assertEquals("test_game", gameStart.get("gameName").getAsString());
        assertEquals("127.0.0.1", gameStart.get("clientIp").getAsString());
        assertEquals("false", gameStart.getAsJsonObject("value").get("debug").getAsString());
    }

    @Test
    public void job3RemoteConfig() throws Exception {
        startSdk();
        JsonObject r = waitForEvent("onlineConfigComplete", 1);
        assertTrue(r.get("success").getAsBoolean());
        assertEquals("[{\"key\":\"top5price\",\"value\":\"0.1,0.2,0.3,0.4,0.5\"}]", r.get("data").toString());
    }

    @Test
    public void job4Lifecycle() throws Exception {
        startSdk();
        // The count is taken after start, so only heartbeats from the calls below are counted.
        int n = records("heartbeat").size();
        WaboUnityBridge.onResume();
        // Idling the main looper runs the work that onResume posted, which gives exactly one
        // heartbeat.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n + 1, records("heartbeat").size());
        WaboUnityBridge.onPause();
        // After onPause, 61 seconds of looper time pass with no new heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(n + 1, records("heartbeat").size());
        // Both the ad adapter and attribution receive the resume and then the pause, once each;
        // only log lines starting with "on" are compared.
        for (String t : new String[] {"WaboAdAdapter", "WaboAttribution"}) {
            assertEquals("onResume,onPause", ShadowLog.getLogsForTag(t).stream().map(l -> l.msg)
                    .filter(m -> m.startsWith("on")).collect(Collectors.joining(",")));
        }
    }

    @Test
    public void job5StaticInfo() throws Exception {
        startSdk();
        JsonObject s = info();
        // Key and expected value pairs, with keys used as they stand, such as band for
        // Build.BRAND.
        String[] want = {"gameName", "test_game", "pn", "com.zenlatix.waboandroidsdk", "appVersion", "0.0.54",
                "platform", "android", "model", Build.MODEL, "band", Build.BRAND, "network", "cellular"};
        for (int i = 0; i < want.length; i += 2) {
            assertEquals(want[i + 1], s.get(want[i]).getAsString());
        }
        // deviceid in static info must equal deviceId in the game_start record.
        assertEquals(records("game_start").get(0).get("deviceId"), s.get("deviceid"));
    }

    @Test
    public void job6GameEventRecords() throws Exception {
        startSdk();
        WaboUnityBridge.log("{\"eventName\":\"lvl\",\"params\":{\"n\":3,\"s\":\"x\"}}");
        // A null role id becomes an empty role_id in the record.
        WaboAndroidSDK.uploadIntoGame("1", "s1", null, "r");
        WaboAndroidSDK.logPaySuccess("gp", "t1", "p1", new Date(0), 1.5, "$1.50", "USD");
        // Logging in between the two lvl events shows that uid is empty before login and holds the
        // account id after it.
        WaboUnityBridge.autoLoginAsync(false);
        String id = waitForEvent("autoLoginSuccess", 1).get("gameAccountId").getAsString();
        WaboUnityBridge.log("{\"eventName\":\"lvl\",\"params\":{}}");
        JsonObject a = records("lvl").get(0), b = records("CLIENT_INTO_GAME").get(0),
                c = records("pay_success").get(0), d = records("lvl").get(1), s = info();
        // Numbers in params are stored as strings.
        assertEquals(JsonParser.parseString("{\"n\":\"3\",\"s\":\"x\"}"), a.get("value"));
        assertEquals(JsonParser.parseString("{\"server_id\":\"1\",\"server_name\":\"s1\",\"role_id\":\"\",\"role_name\":\"r\"}"),
                b.get("value"));
        // The epoch date is written in yyyy-MM-dd HH:mm:ss form, and price is the plain number 1.5
        // rather than the display string.
        assertEquals("1970-01-01 00:00:00", c.getAsJsonObject("value").get("purchaseDate").getAsString());
        assertEquals("1.5", c.getAsJsonObject("value").get("price").getAsString());
        // Record key and static info key pairs; the record's package matches the info's pn.
        String[] k = {"gameName", "gameName", "deviceId", "deviceid", "package", "pn", "sessionId", "sessionId"};
        for (int i = 0; i < k.length; i += 2) {
            assertEquals(s.get(k[i + 1]), a.get(k[i]));
        }
        assertEquals(WaboAndroidSDK.getAttrInstance().getAttributionId(), a.get("attrid").getAsString());
        assertEquals("", a.get("uid").getAsString());
        assertEquals(id, d.get("uid").getAsString());
        // logIndex must rise strictly in the order the four records were made.
        int last = -1;
        for (JsonObject r : new JsonObject[] {a, b, c, d}) {
            assertTrue(r.get("logIndex").getAsInt() > last);
            last = r.get("logIndex").getAsInt();
        }
    }

    @Test
    public void job10AttributionStartsFyber() throws Exception {
        startSdk();
        // With no attribution data the network is organic, and the Fyber factory later receives
        // that network with ads.local as its ad URL.
        assertEquals("organic", waitForEvent("setAttributionInfo", 1).get("network").getAsString());
        waitFor(() -> WaboAndroidSDK.getFyberInterface() != null);
        FyberFactory f = WaboAndroidSDK.getFyberInterface();
        assertEquals("organic", f.network);
        assertEquals("ads.local", f.adUrl);
    }

    @Test
    public void job11PushToken() throws Exception {
        startSdk();
        assertEquals(1, records("init_push").size());
        // The init_push record carries the same token that FirebaseMessaging returns.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                records("init_push").get(0).getAsJsonObject("value").get("token").getAsString());
    }
}
