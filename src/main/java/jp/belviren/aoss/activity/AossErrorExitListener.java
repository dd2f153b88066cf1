package jp.belviren.aoss.activity;

import android.view.View;

/**
 * ボタン押下時の処理.
 * 
 */
final class AossErrorExitListener implements View.OnClickListener {
	/** 本体Activityへの参照. */
	final AossErrorActivity activity;

	/** コンストラクタ.
	 * 
	 */
	AossErrorExitListener(final AossErrorActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public final void onClick(final View v) {
		// Exit closes the error screen through the watchdog-restart finish path.
		activity.finishWithWatchdogRestart();
	}
}
