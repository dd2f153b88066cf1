package jp.belviren.aoss.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import jp.belviren.aoss.R;

/**
 * A click listener for a toggle button to see cause of failure.
 */
final class DetailToggleClickListener implements android.view.View.OnClickListener {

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
	DetailToggleClickListener(final AossHowToDeleteProfilesActivity2 activity) {
		this.activity = activity;
	}

	/**
	 * The {@inheritDoc}
	 *
	 * @param view
	 *            A toggle button (will be ignored).
	 */
	@Override
	public final void onClick(final View view) {
		final TextView detailView = (TextView) activity.findViewById(R.id.txt_cannot_create_profile_detail);
		// When GONE, the view is shown at once and animated in. When VISIBLE, only the hide
		// animation starts, and DetailHideListener sets GONE when it ends. INVISIBLE is left
		// unchanged.
		if (detailView.getVisibility() == View.GONE) {
			detailView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.detail_show));
			detailView.setVisibility(View.VISIBLE);
		} else if (detailView.getVisibility() == View.VISIBLE) {
			// A click during the hide animation still finds the view VISIBLE, so the hide
			// animation starts again.
			final Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.detail_hide);
			hideAnimation.setAnimationListener(new DetailHideListener(this, detailView));
			detailView.startAnimation(hideAnimation);
		}
	}
}
