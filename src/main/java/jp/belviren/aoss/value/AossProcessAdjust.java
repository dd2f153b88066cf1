package jp.belviren.aoss.value;

import java.lang.reflect.Field;

/**
 * This class manages each type of time-out for AOSS process adjustment.
 */
public class AossProcessAdjust {
	/**
	 * The class' instance
	 */
	private static final AossProcessAdjust instance = new AossProcessAdjust();

	/**
	 * The disconnect flag in first connect process of AOSS
	 */
	private boolean disconnectBeforeAoss = false;
	/**
	 * The time-out value of AP search in first connect process of AOSS (milliseconds)
	 */
	private long apSearchWatchDogTime = 10000;
	/**
	 * The disconnect flag in reconnect process of AOSS
	 */
	private boolean disconnectBeforeFirstConnect = false;
	/**
	 * The time-out value of AP search in reconnect process of AOSS (milliseconds)
	 */
	private long apConnectWatchDogTime = 10000;
	/**
	 * The time-out value of IP address change (milliseconds)
	 */
	private long ipChangeSleep = 0;
	/**
	 * The whole timeout of first connect process of AOSS (milliseconds)
	 */
	private long aossWatchDogTime = 120000;
	/**
	 * The whole timeout of reconnect process of AOSS (milliseconds)
	 */
	private long reconnectWatchDogTime = 180000;
	/**
	 * The whole timeout of AP search in reconnect process of AOSS (milliseconds)
	 */
	private long sleepApSearchIntervalInReconnect = 3000;
	/**
	 * The timeout for waiting AOSS-enable to become active status completely as AOSS scanning (milliseconds)
	 */
	private long waitApWakeUpTime = 10000;
	/**
	 * The time-out for waiting AP to become AOSS-enable in specified SSID order to become active status completely as AOSS communication (milliseconds)
	 */
	private long waitAllSsidWakeUpTime = 8000;
	/**
	 * The number of connection retries to get IP address during AP connection
	 */
	private int retryBeforeFailedIpSetting = 30;
	/**
	 * The time-out value of AP disconnection in first connect process of AOSS (milliseconds)
	 */
	private long apDisconnectWatchDogTime = 3000;
	/**
	 * The number of retries of AP search request
	 */
	private int retryApSearchRequest = 10;
	/**
	 * The time-out value of AP search request (milliseconds)
	 */
	private long retryApSearchRequestInterval = 1000;
	/**
	 * The maximum count of AP profile user can register
	 */
	private int maxProfileCount = 64;
	/**
	 * The time-out value of AOSS error process interval (milliseconds)
	 */
	private long retryTerminateProcessInterval = 100;
	/**
	 * The number of retries in AOSS error process
	 */
	private int retryTerminateProcess = 15;
	/**
	 * The whole timeout of AOSS standby of Wi-Fi enabling (milliseconds)
	 */
	private long wifiEnablingWatchDogTime = 10000;
	/**
	 * The whole timeout of AOSS standby of Wi-Fi disabling (milliseconds)
	 */
	private long wifiStanbyWatchDogTime = 10000;
	/**
	 * The time between operation request and state check in AOSS standby (milliseconds)
	 */
	private long wifiStandbyIntervalTime = 500;
	/**
	 * The timeout for waiting AP to become AOSS-enable to become active status completely as AOSS scanning (milliseconds)
	 */
	private long wifiDisableingWatchDogTime = 10000;
	/**
	 * The sleep of IP address change of WifiManager.disconnect method
	 */
	private long waitInWifiReset = 1000;
	/**
	 * The reset flag of WifiManager.disconnect method before AOSS process
	 */
	private boolean wifiResetBeforeAoss = true;
	/**
	 * The reset flag of WifiManager.disconnect method before reconnect process
	 */
	private boolean wifiResetInReconnect = true;
	/**
	 * The time-out value of check network state interval in reconnect process of AOSS
	 */
	private long sleepConnectIntervalInReconnect = 1000;


	/**
	 * Constructor of AossProcessAdjust
	 */
	private AossProcessAdjust() {
	}

	/**
	 * Get the class' instance.
	 * 
	 * @return The class' instance
	 */
	public static AossProcessAdjust getInstance() {
		// Single shared instance, created eagerly when the class loads. Every caller reads and
		// changes the same settings, so a setter affects all of them.
		return instance;
	}

