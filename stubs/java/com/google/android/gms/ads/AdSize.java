// Stand-in for AdMob's AdSize (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public final class AdSize {

    /** As wide as the screen, 50dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
