package com.google.android.gms.ads;

/** Stand-in for the ads SDK's banner size: only the height of the banner's place. */
public class AdSize {

    /**
     * Fixed at 50 dp; real smart banners vary with the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
