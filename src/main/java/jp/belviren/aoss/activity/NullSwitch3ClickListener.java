package jp.belviren.aoss.activity;

import android.view.View;
import android.widget.Button;

import jp.belviren.aoss.value.Value4Debug;

/**
 * A null AOSS 3 switch click listener for debug.
 */
final class NullSwitch3ClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossStartActivity activity;

	/**
	 * A button to be toggled.
	 */
	final Button button;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 * @param button
	 *            A button to be toggled.
	 */
	NullSwitch3ClickListener(final AossStartActivity activity, final Button button) {
		this.activity = activity;
		this.button = button;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param view
	 *            Ignored.
	 */
	@Override
	public final void onClick(final View view) {
		// Value4Debug.forceNullConfiguredNetworks is static. TooManyProfilesDialog reads it to drop the configured network
		// list, which forces its error branch. The label shows the state just set.
		if (Value4Debug.forceNullConfiguredNetworks) {
			button.setText("Null switch 3 is OFF");
			Value4Debug.forceNullConfiguredNetworks = false;
		} else {
			button.setText("Null switch 3 is ON");
			Value4Debug.forceNullConfiguredNetworks = true;
		}
	}
}
