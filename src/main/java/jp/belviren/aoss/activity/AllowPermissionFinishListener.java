/*
 * Click handler that closes the location-permission help activity it was constructed with, by
 * calling finish on it.
 */
package jp.belviren.aoss.activity;

import android.view.View;

/**
 * ボタン押下時の処理.
 *
 */
final class AllowPermissionFinishListener implements View.OnClickListener {
	/** 本体Activityへの参照. */
	final AossHowToAllowLocationPermissionActivity activity;

	/** コンストラクタ.
	 *
	 */
	AllowPermissionFinishListener(final AossHowToAllowLocationPermissionActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// ボタンを押下すると、Activityを終了する
		activity.finish();
	}
}
