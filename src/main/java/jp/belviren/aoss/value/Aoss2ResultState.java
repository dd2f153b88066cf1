package jp.belviren.aoss.value;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * This class manages AOSS2 process result and connection information at the time.
 */
public class Aoss2ResultState implements Parcelable {
	/**
	 * The class name, also the extra key of the AOSS2 process result
	 */
	public static final String className = Aoss2ResultState.class.getName();
	/**
	 * The extra key of the AOSS2 process result code
	 */
	public static final String EXTRA_RESULT = className;
	/**
	 * The extra key of the error status
	 */
	public static final String EXTRA_ERROR_STATUS = className + ".errorStatus";

	/**
	 * The AOSS2 process result
	 */
	private int resultValue;
	/**
	 * The error status reported with the result
	 */
	private int errorStatus;
	/**
	 * The network ID of Wi-Fi that is scheduled to connect to
	 */
	private int reconnectId;
	/**
	 * The supported band of Wi-Fi that is scheduled to connect to
	 */
	private int reconnectBand;

	/**
	 * The Parcelable class to give to a Parcel
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public final Aoss2ResultState createFromParcel(Parcel src) {
			return new Aoss2ResultState(src);
		}

		public final Aoss2ResultState[] newArray(int size) {
			return new Aoss2ResultState[size];
		}
	};

	/**
	 * Constructor of AOSS2 process result for first use
	 */
	public Aoss2ResultState() {
		resultValue = 0;
		errorStatus = 0;
		reconnectId = -1;
		reconnectBand = -1;
	}

	/**
	 * Create a new instance of Aoss2ResultState.
	 *
	 * @param src Parcel that stores Aoss2ResultState
	 */
	private Aoss2ResultState(Parcel src) {
		// Read order must match writeToParcel.
		resultValue = src.readInt();
		errorStatus = src.readInt();
		reconnectId = src.readInt();
		reconnectBand = src.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Get the AOSS2 process result.
	 *
	 * @return AOSS2 process result
	 */
	public int getResult() {
		return resultValue;
	}

	/**
	 * Set the AOSS2 process result.
	 *
	 * @param result AOSS2 process result
	 */
	public void setResult(int result) {
		resultValue = result;
	}

	/**
	 * Get the error status.
	 *
	 * @return Error status
	 */
	public int getErrorStatus() {
		return errorStatus;
	}

	/**
	 * Set the error status.
	 *
	 * @param errorStatus Error status
	 */
	public void setErrorStatus(int errorStatus) {
		this.errorStatus = errorStatus;
	}

	/**
	 * Set the network ID of Wi-Fi that is scheduled to connect to.
	 *
	 * @param id Network ID
	 */
	public void setReconnectId(int id) {
		reconnectId = id;
	}

	/**
	 * Set the supported band of Wi-Fi that is scheduled to connect to.
	 * Frequencies from 5170 MHz up count as 11a (0), lower ones as 11g (1).
	 *
	 * @param freq Frequency
	 */
	public void setReconnectBand(int freq) {
		if (5170 <= freq) {
			reconnectBand = 0;
		} else {
			reconnectBand = 1;
		}
	}

	/**
	 * Convert Aoss2ResultState instance to String.
	 *
	 * @return String expression of Aoss2ResultState instance
	 */
	@Override
	public String toString() {
		StringBuilder commonFields = new StringBuilder();

		commonFields.append("\n" + getClass().getName() + "\n");

		// Non-final fields only, so the keys and CREATOR are left out.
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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resultValue);
		dest.writeInt(errorStatus);
		dest.writeInt(reconnectId);
		dest.writeInt(reconnectBand);
	}
}
