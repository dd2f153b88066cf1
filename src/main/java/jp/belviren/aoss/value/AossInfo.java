package jp.belviren.aoss.value;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.AossWifiController;

/**
 * This class manages AOSS information.
 */
public class AossInfo implements Parcelable {
	/**
	 * The class name
	 */
	public static final String className = AossInfo.class.getName();

	/**
	 * The failed flag of 11a WEP-40 profile creation
	 */
	private static boolean failed11aWep40 = false;
	/**
	 * The failed flag of 11a WEP-104 profile creation
	 */
	private static boolean failed11aWep104 = false;
	/**
	 * The failed flag of 11a WPA-PSK TKIP profile creation
	 */
	private static boolean failed11aWpaPskTkip = false;
	/**
	 * The failed flag of 11a WPA-PSK AES profile creation
	 */
	private static boolean failed11aWpaPskAes = false;
	/**
	 * The failed flag of 11g WEP-40 profile creation
	 */
	private static boolean failed11gWep40 = false;
	/**
	 * The failed flag of 11g WEP-104 profile creation
	 */
	private static boolean failed11gWep104 = false;
	/**
	 * The failed flag of 11g WPA-PSK TKIP profile creation
	 */
	private static boolean failed11gWpaPskTkip = false;
	/**
	 * The failed flag of 11g WPA-PSK AES profile creation
	 */
	private static boolean failed11gWpaPskAes = false;

	/**
	 * The list of the SSID that the access point causing failure of profile creation has
	 */
	private static List registeredSsids;

	/**
	 * The MAC address of the access point acquired from probe response or beacon
	 */
	private byte[] macAddress = new byte[6];
	/**
	 * The supported security type acquired from probe response or beacon
	 */
	private short supportSecurity = 15;
	/**
	 * The AOSS product information acquired from probe response or beacon
	 */
	private AossProductInfo productInfo = new AossProductInfo();

	/**
	 * The number of retries in AP search
	 */
	private short retryCountScan = 60;
	/**
	 * The retry interval in AP search
	 */
	private short retryIntervalScan = 2000;
	/**
	 * The number of retries in communication failure
	 */
	private short retryCountComu = -1;
	/**
	 * The retry interval in communication failure
	 */
	private short retryIntervalComu = -1;
	/**
	 * The selected band
	 */
	private short selectInterval = -1;
	/**
	 * The AOSS result
	 */
	private byte aossResult = 0;
	/**
	 * The internal error status during AOSS process
	 */
	private short internalError = 1;

	/**
	 * The profile information of the access point whose supported frequency is 2.4GHz band
	 */
	AossSecureInfo secureInfo11g = new AossSecureInfo();
	/**
	 * The profile information of the access point whose supported frequency is 5GHz band
	 */
	AossSecureInfo secureInfo11a = new AossSecureInfo();

	/**
	 * The Parcelable class to give to a Parcel
	 */
	public static final Parcelable.Creator CREATOR = new AossInfoCreator();


	/**
	 * Constructor of AOSS information for first use
	 */
	public AossInfo() {
		// registeredSsids is static, so every AossInfo shares one list. Each call of this
		// constructor replaces it with a new empty list for all instances. The Parcel constructor
		// leaves the list as it is.
		registeredSsids = new ArrayList();
	}

	/**
	 * Create a new instance of AossInfo.
	 * 
	 * @param src Parcel that stores AossInfo
	 */
	AossInfo(Parcel src) {
		// Fields are read in exactly the order writeToParcel writes them. Adding, removing or
		// moving a field in one method but not the other shifts every later value. Shorts travel
		// as ints and are cast back, which keeps their full range.
		supportSecurity = (short)src.readInt();
		productInfo = src.readParcelable(AossProductInfo.class.getClassLoader());
		retryCountScan = (short)src.readInt();
		retryIntervalScan = (short)src.readInt();
		retryCountComu = (short)src.readInt();
		retryIntervalComu = (short)src.readInt();
		selectInterval = (short)src.readInt();
		// readByteArray fills the 6-byte array the field initializer already made and fails when
		// the written length differs. So macAddress must hold exactly 6 bytes when the instance is
		// parceled.
		src.readByteArray(macAddress);
		aossResult = src.readByte();
		internalError = (short)src.readInt();
		secureInfo11g = src.readParcelable(AossSecureInfo.class.getClassLoader());
		secureInfo11a = src.readParcelable(AossSecureInfo.class.getClassLoader());
	}

