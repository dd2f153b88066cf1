package jp.belviren.aoss.value;

import java.lang.reflect.Field;

/**
 * This class manages the process control settings handed to the AOSS process.
 */
public class AossProcessCtrl {
	/**
	 * The class' instance
	 */
	private static final AossProcessCtrl instance = new AossProcessCtrl();

	/**
	 * The reconnect flag of the AOSS process
	 */
	private boolean reconnect = true;

	/**
	 * Constructor of AossProcessCtrl
	 */
	private AossProcessCtrl() {
	}

	/**
	 * Get the class' instance.
	 *
	 * @return The class' instance
	 */
	public static AossProcessCtrl getInstance() {
		return instance;
	}

	/**
	 * Get the reconnect flag of the AOSS process.
	 *
	 * @return Reconnect flag
	 */
	public boolean isReconnect() {
		return reconnect;
	}

	/**
	 * Set the reconnect flag of the AOSS process.
	 *
	 * @param reconnect Reconnect flag
	 */
	public void setReconnect(boolean reconnect) {
		this.reconnect = reconnect;
	}

	/**
	 * Convert AossProcessCtrl instance to String.
	 *
	 * @return String expression of AossProcessCtrl instance
	 */
	@Override
	public String toString() {
		StringBuilder fields = new StringBuilder();

		fields.append(instance.getClass().getName() + "\n");

		for (Field field : instance.getClass().getDeclaredFields()) {
			if (instance.getClass() != field.getType()) {
				try {
					fields.append("  " + field.getName() + " : " + field.get(instance) + "\n");

				} catch (IllegalArgumentException e) {
					e.printStackTrace();

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		return fields.toString();
	}
}
