package jp.belviren.aoss.activity;

/**
 * A callback that is notified when the Wifi has been enabled.
 */
final class WifiTaskCallback implements WifiReadyCallback {
	/**
	 * The click listener that created this callback.
	 */
	final EnableWifiClickListener parent;

	/**
	 * Constructs a callback.
	 *
	 * @param enableWifiClickListener
	 *            The click listener that created this callback.
	 */
	WifiTaskCallback(final EnableWifiClickListener enableWifiClickListener) {
		parent = enableWifiClickListener;
	}

	@Override
	public final void onWifiReady() {
		// Queued timer messages are dropped first. The SSID check needs info, so it is skipped
		// while info is null.
		parent.activity.removeTimerMessages();
		if (parent.activity.info != null) {
			parent.activity.checkRegisteredSsidVisibility();
		}
	}
}
