package jp.belviren.aoss.activity;

import android.view.View;
import android.widget.Button;

import jp.belviren.aoss.value.Value4Debug;

/**
 * A null AOSS 1 switch click listener for debug.
 */
final class NullSwitch1ClickListener implements android.view.View.OnClickListener {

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
	NullSwitch1ClickListener(final AossStartActivity activity, final Button button) {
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
		// Value4Debug.forceNullWifiManagerInProfileCheck is static, so the toggle lasts for the whole process.
		// TooManyProfilesDialog reads it to drop the Wi-Fi manager. The label shows the state just
		// set.
		if (Value4Debug.forceNullWifiManagerInProfileCheck) {
			button.setText("Null switch 1 is OFF");
			Value4Debug.forceNullWifiManagerInProfileCheck = false;
		} else {
			button.setText("Null switch 1 is ON");
			Value4Debug.forceNullWifiManagerInProfileCheck = true;
		}
	}
}
