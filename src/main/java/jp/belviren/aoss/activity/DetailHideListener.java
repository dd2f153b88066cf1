package jp.belviren.aoss.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A hiding animation listener.
 */
final class DetailHideListener implements Animation.AnimationListener {

	/**
	 * A toggle listener that started this animation.
	 */
	final DetailToggleClickListener owner;

	/**
	 * A detail view.
	 */
	final TextView view;

	/**
	 * Constructs a listener.
	 *
	 * @param owner
	 *            A toggle listener.
	 * @param view
	 *            A detail view.
	 */
	DetailHideListener(final DetailToggleClickListener owner, final TextView view) {
		this.owner = owner;
		this.view = view;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param animation
	 *            The animation which reached its end.
	 */
	@Override
	public final void onAnimationEnd(final Animation animation) {
		// GONE is set only after the animation ends, so the text keeps its place in the layout
		// while it animates. DetailToggleClickListener still reads it as VISIBLE during that time.
		view.setVisibility(View.GONE);
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param animation
	 *            The animation which repeated.
	 */
	@Override
	public final void onAnimationRepeat(final Animation animation) {
		return;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param animation
	 *            The animation which will start.
	 */
	@Override
	public final void onAnimationStart(final Animation animation) {
		return;
	}
}
