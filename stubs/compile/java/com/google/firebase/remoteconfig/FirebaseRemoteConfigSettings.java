// Stand-in for Firebase's remote config settings (not Google's code): keeps the two values.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public final long minimumFetchIntervalInSeconds, fetchTimeoutInSeconds;

    FirebaseRemoteConfigSettings(Builder b) {
        minimumFetchIntervalInSeconds = b.minimumFetchIntervalInSeconds;
        fetchTimeoutInSeconds = b.fetchTimeoutInSeconds;
    }

    public static class Builder {
        /**
         * Values that are not set stay 0 here, whereas Firebase defaults to 12 hours and 60
         * seconds.
         */
        private long minimumFetchIntervalInSeconds, fetchTimeoutInSeconds;

        public Builder setMinimumFetchIntervalInSeconds(long v) { minimumFetchIntervalInSeconds = v; return this; }
        public Builder setFetchTimeoutInSeconds(long v) { fetchTimeoutInSeconds = v; return this; }
        public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(this); }
    }
}
