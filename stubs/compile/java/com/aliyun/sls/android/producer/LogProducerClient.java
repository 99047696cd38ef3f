// Stand-in for the log service client (not the vendor's code). Nothing is sent: each added log is
// appended as one JSON line (its contents as a flat object) to the config's persistent file path;
// a log that can't be written there is refused.
package com.aliyun.sls.android.producer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileWriter;
import java.io.IOException;

public class LogProducerClient {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final LogProducerConfig config;

    public LogProducerClient(LogProducerConfig config) throws LogProducerException {
        this.config = config;
    }

    public synchronized LogProducerResult addLog(Log log, int flush) {
        try (FileWriter writer = new FileWriter(config.persistentFilePath, true)) {
            writer.write(gson.toJson(log.contents) + "\n");
            return LogProducerResult.LOG_PRODUCER_OK;
        } catch (IOException e) {
            android.util.Log.e("LogProducerClient", "write log fail", e);
            return LogProducerResult.LOG_PRODUCER_PERSISTENT_ERROR;
        }
    }
}
