package jp.belviren.aoss.value;

/**
 * This class manages connection and disconnection of the access point in AOSS process.
 */
public class AossLinkStat {
	/**
	 * The connection state with the access point
	 */
	private int linkStat;

	/**
	 * Get the connection state with the access point.
	 * 
	 * @return Connection state
	 */
	public int getLinkStat() {
		return linkStat;
	}

	/**
	 * Set the connection state with the access point. Values other than 1 and 0 are ignored.
	 * 
	 * @param value Connection state
	 */
	public void setLinkStat(int value) {
		// Other values are dropped without error and the prior state stays; before any valid set
		// it reads 0.
		if ((value == 1) || (value == 0)) {
			linkStat = value;
		}

		return;
	}
}
