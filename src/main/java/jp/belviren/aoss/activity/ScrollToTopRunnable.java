package jp.belviren.aoss.activity;

import android.widget.ScrollView;

/**
 * A {@link Runnable} that scrolls a scroll view to its top.
 */
final class ScrollToTopRunnable implements Runnable {

	/**
	 * A data holder.
	 */
	final AossHowToDeleteProfilesActivity2 activity;

	/**
	 * The scroll view to be scrolled.
	 */
	final ScrollView scrollView;

	/**
	 * Constructs a {@link Runnable}.
	 *
	 * @param activity
	 *            A data holder.
	 * @param scrollView
	 *            The scroll view to be scrolled.
	 */
	ScrollToTopRunnable(final AossHowToDeleteProfilesActivity2 activity,
	                    final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	/**
	 * The {@inheritDoc}
	 */
	@Override
	public final void run() {
		// FOCUS_UP scrolls to the very top. Because this is a Runnable, it can be posted to run
		// after the scroll view has laid out.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}
}
