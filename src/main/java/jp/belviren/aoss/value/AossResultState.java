package jp.belviren.aoss.value;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * This class manages AOSS process result and connection information at the time.
 */
public class AossResultState implements Parcelable {
	/**
	 * The class name
	 */
	public static final String className = AossResultState.class.getName();

	/**
	 * The AOSS process result
	 */
	private int result;
	/**
	 * The network ID of Wi-Fi that is scheduled to connect to
	 */
	private int reconnectId;
	/**
	 * The supported band of Wi-Fi that is scheduled to connect to
	 */
	private int reconnectBand;
	/**
	 * The internal state during AOSS process
	 */
	private int aossStatus;

	/**
	 * The Parcelable class to give to a Parcel
	 */
	public static final Parcelable.Creator CREATOR = new AossResultStateCreator();


	/**
	 * Constructor of AOSS process result for first use
	 */
	public AossResultState() {
		// reconnectId and reconnectBand start at -1. setReconnectBand never produces -1, so a band
		// of -1 means it was never set.
		result = 0;
		reconnectId = -1;
		reconnectBand = -1;
		aossStatus = 9;
	}

	/**
	 * Create a new instance of AossResultState. 
	 * 
	 * @param src Parcel that stores AossResultState
	 */
	AossResultState(Parcel src) {
		// Read order must match writeToParcel: result, reconnectId, reconnectBand, aossStatus.
		result = src.readInt();
		reconnectId = src.readInt();
		reconnectBand = src.readInt();
		aossStatus = src.readInt();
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
	 * Get the internal state during AOSS process.
	 * 
	 * @return Internal state
	 */
	public int getAossStatus() {
		return aossStatus;
	}

	/**
	 * Get the supported band of Wi-Fi that is scheduled to connect to.
	 * 
	 * @return Supported band
	 */
	public int getReconnectBand() {
		return reconnectBand;
	}

	/**
	 * Get the network ID of Wi-Fi that is scheduled to connect to.
	 * 
	 * @return Network ID
	 */
	public int getReconnectId() {
		return reconnectId;
	}

	/**
	 * Get the AOSS process result.
	 * 
	 * @return AOSS process result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * Set the internal state during AOSS process.
	 * 
	 * @param aossStatus Internal state
	 */
	public void setAossStatus(int aossStatus) {
		this.aossStatus = aossStatus;

		return;
	}

	/**
	 * Set the supported band of Wi-Fi that is scheduled to connect to.
	 * Frequencies from 5170 MHz up count as 11a (0), lower ones as 11g (1).
	 * 
	 * @param freq Frequency
	 */
	public void setReconnectBand(int freq) {
		// 5170 MHz and above gives 0. Anything below gives 1, including 2412 and 0 or negative
		// input.
		if (5170 <= freq) {
			reconnectBand = 0;

		} else {
			reconnectBand = 1;
		}

		return;
	}

	/**
	 * Set the network ID of Wi-Fi that is scheduled to connect to.
	 * 
	 * @param id Network ID
	 */
	public void setReconnectId(int id) {
		reconnectId = id;

		return;
	}

	/**
	 * Set the AOSS process result.
	 * 
	 * @param result AOSS process result
	 */
	public void setResult(int result) {
		this.result = result;

		return;
	}

	/**
	 * Convert AossResultState instance to String.
	 * 
	 * @return String expression of AossResultState instance
	 */
	@Override
	public String toString() {
		StringBuilder commonFields = new StringBuilder();

		commonFields.append("\n" + getClass().getName() + "\n");

		// Non-final fields only, so className and CREATOR are left out.
		for (Field field : this.getClass().getDeclaredFields()) {
			if ((field.getModifiers() & Modifier.FINAL) == 0) {
				try {
					commonFields.append("  " + field.getName() + " : " + field.get(this) + "\n");

				} catch (IllegalArgumentException e) {
					e.printStackTrace();

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		return commonFields.toString();
	}

	/**
	 * Implement writeToParcel method of Parcelable Interface.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(result);
		dest.writeInt(reconnectId);
		dest.writeInt(reconnectBand);
		dest.writeInt(aossStatus);
	}
}
