// Stand-in for Firebase Remote Config (not Google's code). There is no server: the defaults
// resource given to setDefaultsAsync (<defaultsMap><entry><key/><value/></entry>...) is served as
// the activated values.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, FirebaseRemoteConfigValue> values = new HashMap<String, FirebaseRemoteConfigValue>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * The settings are stored but never read, so the fetch interval and timeout change nothing.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<Void>(null);
    }

    public Task<Void> setDefaultsAsync(int resId) {
        try (XmlResourceParser xml = appContext().getResources().getXml(resId)) {
            String tag = null, key = null, value = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                } else if (ev == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = xml.getText();
                } else if (ev == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = xml.getText();
                } else if (ev == XmlPullParser.END_TAG) {
                    if ("entry".equals(xml.getName()) && key != null) {
                        values.put(key, new FirebaseRemoteConfigValue(value == null ? "" : value));
                        key = value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "read defaults fail", e);
        }
        return new Task<Void>(null);
    }

    /**
     * No fetch happens and the result is always true. In Firebase, the result is true only when
     * newly fetched values were activated.
     */
    public Task<Boolean> fetchAndActivate() {
        return new Task<Boolean>(true);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<String, FirebaseRemoteConfigValue>(values);
    }

    /** The application context; real Firebase gets it from a provider started with the app. */
    static Context appContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
