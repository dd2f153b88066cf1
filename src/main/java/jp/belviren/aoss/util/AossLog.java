/*
 * Static logging front end that writes to the Android log under the fixed tag "AossSta" and drops
 * any message whose priority is below one shared, adjustable threshold. It also reports whether
 * the running app is marked debuggable.
 */
package jp.belviren.aoss.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class AossLog {
	/**
	 * Lowest priority that still gets printed. It starts at VERBOSE, so every message passes until
	 * setLevel raises it.
	 */
	private static int logLevel;

	static {
		logLevel = Log.VERBOSE;
	}

	public static int getLevel() {
		return logLevel;
	}

	/**
	 * Returns the value from Log.println when the message prints, or 0 when it is filtered; for
	 * example, with the level set to WARN, a DEBUG call returns 0.
	 */
	private static int printLog(int priority, String msg) {
		if (logLevel <= priority) {
			return Log.println(priority, "AossSta", msg);
		}
		return 0;
	}

	public static int logError(String msg) {
		return printLog(Log.ERROR, msg);
	}

	public static int logError(String msg, Throwable tr) {
		// The message and the formatted stack trace are joined here, before printLog decides
		// whether to print.
		return printLog(Log.ERROR, msg + " : " + Log.getStackTraceString(tr));
	}

	public static void setLevel(int level) {
		logLevel = level;
	}

	public static boolean isDebuggable(Context context) {
		boolean debuggable = false;
		PackageManager pm = context.getPackageManager();

		try {
			// If the package lookup throws, debuggable keeps its false value, so an unknown
			// package reads as not debuggable.
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
			if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
				debuggable = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return debuggable;
	}

	public static int logWarn(String msg) {
		return printLog(Log.WARN, msg);
	}

	public static int logWarn(String msg, Throwable tr) {
		return printLog(Log.WARN, msg + " : " + Log.getStackTraceString(tr));
	}

	public static int logInfo(String msg) {
		return printLog(Log.INFO, msg);
	}

	public static int logDebug(String msg, Throwable tr) {
		return printLog(Log.DEBUG, msg + " : " + Log.getStackTraceString(tr));
	}

	public static int logDebug(String msg) {
		return printLog(Log.DEBUG, msg);
	}

	public static int logVerbose(String msg) {
		return printLog(Log.VERBOSE, msg);
	}

	public static int logInfo(String msg, Throwable tr) {
		return printLog(Log.INFO, msg + " : " + Log.getStackTraceString(tr));
	}
}
