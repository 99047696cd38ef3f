/*
 * Unit tests for shared base rules, run without Robolectric. They check that withMsg appends text
 * to a new State without changing the enum constant, and that OnlineConfig answers callbacks
 * registered both before and after a fetch. They also check that ZenlaTixUploadService.log returns
 * false when given no uploader, and that an unrecognized login type string is refused with
 * IllegalArgumentException before anything reaches UnityPlayer.
 */
package com.zenlatix.base;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.zenlatix.base.log.ZenlaTixUploadService;
import com.zenlatix.base.other.OnlineConfig;
import com.zenlatix.base.other.OnlineParamPair;
import com.zenlatix.base.userpayment.ERROR_CODE;
import com.zenlatix.base.userpayment.State;
import com.zenlatix.wabounitybridge.WaboUnityBridge;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Shared rules: withMsg, OnlineConfig answers, log without uploader, an unknown login type. */
public class SharedRulesTest {
    @Test
    public void withMsgKeepsConstant() {
        // Each withMsg call appends its text after a space, so "auto login fail" becomes "auto
        // login fail a b", while the constant's own getMsg stays "auto login fail".
        State s = ERROR_CODE.CLIENT_AUTO_LOGIN_FAIL.withMsg("a").withMsg("b");
        assertEquals("code:-1006 msg:auto login fail a b", s.toString());
        assertEquals("auto login fail", ERROR_CODE.CLIENT_AUTO_LOGIN_FAIL.getMsg());
    }

    @Test
    public void onlineConfigAnswersBeforeAndAfter() {
        List<String> got = new ArrayList<>();
        OnlineConfig c = new OnlineConfig(), f = new OnlineConfig();
        // This callback is registered before any fetch, so nothing is delivered yet; fetchSuccess
        // later delivers the first ok entry, and a callback registered after that is answered at
        // once.
        c.getRemoteConfigAsync(r -> got.add(new Gson().toJson(r)));
        assertTrue(got.isEmpty());
        c.fetchSuccess(List.of(new OnlineParamPair("k", "v")));
        c.getRemoteConfigAsync(r -> got.add(new Gson().toJson(r)));
        // f's callback waits until fetchFail, which answers it with success false and an empty
        // data list.
        f.getRemoteConfigAsync(r -> got.add(new Gson().toJson(r)));
        f.fetchFail();
        String ok = "{\"success\":true,\"data\":[{\"key\":\"k\",\"value\":\"v\"}]}";
        assertEquals(List.of(ok, ok, "{\"success\":false,\"data\":[]}"), got);
    }

    @Test
    public void logWithoutUploaderIsFalse() {
        assertFalse(ZenlaTixUploadService.log("e", null));
    }

    @Test
    public void unknownLoginTypeThrowsWithoutEvent() {
        assertThrows(IllegalArgumentException.class, () -> WaboUnityBridge.loginWithTypeAsync("EMAIL"));
        // UnityPlayer.sent records messages sent to Unity, so it must stay empty: the type check
        // throws before any event is sent.
        assertTrue(UnityPlayer.sent.isEmpty());
    }
}
