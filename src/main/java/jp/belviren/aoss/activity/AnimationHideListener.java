package jp.belviren.aoss.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A hiding animation listener.
 */
final class AnimationHideListener implements Animation.AnimationListener {

	/**
	 * A toggle listener that started this animation.
	 */
	final DeleteProfilesToggleListener owner;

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
	AnimationHideListener(final DeleteProfilesToggleListener owner, final TextView view) {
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
		// The view stays VISIBLE while the hide animation runs and is set GONE only here. A
		// visibility check made during the animation still sees it as visible.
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
