package com.google.ads.mediation.admob;

/** Stand-in for the ad network's mediation adapter: only its class is used, to tag request extras. */
public class AdMobAdapter {
}
