package jp.belviren.aoss.activity;

import android.view.View;
import android.widget.Button;

import jp.belviren.aoss.value.Value4Debug;

/**
 * A null AOSS 2 switch click listener for debug.
 */
final class NullSwitch2ClickListener implements android.view.View.OnClickListener {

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
	NullSwitch2ClickListener(final AossStartActivity activity, final Button button) {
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
		// Value4Debug.forceNullWifiManagerInNetworkReceiver is static, so the toggle holds across screens for the life of the process.
		// The label always names the state just set.
		if (Value4Debug.forceNullWifiManagerInNetworkReceiver) {
			button.setText("Null switch 2 is OFF");
			Value4Debug.forceNullWifiManagerInNetworkReceiver = false;
		} else {
			button.setText("Null switch 2 is ON");
			Value4Debug.forceNullWifiManagerInNetworkReceiver = true;
		}
	}
}
