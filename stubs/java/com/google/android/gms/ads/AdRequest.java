// Stand-in for AdMob's AdRequest (an ad service, not rebuilt here): the stand-in ads serve every
// request alike, so it holds nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