	/**
	 * Add the SSID to the flag list that the profile creation failed.
	 * 
	 * @param ssid SSID
	 */
	public void addRegisteredSsid(String ssid) {
		// Goes into the static list, so the SSID is seen through every instance until
		// clearRegisteredSsid or a new AossInfo() empties it. Duplicates are kept.
		registeredSsids.add(ssid);

		return;
	}

	/**
	 * Clear all failed flags of profile creation.
	 */
	public void clearCreationFailedFlag() {
		// The failed flags are static and are not written to a Parcel, so this reset affects every
		// instance in the process.
		failed11aWep40 = false;
		failed11aWep104 = false;
		failed11aWpaPskTkip = false;
		failed11aWpaPskAes = false;
		failed11gWep40 = false;
		failed11gWep104 = false;
		failed11gWpaPskTkip = false;
		failed11gWpaPskAes = false;
		return;
	}

	/**
	 * Clear the SSID in the list.
	 */
	public void clearRegisteredSsid() {
		registeredSsids.clear();
		return;
	}

	/**
	 * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
	 * 
	 * @return Information that can be obtained from the class
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Get whether AOSS process succeeded or failed.
	 * 
	 * @return AOSS process result
	 */
	public byte getAossResult() {
		return aossResult;
	}

	/**
	 * Get the error status inside AOSS process.
	 * 
	 * @return Error status
	 */
	public short getInternalError() {
		return internalError;
	}

	/**
	 * Get the MAC address retained by the access point.
	 * 
	 * @return MAC address
	 */
	public byte[] getMacAddress() {
		return macAddress;
	}

	/**
	 * Get the AOSS product information.
	 * 
	 * @return AOSS product information
	 */
	public AossProductInfo getProductInfo() {
		return productInfo;
	}

	/**
	 * Get the SSID list whose profile creation failed.
	 * 
	 * @return SSID list whose profile creation failed
	 */
	public List getRegisteredSsidList() {
		return this.registeredSsids;
	}

	/**
	 * Get the number of retries in communication failure.
	 * 
	 * @return Number of retries in communication failure
	 */
	public short getRetryCount_Comu() {
		return retryCountComu;
	}

	/**
	 * Get the number of retries.
	 * 
	 * @return Number of retries
	 */
	public short getRetryCount_Scan() {
		return retryCountScan;
	}

	/**
	 * Get the retry interval in communication failure.
	 * 
	 * @return Retry interval in communication failure
	 */
	public short getRetryInterval_Comu() {
		return retryIntervalComu;
	}

	/**
	 * Get the retry interval.
	 * 
	 * @return Retry interval
	 */
	public short getRetryInterval_Scan() {
		return retryIntervalScan;
	}

	/**
	 * Get the profile information of the access point whose supported frequency is 5GHz band.
	 * 
	 * @return Profile information of access point whose supported frequency is 5GHz band
	 */
	public AossSecureInfo getSecureInfo11a() {
		return secureInfo11a;
	}

	/**
	 * Get the profile information of the access point whose supported frequency is 2.4GHz band.
	 * 
	 * @return Profile information of access point whose supported frequency is 2.4GHz band
	 */
	public AossSecureInfo getSecureInfo11g() {
		return secureInfo11g;
	}

	/**
	 * Get the frequency band selected by user.
	 * 
	 * @return Frequency band
	 */
	public short getSelectInterval() {
		return selectInterval;
	}

