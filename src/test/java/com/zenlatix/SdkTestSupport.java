package com.zenlatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.base.userpayment.State;
import com.zenlatix.gameserver.GameServer;
import com.zenlatix.wabouserpayment.ServerCall;
import com.zenlatix.waboandroidsdk.WaboAndroidSDK;
import com.zenlatix.wabounitybridge.WaboUnityBridge;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the tests share: the game server stand-in, an Activity, the SDK started the way a Unity game
 * starts it, and the events, records and answers that come back. Each test class runs in a JVM of its
 * own (the SDK keeps its started state in statics), so a class starts the SDK at most once.
 */
public class SdkTestSupport {
    public static GameServer server;
    public static Activity activity;
    public static File recordsFile;

    /** The server first (it sets the trust store before any client is built), then the Activity. */
    public static Activity setUp() throws Exception {
        if (server == null) {
            server = GameServer.start();
            WaboAndroidSDK.CLIENT_IP_URL = server.ipUrl();
        }
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            WaboUnityBridge.setActivity(activity);
        }
        return activity;
    }

    public static String config() {
        return "{\"gameName\":\"test_game\",\"gameUrl\":\"" + server.hostAndPort()
                + "\",\"dataUpdateUrl\":\"testproj.log.local\",\"adUrl\":\"ads.local\"}";
    }

    /** Starts the SDK through the bridge, once; answers the sdkInitSuccess event. */
    public static JsonObject startSdk() throws Exception {
        setUp();
        if (recordsFile == null) {
            recordsFile = new File(activity.getFilesDir(), "log_data.dat");
            WaboUnityBridge.init(config());
        }
        return waitForEvent("sdkInitSuccess", 1);
    }

    /** Runs the main looper, with short real sleeps for network answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The payloads of every UnitySendMessage with this method name, oldest first. */
    public static List<JsonObject> events(String method) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (UnityPlayer.sent) {
            for (String[] sent : UnityPlayer.sent) {
                if (sent[1].equals(method)) {
                    found.add(JsonParser.parseString(sent[2]).getAsJsonObject());
                }
            }
        }
        return found;
    }

    /** Waits until there are n events of this name, and answers the n-th. */
    public static JsonObject waitForEvent(String method, int n) throws InterruptedException {
        waitFor(() -> events(method).size() >= n);
        return events(method).get(n - 1);
    }

    /** The log records the log client wrote, oldest first. */
    public static List<JsonObject> records() throws Exception {
        List<JsonObject> found = new ArrayList<>();
        if (recordsFile != null && recordsFile.exists()) {
            for (String line : Files.readAllLines(recordsFile.toPath())) {
                found.add(JsonParser.parseString(line).getAsJsonObject());
            }
        }
        return found;
    }

    /** The records of one event, with their "value" attributes parsed. */
    public static List<JsonObject> records(String ev) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records()) {
            if (record.get("ev").getAsString().equals(ev)) {
                record.add("value", JsonParser.parseString(record.get("value").getAsString()));
                found.add(record);
            }
        }
        return found;
    }

    /** The params of every Firebase Analytics event with this name, oldest first. */
    public static List<Bundle> analytics(String name) {
        List<Bundle> found = new ArrayList<>();
        synchronized (FirebaseAnalytics.events) {
            for (Pair<String, Bundle> e : FirebaseAnalytics.events) {
                if (e.first.equals(name)) {
                    found.add(e.second);
                }
            }
        }
        return found;
    }

    /** Makes the call and waits for the next event of this name; answers it. */
    public static JsonObject next(String method, Runnable call) throws InterruptedException {
        int n = events(method).size();
        call.run();
        return waitForEvent(method, n + 1);
    }

    /** Catches an async account or payment answer; get() waits for it and gives it (or the fail State) as JSON. */
    public static class Answer<T> implements SDKCallback<T> {
        public volatile Object got;

        public void success(T r) {
            got = r;
        }

        public void fail(State s) {
            got = s;
        }

        public JsonObject get() throws InterruptedException {
            waitFor(() -> got != null);
            return new Gson().toJsonTree(got).getAsJsonObject();
        }
    }

    /** A plain HTTPS call to the game server, as another device makes it; answers its JSON. */
    public static JsonObject post(String path, String device, String token, String body) throws Exception {
        Request.Builder b = new Request.Builder().url(server.server.url(path)).header(ServerCall.HEADER_DEVICE_ID, device)
                .post(RequestBody.create(body, MediaType.get("application/json")));
        if (token != null) {
            b.header(ServerCall.HEADER_TOKEN, token);
        }
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }
}