	/**
	 * Get the whole timeout of first connect process of AOSS (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getAossWatchDogTime() {
		// Default 120000 ms, i.e. 2 minutes.
		return aossWatchDogTime;
	}

	/**
	 * Get the time-out value of AP search in reconnect process of AOSS (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getApConnectWatchDogTime() {
		return apConnectWatchDogTime;
	}

	/**
	 * Get the time-out value of AP disconnection in first connect process of AOSS (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getApDisconnectWatchDogTime() {
		return apDisconnectWatchDogTime;
	}

	/**
	 * Get the time-out value of AP search in first connect process of AOSS (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getApSearchWatchDogTime() {
		return apSearchWatchDogTime;
	}

	/**
	 * Get the sleep of IP address change of WifiManager.addNetwork method.
	 * 
	 * @return Sleep time (milliseconds)
	 */
	public long getIpChangeSleep() {
		return ipChangeSleep;
	}

	/**
	 * Get the maximum count of AP profile user can register.
	 * 
	 * @return Maximum count
	 */
	public int getMaxProfileCount() {
		// Reports 8 less than the stored count. The setter keeps the stored value at 8 or more, so
		// the result is never negative. Default 64 gives 56, and setMaxProfileCount(5) stores 8
		// and gives 0.
		return maxProfileCount - 8;
	}

	/**
	 * Get the whole timeout of reconnect process of AOSS (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getReconnectWatchDogTime() {
		// Default 180000 ms, i.e. 3 minutes.
		return reconnectWatchDogTime;
	}

	/**
	 * Get the number of retries of AP search request.
	 * 
	 * @return Number of retries
	 */
	public int getRetryApSearchRequest() {
		return retryApSearchRequest;
	}

	/**
	 * Get the time-out value of AP search request (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getRetryApSearchRequestInterval() {
		return retryApSearchRequestInterval;
	}

	/**
	 * Get the number of connection retries to get IP address during AP connection.
	 * 
	 * @return Number of retries
	 */
	public int getRetryBeforeFailedIpSetting() {
		return retryBeforeFailedIpSetting;
	}

	/**
	 * Get the number of retries in AOSS error process.
	 * 
	 * @return Number of retries
	 */
	public int getRetryTerminateProcess() {
		return retryTerminateProcess;
	}

	/**
	 * Get the time-out value of AOSS error process interval (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getRetryTerminateProcessInterval() {
		return retryTerminateProcessInterval;
	}

	/**
	 * Get the whole timeout of AP search in reconnect process of AOSS (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getSleepApSearchIntervalInReconnect() {
		return sleepApSearchIntervalInReconnect;
	}

	/**
	 * Get the time-out value of check network state interval in reconnect process of AOSS.
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getSleepConnectIntervalInReconnect() {
		return sleepConnectIntervalInReconnect;
	}

	/**
	 * Get the time-out for waiting AP to become AOSS-enable in specified SSID order to become active status completely as AOSS communication (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getWaitAllSsidWakeUpTime() {
		return waitAllSsidWakeUpTime;
	}

	/**
	 * Get the timeout for waiting AOSS-enable to become active status completely as AOSS scanning (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getWaitApWakeUpTime() {
		return waitApWakeUpTime;
	}

	/**
	 * Get the sleep of IP address change of WifiManager.disconnect method.
	 * 
	 * @return Sleep time (milliseconds)
	 */
	public long getWaitInWifiReset() {
		return waitInWifiReset;
	}

	/**
	 * Get the timeout for waiting AP to become AOSS-enable to become active status completely as AOSS scanning (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getWifiDisableingWatchDogTime() {
		return wifiDisableingWatchDogTime;
	}

	/**
	 * Get the whole timeout of AOSS standby of Wi-Fi enabling (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getWifiEnablingWatchDogTime() {
		return wifiEnablingWatchDogTime;
	}

	/**
	 * Get the whole timeout of AOSS standby of Wi-Fi disabling (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getWifiStanbyWatchDogTime() {
		return wifiStanbyWatchDogTime;
	}

	/**
	 * Get the time between operation request and state check in AOSS standby (milliseconds).
	 * 
	 * @return Time-out value (milliseconds)
	 */
	public long getWifiStandbyIntervalTime() {
		return wifiStandbyIntervalTime;
	}

