// Stand-in for Vungle's Orientation (an ad service, not rebuilt here).
package com.vungle.publisher;

public enum Orientation {
    autoRotate, matchVideo
}
