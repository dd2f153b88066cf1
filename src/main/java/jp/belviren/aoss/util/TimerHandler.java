/*
 * Handler running one-shot timers keyed by message id, each backed by a delayed empty message and
 * a TimerEntry. When the message arrives, its entry is marked inactive instead of reaching
 * handleMessage. cancelTimer removes the pending message and marks the entry inactive and
 * timedOut.
 */
package jp.belviren.aoss.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public final class TimerHandler extends Handler {
	private Map<Integer, TimerEntry> timers;

	public TimerHandler() {
		this.timers = new HashMap<>();
	}

	public final void startTimer(int messageId, long timeout) {
		cancelTimer(messageId);
		this.timers.put(messageId, new TimerEntry(this));
		sendEmptyMessageDelayed(messageId, timeout);
		AossLog.logDebug("AossTimerHandler start. message:" + messageId + " timeout:" + timeout + " msec.");
	}

	/**
	 * Looks only at timer id 4; an id never started reports false.
	 */
	public final boolean isTimedOut() {
		if (this.timers.containsKey(4)) {
			return this.timers.get(4).timedOut;
		}
		return false;
	}

	public final boolean isActive(int messageId) {
		if (this.timers.containsKey(messageId)) {
			return this.timers.get(messageId).active;
		}
		return false;
	}

	public final void cancelAll() {
		for (Integer next : this.timers.keySet()) {
			cancelTimer(next.intValue());
		}
	}

	public final boolean isFinished(int messageId) {
		if (this.timers.containsKey(messageId)) {
			// True only for a timer that ran out: startTimer(1, 5000) left to fire gives true,
			// while cancelTimer(1) first sets timedOut and gives false.
			return (!this.timers.get(messageId).active) & (!this.timers.get(messageId).timedOut);
		}
		return false;
	}

	public final void cancelTimer(int messageId) {
		if (this.timers.containsKey(messageId) && this.timers.get(messageId).active) {
			this.timers.get(messageId).active = false;
			this.timers.get(messageId).timedOut = true;
			removeMessages(messageId);
			AossLog.logDebug("AossTimerHandler cancel. message:" + messageId);
		}
	}

	public final void dispatchMessage(Message msg) {
		// Once an id has an entry, any message with that what is absorbed here, even after a
		// cancel.
		if (this.timers.containsKey(msg.what)) {
			this.timers.get(msg.what).active = false;
			AossLog.logDebug("AossTimerHandler made dispatch for timeout. message:" + msg.what);
			return;
		}
		super.dispatchMessage(msg);
	}
}
