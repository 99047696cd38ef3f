package com.zenlatix.wabounitybridge;

import static com.zenlatix.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: a Unity game starts the SDK through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeStartTest {
    @Test
    public void initFromUnityStartsAndLogsGameStart() throws Exception {
        JsonObject started = startSdk();
        assertTrue(started.get("isSuccess").getAsBoolean());
        JsonObject gameStart = records("game_start").get(0);
        assertEquals("test_game", gameStart.get("gameName").getAsString());
        assertEquals("127.0.0.1", gameStart.get("clientIp").getAsString());
        assertEquals("false", gameStart.getAsJsonObject("value").get("debug").getAsString());
    }
}
