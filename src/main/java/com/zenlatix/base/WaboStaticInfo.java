/*
 * Collects, once and in the constructor, the app, device and network facts that describe this run,
 * and toJson turns the whole object into one JSON object through Gson reflection, so each instance
 * field becomes a key under its field name. The constructor reads, in order, the package manager,
 * Build, the secure settings, the app's private preferences and the connectivity service. Nothing
 * is refreshed later, so network, isVpn and isProxy describe the moment of construction.
 */
package com.zenlatix.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * The device and app identity sent with every log record. deviceid is a UUID made once per install
 * and kept in preferences; sessionId is new per construction; idfa and idfv have no Android source
 * and stay empty; uid is empty until login sets it.
 */
public class WaboStaticInfo {
    /**
     * Changing the preferences name or key makes every existing install look new, because the
     * saved id is no longer found and a fresh UUID is stored.
     */
    private static final String SP_NAME = "wabo_static_info";
    private static final String SP_KEY_DEVICEID = "deviceid";

    public String gameName = "";
    public String deviceid = "";
    public String pn = "";
    public String appVersion = "";
    public String platform = "android";
    public String idfa = "";
    public String idfv = "";
    public String uid = "";
    public String android_id = "";
    public String sessionId = "";
    public String model = "";
    public String band = "";
    public String network = "";
    /**
     * These are 0 or 1 ints rather than booleans, so they appear as JSON numbers.
     */
    public int isVpn = 0;
    public int isProxy = 0;

    public WaboStaticInfo(Activity activity, String gameName) {
        // Null becomes "" because Gson leaves out null fields by default, and the key would vanish
        // from the JSON.
        this.gameName = gameName == null ? "" : gameName;
        this.pn = activity.getPackageName();
        try {
            String versionName = activity.getPackageManager().getPackageInfo(pn, 0).versionName;
            this.appVersion = versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            this.appVersion = "";
        }
        this.model = Build.MODEL == null ? "" : Build.MODEL;
        this.band = Build.BRAND == null ? "" : Build.BRAND;
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.android_id = androidId == null ? "" : androidId;

        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String savedId = sp.getString(SP_KEY_DEVICEID, null);
        // isEmpty covers both a missing key (null) and a stored empty string.
        if (TextUtils.isEmpty(savedId)) {
            savedId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before the constructor returns and
            // the next construction finds it.
            sp.edit().putString(SP_KEY_DEVICEID, savedId).commit();
        }
        this.deviceid = savedId;
        this.sessionId = UUID.randomUUID().toString();

        // The proxy check starts from the JVM's http.proxyHost property and is later ORed with the
        // system default proxy.
        boolean proxy = !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23; below it the network kind stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // With no active network, or no readable capabilities for it, network is "none" and
            // isVpn stays 0.
            if (caps == null) {
                this.network = "none";
            } else {
                // The first matching transport wins, so a network with both wifi and VPN
                // transports reports "wifi" with isVpn 1.
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    this.network = "wifi";
                } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    this.network = "cellular";
                } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    this.network = "ethernet";
                } else {
                    this.network = "other";
                }
                this.isVpn = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? 1 : 0;
            }
            proxy = proxy || cm.getDefaultProxy() != null;
        }
        this.isProxy = proxy ? 1 : 0;
    }

    /**
     * A new Gson is built for each call.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
