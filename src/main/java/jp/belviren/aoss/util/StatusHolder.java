/*
 * Single shared instance, created at class load, whose public status fields every getInstance
 * caller reads and writes.
 */
package jp.belviren.aoss.util;

public final class StatusHolder {
	public boolean connected;
	public boolean locked;
	public boolean ready;
	public int watchdogCheckResult;
	public boolean scanning;
	private static StatusHolder instance;

	static {
		instance = new StatusHolder();
	}

	private StatusHolder() {
	}

	public static StatusHolder getInstance() {
		return instance;
	}
}
