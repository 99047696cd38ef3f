/*
 * Supplies the DEVICE login params from the device id in the context's static info, with no setup
 * of its own.
 */
package com.zenlatix.wabouserpayment.impl;

import android.app.Activity;

import com.zenlatix.base.ZenlaTixConfig;
import com.zenlatix.base.userpayment.ClientLoginParams;
import com.zenlatix.base.userpayment.ILogin;
import com.zenlatix.base.userpayment.LOGIN_TYPE;
import com.zenlatix.base.userpayment.SDKCallback;
import com.zenlatix.wabouserpayment.UserPaymentSDKContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The DEVICE login: its params identify this device by the static info's device id.
 */
public class DeviceLogin implements ILogin {
    @Override
    public void init(Activity activity, ZenlaTixConfig config) {
    }

    @Override
    public void getLoginParams(SDKCallback<ClientLoginParams> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", UserPaymentSDKContext.instance.getWaboStaticInfo().deviceid);
        callback.success(new ClientLoginParams(LOGIN_TYPE.DEVICE, params));
    }
}
