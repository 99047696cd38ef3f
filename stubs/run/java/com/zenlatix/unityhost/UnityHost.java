package com.zenlatix.unityhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenlatix.gameserver.GameServer;
import com.zenlatix.waboandroidsdk.WaboAndroidSDK;
import com.zenlatix.wabounitybridge.WaboUnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Plays a Unity game's part: the host that calls this SDK through WaboUnityBridge, one call per line
 * of a calls file (system property "calls", default stubs/run/calls-sample.txt), against the game
 * server stand-in. Unity itself is not rebuilt; the UnityPlayer stand-in prints every event.
 * Run: mvn -q test -Dtest=UnityHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final long STEP_MS = 100;

    @Test
    public void play() throws Exception {
        // First, before any SDK class builds an OkHttpClient: the server sets the trust store.
        GameServer server = GameServer.start();
        try {
            WaboAndroidSDK.CLIENT_IP_URL = server.ipUrl();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WaboUnityBridge.setActivity(activity);

            File calls = new File(System.getProperty("calls", "stubs/run/calls-sample.txt"));
            for (String line : Files.readAllLines(calls.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim().replace("${GAME_URL}", server.hostAndPort());
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] nameAndRest = line.split("\\s+", 2);
                String rest = nameAndRest.length > 1 ? nameAndRest[1] : "";
                if (nameAndRest[0].equals("wait")) {
                    System.out.println("> " + line);
                    frames(Long.parseLong(rest) * 1000);
                    continue;
                }
                call(nameAndRest[0], rest);
                frames(500);
            }

            System.out.println("log records:");
            File records = new File(activity.getFilesDir(), "log_data.dat");
            if (records.exists()) {
                for (String record : Files.readAllLines(records.toPath(), StandardCharsets.UTF_8)) {
                    System.out.println(record);
                }
            }
        } finally {
            server.shutdown();
        }
    }

    /** One bridge call by name; its arguments are converted from the rest of the line. */
    private static void call(String name, String rest) throws IllegalAccessException {
        Method method = null;
        for (Method m : WaboUnityBridge.class.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no WaboUnityBridge call " + name);
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        if (types.length == 1 && types[0] == String.class) {
            args[0] = rest;
        } else {
            String[] pieces = rest.isEmpty() ? new String[0] : rest.split("\\s+");
            for (int i = 0; i < types.length && i < pieces.length; i++) {
                args[i] = convert(types[i], pieces[i]);
            }
        }
        System.out.println("> " + name + " " + rest);
        try {
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("< " + result);
            }
        } catch (InvocationTargetException e) {
            System.out.println("< threw " + e.getCause());
        }
    }

    private static Object convert(Class<?> type, String text) {
        if (text.equals("null")) return null;
        if (type == int.class) return Integer.parseInt(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == byte[].class) return text.getBytes(StandardCharsets.UTF_8);
        return text;
    }

    /** The game's frame loop: runs the main looper in small steps, with real sleeps so network answers arrive. */
    private static void frames(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(STEP_MS);
        }
    }
}
