// Stand-in for the log service client's log record (not the vendor's code): its contents, in order.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    final Map<String, String> contents = new LinkedHashMap<String, String>();

    public void putContent(String key, String value) {
        contents.put(key, value);
    }
}
