package com.zenlatix.base.other;

/**
 * Hears the remote config once it is known.
 */
public interface GetOnlineConfig {
    void complete(OnlineConfigResult result);
}
