package com.zenlatix.base.log;

import java.util.Map;

/**
 * Sends log records to the log service.
 */
public interface ZenlaTixUploader {
    boolean log(String eventName, Map<String, String> attributes);

    void setUid(String uid);
}
