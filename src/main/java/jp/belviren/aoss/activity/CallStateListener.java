package jp.belviren.aoss.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jp.belviren.aoss.util.AossLog;

/**
 * A listener for incoming calls.
 */
final class CallStateListener extends PhoneStateListener {

	/**
	 * An activity that created this listener.
	 */
	final AossMainActivity activity;

	/**
	 * Constructs a listener.
	 *
	 * @param activity
	 *            An activity that created this listener.
	 */
	CallStateListener(final AossMainActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Marks the connect task cancelled when the phone starts ringing.
	 *
	 * @param callState
	 *            Call state, one of {@link TelephonyManager#CALL_STATE_IDLE},
	 *            {@link TelephonyManager#CALL_STATE_RINGING}, and
	 *            {@link TelephonyManager#CALL_STATE_OFFHOOK}.
	 * @param phoneNumber
	 *            Incoming phone number.
	 */
	@Override
	public final void onCallStateChanged(final int callState, final String phoneNumber) {
		AossLog.logDebug("--> onCallStateChanged(" + callState + ", " + phoneNumber + ")");

		// Base handling runs before the ringing check.
		super.onCallStateChanged(callState, phoneNumber);
		// Only ringing cancels; idle and off-hook are ignored. The connect task is null until it
		// has been created, so it is checked first.
		if (callState == TelephonyManager.CALL_STATE_RINGING) {
			if (activity.connectTask != null) {
				activity.connectTask.markCancelled();
			}
		}
	}
}
