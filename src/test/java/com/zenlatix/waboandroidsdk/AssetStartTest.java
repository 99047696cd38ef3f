/*
 * Robolectric test of WaboAndroidSDK.sdkInit reading its config from a named asset. A name with no
 * asset makes the callback report false with that name, and the real asset starts the SDK. The
 * client IP URL points at a port that was just released, so the lookup fails and getClientIp falls
 * back to "unknown".
 */
package com.zenlatix.waboandroidsdk;

import static com.zenlatix.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.google.gson.JsonParser;
import com.zenlatix.wabounitybridge.WaboUnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

/** Job 2: start from the game's ZenlaTixConfig.json asset, and the answer when it is missing; the IP service is down. */
@RunWith(RobolectricTestRunner.class)
public class AssetStartTest {
    @Test
    public void sdkInitReadsAsset() throws Exception {
        setUp();
        List<String> got = new Vector<>();
        // With no asset behind this name, the callback is expected to have run already, with "not
        // found" and the name, since the assert follows without waiting.
        WaboAndroidSDK.CONFIG_NAME = "none.json";
        WaboAndroidSDK.sdkInit(activity, (ok, msg) -> got.add(ok + " " + msg));
        assertEquals("[false not found none.json]", got.toString());
        WaboAndroidSDK.CONFIG_NAME = "ZenlaTixConfig.json";
        // Binding port 0 and closing the socket gives a free local port, so nothing should answer
        // the IP request there.
        try (ServerSocket s = new ServerSocket(0)) {
            WaboAndroidSDK.CLIENT_IP_URL = "https://localhost:" + s.getLocalPort() + "/";
        }
        WaboAndroidSDK.sdkInit(activity, (ok, msg) -> got.add(ok + " " + msg));
        // The second start answers asynchronously, so the test polls until both callbacks have
        // arrived.
        waitFor(() -> got.size() >= 2);
        assertEquals("true sdk start", got.get(1));
        assertEquals("unknown", WaboAndroidSDK.getClientIp());
        // gameName comes from the asset, which gives sample_game here.
        assertEquals("sample_game", JsonParser.parseString(WaboUnityBridge.getStaticInfo())
                .getAsJsonObject().get("gameName").getAsString());
    }
}
