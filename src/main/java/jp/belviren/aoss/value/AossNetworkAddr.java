package jp.belviren.aoss.value;

/**
 * This class holds the IP address settings of a Wi-Fi profile.
 */
public class AossNetworkAddr {
	/**
	 * The IP address
	 */
	public String ipAddress;
	/**
	 * The netmask
	 */
	public String netmask;
	/**
	 * The default gateway
	 */
	public String gateway;
	/**
	 * The primary DNS server
	 */
	public String dns1;
	/**
	 * The secondary DNS server
	 */
	public String dns2;
	/**
	 * Whether the static address is used (greater than 0 when it is)
	 */
	public int useStaticIp;

	/**
	 * Convert AossNetworkAddr instance to String.
	 *
	 * @return String expression of AossNetworkAddr instance
	 */
	@Override
	public String toString() {
		return getClass().getName() + " ipAddress : " + ipAddress + ", netmask : " + netmask
				+ ", gateway : " + gateway + ", dns1 : " + dns1 + ", dns2 : " + dns2
				+ ", useStaticIp : " + useStaticIp;
	}
}
