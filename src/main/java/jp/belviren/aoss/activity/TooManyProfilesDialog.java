package jp.belviren.aoss.activity;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.BaseDialog;
import jp.belviren.aoss.value.AossProcessAdjust;
import jp.belviren.aoss.value.Value4Debug;

/**
 * A dialog that shows when there are too many profiles.
 */
final class TooManyProfilesDialog extends BaseDialog {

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
	public TooManyProfilesDialog(final AossStartActivity activity, final Context context) {
		super(context);
		this.activity = activity;

		this.iconId = android.R.drawable.ic_dialog_alert;
		this.titleId = R.string.alert_title_too_many_profiles;
		this.messageId = R.string.alert_info_too_many_profiles;

		this.positiveButtonId = R.string.button_exit;
		this.positiveListener = new TooManyProfilesExitClickListener(this, activity);
		this.dismissListener = new TooManyProfilesDismissListener(this, activity);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean checkState() {
		boolean ret = true;

		WifiManager wifiManager = ((WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE));
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		// Debug switches 1 and 3 null the manager or the list here, which forces the error branch
		// below.
		if (Value4Debug.forceNullWifiManagerInProfileCheck) {
			wifiManager = null;
		}
		if (Value4Debug.forceNullConfiguredNetworks) {
			configs = null;
		}

		if (wifiManager != null && configs != null) {
			final int profiles = configs.size();
			// Mode 2 allows six more profiles, and only a count above max fails. For example, max
			// 10 in mode 2 gives 16: 16 profiles pass and 17 fail.
			int max = AossProcessAdjust.getInstance().getMaxProfileCount();
			if (AossStartActivity.aossMode == 2) {
				max = AossProcessAdjust.getInstance().getMaxProfileCount() + 6;
				AossLog.logDebug("num of profiles " + profiles + " : max of profiles - 2 = "
				                 + max + ".");
			} else {
				AossLog.logDebug("num of profiles " + profiles + " : max of profiles - 8 = "
				                 + max + ".");
			}

			if (max < profiles) {
				ret = false;
			}
		} else {
			// With no manager or list, the start is marked under way, error 1015 is sent and false is
			// returned.
			AossStartActivity.markStartingAoss(activity);
			AossStartActivity.startErrorActivity(activity, 1015);
			ret = false;
		}

		return ret;
	}
}
