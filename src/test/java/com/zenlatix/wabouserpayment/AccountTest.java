/*
 * Account tests through both the Unity bridge and UserPaymentInterface, run against the in-process
 * stub server, whose accounts and tokens maps let the tests check server-side state directly. The
 * first test walks one device through auto login, binding, logout and login by another type. The
 * second generates and reads a transfer code, then binds a code made by a second device and
 * confirms that a later device login lands on that other account. Asynchronous results are read
 * through next and Answer.
 */
package com.zenlatix.wabouserpayment;

import static com.zenlatix.SdkTestSupport.*;
import static com.zenlatix.wabounitybridge.WaboUnityBridge.*;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.zenlatix.base.userpayment.BindTransferCodeResult;
import com.zenlatix.base.userpayment.GenerateTransferCodeResult;
import com.zenlatix.base.userpayment.GetBindTransferCodeResult;
import com.zenlatix.base.userpayment.LOGIN_TYPE;
import com.zenlatix.base.userpayment.LoginResult;
import com.zenlatix.base.userpayment.UserPaymentInterface;
import com.zenlatix.waboandroidsdk.WaboAndroidSDK;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** Job 13 (account through the bridge) and job 14 (transfer codes, another device takes over). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    static long id(JsonObject o) {
        return o.get("gameAccountId").getAsLong();
    }

    @Test
    public void job13Account() throws Exception {
        setUp();
        // Before start, auto login fails with -1002, the same code other calls get when made too
        // early.
        assertEquals(-1002, next("autoLoginFail", () -> autoLoginAsync(false)).get("code").getAsInt());
        assertTrue(startSdk().get("isSuccess").getAsBoolean());
        JsonObject a = next("autoLoginSuccess", () -> autoLoginAsync(false));
        long id = id(a);
        assertEquals("DEVICE", a.get("loginType").getAsString());
        // The first auto login creates a new device account, and the session token maps to that
        // account on the server.
        assertTrue(a.get("isNew").getAsBoolean() && isLogin());
        assertEquals(Long.toString(id), getGameAccountId());
        assertEquals(id, server.tokens.get(getSessionToken()).gameAccountId);
        // Logging in again while already logged in fails with -1003.
        assertEquals(-1003, next("loginWithTypeAsyncFail", () -> loginWithTypeAsync("DEVICE")).get("code").getAsInt());
        JsonObject b = next("bindWithTypeAsyncSuccess", () -> bindWithTypeAsync("FACEBOOK")).getAsJsonObject("bindings");
        assertTrue(b.has("FACEBOOK") && b.has("DEVICE"));
        assertEquals(b, next("getUserInfoAsyncSuccess", () -> getUserInfoAsync()).get("bindings"));
        b = next("unbindWithTypeAsyncSuccess", () -> unbindWithTypeAsync("FACEBOOK")).getAsJsonObject("bindings");
        // After the unbind only DEVICE remains, both in the answer and on the server.
        assertEquals("[DEVICE]", b.keySet().toString());
        assertEquals(1, server.accounts.get(id).bindings.size());
        logout();
        assertFalse(isLogin());
        // checkLoginAsync after logout logs back into the same account.
        assertEquals(id, id(next("checkLoginSuccess", () -> checkLoginAsync())));
        assertTrue(isLogin());
        logout();
        // A Google Play login creates a separate account, whose binding is stored with a
        // GOOGLE_PLAY: prefix.
        long g = id(next("loginWithTypeAsyncSuccess", () -> loginWithTypeAsync("GOOGLE_PLAY")));
        assertNotEquals(id, g);
        assertTrue(server.accounts.get(g).bindings.get(0).startsWith("GOOGLE_PLAY:"));
        logout();
        // Even with WABO_USER prefs cleared, autoLoginAsync(true) returns the Google Play account
        // and reports that type.
        activity.getSharedPreferences("WABO_USER", 0).edit().clear().commit();
        a = next("autoLoginSuccess", () -> autoLoginAsync(true));
        assertEquals(g, id(a));
        assertEquals("GOOGLE_PLAY", a.get("loginType").getAsString());
    }

    @Test
    public void job14TransferCode() throws Exception {
        startSdk();
        UserPaymentInterface up = WaboAndroidSDK.getUserPaymentInterface();
        Answer<GenerateTransferCodeResult> gen = new Answer<>();
        up.generateTransferCode(gen);
        String code = gen.get().get("transferCode").getAsString();
        assertEquals(server.accounts.get(up.getGameAccountId()).transferCode, code);
        Answer<GetBindTransferCodeResult> got = new Answer<>();
        up.getBindTransferCode(got);
        assertEquals(code, got.get().get("transferCode").getAsString());
        // A second device logs in directly against the server via post, so the stub gives it its
        // own account and token.
        String tok = post(UrlPath.LOGIN_PATH, "dev2", null,
                "{\"loginType\":\"DEVICE\",\"params\":{\"deviceId\":\"dev2\"},\"gameName\":\"test_game\"}")
                .getAsJsonObject("data").get("sessionToken").getAsString();
        String other = post(UrlPath.GENERATE_TRANSFER_CODE_PATH, "dev2", tok, "{}").get("data").getAsString();
        long otherId = server.tokens.get(tok).gameAccountId;
        Answer<BindTransferCodeResult> bind = new Answer<>();
        // Binding the other device's code moves this session to that account, and a later device
        // login from this device returns that account too.
        up.bindTransferCode(other, bind);
        assertEquals(otherId, id(bind.get()));
        up.logout();
        Answer<LoginResult> login = new Answer<>();
        up.loginWithTypeAsync(LOGIN_TYPE.DEVICE, login);
        assertEquals(otherId, id(login.get()));
        assertEquals(otherId, up.getGameAccountId());
    }
}
