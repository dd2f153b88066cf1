package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossResultState;

/**
 * A click listener that moves on to {@link AossHowToDeleteProfilesActivity1}.
 */
final class StartNextActivityClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossHowToDeleteProfilesActivity2 activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	StartNextActivityClickListener(final AossHowToDeleteProfilesActivity2 activity) {
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param view
	 *            A view that a user clicked.
	 */
	@Override
	public final void onClick(final View view) {
		// Set before finish(), so the flag is already true when this activity is torn down.
		activity.keepProfiles = true;
		final Intent intent = new Intent(activity, AossHowToDeleteProfilesActivity1.class);
		// The result state and info are handed on, so the next screen works on the same data.
		intent.putExtra(AossResultState.className, activity.resultState);
		intent.putExtra(AossInfo.className, activity.info);
		activity.startActivity(intent);
		activity.finish();
	}
}
