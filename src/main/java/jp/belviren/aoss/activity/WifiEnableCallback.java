/*
 * Runs once Wi-Fi is ready for the profile-deletion screen. It clears the activity's pending timer
 * messages, then calls returnToMainIfProfileMissing, but only when the activity has info.
 */
package jp.belviren.aoss.activity;

/**
 * WiFiの有効化時のコールバッククラス。
 */
final class WifiEnableCallback implements WifiReadyCallback {
    /** 親 */
    final WifiEnableDialogListener parent;

    /**
     * コンストラクタ。
     * @param parent 親
     */
    WifiEnableCallback(WifiEnableDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onWifiReady() {
        // Clearing the timers first keeps a pending timeout from acting after Wi-Fi is already
        // usable.
        this.parent.activity.removeTimerMessages();
        if (this.parent.activity.info != null) {
            this.parent.activity.returnToMainIfProfileMissing();
        }
    }

}
