/*
 * Warns that the device's Wi-Fi hotspot is on. checkState reports true when no enabled hotspot is
 * found. The Exit button ends through the activity's finishWithWatchdogRestart, and any dismissal
 * re-enables its AOSS button.
 */
package jp.belviren.aoss.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.belviren.aoss.R;
import jp.belviren.aoss.util.BaseDialog;

/**
 * A dialog that shows up when the mobile hotspot is enabled.
 */
final class TetheringDialog extends BaseDialog {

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
	public TetheringDialog(final AossStartActivity activity, final Context context) {
		super(context);

		this.activity = activity;

		this.iconId = android.R.drawable.ic_dialog_alert;
		this.titleId = R.string.alert_title_tethering_is_enabled;
		this.messageId = R.string.alert_tethering_is_enabled;

		this.positiveButtonId = R.string.button_exit;
		this.positiveListener = new TetheringExitClickListener(this, activity);
		this.dismissListener = new TetheringDismissListener(this, activity);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final boolean checkState() {
		boolean ret = true;

		final WifiManager wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		// Below Android M no check is made, so ret stays true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final Class<?> classWifiManager = wifiManager.getClass();
			try {
				final Method methodIsWifiApEnabled = classWifiManager.getMethod("isWifiApEnabled");
				// isWifiApEnabled is found by name through reflection and its Boolean result
				// negated, so an enabled hotspot gives false.
				ret = !(Boolean) methodIsWifiApEnabled.invoke(wifiManager);
			} catch (SecurityException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException e) {
				// On any reflection failure ret keeps its default of true, so the hotspot counts
				// as off.
				e.printStackTrace();
			}
		}

		return ret;
	}
}