	/**
	 * Get the security type supported by the access point.
	 * 
	 * @return Security type
	 */
	public short getSupportSecurity() {
		return supportSecurity;
	}

	/**
	 * Check if the profile creation was failed by the access point supporting WEP-104 on 5GHz band.
	 * 
	 * @return Profile creation failed flag
	 */
	public boolean is11aWep104ProfileCreationFailed() {
		return failed11aWep104;
	}

	/**
	 * Check if the profile creation was failed by the access point supporting WEP-40 on 5GHz band.
	 * 
	 * @return Profile creation failed flag
	 */
	public boolean is11aWep40ProfileCreationFailed() {
		return failed11aWep40;
	}

	/**
	 * Check if the profile creation was failed by the access point supporting WPA-PSK AES on 5GHz band.
	 * 
	 * @return Profile creation failed flag
	 */
	public boolean is11aWpaPskAesProfileCreationFailed() {
		return failed11aWpaPskAes;
	}

	/**
	 * Check if the profile creation was failed by the access point supporting WPA-PSK TKIP on 5GHz band.
	 * 
	 * @return Profile creation failed flag
	 */
	public boolean is11aWpaPskTkipProfileCreationFailed() {
		return failed11aWpaPskTkip;
	}

	/**
	 * Check if the profile creation was failed by the access point supporting WEP-104 on 2.4GHz band.
	 * 
	 * @return Profile creation failed flag
	 */
	public boolean is11gWep104ProfileCreationFailed() {
		return failed11gWep104;
	}

	/**
	 * Check if the profile creation was failed by the access point supporting WEP-40 on 2.4GHz band.
	 * 
	 * @return Profile creation failed flag
	 */
	public boolean is11gWep40ProfileCreationFailed() {
		return failed11gWep40;
	}

	/**
	 * Check if the profile creation was failed by the access point supporting WPA-PSK AES on 2.4GHz band.
	 * 
	 * @return Profile creation failed flag
	 */
	public boolean is11gWpaPskAesProfileCreationFailed() {
		return failed11gWpaPskAes;
	}

	/**
	 * Check if the profile creation was failed by the access point supporting WPA-PSK TKIP on 2.4GHz band.
	 * 
	 * @return Profile creation failed flag
	 */
	public boolean is11gWpaPskTkipProfileCreationFailed() {
		return failed11gWpaPskTkip;
	}

	/**
	 * Get the WifiManager network ID of the specified security type.
	 * 
	 * @param security Security type
	 * @return Network ID, or -1 if none matches
	 */
	public int networkIDOf(short security) {
		// Returns -1 unless the requested bits and supportSecurity share exactly one type bit.
		int networkID = -1;

		// Only a single matching bit selects an ID. With supportSecurity 15 (the 11g bits 1|2|4|8)
		// and security 0x0C, isSupport is 12 and matches nothing. Security 0x800 gives 0. Both
		// cases return -1.
		short isSupport = (short)(supportSecurity & security);

		AossLog.logDebug("isSupport[0x" + Integer.toHexString(isSupport) + "] = (supportSecurity[0x" + Integer.toHexString(supportSecurity) + "] & security[0x" + Integer.toHexString(security) + "]);");

		// 11a: 2048 WPA-PSK AES, 1024 WPA-PSK TKIP, 512 WEP-104, 256 WEP-40
		// 11g: 8 WPA-PSK AES, 4 WPA-PSK TKIP, 2 WEP-104, 1 WEP-40
		if (isSupport == 2048) {
			networkID = secureInfo11a.getWpaPskAesId();

		} else if (isSupport == 1024) {
			networkID = secureInfo11a.getWpaPskTkipId();

		} else if (isSupport == 512) {
			networkID = secureInfo11a.getWep104Id();

		} else if (isSupport == 256) {
			networkID = secureInfo11a.getWep40Id();

		} else if (isSupport == 8) {
			networkID = secureInfo11g.getWpaPskAesId();

		} else if (isSupport == 4) {
			networkID = secureInfo11g.getWpaPskTkipId();

		} else if (isSupport == 2) {
			networkID = secureInfo11g.getWep104Id();

		} else if (isSupport == 1) {
			networkID = secureInfo11g.getWep40Id();
		}

		return networkID;
	}

