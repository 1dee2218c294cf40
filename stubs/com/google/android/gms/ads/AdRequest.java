package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for the ads SDK's ad request: no ad network is reached here. */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        /**
         * Drops the extras; the real builder keeps them.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
