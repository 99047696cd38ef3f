// Stand-in for the log service client's config (not the vendor's code): keeps what it is given.
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {
    public final Context context;
    public final String endpoint, project, logstore, accessKeyId, accessKeySecret;
    public int packetLogBytes, packetLogCount, packetTimeout, maxBufferLimit, sendThreadCount;
    public int connectTimeoutSec, sendTimeoutSec, destroyFlusherWaitSec, destroySenderWaitSec;
    public int compressType, ntpTimeOffset, maxLogDelayTime, dropDelayLog, dropUnauthorizedLog;
    public int persistent, persistentForceFlush, persistentMaxFileCount, persistentMaxFileSize, persistentMaxLogCount;
    public String persistentFilePath;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret) throws LogProducerException {
        this.context = context;
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public void setPacketLogBytes(int v) { packetLogBytes = v; }
    public void setPacketLogCount(int v) { packetLogCount = v; }
    public void setPacketTimeout(int v) { packetTimeout = v; }
    public void setMaxBufferLimit(int v) { maxBufferLimit = v; }
    public void setSendThreadCount(int v) { sendThreadCount = v; }
    public void setConnectTimeoutSec(int v) { connectTimeoutSec = v; }
    public void setSendTimeoutSec(int v) { sendTimeoutSec = v; }
    public void setDestroyFlusherWaitSec(int v) { destroyFlusherWaitSec = v; }
    public void setDestroySenderWaitSec(int v) { destroySenderWaitSec = v; }
    public void setCompressType(int v) { compressType = v; }
    public void setNtpTimeOffset(int v) { ntpTimeOffset = v; }
    public void setMaxLogDelayTime(int v) { maxLogDelayTime = v; }
    public void setDropDelayLog(int v) { dropDelayLog = v; }
    public void setDropUnauthorizedLog(int v) { dropUnauthorizedLog = v; }
    public void setPersistent(int v) { persistent = v; }
    public void setPersistentFilePath(String v) { persistentFilePath = v; }
    public void setPersistentForceFlush(int v) { persistentForceFlush = v; }
    public void setPersistentMaxFileCount(int v) { persistentMaxFileCount = v; }
    public void setPersistentMaxFileSize(int v) { persistentMaxFileSize = v; }
    public void setPersistentMaxLogCount(int v) { persistentMaxLogCount = v; }
}
