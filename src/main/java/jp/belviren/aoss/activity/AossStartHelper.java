package jp.belviren.aoss.activity;

/**
 * Prepares the start screen for the checks that run before AOSS starts.
 */
final class AossStartHelper {

	/**
	 * Marks the start under way, so a screen that a check opens (such as the Wi-Fi watchdog
	 * switch) does not finish the start screen through onUserLeaveHint.
	 *
	 * @param activity
	 *            The start screen running the checks.
	 */
	AossStartHelper(final AossStartActivity activity) {
		AossStartActivity.markStartingAoss(activity);
	}
}
