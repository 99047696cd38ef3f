// Stand-in for the Google Play sign-in part (plain stand-in code, no Google Play service): found by
// class name at run time. The player is signed in at once, as a user id made once per process.
package com.zenlatix.wabogoogleplaylogin;

import android.app.Activity;

import com.zenlatix.base.ZenlaTixConfig;
import com.zenlatix.base.userpayment.ClientLoginParams;
import com.zenlatix.base.userpayment.ILogin;
import com.zenlatix.base.userpayment.LOGIN_TYPE;
import com.zenlatix.base.userpayment.SDKCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GooglePlayLogin implements ILogin {
    private static final GooglePlayLogin instance = new GooglePlayLogin();
    private static final String userId = UUID.randomUUID().toString();
    private Activity activity;

    public static ILogin getInstance() {
        return instance;
    }

    public void init(Activity activity, ZenlaTixConfig config) {
        this.activity = activity;
    }

    public void getLoginParams(SDKCallback<ClientLoginParams> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        callback.success(new ClientLoginParams(LOGIN_TYPE.GOOGLE_PLAY, params));
    }
}
