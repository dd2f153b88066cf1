/*
 * Opens the license screen on click by starting LicenseActivity from the About activity that was
 * passed to the constructor.
 */
package jp.belviren.aoss.activity;

import android.content.Intent;
import android.view.View;

/**
 * ライセンスボタン押下時の処理.
 * 
 */
final class AboutLicenseListener implements View.OnClickListener {
	/** About画面Activityへの参照. */
	final AboutActivity activity;

	/** コンストラクタ.
	 * 
	 */
	AboutLicenseListener(final AboutActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public final void onClick(final View v) {
		Intent intent = new Intent(activity, LicenseActivity.class);
		activity.startActivity(intent);
	}
}
