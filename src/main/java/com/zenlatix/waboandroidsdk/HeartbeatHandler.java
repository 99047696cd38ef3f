package com.zenlatix.waboandroidsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlatix.base.log.ZenlaTixUploadService;

import java.util.HashMap;

/**
 * Logs a "heartbeat" record at once and then every 60 s on the main looper while started.
 */
public class HeartbeatHandler extends Handler {
    private static final int MESSAGE_HEARTBEAT = 1;
    private static final long INTERVAL_MS = 60 * 1000;
    private static HeartbeatHandler instance;

    private HeartbeatHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized HeartbeatHandler getInstance() {
        if (instance == null) {
            instance = new HeartbeatHandler();
        }
        return instance;
    }

    /**
     * Drops any pending beat first, so a restart never doubles the schedule.
     */
    public void onReStartHeartBeat() {
        removeMessages(MESSAGE_HEARTBEAT);
        sendEmptyMessage(MESSAGE_HEARTBEAT);
    }

    public void onStopHeartBeat() {
        removeMessages(MESSAGE_HEARTBEAT);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE_HEARTBEAT) {
            ZenlaTixUploadService.log("heartbeat", new HashMap<String, String>());
            sendEmptyMessageDelayed(MESSAGE_HEARTBEAT, INTERVAL_MS);
        }
    }
}
