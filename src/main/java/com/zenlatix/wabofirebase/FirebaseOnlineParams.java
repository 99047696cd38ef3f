/*
 * Fetches remote configuration from Firebase Remote Config and passes every parameter, as a key
 * with its string value, to OnlineConfig.instance. init must run first: it stores the activity,
 * applies the fetch settings and the bundled defaults, creates a main-thread Handler, and then
 * starts tryFetch. A failed fetch is retried every five seconds while the shared retryTime counter
 * lasts. Once the counter reaches zero, OnlineConfig is told that the fetch failed.
 */
package com.zenlatix.wabofirebase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.zenlatix.base.other.OnlineConfig;
import com.zenlatix.base.other.OnlineParamPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 处理在线参数的实现 操作firebase的实现. 如果你们服务使用其他的在线参数服务 可以参考这个来自己实现
 */
public class FirebaseOnlineParams {

	public static FirebaseOnlineParams instance = new FirebaseOnlineParams();

	static public String LOG_TAG = "WaboFirebaseOnlineParams";

	private Activity activity = null;

	private FirebaseRemoteConfig mFirebaseRemoteConfig = null;

	private Handler handler = null;

	/**
	 * Retries left across all failures. It is never reset, so a process gets one initial fetch
	 * plus at most five retries.
	 */
	private int retryTime = 5;

	public void init(@NonNull Activity activity) {
		this.activity = activity;
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(3600).setFetchTimeoutInSeconds(30).build();

		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
		mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
		this.handler = new Handler(Looper.getMainLooper());
		tryFetch();
	}

	/**
	 * 拉取数据
	 */
	private void tryFetch() {

		Log.d(LOG_TAG, "tryFetch");

		// The listener is tied to the activity, so Play services removes it when that activity
		// stops.
		mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(@NonNull Task<Boolean> task) {
				if (task.isSuccessful()) {
					Boolean updated = task.getResult();
					Log.d(LOG_TAG, "Config params updated: " + updated);
					// getAll includes the defaults as well as fetched values, so a full list
					// reaches OnlineConfig even when the result says nothing new was activated.
					Map<String, FirebaseRemoteConfigValue> map = mFirebaseRemoteConfig.getAll();
					List<OnlineParamPair> list = new ArrayList<OnlineParamPair>();
					for (Map.Entry<String, FirebaseRemoteConfigValue> entry : map.entrySet()) {
						String value = entry.getValue().asString();
						list.add(new OnlineParamPair(entry.getKey(), value));
						Log.d(LOG_TAG, "Config params add " + entry.getKey() + " " + value);
					}
					OnlineConfig.instance.fetchSuccess(list);

				} else {
					if (retryTime>0) {
						Log.e(LOG_TAG, "fetch online params fail and retry after 5 seconds retry Time "+retryTime);
						retryTime --;
						// Posting to the main-looper Handler runs the retry on the main thread
						// after 5000 ms.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								FirebaseOnlineParams.instance.tryFetch();
							}
						}, 5000);
					}
					else{
						Log.e(LOG_TAG, "fetch online params fail and retry all");
						OnlineConfig.instance.fetchFail();
					}
				}

			}
		});
	}
}
