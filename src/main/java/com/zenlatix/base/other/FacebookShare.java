/*
 * Shares a link or raw image bytes and reports back through an SDKCallback with a String result.
 */
package com.zenlatix.base.other;

import com.zenlatix.base.userpayment.SDKCallback;

/**
 * The Facebook part's sharing.
 */
public interface FacebookShare {
    void shareUrl(String url, SDKCallback<String> cb);

    void shareImage(byte[] image, SDKCallback<String> cb);
}
