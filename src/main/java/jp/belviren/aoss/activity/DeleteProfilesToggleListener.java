/*
 * Shows or hides a detail text on the profile-deletion help screen with load-time animations.
 * Showing sets VISIBLE right away, while hiding hands the view to AnimationHideListener.
 */
package jp.belviren.aoss.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import jp.belviren.aoss.R;

/**
 * 詳細説明の表示切り替え処理.
 *
 */
final class DeleteProfilesToggleListener implements View.OnClickListener {
	/** 本体Activityへの参照. */
	final AossHowToDeleteProfilesActivity1 activity;

	/** コンストラクタ.
	 *
	 */
	DeleteProfilesToggleListener(final AossHowToDeleteProfilesActivity1 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// 詳細説明がGONEの場合、VISIBLEに変更
		final TextView detail = (TextView) activity.findViewById(R.id.txt_cannot_create_profile_detail);
		// INVISIBLE matches neither branch, so a click in that state does nothing.
		if (detail.getVisibility() == View.GONE) {
			Animation showAnimation = AnimationUtils.loadAnimation(activity, R.anim.detail_show);
			detail.startAnimation(showAnimation);
			detail.setVisibility(View.VISIBLE);
		// 詳細説明がVISIBLEの場合、GONEに変更
		} else if (detail.getVisibility() == View.VISIBLE) {
			Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.detail_hide);
			// The view stays VISIBLE here; the hide listener gets this listener and the view.
			hideAnimation.setAnimationListener(new AnimationHideListener(this, detail));
			detail.startAnimation(hideAnimation);
		}
	}
}