	/**
	 * Compare security A and B in terms of network security that the security has.
	 * If A gets more advantage than B, return plus value, and minus value if A gets less advantage than B.
	 * 
	 * @param securityA Security type to compare with B as A
	 * @param securityB Security type to compare with A as B
	 * @return Compare result
	 */
	public int securityComp(short securityA, short securityB) {
		// Rank is the index in the table below, and -1 is kept for any value not in it.
		int securityPowerA = -1;
		int securityPowerB = -1;
		// Ordered from weakest to strongest
		Short[] securityPowerTable = new Short[] {
				(short) 1,
				(short) 256,
				(short) 2,
				(short) 512,
				(short) 4,
				(short) 1024,
				(short) 8,
				(short) 2048
		};

		// Each 11a type ranks one place above the same 11g type. Combined bits or 0 keep rank -1
		// and so sort below WEP-40. Examples: securityComp(8, 256) = 6 - 1 = 5; securityComp(0, 1)
		// = -1 - 0 = -1; equal types give 0.
		for (int index = 0; index < securityPowerTable.length; index++) {
			if (securityPowerTable[index].shortValue() == securityA) {
				securityPowerA = index;
			}
			if (securityPowerTable[index].shortValue() == securityB) {
				securityPowerB = index;
			}
		}

		return (securityPowerA - securityPowerB);
	}

	/**
	 * Get the security type of the specified SSID.
	 * 
	 * @param ssid SSID
	 * @return Security type, or 0 if none matches
	 */
	public short securityOf(String ssid) {
		short security = 0;

		// A null SSID returns 0. Checks run 11a before 11g, strongest first. If one SSID is stored
		// under several supported types, the first listed wins. A type whose SSID is null never
		// matches, since equals(null) is false.
		if (ssid != null) {

			if (((supportSecurity & 0x800) != 0) && (ssid.equals(secureInfo11a.getWpaPskAesSsid()))) {
				security = 2048;

			} else if (((supportSecurity & 0x400) != 0) && (ssid.equals(secureInfo11a.getWpaPskTkipSsid()))) {
				security = 1024;

			} else if (((supportSecurity & 0x200) != 0) && (ssid.equals(secureInfo11a.getWep104Ssid()))) {
				security = 512;

			} else if (((supportSecurity & 0x100) != 0) && (ssid.equals(secureInfo11a.getWep40Ssid()))) {
				security = 256;

			} else if (((supportSecurity & 8) != 0) && (ssid.equals(secureInfo11g.getWpaPskAesSsid()))) {
				security = 8;

			} else if (((supportSecurity & 4) != 0) && (ssid.equals(secureInfo11g.getWpaPskTkipSsid()))) {
				security = 4;

			} else if (((supportSecurity & 2) != 0) && (ssid.equals(secureInfo11g.getWep104Ssid()))) {
				security = 2;

			} else if (((supportSecurity & 1) != 0) && (ssid.equals(secureInfo11g.getWep40Ssid()))) {
				security = 1;
			}
		}

		return security;
	}

	/**
	 * Set whether AOSS process succeeded or failed.
	 * 
	 * @param result Result
	 */
	public void setAossResult(byte result) {
		aossResult = result;

		return;
	}

	/**
	 * Set the error status inside AOSS process.
	 * 
	 * @param status Error status
	 */
	public void setInternalError(short status) {
		internalError = status;

		return;
	}

