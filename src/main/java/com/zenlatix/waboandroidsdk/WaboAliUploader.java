/*
 * Sends analytics events to an Aliyun Log Service producer, turning each event into one log
 * record. The constructor works out the log project and endpoint from the config, builds a
 * producer that keeps records on disk, and creates the client. log() fills each record from a
 * WaboStaticInfo object it shares with the caller, plus values read live from WaboAndroidSDK. The
 * event attributes are packed into one JSON string, and each record gets a running index. setUid
 * changes that shared object, so later records carry the new uid.
 */
package com.zenlatix.waboandroidsdk;

import android.content.Context;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.google.gson.JsonObject;
import com.zenlatix.base.ZenlaTixConfig;
import com.zenlatix.base.WaboStaticInfo;
import com.zenlatix.base.log.ZenlaTixUploader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WaboAliUploader implements ZenlaTixUploader {
    public static String TAG = "WaboLog";
    private LogProducerClient client = null;
    private WaboStaticInfo waboStaticInfo = null;

    /**
     * Counts records handed to the producer by this instance, starting at 0. It is only advanced
     * when a client exists, and it wraps to negative after Integer.MAX_VALUE.
     */
    private AtomicInteger logIndex = new AtomicInteger(0);

    /**
     * Throws IllegalArgumentException when neither the host fields nor dataUpdateUrl yield both a
     * project and an endpoint. A LogProducerException while building the client is caught inside,
     * so the constructor still returns, but with a null client.
     */
    public WaboAliUploader(Context context, WaboStaticInfo waboStaticInfo, ZenlaTixConfig config) throws LogProducerException {
        this.waboStaticInfo = waboStaticInfo;
        Log.d(WaboAndroidSDK.LOG_TAG, "ready to init the uploader");
        String project = null;
        String endpoint = null;

        // Both project and host must be non-empty. Only this branch adds the https scheme to the
        // endpoint.
        if (null != config.dataUpdateProject && config.dataUpdateProject.length() > 0
                && null != config.dataUpdateHost && config.dataUpdateHost.length() > 0) {
            project = config.dataUpdateProject;
            endpoint = String.format("https://%s", config.dataUpdateHost);

            Log.d(WaboAndroidSDK.LOG_TAG, project + " " + endpoint);
        }

        // 备选，通过dataUpdateUrl来生成输入
        if (config.dataUpdateUrl != null && config.dataUpdateUrl.length() > 0) {
            // A usable dataUpdateUrl overrides whatever the host fields gave. For example,
            // "proj.logs.example.net" splits into project "proj" and endpoint "logs.example.net".
            // A URL that has no dot and does not end in cloudfront.net leaves the earlier values
            // in place.
            String updateUrl = config.dataUpdateUrl.trim();
            if (updateUrl.endsWith("cloudfront.net")) {
                // 去掉域名后缀，剩余部分做为project
                endpoint = "cloudfront.net";
                // replace removes every ".cloudfront.net", so "abc.cloudfront.net" gives project
                // "abc". The endpoint here has no scheme.
                project = updateUrl.replace(String.format(".%s", endpoint), "");
            } else if (updateUrl.contains(".")) {
                // 从dataUpdateUrl中生成
                String[] info = updateUrl.split("\\.");
                // 第一个做为project
                project = info[0];
                // 后面为endpoint
                endpoint = updateUrl.substring(project.length() + 1);
            }
        }

        // Also reached when only one of the two sources set a value, for example when only the
        // host fields are given and the project is empty.
        if (project == null || endpoint == null) {
            throw new IllegalArgumentException("init log producer fail, missing project or endpoint");
        }

        if (config.debug)
            Log.i(WaboAndroidSDK.LOG_TAG, String.format("log producer %s-%s", project, endpoint));
        try {
            // The settings below hold up to 64 MB in memory and send on one thread. They also
            // persist records to log_data.dat under the app files directory, in at most 10 files
            // of 1 MB each.
            LogProducerConfig logProducerConfig = new LogProducerConfig(context,
                    endpoint,
                    project,
                    "sdklog",
                    "YOUR_ACCESS_KEY_ID",
                    "YOUR_ACCESS_KEY_SECRET");
            // 单个日志包大小，1M
            logProducerConfig.setPacketLogBytes(1024 * 1024);
            // 单个日志包的日志个数
            logProducerConfig.setPacketLogCount(1024);
            // 本地缓存超时，单位毫秒
            logProducerConfig.setPacketTimeout(3000);
            // 内存缓存大小，64 MB
            logProducerConfig.setMaxBufferLimit(64 * 1024 * 1024);
            // 设置发送并发数
            logProducerConfig.setSendThreadCount(1);
            // 设置连接超时时间，单位秒。
            logProducerConfig.setConnectTimeoutSec(10);
            // 设置发送超时时间，单位秒。
            logProducerConfig.setSendTimeoutSec(10);
            // 设置 Destroy() 时 Producer 最大等待发送时间，单位秒。
            logProducerConfig.setDestroyFlusherWaitSec(2);
            // 设置 Destroy() 时 Sender 最大等待发送时间，单位秒。
            logProducerConfig.setDestroySenderWaitSec(2);
            // 压缩类型
            logProducerConfig.setCompressType(1);
            // 设置时间偏移，单位秒
            logProducerConfig.setNtpTimeOffset(3);
            // LogProducer 本地缓存的最大时长，单位秒，这里为7天
            logProducerConfig.setMaxLogDelayTime(7 * 24 * 3600);
            // 是否丢弃超过 LogProducer 本地缓存最大时长的日志
            // 0 表示不丢弃
            logProducerConfig.setDropDelayLog(0);
            // 是否丢弃 resouce 无法访问时的日志
            // 0 表示不丢弃
            logProducerConfig.setDropUnauthorizedLog(0);

            // 是否开启持久化
            // 0 表示不开启
            // 1 表示开启
            logProducerConfig.setPersistent(1);

            // 持久化文件的全路径
            logProducerConfig.setPersistentFilePath(context.getFilesDir() +
                    String.format("%slog_data.dat", File.separator));

            // 是否在发送遇到不可重试错误时强制将内存数据 flush 到此文件
            // 0 表示不 flush
            // 1 表示 flush
            logProducerConfig.setPersistentForceFlush(0);

            // 持久化的文件的最多文件数量
            logProducerConfig.setPersistentMaxFileCount(10);

            // 每个持久化的文件大小
            logProducerConfig.setPersistentMaxFileSize(1 * 1024 * 1024);

            // 持久化文件中存储日志的最大个数
            logProducerConfig.setPersistentMaxLogCount(64 * 1024);

            // 创建logProducerClient
            client = new LogProducerClient(logProducerConfig);

        } catch (LogProducerException e) {
            // The client stays null here, so every later log() call returns false and the record
            // is dropped.
            Log.d(WaboAndroidSDK.LOG_TAG, "createLogger catch unknow exception", e);
        }
    }

    // 上传log
    @Override
    public boolean log(final String eventName, final Map<String, String> attributes) {

        // true means the producer took the record, not that it was delivered.
        if (client != null) {
            // A fresh record is built on each call. The fields from waboStaticInfo are read at
            // this moment, so values changed after init, such as uid, show up in later records.
            com.aliyun.sls.android.producer.Log aliLog = new com.aliyun.sls.android.producer.Log();
            // content管理
            aliLog.putContent("gameName", waboStaticInfo.gameName);
            aliLog.putContent("deviceId", waboStaticInfo.deviceid);
            aliLog.putContent("package", waboStaticInfo.pn);
            aliLog.putContent("appVersion", waboStaticInfo.appVersion);
            aliLog.putContent("platform", waboStaticInfo.platform);
            aliLog.putContent("idfa", waboStaticInfo.idfa);
            aliLog.putContent("uid", waboStaticInfo.uid);
            aliLog.putContent("idfv", waboStaticInfo.idfv);
            aliLog.putContent("androidId", waboStaticInfo.android_id);
            aliLog.putContent("attrid", WaboAndroidSDK.getAttrInstance().getAttributionId());
            aliLog.putContent("sessionId", waboStaticInfo.sessionId);
            // This comes from WaboAndroidSDK's static field. It is empty until the IP request
            // answers, and it is "unknown" once all attempts fail.
            aliLog.putContent("clientIp", WaboAndroidSDK.getClientIp());

            // All attributes are packed into one JSON object string under "value". A null map
            // gives "{}".
            JsonObject jsonObject = new JsonObject();
            if (attributes != null) {
                for (Map.Entry<String, String> entry : attributes.entrySet()) {
                    jsonObject.addProperty(entry.getKey(), entry.getValue());
                }
            }

            aliLog.putContent("value", jsonObject.toString());
            aliLog.putContent("ev", eventName);
            // Unix seconds, truncated: 1700000000999 ms becomes "1700000000".
            aliLog.putContent("clientTs", Long.toString(System.currentTimeMillis() / 1000));
            // getAndIncrement gives each record its own index even when log() is called from
            // several threads.
            aliLog.putContent("logIndex", Integer.toString(logIndex.getAndIncrement()));

            // 消息加入队列
            return client.addLog(aliLog, 0).isLogProducerResultOk();
        } else {
            // No client means the producer could not be created, so the event is dropped.
            return false;
        }
    }

    // 设置uid
    @Override
    public void setUid(String uid) {
        // This changes the object shared with WaboAndroidSDK and the modules it was passed to, not
        // a copy.
        this.waboStaticInfo.uid = uid;
    }

}
