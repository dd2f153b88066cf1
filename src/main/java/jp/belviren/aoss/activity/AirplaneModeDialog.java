package jp.belviren.aoss.activity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.BaseDialog;

/**
 * A dialog that shows up when the airplane mode is enabled.
 */
final class AirplaneModeDialog extends BaseDialog {

	/**
	 * An activity that created this instance.
	 */
	final AossStartActivity activity;

	/**
	 * Constructs an instance.
	 *
	 * @param activity
	 *            An activity that created this instance.
	 * @param context
	 *            A context.
	 */
	public AirplaneModeDialog(final AossStartActivity activity, final Context context) {
		super(context);

		this.activity = activity;

		this.iconId = android.R.drawable.ic_dialog_alert;
		this.titleId = R.string.alert_title_airplane_mode;
		this.messageId = R.string.alert_info_airplane_mode;

		this.positiveButtonId = R.string.button_exit;
		// Exit leaves the activity. Any dismissal, including one after Exit, re-enables the AOSS
		// button.
		this.positiveListener = new AirplaneModeExitClickListener(this, activity);
		this.dismissListener = new AirplaneModeDismissListener(this, activity);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final boolean checkState() {
		// Returns false when airplane mode is on. If the setting is missing, the error is logged
		// and true is kept, so the check passes.
		boolean ret = true;
		try {
			// Both branches read Settings.System. From JELLY_BEAN_MR1 on, the key is given as a
			// literal string.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (Settings.System.getInt(activity.getContentResolver(),
						"airplane_mode_on") != 0) {
					ret = false;
				}
			} else {
				if (Settings.System.getInt(activity.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON) != 0) {
					ret = false;
				}
			}
		} catch (final Settings.SettingNotFoundException e) {
			AossLog.logError("Can't get AirPlane mode state.", e);
		}

		return ret;
	}
}
