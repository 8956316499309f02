// Stand-in for AdMob's RewardItem (an ad service, not rebuilt here): the game reads nothing of it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