	/**
	 * Set the profile creation failed flag of the access point supporting WEP-104 on 5GHz band.
	 * 
	 * @param isFailed Failed flag
	 */
	public void setIs11aWep104ProfileCreationFailed(boolean isFailed) {
		failed11aWep104 = isFailed;

		return;
	}

	/**
	 * Set the profile creation failed flag of the access point supporting WEP-40 on 5GHz band.
	 * 
	 * @param isFailed Failed flag
	 */
	public void setIs11aWep40ProfileCreationFailed(boolean isFailed) {
		failed11aWep40 = isFailed;

		return;
	}

	/**
	 * Set the profile creation failed flag of the access point supporting WPA-PSK AES on 5GHz band.
	 * 
	 * @param isFailed Failed flag
	 */
	public void setIs11aWpaPskAesProfileCreationFailed(boolean isFailed) {
		failed11aWpaPskAes = isFailed;

		return;
	}

	/**
	 * Set the profile creation failed flag of the access point supporting WPA-PSK TKIP on 5GHz band.
	 * 
	 * @param isFailed Failed flag
	 */
	public void setIs11aWpaPskTkipProfileCreationFailed(boolean isFailed) {
		failed11aWpaPskTkip = isFailed;

		return;
	}

	/**
	 * Set the profile creation failed flag of the access point supporting WEP-104 on 2.4GHz band.
	 * 
	 * @param isFailed Failed flag
	 */
	public void setIs11gWep104ProfileCreationFailed(boolean isFailed) {
		failed11gWep104 = isFailed;

		return;
	}

	/**
	 * Set the profile creation failed flag of the access point supporting WEP-40 on 2.4GHz band.
	 * 
	 * @param isFailed Failed flag
	 */
	public void setIs11gWep40ProfileCreationFailed(boolean isFailed) {
		failed11gWep40 = isFailed;

		return;
	}

	/**
	 * Set the profile creation failed flag of the access point supporting WPA-PSK AES on 2.4GHz band.
	 * 
	 * @param isFailed Failed flag
	 */
	public void setIs11gWpaPskAesProfileCreationFailed(boolean isFailed) {
		failed11gWpaPskAes = isFailed;

		return;
	}

	/**
	 * Set the profile creation failed flag of the access point supporting WPA-PSK TKIP on 2.4GHz band.
	 * 
	 * @param isFailed Failed flag
	 */
	public void setIs11gWpaPskTkipProfileCreationFailed(boolean isFailed) {
		failed11gWpaPskTkip = isFailed;

		return;
	}

	/**
	 * Set the MAC address retained by the access point.
	 * 
	 * @param macAddr MAC address
	 */
	public void setMacAddress(byte[] macAddr) {
		macAddress = macAddr;

		return;
	}

	/**
	 * Set the number of retries in communication failure.
	 * 
	 * @param count Number of retries
	 */
	public void setRetryCount_Comu(short count) {
		retryCountComu = count;

		return;
	}

	/**
	 * Set the number of retries.
	 * 
	 * @param count Number of retries
	 */
	public void setRetryCount_Scan(short count) {
		retryCountScan = count;

		return;
	}

	/**
	 * Set the retry interval in communication failure.
	 * 
	 * @param interval Retry interval
	 */
	public void setRetryInterval_Comu(short interval) {
		retryIntervalComu = interval;

		return;
	}

	/**
	 * Set the retry interval.
	 * 
	 * @param interval Retry interval
	 */
	public void setRetryInterval_Scan(short interval) {
		retryIntervalScan = interval;

		return;
	}

	/**
	 * Set the frequency band selected by user.
	 * 
	 * @param select Frequency band
	 */
	public void setSelectInterval(short select) {
		selectInterval = select;

		return;
	}

	/**
	 * Set the security type supported by the access point.
	 * 
	 * @param security Security type
	 */
	public void setSupportSecurity(short security) {
		supportSecurity = security;

		return;
	}

