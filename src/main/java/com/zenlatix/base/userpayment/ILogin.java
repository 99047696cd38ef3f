package com.zenlatix.base.userpayment;

import android.app.Activity;

import com.zenlatix.base.ZenlaTixConfig;

/**
 * A login provider: gives the params the server checks for one login type.
 */
public interface ILogin {
    void init(Activity activity, ZenlaTixConfig config);

    void getLoginParams(SDKCallback<ClientLoginParams> callback);
}
