// Stand-in for Vungle's AdConfig (an ad service, not rebuilt here): it holds the settings of a play.
package com.vungle.publisher;

public class AdConfig {

    boolean soundEnabled = true;
    Orientation orientation = Orientation.matchVideo;
    boolean backButtonImmediatelyEnabled;
    String placement;
    boolean incentivized;
    String incentivizedCancelDialogTitle;
    String incentivizedCancelDialogBodyText;
    String incentivizedCancelDialogCloseButtonText;
    String incentivizedCancelDialogKeepWatchingButtonText;

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        this.backButtonImmediatelyEnabled = enabled;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedCancelDialogTitle(String title) {
        this.incentivizedCancelDialogTitle = title;
    }

    public void setIncentivizedCancelDialogBodyText(String bodyText) {
        this.incentivizedCancelDialogBodyText = bodyText;
    }

    public void setIncentivizedCancelDialogCloseButtonText(String buttonText) {
        this.incentivizedCancelDialogCloseButtonText = buttonText;
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String buttonText) {
        this.incentivizedCancelDialogKeepWatchingButtonText = buttonText;
    }
}