	/**
	 * Convert AossInfo instance to String.
	 * 
	 * @return String expression of AossInfo instance
	 */
	@Override
	public String toString() {
		// Reflection lists every non-final field, static ones included, so the shared failed flags
		// and SSID list appear too. className and CREATOR are skipped as final.
		StringBuilder commonFields = new StringBuilder();
		StringBuilder arrayFields = new StringBuilder();

		commonFields.append("\n" + getClass().getName() + "\n");

		for (Field field : this.getClass().getDeclaredFields()) {
			if ((field.getModifiers() & Modifier.FINAL) == 0) {
				try {
					if (field.getType() == byte[].class) {
						commonFields.append("  " + field.getName() + " : " + secureInfo11a.byteArrayToHexString( (byte[])field.get(this)) + "\n");

					} else if (field.getType().isInstance(field.get(this))) {
						arrayFields.append("  " + field.getName() + " : " + field.get(this) + "\n");

					} else {
						commonFields.append("  " + field.getName() + " : " + field.get(this) + "\n");
					}

				} catch (IllegalArgumentException e) {
					// A field that cannot be read goes to the stack trace and is left out; the
					// rest still print.
					e.printStackTrace();

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		return commonFields.toString() + arrayFields.toString();
	}

	/**
	 * Update AossInfo with WifiManager network ID of the configured networks.
	 * 
	 * @param wifiManager Wi-Fi manager
	 * @return Process result
	 */
	public int updateNetworkId(WifiManager wifiManager) {
		WifiConfiguration wifiConfig = null;
		AossSecureInfo aossSecureInfo = null;

		// Updates 11a first, then 11g. For each non-null SSID with a stored configuration, the
		// profile's ID is replaced by that configuration's networkId. An SSID with no match keeps
		// its previous ID. The result is always 0.
		for (int index = 0; index < 2; index++) {
			if (index == 0) {
				aossSecureInfo = this.secureInfo11a;

			} else {
				aossSecureInfo = this.secureInfo11g;
			}

			if (aossSecureInfo != null) {

				String ssid = aossSecureInfo.getWpaPskAesSsid();
				if (ssid != null) {
					wifiConfig = AossWifiController.findConfigurationBySsid(wifiManager, ssid);
					if (wifiConfig != null) {
						aossSecureInfo.setWpaPskAesId(wifiConfig.networkId);
					}
				}

				ssid = aossSecureInfo.getWpaPskTkipSsid();
				if (ssid != null) {
					wifiConfig = AossWifiController.findConfigurationBySsid(wifiManager, ssid);
					if (wifiConfig != null) {
						aossSecureInfo.setWpaPskTkipId(wifiConfig.networkId);
					}
				}

				ssid = aossSecureInfo.getWep104Ssid();
				if (ssid != null) {
					wifiConfig = AossWifiController.findConfigurationBySsid(wifiManager, ssid);
					if (wifiConfig != null) {
						aossSecureInfo.setWep104Id(wifiConfig.networkId);
					}
				}

				ssid = aossSecureInfo.getWep40Ssid();
				if (ssid != null) {
					wifiConfig = AossWifiController.findConfigurationBySsid(wifiManager, ssid);
					if (wifiConfig != null) {
						aossSecureInfo.setWep40Id(wifiConfig.networkId);
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Implement writeToParcel method of Parcelable Interface.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must stay identical to the Parcel constructor. The flags argument is not passed
		// on; nested objects are always written with PARCELABLE_WRITE_RETURN_VALUE. Static fields
		// are not written.
		dest.writeInt(supportSecurity);
		dest.writeParcelable(productInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeInt(retryCountScan);
		dest.writeInt(retryIntervalScan);
		dest.writeInt(retryCountComu);
		dest.writeInt(retryIntervalComu);
		dest.writeInt(selectInterval);
		dest.writeByteArray(macAddress);
		dest.writeByte(aossResult);
		dest.writeInt(internalError);
		dest.writeParcelable(secureInfo11g, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(secureInfo11a, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