	/**
	 * Check the disconnect flag in first connect process of AOSS.
	 * 
	 * @return The disconnect flag
	 */
	public boolean isDisconnectBeforeAoss() {
		return disconnectBeforeAoss;
	}

	/**
	 * Check the disconnect flag in reconnect process of AOSS.
	 * 
	 * @return The disconnect flag
	 */
	public boolean isDisconnectBeforeFirstConnect() {
		return disconnectBeforeFirstConnect;
	}

	/**
	 * Check the reset flag of WifiManager disable/enable before first connect of AOSS.
	 * 
	 * @return The reset flag
	 */
	public boolean isWifiResetBeforeAoss() {
		// True by default, unlike the two disconnect flags, which start false.
		return wifiResetBeforeAoss;
	}

	/**
	 * Check the reset flag of WifiManager disable/enable for reconnect process of AOSS.
	 * 
	 * @return The reset flag
	 */
	public boolean isWifiResetInReconnect() {
		return wifiResetInReconnect;
	}

	/**
	 * Set the whole timeout of first connect process of AOSS (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setAossWatchDogTime(long timeout) {
		// Stored as given with no range check; 0 or negative values are kept, as in the other time
		// setters here.
		aossWatchDogTime = timeout;

		return;
	}

	/**
	 * Set the time-out value of AP search in reconnect process of AOSS (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setApConnectWatchDogTime(long timeout) {
		apConnectWatchDogTime = timeout;

		return;
	}

	/**
	 * Set the time-out value of AP disconnection in first connect process of AOSS (milliseconds).
	 * 
	 * @param apDisconnectWatchDogTime Time-out value (milliseconds)
	 */
	public void setApDisconnectWatchDogTime(long apDisconnectWatchDogTime) {
		// The parameter has the field's name, so the this. prefix is required. Without it the
		// parameter would be assigned to itself and the field would not change.
		this.apDisconnectWatchDogTime = apDisconnectWatchDogTime;
	}

	/**
	 * Set the time-out value of AP search in first connect process of AOSS (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setApSearchWatchDogTime(long timeout) {
		apSearchWatchDogTime = timeout;

		return;
	}

	/**
	 * Set the disconnect flag in first connect process of AOSS.
	 * 
	 * @param isDisconnectBeforeAoss The disconnect flag
	 */
	public void setDisconnectBeforeAoss(boolean isDisconnectBeforeAoss) {
		// Needs this. for the same reason as setApDisconnectWatchDogTime, as do the other flag
		// setters.
		this.disconnectBeforeAoss = isDisconnectBeforeAoss;
	}

	/**
	 * Set the disconnect flag in reconnect process of AOSS.
	 * 
	 * @param isDisconnectBeforeFirstConnect The disconnect flag
	 */
	public void setDisconnectBeforeFirstConnect(boolean isDisconnectBeforeFirstConnect) {
		this.disconnectBeforeFirstConnect = isDisconnectBeforeFirstConnect;
	}

	/**
	 * Set the sleep of IP address change of WifiManager.addNetwork method.
	 * 
	 * @param sleep Sleep (milliseconds)
	 */
	public void setIpChangeSleep(long sleep) {
		// 0 by default, unlike the other waits in this class.
		ipChangeSleep = sleep;

		return;
	}

	/**
	 * Set the maximum count of AP profile user can register. If the count set is smaller than the minimum count (8), the minimum count is adopted.
	 * 
	 * @param count Maximum count
	 */
	public void setMaxProfileCount(int count) {
		// Clamped so getMaxProfileCount, which subtracts 8, cannot go below 0. Values of 8 or more
		// are stored as given, with no upper limit.
		if (count < 8) {
			count = 8;
		}

		maxProfileCount = count;

		return;
	}

	/**
	 * Set the whole timeout of reconnect process of AOSS (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setReconnectWatchDogTime(long timeout) {
		reconnectWatchDogTime = timeout;

		return;
	}

	/**
	 * Set the number of retries of AP search request.
	 * 
	 * @param count Number of retries
	 */
	public void setRetryApSearchRequest(int count) {
		// Stored as given; 0 or a negative count is not rejected, as in the other count setters
		// here.
		retryApSearchRequest = count;

		return;
	}

	/**
	 * Set the time-out value of AP search request (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setRetryApSearchRequestInterval(long timeout) {
		retryApSearchRequestInterval = timeout;

		return;
	}

	/**
	 * Set the number of connection retries to get IP address during AP connection.
	 * 
	 * @param count Number of retries
	 */
	public void setRetryBeforeFailedIpSetting(int count) {
		retryBeforeFailedIpSetting = count;

		return;
	}

