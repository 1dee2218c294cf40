package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads SDK's interstitial: loading makes it ready, showing uses it up. Nothing is drawn. */
public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Ready at once, unlike the real SDK, which loads asynchronously.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
