/*
 * One TimerHandler timer's state, created active and not timed out.
 */
package jp.belviren.aoss.util;

final class TimerEntry {
	final TimerHandler owner;
	protected boolean active;
	protected boolean timedOut;

	public TimerEntry(TimerHandler timerHandler) {
		this.owner = timerHandler;
		this.active = true;
		this.timedOut = false;
	}
}
