// Stand-in for AdMob's AdRequest (an ad service, not rebuilt here): the stand-in ads serve every
// request alike, so it holds nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code of a failed load whose request is bad, here one without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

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
