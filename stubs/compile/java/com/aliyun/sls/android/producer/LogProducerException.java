// Stand-in for the log service client's exception (not the vendor's code).
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String msg) {
        super(msg);
    }
}
