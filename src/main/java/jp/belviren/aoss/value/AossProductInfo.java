package jp.belviren.aoss.value;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * This class manages the AOSS product information which access point has.
 */
public class AossProductInfo implements Parcelable {
	/**
	 * The type of AOSS information that access point manages
	 */
	private byte dataType = 80;
	/**
	 * The data length of AOSS information AOSS that access point manages
	 */
	private short dataLen;
	/**
	 * The product name that access point retains in AOSS product information
	 */
	private String productName;

	/**
	 * The Parcelable class to give to a Parcel
	 */
	public static final Parcelable.Creator CREATOR = new AossProductInfoCreator();

	/**
	 * Constructor of user-defined AOSS product information for first use
	 */
	public AossProductInfo() {
	}

	/**
	 * Create a new instance of AossProductInfo. 
	 * 
	 * @param src Parcel that stores AossProductInfo
	 */
	AossProductInfo(Parcel src) {
		// Reads in the order writeToParcel writes: the dataType byte, dataLen as an int, then
		// productName, which may be null.
		dataType = src.readByte();
		dataLen = (short)src.readInt();
		productName = src.readString();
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
	 * Get the data length of AOSS information AOSS that access point manages.
	 * 
	 * @return Data length
	 */
	public short getDataLen() {
		return dataLen;
	}

	/**
	 * Get the type of AOSS information that access point manages.
	 * 
	 * @return Type
	 */
	public byte getDataType() {
		return dataType;
	}

	/**
	 * Get the product name that access point retains in AOSS product information.
	 * 
	 * @return Product name
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * Set the data length of AOSS information AOSS that access point manages.
	 * 
	 * @param dataLen Data length
	 */
	public void setDataLen(short dataLen) {
		this.dataLen = dataLen;
	}

	/**
	 * Set the product name that access point retains in AOSS product information.
	 * Names longer than 255 characters are cut to 255 characters.
	 * 
	 * @param productName Product name
	 */
	public void setProductName(String productName) {
		// productName must not be null. dataLen is the length plus one, capped at 256. A
		// 3-character name gives dataLen 4. A 255-character name is kept whole with 256. A
		// 300-character name is cut to 255 with 256. Lengths are String.length() UTF-16 units, not
		// encoded bytes.
		if (256 < (productName.length() + 1)) {
			this.productName = productName.substring(0, 255);
			setDataLen((short)256);

		} else {
			this.productName = productName;
			setDataLen((short)(productName.length() + 1));
		}
	}

	/**
	 * Convert AossProductInfo instance to String.
	 * 
	 * @return String expression of AossProductInfo instance
	 */
	@Override
	public String toString() {
		StringBuilder commonFields = new StringBuilder();

		commonFields.append("\n" + getClass().getName() + "\n");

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
		// Order must match the Parcel constructor, or every later value is read into the wrong
		// field.
		dest.writeByte(dataType);
		dest.writeInt(dataLen);
		dest.writeString(productName);
	}
}
