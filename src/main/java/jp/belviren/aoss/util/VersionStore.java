/*
 * Stores one integer under "VersionCode" in shared preferences named after the app package;
 * getVersionCode returns -1 when nothing is stored.
 */
package jp.belviren.aoss.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class VersionStore {
	private final String key;
	private SharedPreferences prefs;
	private static String packageName;

	static {
		packageName = "";
	}

	public VersionStore(Context context) {
		this.key = "VersionCode";
		this.prefs = null;
		packageName = context.getPackageName();
		this.prefs = context.getSharedPreferences(packageName, 128);
	}

	public final int getVersionCode() {
		if (this.prefs != null) {
			return this.prefs.getInt("VersionCode", -1);
		}
		return -1;
	}

	public final void setVersionCode(int code) {
		SharedPreferences.Editor edit = this.prefs.edit();
		edit.putInt("VersionCode", code);
		// commit writes the change to storage before returning.
		edit.commit();
	}
}
