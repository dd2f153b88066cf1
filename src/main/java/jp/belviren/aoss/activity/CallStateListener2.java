/*
 * Watches the phone's call state for Aoss2MainActivity. When the phone starts ringing, it tells
 * the activity's asyncTask about the incoming call; other state changes are only logged.
 */
package jp.belviren.aoss.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jp.belviren.aoss.util.AossLog;

/**
 * 電話状態の変化を検知するリスナークラス。
 */
final class CallStateListener2 extends PhoneStateListener {
    /** 呼び出し元 */
    final Aoss2MainActivity activity;

    /**
     * コンストラクタ。
     * @param activity 呼び出し元のActivity。
     */
    CallStateListener2(Aoss2MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        AossLog.logDebug("--> onCallStateChanged(" + state + ", "
                + incomingNumber + ")");

        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // 着信があった場合
            if (this.activity.asyncTask != null) {
                this.activity.asyncTask.onIncomingCall();
            }
        }
    }

}
