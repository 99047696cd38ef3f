package com.zenlatix.base.log;

import java.util.Map;

/**
 * Static access to the one uploader the core sets at start; before that, logs are dropped.
 */
public class ZenlaTixUploadService {
    private static ZenlaTixUploader uploader;

    public static void setUploader(ZenlaTixUploader zenlaTixUploader) {
        uploader = zenlaTixUploader;
    }

    public static boolean log(String eventName, Map<String, String> attributes) {
        if (uploader == null) {
            return false;
        }
        return uploader.log(eventName, attributes);
    }

    public static void setUid(String uid) {
        if (uploader != null) {
            uploader.setUid(uid);
        }
    }
}
