// Stand-in for Vungle's AdConfig (an ad service, not rebuilt here). The stand-in plays no video, so
// of the settings of a play it keeps only the placement, for the log.
package com.vungle.publisher;

public class AdConfig {

    String placement;

    public void setSoundEnabled(boolean soundEnabled) {
    }

    public void setOrientation(Orientation orientation) {
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setIncentivized(boolean incentivized) {
    }

    public void setIncentivizedCancelDialogTitle(String title) {
    }

    public void setIncentivizedCancelDialogBodyText(String bodyText) {
    }

    public void setIncentivizedCancelDialogCloseButtonText(String buttonText) {
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String buttonText) {
    }
}
