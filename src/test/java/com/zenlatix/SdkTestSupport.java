package com.zenlatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.zenlatix.gameserver.GameServer;
import com.zenlatix.waboandroidsdk.WaboAndroidSDK;
import com.zenlatix.wabounitybridge.WaboUnityBridge;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
}
