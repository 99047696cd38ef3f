/*
 * Tests WaboUnityBridge before a successful start, in name order, because the expected count of
 * sdkInitSuccess events grows 1, 2, 3 across the tests. Calls made before start return null, do
 * nothing, or fail with -1002. A broken config JSON and a config whose dataUpdateUrl comes with no
 * game host each report isSuccess false with their reason. A later start still succeeds even
 * though payment init is given an itemResult that makes it throw.
 */
package com.zenlatix.wabounitybridge;

import static com.zenlatix.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1, 4, 5, 13 before start: calls ignored or refused, failed starts report their reason, then a start. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BeforeStartTest {
    /**
     * n is the running count of sdkInitSuccess events expected so far, since events from earlier
     * tests stay recorded after setUp.
     */
    static JsonObject init(String cfg, int n) throws Exception {
        setUp();
        WaboUnityBridge.init(cfg);
        JsonObject r = waitForEvent("sdkInitSuccess", n);
        assertFalse(r.get("isSuccess").getAsBoolean());
        return r;
    }

    @Test
    public void a_callsBeforeStart() throws Exception {
        assertNull(WaboUnityBridge.getStaticInfo());
        WaboUnityBridge.onPause();
        WaboUnityBridge.onResume();
        // No WaboAdAdapter log lines means the lifecycle calls were not passed on before start.
        assertTrue(ShadowLog.getLogsForTag("WaboAdAdapter").isEmpty());
        WaboUnityBridge.checkLoginAsync();
        assertEquals(-1002, events("checkLoginFail").get(0).get("code").getAsInt());
    }

    @Test
    public void b_brokenJson() throws Exception {
        assertTrue(init("{broken", 1).get("msg").getAsString().startsWith("sdkInitWithString catch"));
    }

    @Test
    public void c_noGameUrl() throws Exception {
        assertEquals("sdk start with error init user payment fail, missing host",
                init("{\"gameName\":\"g\",\"dataUpdateUrl\":\"p.log.local\"}", 2).get("msg").getAsString());
    }

    @Test
    public void d_startsAfterFailedStartWhenPaymentInitThrows() throws Exception {
        // There is no setUp here, so this start follows the two failed ones and its result is the
        // third sdkInitSuccess event.
        WaboUnityBridge.init(config().replace("}", ",\"itemResult\":\"Ww==\"}"));
        assertTrue(waitForEvent("sdkInitSuccess", 3).get("isSuccess").getAsBoolean());
    }
}
