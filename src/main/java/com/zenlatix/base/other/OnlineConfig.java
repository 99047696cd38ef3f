package com.zenlatix.base.other;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the remote config result that the remote config part reports. Callers asking before it is
 * known wait until fetchSuccess or fetchFail; a failure answers with an empty list.
 */
public class OnlineConfig {
    public static OnlineConfig instance = new OnlineConfig();

    private OnlineConfigResult result;
    private List<GetOnlineConfig> waiting = new ArrayList<>();

    public void getRemoteConfigAsync(GetOnlineConfig cb) {
        OnlineConfigResult known;
        synchronized (this) {
            if (result == null) {
                waiting.add(cb);
                return;
            }
            known = result;
        }
        cb.complete(known);
    }

    public void fetchSuccess(List<OnlineParamPair> list) {
        finish(new OnlineConfigResult(true, list));
    }

    public void fetchFail() {
        finish(new OnlineConfigResult(false, new ArrayList<OnlineParamPair>()));
    }

    private void finish(OnlineConfigResult newResult) {
        List<GetOnlineConfig> toCall;
        synchronized (this) {
            result = newResult;
            toCall = waiting;
            waiting = new ArrayList<>();
        }
        for (GetOnlineConfig cb : toCall) {
            cb.complete(newResult);
        }
    }
}
