/*
 * Requests the current Firebase Cloud Messaging registration token and, when it arrives, uploads
 * it through ZenlaTixUploadService as an init_push event with a token field.
 */
package com.zenlatix.wabofirebase;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenlatix.base.log.ZenlaTixUploadService;

import java.util.HashMap;
import java.util.Map;

public class WaboPush {
	public static WaboPush instance = new WaboPush();

	static public String LOG_TAG = "WaboFirebasePush";

	public void init(Activity activity) {
		Log.i(LOG_TAG,"ready to init ZenlaTixPush");

		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				// A failed token request is only logged. Nothing retries it, so this init call
				// sends no init_push event.
				if (!task.isSuccessful()) {
					Log.e(LOG_TAG, "Fetching FCM registration token failed", task.getException());
					return;
				}
				String token = task.getResult();
				Log.i(LOG_TAG,"token is "+token +" and upload");
				Map<String,String> map = new HashMap<>();
				map.put("token",token);
				ZenlaTixUploadService.log("init_push",map);
			}
		});
	}
}
