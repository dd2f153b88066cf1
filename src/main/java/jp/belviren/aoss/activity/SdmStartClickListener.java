package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

/**
 * A debug click listener that starts the {@link SDMActivity}.
 */
final class SdmStartClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossStartActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	SdmStartClickListener(final AossStartActivity activity) {
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param view
	 *            Ignored.
	 */
	@Override
	public final void onClick(final View view) {
		// The start is marked under way and the flag set before SDMActivity starts. This activity is
		// not finished, so it resumes on return.
		AossStartActivity.markStartingAoss(activity);
		activity.wifiWatchdogSettingsStarted = true;

		final Intent intent = new Intent(activity, SDMActivity.class);
		activity.startActivity(intent);
	}
}
