package com.zenlatix.base.other;

import java.util.List;

/**
 * The outcome of a remote config fetch, sent to the game with gson.
 */
public class OnlineConfigResult {
    private boolean success;
    private List<OnlineParamPair> data;

    public OnlineConfigResult(boolean success, List<OnlineParamPair> data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<OnlineParamPair> getData() {
        return data;
    }
}
