// Stand-in for the log service client's answer to an added log (not the vendor's code).
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK, LOG_PRODUCER_PERSISTENT_ERROR;

    public boolean isLogProducerResultOk() {
        return this == LOG_PRODUCER_OK;
    }
}
