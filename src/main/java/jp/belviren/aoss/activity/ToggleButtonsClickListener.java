package jp.belviren.aoss.activity;

import android.view.View;
import android.widget.Button;

/**
 * A click listener for buttons for debugging.
 */
final class ToggleButtonsClickListener implements android.view.View.OnClickListener {

	/**
	 * An activity that created this listener.
	 */
	final AossStartActivity activity;

	/**
	 * A first null switch.
	 */
	final Button firstButton;

	/**
	 * A second null switch.
	 */
	final Button secondButton;

	/**
	 * A third null switch.
	 */
	final Button thirdButton;

	/**
	 * A fourth button to toggle.
	 */
	final Button fourthButton;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 * @param firstButton
	 *            A first null switch.
	 * @param secondButton
	 *            A second null switch.
	 * @param thirdButton
	 *            A third null switch.
	 * @param fourthButton
	 *            A fourth button to toggle.
	 */
	ToggleButtonsClickListener(final AossStartActivity activity, final Button firstButton,
	                           final Button secondButton, final Button thirdButton,
	                           final Button fourthButton) {
		this.activity = activity;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
		this.thirdButton = thirdButton;
		this.fourthButton = fourthButton;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param view
	 *            A clicked view.
	 */
	@Override
	public final void onClick(final View view) {
		// The first button's visibility decides for all four, so they are always shown or hidden
		// together. If it is INVISIBLE, neither branch runs and nothing changes. Hiding uses GONE,
		// so hidden buttons take no layout space. The clicked view is not consulted.
		if (firstButton.getVisibility() == View.GONE) {
			firstButton.setVisibility(View.VISIBLE);
			secondButton.setVisibility(View.VISIBLE);
			thirdButton.setVisibility(View.VISIBLE);
			fourthButton.setVisibility(View.VISIBLE);
		} else if (firstButton.getVisibility() == View.VISIBLE) {
			firstButton.setVisibility(View.GONE);
			secondButton.setVisibility(View.GONE);
			thirdButton.setVisibility(View.GONE);
			fourthButton.setVisibility(View.GONE);
		}
	}
}
