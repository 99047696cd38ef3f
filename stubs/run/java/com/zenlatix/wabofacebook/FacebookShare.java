// Stand-in for the Facebook share part (plain stand-in code, no Facebook service): found by class name
// at run time. A share succeeds with a post id for a well-formed http(s) URL or a non-empty image.
package com.zenlatix.wabofacebook;

import com.zenlatix.base.userpayment.ERROR_CODE;
import com.zenlatix.base.userpayment.SDKCallback;

import java.net.URI;
import java.util.UUID;

public class FacebookShare implements com.zenlatix.base.other.FacebookShare {
    private static final FacebookShare instance = new FacebookShare();

    public static FacebookShare getInstance() {
        return instance;
    }

    public void shareUrl(String url, SDKCallback<String> cb) {
        try {
            URI uri = new URI(url);
            if (uri.getHost() != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
                cb.success(UUID.randomUUID().toString());
                return;
            }
        } catch (Exception e) {
            // not a URL: fails below
        }
        cb.fail(ERROR_CODE.CLIENT_UNKNOW_EXCEPTION.withMsg("bad url"));
    }

    public void shareImage(byte[] image, SDKCallback<String> cb) {
        if (image.length > 0) {
            cb.success(UUID.randomUUID().toString());
        } else {
            cb.fail(ERROR_CODE.CLIENT_UNKNOW_EXCEPTION.withMsg("empty image"));
        }
    }
}