	/**
	 * Set the number of retries in AOSS error process.
	 * 
	 * @param count Number of retries
	 */
	public void setRetryTerminateProcess(int count) {
		retryTerminateProcess = count;

		return;
	}

	/**
	 * Set the time-out value of AOSS error process interval (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setRetryTerminateProcessInterval(long timeout) {
		retryTerminateProcessInterval = timeout;

		return;
	}

	/**
	 * Set whole timeout of AP search in reconnect process of AOSS (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setSleepApSearchIntervalInReconnect(long timeout) {
		sleepApSearchIntervalInReconnect = timeout;

		return;
	}

	/**
	 * Set the time-out value of check network state interval in reconnect process of AOSS.
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setSleepConnectIntervalInReconnect(long timeout) {
		sleepConnectIntervalInReconnect = timeout;

		return;
	}

	/**
	 * Set the time-out for waiting AP to become AOSS-enable in specified SSID order to become active status completely as AOSS communication (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setWaitAllSsidWakeUpTime(long timeout) {
		waitAllSsidWakeUpTime = timeout;

		return;
	}

	/**
	 * Set the timeout for waiting AOSS-enable to become active status completely as AOSS scanning (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setWaitApWakeUpTime(long timeout) {
		waitApWakeUpTime = timeout;

		return;
	}

	/**
	 * Set the sleep of IP address change of WifiManager.disconnect method.
	 * 
	 * @param sleep Sleep (milliseconds)
	 */
	public void setWaitInWifiReset(long sleep) {
		waitInWifiReset = sleep;

		return;
	}

	/**
	 * Set the timeout for waiting AP to become AOSS-enable to become active status completely as AOSS scanning (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setWifiDisableingWatchDogTime(long timeout) {
		wifiDisableingWatchDogTime = timeout;

		return;
	}

	/**
	 * Set the whole timeout of AOSS standby of Wi-Fi enabling (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setWifiEnablingWatchDogTime(long timeout) {
		wifiEnablingWatchDogTime = timeout;

		return;
	}

	/**
	 * Set the reset flag of WifiManager disable/enable before first connect of AOSS.
	 * 
	 * @param isWifiResetBeforeAoss The reset flag
	 */
	public void setWifiResetBeforeAoss(boolean isWifiResetBeforeAoss) {
		this.wifiResetBeforeAoss = isWifiResetBeforeAoss;
	}

	/**
	 * Set the reset flag of WifiManager disable/enable for reconnect process of AOSS.
	 * 
	 * @param isWifiResetInReconnect The reset flag
	 */
	public void setWifiResetInReconnect(boolean isWifiResetInReconnect) {
		this.wifiResetInReconnect = isWifiResetInReconnect;
	}

	/**
	 * Set the whole timeout of AOSS standby of Wi-Fi disabling (milliseconds).
	 * 
	 * @param timeout Time-out value (milliseconds)
	 */
	public void setWifiStanbyWatchDogTime(long timeout) {
		wifiStanbyWatchDogTime = timeout;

		return;
	}

	/**
	 * Set the time between operation request and state check in AOSS standby (milliseconds).
	 * 
	 * @param interval Time-out value (milliseconds)
	 */
	public void setWifiStandbyIntervalTime(long interval) {
		wifiStandbyIntervalTime = interval;

		return;
	}

	/**
	 * Convert AossProcessAdjust instance to String.
	 * 
	 * @return String expression of AossProcessAdjust instance
	 */
	@Override
	public String toString() {
		StringBuilder fields = new StringBuilder();

		fields.append(instance.getClass().getName() + "\n");

		// Reads the singleton rather than this. It is the same object, since the private
		// constructor is called only for instance.
		for (Field field : instance.getClass().getDeclaredFields()) {
			// Skips the static instance field, whose type is this class. Printing it would call
			// toString again and recurse without end.
			if (instance.getClass() != field.getType()) {
				try {
					fields.append("  " + field.getName() + " : " + field.get(instance) + "\n");

				} catch (IllegalArgumentException e) {
					// An unreadable field goes to the stack trace and is skipped; the remaining
					// fields still appear.
					e.printStackTrace();

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		return fields.toString();
	}
}
