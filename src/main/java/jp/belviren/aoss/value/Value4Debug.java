package jp.belviren.aoss.value;

/**
 * Switches for the debug screens. All are off in a normal run.
 */
public class Value4Debug {
	/**
	 * Null switch 1
	 */
	public static boolean forceNullWifiManagerInProfileCheck = false;
	/**
	 * Null switch 2
	 */
	public static boolean forceNullWifiManagerInNetworkReceiver = false;
	/**
	 * Null switch 3
	 */
	public static boolean forceNullConfiguredNetworks = false;
	/**
	 * Makes the AOSS2 process use a null MAC address
	 */
	public static boolean forceNullMacAddress = false;
	/**
	 * The MAC address the AOSS2 process uses instead of the real one, when not empty
	 */
	public static String debugMacAddress = "";
}
