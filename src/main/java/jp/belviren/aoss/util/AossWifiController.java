/*
 * Drives Android Wi‑Fi for an AOSS setup session from one shared instance. It creates, updates and
 * removes saved network profiles through WifiManager, connects to them, scans for access points,
 * and reads or writes static IP settings. Each blocking step (scan, connect, disconnect, Wi‑Fi
 * reset) starts a numbered watchdog timer, registers a broadcast receiver and spins with
 * Thread.yield until that timer is no longer active; cancelAoss or cancelAll end these waits by
 * setting cancelRequested and cancelling every timer. Static IP work takes one of three paths by
 * API level: reflection on hidden framework classes from 21, hidden WifiConfiguration fields from
 * 11, and Settings.System below 11. Static helpers return early until init(context) has stored a
 * context, and finishAoss, stopAoss and isStaticIpUsed read the backup that startAoss or initAoss
 * creates.
 */
package jp.belviren.aoss.util;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.belviren.aoss.value.Aoss2Info;
import jp.belviren.aoss.value.Aoss2ResultState;
import jp.belviren.aoss.value.AossInfo;
import jp.belviren.aoss.value.AossNetworkAddr;
import jp.belviren.aoss.value.AossProcessAdjust;
import jp.belviren.aoss.value.AossResultState;
import jp.belviren.aoss.value.AossSecureInfo;

/**
 * A singleton: the constructor is private and the instance is created eagerly, so init() and
 * getInstance() always hand out the same object. The context it uses is a static field shared with
 * every static helper in the class.
 */
public final class AossWifiController {

    /**
     * Written only by init(). Most methods return -1 or null while it is null, but wlanConnect,
     * findNetworkIdBySsid, getSsidById, isTablet, getGatewayAddress, getAppVersionName and
     * unregisterNetCallbackAndUnboundNetwork use it without a check, so init() must have run
     * before they are called.
     */
    static Context context = null;
    /**
     * Package-private. Read by isActive() and reset by clearActive(); nothing in this class sets
     * it to true.
     */
    static boolean aossActive = false;

    private static final AossWifiController instance = new AossWifiController();
    /**
     * Registered only inside searchAp, for scan-results broadcasts, while timer 0 runs.
     */
    private final ApScanReceiver scanReceiver = new ApScanReceiver(this);// AP Search
    /**
     * Shared by connectProfile, reconnectWifi and disconnectWifi for network-state broadcasts. Its
     * ssid field is set to the target profile's SSID before connectProfile waits, and
     * registerConnectReceiver sets it to null before reconnect and disconnect waits.
     */
    private final NetworkStateReceiver connectReceiver = new NetworkStateReceiver(this);// Wifi Connect
    /**
     * Registered only in resetWifi, for Wi‑Fi state broadcasts, during the disable wait (timer 5)
     * and the enable wait (timer 6).
     */
    private final WifiStateReceiver stateReceiver = new WifiStateReceiver(this);
    /**
     * Acquired only on API 16 and below by startAoss or initAoss. It is released and set back to
     * null by cleanup or cleanupAoss.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Ids queued by addRemoveLaterProfile, which rejects duplicates, for removal by finishAoss or
     * stopAoss. It is null until first use and again after those methods have removed the
     * profiles.
     */
    private List<Integer> registeredNetworkIds = null;
    /**
     * Every receiver passed to registerReceiver and not yet unregistered. unregisterAllReceivers
     * uses it to drop anything still registered, for example after a cancelled wait.
     */
    private List registeredReceivers = null;
    /**
     * Timer indices used in this class: 0 scan, 1 connect, 3 disconnect, 4 a whole reconnect
     * routine, 5 Wi‑Fi disable, 6 Wi‑Fi enable, 7 waiting for startScan to succeed after a reset.
     */
    TimerHandler watchDog = new TimerHandler();
    /**
     * Set by cancelAoss and cancelAll, and cleared only by startAoss and initAoss. Blocking
     * methods check it before and after each wait, so once it is set they return -1, or result
     * 1009 in the reconnect routines, instead of going on.
     */
    private boolean cancelRequested = false;
    /**
     * Filled from the current profile only below API 11. finishAoss, stopAoss and isStaticIpUsed
     * dereference it, so startAoss or initAoss must run before them.
     */
    private AossNetworkAddr savedNetworkAddr = null;
    /**
     * Package-private. Both reconnect routines compare it with OBTAINING_IPADDR to tell a failure
     * while getting an address from other failures. This class never assigns it.
     */
    NetworkInfo.DetailedState lastDetailedState = null;
    /**
     * Incremented by the reconnect routines each time a failed try ended in OBTAINING_IPADDR. It
     * is never reset in this class, so counts carry over between routines run on the same
     * instance.
     */
    private int ipSetFailCount = 0;
    /**
     * Polled by connectProfile after a network request: 1 ends the wait as success, and any value
     * above 1 makes it return 2. It is set to 3 here when requestNetwork throws SecurityException.
     */
    int networkRequestState = 0;
    /**
     * Callback from the most recent network request made by connectProfile.
     * unregisterNetCallbackAndUnboundNetwork unregisters it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Lets isSdk11OrLater log the SDK level only on its first call.
     */
    private static boolean sdkLogged = false;
    /**
     * Each Supported flag holds a cached probe answer, and its Checked flag records that the
     * reflection probe has run, so each probe runs at most once per process.
     */
    private static boolean addRouteSupported = false;
    private static boolean addRouteChecked = false;
    private static boolean addGatewaySupported = false;
    private static boolean addGatewayChecked = false;

    private AossWifiController() {
    }

    /**
     * Class.getMethod throws NoSuchMethodException rather than returning null, so a missing
     * addGateway(InetAddress) ends in the catch with false. The != null test only turns a method
     * that was found into true. Below API 11, or without a context, it answers false without
     * looking.
     */
    private static boolean hasAddGatewayMethod() {
        boolean supported = false;

        if (context != null && isSdk11OrLater()) {
            try {
                supported = context.getClassLoader()
                        .loadClass("android.net.LinkProperties")
                        .getMethod("addGateway", InetAddress.class) != null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return supported;
    }

    /**
     * Runs the probe once and caches the answer. The Checked flag is set even when the probe ran
     * while context was still null, so that false answer is also kept for the life of the process.
     */
    private static boolean isAddGatewaySupported() {
        if (!addGatewayChecked) {
            addGatewaySupported = hasAddGatewayMethod();
            AossLog.logDebug(String.format("isAddGatewayMethodSupported(): %b", addGatewaySupported));
            addGatewayChecked = true;
        }
        return addGatewaySupported;
    }

    /**
     * Returns the connection's network id only when a saved profile carries that id, otherwise -1.
     * For example, a connection on id 4 with saved profiles 2 and 4 yields 4; with only profile 2
     * saved it yields -1. A null profile list also yields -1.
     */
    private static int getCurrentNetworkId() {

        int selectNetworkId = -1;
        if (context != null) {

            WifiManager wifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // The id from the live connection is the candidate, and the loop below only confirms
            // that a saved profile with that id exists.
            int connNetId = wifiManager.getConnectionInfo().getNetworkId();
            List<WifiConfiguration> profiles = wifiManager.getConfiguredNetworks();

            if (profiles != null) {
                for (WifiConfiguration wifiConfig : profiles) {
                    if (wifiConfig.networkId == connNetId) {
                        selectNetworkId = wifiConfig.networkId;
                        break;
                    }
                }
            }

        }

        return selectNetworkId;
    }

    /**
     * Finds the scan result whose BSSID equals the connected BSSID and returns its frequency in
     * MHz, as ScanResult reports it. Every failure returns 0: no context, no scan results, no
     * connection info, no BSSID, or no matching entry. reconnectRoutine and reconnectRoutine2
     * store this value as the reconnect band.
     */
    private static int getCurrentFrequency() {

        ScanResult selectedScanResult = null;

        if (context == null) {
            return 0;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        List<ScanResult> apList = null;
        // From API 23, scan results are read only when location permission is granted. Without it
        // apList stays null and the method returns 0.
        if (Build.VERSION.SDK_INT <= 22 || LocationUtil.isLocationPermissionGranted(context)) {
            apList = wifiManager.getScanResults();
        }

        // If scan results is null, result of Ap search may be failed
        if (apList == null) {
            return 0;
        }

        WifiInfo connectWifiInfo = wifiManager.getConnectionInfo();

        if (connectWifiInfo == null) {
            return 0;
        }

        // Return 0 if not connected to AP.
        if (connectWifiInfo.getBSSID() == null) {
            return 0;
        }

        // search the connected BSSID
        for (ScanResult scanResult : apList) {
            // Compares against the BSSID of the last scan only, so an access point that has not
            // been scanned since connecting gives 0.
            if (scanResult.BSSID.equals(connectWifiInfo.getBSSID())) {
                selectedScanResult = scanResult;
                break;
            }
        }

        if (selectedScanResult == null) {
            return 0;
        }

        AossLog.logDebug(String.format("Frequency: %d", selectedScanResult.frequency));

        return selectedScanResult.frequency;
    }

    // Reconnect to current AP. -- AossReconnectAp()
    private int reconnectWifi() {

        if (context == null) {
            return -1;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null) {
            return -1;
        }

        // The network id is read once, before the first disconnect, and every later try reuses it.
        int networkId = wifiInfo.getNetworkId();

        int connectResult = 0;

        for (int retry = 0; retry < 3; retry++) {

            AossLog.logVerbose("<<<Disconnecting>>>");
            // The -1 that disconnectWifi returns on cancel is ignored here; the cancel check on
            // the next line handles that case.
            disconnectWifi();

            if (cancelRequested) {
                break;// cancel
            }
            // The fixed 1 s pause sits between the disconnect and the reconnect. aossSleep returns
            // at once without sleeping when a cancel is already pending.
            aossSleep(1000);

            if (cancelRequested) {
                break;// cancel
            }

            AossLog.logVerbose("<<<Reconnecting>>>");

            for (int retry1 = 0; retry1 < 2; retry1++) {

                // The connect timer starts before the enable call, so its window covers the whole
                // attempt.
                watchDog.startTimer(1, AossProcessAdjust.getInstance().getApConnectWatchDogTime());

                // From API 17, enableNetwork(id, true) selects this profile and disables the
                // others. Older releases call reconnect() instead, which reconnects whatever
                // network is current.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    wifiManager.enableNetwork(networkId, true);
                } else {
                    wifiManager.reconnect();
                }

                // The receiver is registered after the enable call. registerConnectReceiver first
                // sets its ssid to null.
                registerConnectReceiver(connectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

                // Busy-waits until timer 1 stops being active. Receivers registered without a
                // Handler get their broadcasts on the main thread, so a receiver can only end this
                // loop early when the loop runs on another thread.
                while (watchDog.isActive(1)) {
                    Thread.yield();// cancellation point
                }

                watchDog.cancelTimer(1);

                unregisterReceiver(connectReceiver);

                // Expiry of timer 1 counts as no connection: the code waits 1 s and makes the
                // second inner try. After two expiries the outer loop disconnects and starts a new
                // round.
                if (watchDog.isFinished(1)) {
                    AossLog.logVerbose("<<<Failure>>");
                    aossSleep(1000);
                    connectResult = -1;
                    continue;
                }

                if (cancelRequested) {
                    AossLog.logVerbose("<<<Cancel>>>");
                    connectResult = -1;// cancel
                } else {
                    AossLog.logVerbose("<<<Success>>>");
                    connectResult = 0;
                }
                break;
            }

            // Leaves at once on success or cancel. Otherwise the -1 left by two timeouts leads to
            // another round, up to 3.
            if (connectResult == 0 || cancelRequested) {
                return connectResult;
            }
        }

        return connectResult;
    }

    /**
     * Re-enables every saved profile whose status is DISABLED. It passes false so the other
     * profiles stay enabled. Returns -1 only when there is no context, otherwise 0.
     */
    private int enableDisabledProfiles() {

        if (context == null) {
            return -1;
        }

        AossLog.logVerbose("--> " + this.getClass().getName() + ".AossChangeStatusProfile(true).");

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        List<WifiConfiguration> profiles = wifiManager.getConfiguredNetworks();

        // Profiles that were disabled by enableNetwork(id, true) calls during the session are
        // switched back on here.
        for (WifiConfiguration config : profiles) {
            if (config.status == WifiConfiguration.Status.DISABLED) {
                wifiManager.enableNetwork(config.networkId, false);
            }
        }

        return 0;
    }

    /**
     * Unregisters every receiver that registerReceiver recorded and that has not been removed yet,
     * then drops the list. startAoss or initAoss creates a new list for the next session.
     */
    private void unregisterAllReceivers() {
        if (registeredReceivers == null) {
            return;
        }

        // unregisterReceiver() removes entries, so iterate over a copy
        for (Object sr : new ArrayList(registeredReceivers)) {
            BroadcastReceiver broadcastReceiver = (BroadcastReceiver) sr;
            unregisterReceiver(broadcastReceiver);
            AossLog.logDebug("test");
        }

        // The copied loop has already emptied the list through unregisterReceiver; clear() and the
        // null assignment only end the list's use.
        registeredReceivers.clear();
        registeredReceivers = null;

        AossLog.logDebug("Removed receiver for AOSS.");
    }

    /**
     * Fills networkAddr with one profile's saved IP settings: useStaticIp (1 for STATIC, else 0),
     * address, netmask, gateway and up to two DNS servers as dotted strings. The source depends on
     * API level: IpConfiguration by reflection from 21, hidden WifiConfiguration fields from 11,
     * and global Settings.System values below 11. Returns -1 without a context or when a needed
     * hidden method is absent on 21+, and 0 otherwise, even if a reflective step threw. Fields
     * written before the throw keep their new values; the rest keep their old ones.
     */
    public static int readNetworkAddr(int networkId, AossNetworkAddr networkAddr) {

        if (context == null) {
            return -1;
        }

        if (isSdk21OrLater()) {
            try {
                // A missing profile leaves profile null, so the next line throws
                // NullPointerException. The catch below swallows it and the method returns 0 with
                // networkAddr untouched.
                WifiConfiguration profile = getConfigurationById(networkId);

                Method method = null;
                Method[] methods = profile.getClass().getDeclaredMethods();
                Method getIpAssignmentMethod = null;
                Method getStaticIpConfigurationMethod = null;
                // On API 21+ the IpAssignment enum is nested in IpConfiguration. The pre-21 branch
                // loads it from WifiConfiguration instead.
                Class ipAssignmentClass = context.getClassLoader().loadClass("android.net.IpConfiguration$IpAssignment");

                // The hidden methods are found by name among the declared methods. If a name
                // occurs more than once, the last match in array order is kept.
                for (Method m : methods) {
                    if (m.getName().equals("getIpAssignment")) {
                        getIpAssignmentMethod = m;
                    }
                    if (m.getName().equals("getStaticIpConfiguration")) {
                        getStaticIpConfigurationMethod = m;
                    }
                }

                if (getIpAssignmentMethod == null) {
                    return -1;
                }
                if (getStaticIpConfigurationMethod == null) {
                    return -1;
                }

                // valueOf("STATIC") returns the enum's single STATIC constant, so the !=
                // comparison below compares identity correctly.
                Object staticIpAssignmentObject = ipAssignmentClass.getMethod("valueOf", String.class).invoke(null, new String("STATIC"));
                Object getStaticIpConfigurationResult = getStaticIpConfigurationMethod.invoke(profile);
                Class linkPropertiesClass = context.getClassLoader().loadClass("android.net.LinkProperties");

                methods = getStaticIpConfigurationResult.getClass().getDeclaredMethods();
                for (Method m : methods) {
                    if (m.getName().equals("toLinkProperties")) {
                        method = m;
                        break;
                    }
                }
                if (method == null) {
                    return -1;
                }
                // Turns the static configuration into a LinkProperties, passing "AOSS" as its
                // string argument. If getStaticIpConfiguration returned null, the getClass() call
                // above has already thrown, and useStaticIp has not been written yet.
                Object linkProperties = method.invoke(getStaticIpConfigurationResult, "AOSS");

                // Any assignment other than STATIC, such as DHCP, is recorded as 0.
                if (getIpAssignmentMethod.invoke(profile) != staticIpAssignmentObject) {
                    networkAddr.useStaticIp = 0;
                } else {
                    networkAddr.useStaticIp = 1;
                }


                Inet4Address ipAddr = null;
                Inet4Address gateway = null;
                Integer preFix = null;
                Inet4Address dns1 = null;
                Inet4Address dns2 = null;
                method = linkPropertiesClass.getMethod("getLinkAddresses");
                method.setAccessible(true);
                // setAccessible is applied even though these methods were found with getMethod. A
                // null collection skips the address and prefix entirely.
                Collection<Object> linkAddresses = (Collection<Object>) method.invoke(linkProperties);
                if (linkAddresses != null) {
                    Object[] linkAddresseArray = linkAddresses.toArray();
                    Class linkAddressClass = context.getClassLoader().loadClass("android.net.LinkAddress");

                    Method getAddressMethod = linkAddressClass.getMethod("getAddress");
                    getAddressMethod.setAccessible(true);
                    Method getNetworkPrefixLengthMethod = linkAddressClass.getMethod("getNetworkPrefixLength");
                    getNetworkPrefixLengthMethod.setAccessible(true);
                    // Each address overwrites the previous one, so ipAddr and preFix come from the
                    // last link address. A non-IPv4 address fails the cast, and this branch's
                    // ClassCastException catch ends the whole read.
                    for (Object obj : linkAddresseArray) {
                        ipAddr = (Inet4Address) getAddressMethod.invoke(obj);
                        preFix = (Integer) getNetworkPrefixLengthMethod.invoke(obj);
                    }
                }
                //Gateway Address==============================================================
                Method getRoutesMethod = linkPropertiesClass.getMethod("getRoutes");
                // Reads the routes of the LinkProperties built from the static configuration, not
                // those of the live connection.
                getRoutesMethod.setAccessible(true);
                Collection<Object> linkRoutes = (Collection<Object>) getRoutesMethod.invoke(linkProperties);
                if (linkRoutes != null) {
                    Class RoutesClass = context.getClassLoader().loadClass("android.net.RouteInfo");
                    Method getGatewayMethod = RoutesClass.getMethod("getGateway");
                    Method isDefaultRouteMethod = RoutesClass.getMethod("isDefaultRoute");
                    // Only the gateway of the first default route is kept.
                    for (Object obj : linkRoutes.toArray()) {
                        if ((Boolean) isDefaultRouteMethod.invoke(obj) == true) {
                            gateway = (Inet4Address) getGatewayMethod.invoke(obj);
                            break;
                        }
                    }
                }
                //==============================================================================
                Method getDnsesMethod = linkPropertiesClass.getMethod("getDnsServers");
                getDnsesMethod.setAccessible(true);
                Collection<Object> dnses = (Collection<Object>) getDnsesMethod.invoke(linkProperties);
                if (dnses != null) {
                    int count = 0;
                    // Keeps the first two DNS entries and stops at the third. For example, [a, b,
                    // c] gives dns1=a and dns2=b, and [a] gives dns1=a with dns2 left null.
                    for (Object dns : dnses.toArray()) {
                        if (count == 0) {
                            dns1 = (Inet4Address) dns;
                        } else if (count == 1) {
                            dns2 = (Inet4Address) dns;
                        } else {
                            break;
                        }
                        count++;
                    }
                }

                AossLog.logVerbose("result : " +
                        (ipAddr != null ? ipAddr : "(null)") + ", " +
                        (preFix != null ? preFix.toString() : "(null)") + ", " +
                        (gateway != null ? gateway : "(null)") + ", " +
                        (dns1 != null ? dns1 : "(null)") + ", " +
                        (dns2 != null ? dns2 : "(null)") + ".");

                // update settings array.
                networkAddr.ipAddress = (ipAddr != null ? ipToString(ipAddr) : null);
                networkAddr.gateway = (gateway != null ? ipToString(gateway) : null);
                networkAddr.dns1 = (dns1 != null ? ipToString(dns1) : null);
                networkAddr.dns2 = (dns2 != null ? ipToString(dns2) : null);
                // The netmask is only overwritten when a prefix was found. prefixToNetmask returns
                // null for prefixes outside 1..30, so a /31 or /32 address stores a null netmask.
                if (preFix != null) {
                    networkAddr.netmask = prefixToNetmask(preFix);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

        } else if (isSdk11OrLater()) {
            try {
                WifiConfiguration profile = getConfigurationById(networkId);
                // Before API 21 ipAssignment and linkProperties are hidden fields of
                // WifiConfiguration itself. They are read directly after setAccessible.
                Field field = profile.getClass().getDeclaredField("ipAssignment");
                field.setAccessible(true);
                Object ipAssignment = field.get(profile);

                Class ipAssignmentClass;
                ipAssignmentClass = context.getClassLoader().loadClass("android.net.wifi.WifiConfiguration$IpAssignment");

                Object compare = ipAssignmentClass.getMethod("valueOf", String.class).invoke(null, new String("STATIC"));
                // In this branch linkProperties is the profile's stored object itself, not one
                // converted from a static configuration.
                Field linkPropertiesField = profile.getClass().getDeclaredField("linkProperties");
                linkPropertiesField.setAccessible(true);
                Object linkProperties = linkPropertiesField.get(profile);
                Class linkPropertiesClass = context.getClassLoader().loadClass("android.net.LinkProperties");

                // Identity comparison against the STATIC enum constant, the same as in the API 21
                // branch.
                if (ipAssignment != compare) {
                    networkAddr.useStaticIp = 0;
                } else {
                    networkAddr.useStaticIp = 1;
                }

                Inet4Address ipAddr = null;
                Inet4Address gateway = null;
                Integer preFix = null;
                Inet4Address dns1 = null;
                Inet4Address dns2 = null;
                Method method = linkPropertiesClass.getMethod("getLinkAddresses");
                method.setAccessible(true);
                Collection<Object> linkAddresses = (Collection<Object>) method.invoke(linkProperties);
                if (linkAddresses != null) {
                    Object[] linkAddresseArray = linkAddresses.toArray();
                    Class linkAddressClass = context.getClassLoader().loadClass("android.net.LinkAddress");

                    Method getAddressMethod = linkAddressClass.getMethod("getAddress");
                    getAddressMethod.setAccessible(true);
                    Method getNetworkPrefixLengthMethod = linkAddressClass.getMethod("getNetworkPrefixLength");
                    getNetworkPrefixLengthMethod.setAccessible(true);
                    for (Object obj : linkAddresseArray) {
                        ipAddr = (Inet4Address) getAddressMethod.invoke(obj);
                        preFix = (Integer) getNetworkPrefixLengthMethod.invoke(obj);
                    }
                }
                //Gateway Address==============================================================
                if (isAddRouteSupported()) {
                    // Three gateway layouts are probed in this order: RouteInfo routes (the
                    // default route's gateway), a gateway collection (its first entry), and a
                    // single getGateway() value. setAossNetworkAddr writes the gateway using the
                    // same order.
                    Method getRoutesMethod = linkPropertiesClass.getMethod("getRoutes");
                    getRoutesMethod.setAccessible(true);
                    Collection<Object> linkRoutes = (Collection<Object>) getRoutesMethod.invoke(linkProperties);
                    if (linkRoutes != null) {
                        Class RoutesClass = context.getClassLoader().loadClass("android.net.RouteInfo");
                        Method getGatewayMethod = RoutesClass.getMethod("getGateway");
                        Method isDefaultRouteMethod = RoutesClass.getMethod("isDefaultRoute");
                        for (Object obj : linkRoutes.toArray()) {
                            if ((Boolean) isDefaultRouteMethod.invoke(obj) == true) {
                                gateway = (Inet4Address) getGatewayMethod.invoke(obj);
                                break;
                            }
                        }
                    }
                } else if (isAddGatewaySupported()) {
                    Method getGatewaysMethod = linkPropertiesClass.getMethod("getGateways");
                    getGatewaysMethod.setAccessible(true);
                    Collection<Object> linkGateways = (Collection<Object>) getGatewaysMethod.invoke(linkProperties);
                    if (linkGateways != null) {
                        // A null collection leaves gateway null. An empty one also leaves it null,
                        // because the loop body never runs.
                        gateway = null;
                        for (Object obj : linkGateways.toArray()) {
                            gateway = (Inet4Address) obj;
                            break;
                        }
                    }

                } else {
                    // Last fallback, for LinkProperties that have neither addRoute nor addGateway.
                    // It holds a single gateway address.
                    Method getGatewayMethod = linkPropertiesClass.getMethod("getGateway");
                    getGatewayMethod.setAccessible(true);
                    gateway = (Inet4Address) getGatewayMethod.invoke(linkProperties);
                }

                //==============================================================================
                Method getDnsesMethod = linkPropertiesClass.getMethod("getDnses");
                // On these releases the DNS getter is named getDnses, not getDnsServers as on the
                // API 21 path.
                getDnsesMethod.setAccessible(true);
                Collection<Object> dnses = (Collection<Object>) getDnsesMethod.invoke(linkProperties);
                if (dnses != null) {
                    int count = 0;
                    for (Object dns : dnses.toArray()) {
                        if (count == 0) {
                            dns1 = (Inet4Address) dns;
                        } else if (count == 1) {
                            dns2 = (Inet4Address) dns;
                        } else {
                            break;
                        }
                        count++;
                    }
                }

                AossLog.logVerbose("result : " +
                        (ipAddr != null ? ipAddr : "(null)") + ", " +
                        (preFix != null ? preFix.toString() : "(null)") + ", " +
                        (gateway != null ? gateway : "(null)") + ", " +
                        (dns1 != null ? dns1 : "(null)") + ", " +
                        (dns2 != null ? dns2 : "(null)") + ".");

                // update settings array.
                networkAddr.ipAddress = (ipAddr != null ? ipToString(ipAddr) : null);
                networkAddr.gateway = (gateway != null ? ipToString(gateway) : null);
                networkAddr.dns1 = (dns1 != null ? ipToString(dns1) : null);
                networkAddr.dns2 = (dns2 != null ? ipToString(dns2) : null);
                if (preFix != null) {
                    networkAddr.netmask = prefixToNetmask(preFix);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else {

            // Below API 11 the static settings are device-wide Settings.System values, so
            // networkId has no effect. A missing WIFI_USE_STATIC_IP entry is logged and read as 0.
            ContentResolver mContentResolver = context.getContentResolver();
            try {
                networkAddr.useStaticIp = Settings.System.getInt(mContentResolver, Settings.System.WIFI_USE_STATIC_IP);
            } catch (Settings.SettingNotFoundException e) {
                AossLog.logError("Static ip setting outbreak exception.", e);
                networkAddr.useStaticIp = 0;
            }

            networkAddr.ipAddress = Settings.System.getString(mContentResolver, Settings.System.WIFI_STATIC_IP);
            networkAddr.netmask = Settings.System.getString(mContentResolver, Settings.System.WIFI_STATIC_NETMASK);
            networkAddr.gateway = Settings.System.getString(mContentResolver, Settings.System.WIFI_STATIC_GATEWAY);
            networkAddr.dns1 = Settings.System.getString(mContentResolver, Settings.System.WIFI_STATIC_DNS1);
            networkAddr.dns2 = Settings.System.getString(mContentResolver, Settings.System.WIFI_STATIC_DNS2);
        }

        return 0;
    }

    /**
     * Writes back the saved network id for each security type whose SSID matches a saved profile.
     * Bits 1, 2, 4 and 8 of aossSecureFlag select WEP40, WEP104, WPA‑PSK TKIP and WPA‑PSK AES.
     * createAossProfiles passes the 11g set with the flags unchanged and the 11a set with the
     * flags shifted right by 8, so 0x808 selects AES in both sets. Returns -1 only without a
     * context.
     */
    private static int updateSecureProfileIds(int aossSecureFlag, AossSecureInfo secureInfo) {

        if (context == null) {
            return -1;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        List<WifiConfiguration> profiles = wifiManager.getConfiguredNetworks();

        String regSsid;

        for (WifiConfiguration config : profiles) {
            // Saved SSIDs are stored in double quotes, so dropping the first and last characters
            // gives the bare name. The continue statements assign each profile to at most one
            // type.
            regSsid = config.SSID.substring(1, config.SSID.length() - 1);
            // Search same ssid in the list
            // if ssid matches, save networkId to member value.
            if (((aossSecureFlag & 1) != 0) && secureInfo.getWep40Ssid().equals(regSsid)) {
                secureInfo.setWep40Id(config.networkId);
                AossLog.logDebug("find WEP40 network id[" + config.networkId + "]");
                continue;
            }
            if (((aossSecureFlag & 2) != 0) && secureInfo.getWep104Ssid().equals(regSsid)) {
                secureInfo.setWep104Id(config.networkId);
                AossLog.logDebug("find WEP104 network id[" + config.networkId + "]");
                continue;
            }
            if (((aossSecureFlag & 4) != 0) && secureInfo.getWpaPskTkipSsid().equals(regSsid)) {
                secureInfo.setWpaPskTkipId(config.networkId);
                AossLog.logDebug("find TKIP network id[" + config.networkId + "]");
                continue;
            }
            if (((aossSecureFlag & 8) != 0) && secureInfo.getWpaPskAesSsid().equals(regSsid)) {
                secureInfo.setWpaPskAesId(config.networkId);
                AossLog.logDebug("find AES network id[" + config.networkId + "]");
            }
        }

        return 0;
    }

    /**
     * Accepts a passphrase of 8 to 63 characters. For example, a length of 8 passes, while 7 or 64
     * returns -1 and leaves the profile unchanged.
     */
    private static int setWpaPskKey(WifiConfiguration profile, String preSharedKey) {

        int ret = 0;

        if (preSharedKey.length() < 8 || 63 < preSharedKey.length()) {
            AossLog.logDebug("AES Pre Shared Key error. [" + preSharedKey.length() + "]");
            return -1;
        }

        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // WifiConfiguration reads a quoted preSharedKey as an ASCII passphrase.
        profile.preSharedKey = "\"" + preSharedKey + "\"";

        return ret;
    }

    /**
     * Turns on open and shared-key authentication with no key management, which is static WEP, and
     * stores key i in wepKeys slot i. Every key must be exactly wepLength characters long;
     * otherwise -1 is returned and the slots already filled stay written. Slot 0 is set as the
     * transmit key.
     */
    private static int setWepKeys(WifiConfiguration profile, List keys, int wepLength) {
        int ret = 0;

        // Shared Openの関連設定
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        // 暗号キーの設定
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);

            // Wep分のキー長チェック
            if (key.length() != wepLength) {
                AossLog.logError("WEP key length error. key[" + i + "]");
                return -1;
            }

            // ASCII等の場合は文字列のダブルクォーテンションで前後をくくる
            if (wepLength == 5 || wepLength == 13) {
                // Keys of 5 or 13 characters are quoted as ASCII keys. Any other length, such as a
                // string of hex digits, is stored unquoted.
                profile.wepKeys[i] = "\"" + key + "\"";
            } else {
                profile.wepKeys[i] = key;
            }
        }

        // 暗号キーIndexの設定
        profile.wepTxKeyIndex = 0;

        return ret;
    }

    /**
     * Wraps one key in a list for createProfileWithKeys. Returns the new or updated network id, or
     * -1.
     */
    public static int createSingleKeyProfile(String ssid, String key, int securityMode) {

        List<String> keys = new ArrayList<String>();
        keys.add(key);
        return createProfileWithKeys(ssid, keys, securityMode);
    }

    /**
     * Builds a profile that allows every WEP, TKIP and CCMP cipher and both WPA and RSN, then
     * saves it. On API 21+ it updates a saved profile with the same SSID; below 21 it removes
     * every such profile and adds a new one. The priority is one above the highest among all saved
     * profiles, so saved priorities 3 and 7 give 8. Returns the id from addNetwork or
     * updateNetwork (-1 on failure), or -1 for a bad SSID or key or a missing context.
     */
    private static int createProfileWithKeys(String ssid, List keys, int securityMode) {

        int networkId = -1;

        if (context == null) {
            return networkId;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // The SSID must be 1 to 63 characters long; an empty string and a 64-character string are
        // both rejected.
        if (ssid.length() <= 0 || 64 <= ssid.length()) {
            AossLog.logError("SSID length error. ssid : " + ssid);
            return networkId;
        }

        int maxPriority = 0;
        int tmpId = -1;

        // List the profile and find out if there are any profiles matching ssid
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

        for (WifiConfiguration w : list) {

            // Removes the quotes the framework stores around SSIDs. On API 21+, if several
            // profiles match, the id of the last one is kept.
            String tmpSsid = w.SSID.substring(1, w.SSID.length() - 1);

            // Compare the network SSID with SSID requested
            if (ssid.equals(tmpSsid)) {

                // On API 21+ the existing profile is updated in place under its id. Older releases
                // delete it so that addNetwork below starts clean.
                if (isSdk21OrLater()) {

                    tmpId = w.networkId;

                } else {

                    wifiManager.removeNetwork(w.networkId);

                }
            }
            // Find profile having the highest priority
            if (maxPriority < w.priority) {
                // All saved profiles count toward the maximum here, not only those with the same
                // SSID.
                maxPriority = w.priority;
            }
        }

        AossLog.logDebug("max priority = " + maxPriority);

        // Fill out the profile fields
        WifiConfiguration profile = new WifiConfiguration();

        if (isSdk21OrLater()) {

            profile.networkId = tmpId;

        } else {

            profile.networkId = -1;

        }

        // SSID , etc.
        profile.SSID = "\"" + ssid + "\"";

        // 全ての認証方式を許可
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

        profile.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        profile.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        // One above the highest saved priority, which places this profile ahead of every other
        // saved profile by priority.
        profile.priority = maxPriority + 1;

        //　暗号方式の設定
        switch (securityMode) {
            // Modes 0 and 1 are WEP, with the key length taken from the first key; modes 2 and 3
            // are WPA‑PSK. Any other mode, such as -1, produces an open network and never reads
            // keys.
            case 0:
            case 1:
                if (setWepKeys(profile, keys, ((String) keys.get(0)).length()) != 0) {
                    return networkId;
                }
                break;
            case 2:
            case 3:
                if (setWpaPskKey(profile, (String) keys.get(0)) != 0) {
                    return networkId;
                }
                break;
            default:
                profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }

        // Update the existing profile, or add a new one.
        if (profile.networkId != -1) {
            // On API 21+ networkId stays -1 when no profile with the same SSID was found, so that
            // case also falls through to addNetwork.
            networkId = wifiManager.updateNetwork(profile);
        } else {
            networkId = wifiManager.addNetwork(profile);
        }

        AossLog.logDebug("AossCreatProfile. id [" + networkId + "] ssid :" + profile.SSID);

        return networkId;
    }

    /**
     * Follows the same build-and-save flow as createProfileWithKeys with two differences. The new
     * priority is one above the highest among profiles with the same SSID only, or 1 when there
     * are none. WEP keys go through setWepKeysAoss2, which allows empty slots and a chosen
     * transmit key. wlanConnect calls it with null keys and mode -1, which takes the open-network
     * branch and never touches keys.
     */
    public static int createAoss2Profile(String ssid, List keys, int securityMode, int keyId) {

        int networkId = -1;

        if (context == null) {
            return networkId;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (ssid.length() <= 0 || 64 <= ssid.length()) {
            AossLog.logError("SSID length error. ssid : " + ssid);
            return networkId;
        }

        int maxPriority = 0;
        int tmpId = -1;

        // List the profile and find out if there are any profiles matching ssid
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

        for (WifiConfiguration w : list) {

            String tmpSsid = w.SSID.substring(1, w.SSID.length() - 1);

            // Compare the network SSID with SSID requested
            if (ssid.equals(tmpSsid)) {

                if (isSdk21OrLater()) {

                    tmpId = w.networkId;

                } else {

                    wifiManager.removeNetwork(w.networkId);

                }

                // Only profiles with the same SSID feed the maximum here, unlike
                // createProfileWithKeys, which uses all saved profiles.
                if (maxPriority < w.priority) {
                    maxPriority = w.priority;
                }
            }
        }

        AossLog.logDebug("max priority = " + maxPriority);

        // Fill out the profile fields
        WifiConfiguration profile = new WifiConfiguration();

        if (isSdk21OrLater()) {

            profile.networkId = tmpId;

        } else {

            profile.networkId = -1;

        }

        // SSID , etc.
        profile.SSID = "\"" + ssid + "\"";

        // 全ての認証方式を許可
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

        profile.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        profile.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        // For example, a single earlier same-SSID profile with priority 4 gives 5, and no such
        // profile gives 1.
        profile.priority = maxPriority + 1;

        //　暗号方式の設定

        switch (securityMode) {
            case 0:
            case 1:
                // Its return value is ignored: setWepKeysAoss2 never rejects a key length.
                setWepKeysAoss2(profile, keys, keyId);
                break;
            case 2:
            case 3:
                if (setWpaPskKey(profile, (String) keys.get(0)) != 0) {
                    return networkId;
                }
                break;
            default:
                profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }

        // Update the existing profile, or add a new one.
        if (profile.networkId != -1) {
            networkId = wifiManager.updateNetwork(profile);
        } else {
            networkId = wifiManager.addNetwork(profile);
        }

        AossLog.logDebug("Aoss2CreateProfile. id [" + networkId + "] ssid :" + profile.SSID);


        return networkId;
    }

    /**
     * Writes the adapter MAC reported by WifiInfo into byteBuffer as six bytes. Returns 0 on
     * success, and -1 without a context or when the string cannot be parsed.
     */
    public static int getMacAddressInto(final ByteBuffer byteBuffer) {
        if (context == null) {
            return -1;
        }

        // Fetch the new Mac addr at here.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return parseMacAddress(byteBuffer, wifiManager.getConnectionInfo().getMacAddress());
    }

    /**
     * Accepts two text forms: 12 bare hex digits such as "001122AABBCC", read as 6 pairs, or 17
     * characters split on ':', '.', '-' or space, such as "00:11:22:aa:bb:cc". Octets are put at
     * the buffer's current position, so the caller must leave room for 6 bytes. A bad hex digit
     * ends in the NumberFormatException catch, with earlier octets already written and a result of
     * -1.
     */
    private static int parseMacAddress(final ByteBuffer byteBuffer, final String macaddr) {

        int ret = -1;

        try {

            // A null string is logged and returns -1 without touching the buffer.
            if (macaddr == null) {

                AossLog.logError("unexpected value. Mac addr = null.");

            } else if (macaddr.length() == 12) {

                for (int i = 0; i < macaddr.length(); i += 2) {

                    AossLog.logVerbose(macaddr.substring(i, i + 2));

                    int octet = Integer.parseInt(macaddr.substring(i, i + 2), 16);

                    // & 0xff keeps the low byte; values above 127 are stored as negative bytes, so
                    // 0xAA is put as -86.
                    byteBuffer.put((byte) (octet & 0xff));
                }

                ret = 0;

            } else if (macaddr.length() == 17) {

                // The split accepts mixed separators, so "00-11:22.33 44:55" also yields six
                // parts.
                String octets[] = macaddr.split(":|\\.|-| ");

                for (String part : octets) {

                    AossLog.logVerbose(part);

                    int octet = Integer.parseInt(part, 16);

                    byteBuffer.put((byte) (octet & 0xff));
                }

                ret = 0;

            } else {

                AossLog.logError("unexpected value. Mac addr = '" + macaddr + "'");

            }

        } catch (NumberFormatException nfe) {

            AossLog.logError("unexptected value. Mac addr = '" + macaddr + "'", nfe);
        }

        return ret;
    }

    public static int removeAoss2Profiles(Aoss2Info aossInfo) {
        if (context == null) {
            return -1;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Index 0 is the 11a profile and index 1 the 11g profile; the default case never runs.
        for (int i = 0; i < 2; i++) {

            int networkId = -1;
            switch (i) {
                case 0:
                    networkId = aossInfo.securityInfo11a.networkId;
                    break;
                case 1:
                    networkId = aossInfo.securityInfo11g.networkId;
                    break;
                default:
                    break;
            }
            // Negative ids are skipped. A failed removal is only logged, and the loop goes on to
            // the other profile.
            if (networkId >= 0) {
                if (!wifiManager.removeNetwork(networkId)) {
                    AossLog.logWarn("profile delete return failed. netId = " + networkId);
                } else {
                    AossLog.logDebug("profile deleted. netId = " + networkId);
                }
            }

        }

        // Persists the removals. Only a failed save makes the method return -1.
        if (!wifiManager.saveConfiguration()) {
            AossLog.logError("WifiManager.saveConfiguration() is failed.");
            return -1;
        }

        return 0;
    }

    /**
     * Creates one profile for each security type whose bit is set in supportSecurity: 1, 2, 4 and
     * 8 for the 11g set, and 0x100, 0x200, 0x400 and 0x800 for the 11a set (WEP40, WEP104, TKIP,
     * AES). Below API 23 any failure returns -1. From API 23, a failure for an SSID that already
     * has a saved profile is tolerated: that SSID is added to the registered list, a
     * creation-failed flag is set and -1 is stored as the id. Returns -2 without saving when every
     * requested profile failed this way.
     */
    public static int createAossProfiles(AossInfo aossInfo) {
        int ret = 0;

        if (context == null) {
            return -1;
        }

        short supportSecurity = aossInfo.getSupportSecurity();
        AossSecureInfo info11g = aossInfo.getSecureInfo11g();
        AossSecureInfo info11a = aossInfo.getSecureInfo11a();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // List the profile and find out if there are any profiles matching ssids
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

            // Marks which requested SSIDs already exist as saved profiles, accepting both the
            // quoted and the bare form. The else-if chain marks at most one type per saved
            // profile, checking 11a before 11g.
            for (WifiConfiguration w : list) {

                String s = w.SSID;

                if ((supportSecurity & 0x100) != 0
                        && (s.equals(info11a.getWep40Ssid()) || s.equals("\"" + info11a.getWep40Ssid() + "\""))) {
                    info11a.setExistsWep40Profile(true);
                } else if ((supportSecurity & 0x200) != 0
                        && (s.equals(info11a.getWep104Ssid()) || s.equals("\"" + info11a.getWep104Ssid() + "\""))) {
                    info11a.setExistsWep104Profile(true);
                } else if ((supportSecurity & 0x400) != 0
                        && (s.equals(info11a.getWpaPskTkipSsid()) || s.equals("\"" + info11a.getWpaPskTkipSsid() + "\""))) {
                    info11a.setExistsWpaPskTkipProfile(true);
                } else if ((supportSecurity & 0x800) != 0
                        && (s.equals(info11a.getWpaPskAesSsid()) || s.equals("\"" + info11a.getWpaPskAesSsid() + "\""))) {
                    info11a.setExistsWpaPskAesProfile(true);
                } else if ((supportSecurity & 1) != 0
                        && (s.equals(info11g.getWep40Ssid()) || s.equals("\"" + info11g.getWep40Ssid() + "\""))) {
                    info11g.setExistsWep40Profile(true);
                } else if ((supportSecurity & 2) != 0
                        && (s.equals(info11g.getWep104Ssid()) || s.equals("\"" + info11g.getWep104Ssid() + "\""))) {
                    info11g.setExistsWep104Profile(true);
                } else if ((supportSecurity & 4) != 0
                        && (s.equals(info11g.getWpaPskTkipSsid()) || s.equals("\"" + info11g.getWpaPskTkipSsid() + "\""))) {
                    info11g.setExistsWpaPskTkipProfile(true);
                } else if ((supportSecurity & 8) != 0
                        && (s.equals(info11g.getWpaPskAesSsid()) || s.equals("\"" + info11g.getWpaPskAesSsid() + "\""))) {
                    info11g.setExistsWpaPskAesProfile(true);
                }
            }
        }

        int unregisteredNum = 0;
        int registerNum = 0;

        if ((supportSecurity & 1) != 0) {
            registerNum++;
            // Creation order is 11g WEP40, 11a WEP40, 11g WEP104, 11a WEP104, then TKIP and AES in
            // the same pattern. An early return -1 leaves the profiles created so far in place,
            // unsaved.
            int netId = createWep40Profile(info11g);
            // On API 23+ the exists flags set by the loop above decide whether a failure is
            // tolerated. Below 23 any negative id is fatal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (netId < 0) {
                    if (info11g.existsWep40Profile()) {
                        unregisteredNum++;
                        aossInfo.addRegisteredSsid(info11g.getWep40Ssid());
                        aossInfo.setIs11gWep40ProfileCreationFailed(true);
                    } else {
                        return -1;
                    }
                }
            } else if (netId < 0) {
                return -1;
            }
            // On a tolerated failure netId is -1, so this stores -1. The reconnect routines then
            // fall back to a lookup by SSID.
            info11g.setWep40Id(netId);
            AossLog.logDebug("11G WEP40 add network id[" + netId + "].");
        }
        if ((supportSecurity & 0x100) != 0) {
            registerNum++;
            int netId = createWep40Profile(info11a);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (netId < 0) {
                    if (info11a.existsWep40Profile()) {
                        unregisteredNum++;
                        aossInfo.addRegisteredSsid(info11a.getWep40Ssid());
                        aossInfo.setIs11aWep40ProfileCreationFailed(true);
                    } else {
                        return -1;
                    }
                }
            } else if (netId < 0) {
                return -1;
            }
            info11a.setWep40Id(netId);
            AossLog.logDebug("11A WEP40 add network id[" + netId + "].");
        }
        if ((supportSecurity & 2) != 0) {
            registerNum++;
            int netId = createWep104Profile(info11g);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (netId < 0) {
                    if (info11g.existsWep104Profile()) {
                        unregisteredNum++;
                        aossInfo.addRegisteredSsid(info11g.getWep104Ssid());
                        aossInfo.setIs11gWep104ProfileCreationFailed(true);
                    } else {
                        return -1;
                    }
                }
            } else if (netId < 0) {
                return -1;
            }
            info11g.setWep104Id(netId);
            AossLog.logDebug("11G WEP104 add network id[" + netId + "].");
        }
        if ((supportSecurity & 0x200) != 0) {
            registerNum++;
            int netId = createWep104Profile(info11a);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (netId < 0) {
                    if (info11a.existsWep104Profile()) {
                        unregisteredNum++;
                        aossInfo.addRegisteredSsid(info11a.getWep104Ssid());
                        aossInfo.setIs11aWep104ProfileCreationFailed(true);
                    } else {
                        return -1;
                    }
                }
            } else if (netId < 0) {
                return -1;
            }
            info11a.setWep104Id(netId);
            AossLog.logDebug("11A WEP104 add network id[" + netId + "].");

        }
        if ((supportSecurity & 4) != 0) {
            registerNum++;
            int netId = createTkipProfile(info11g);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (netId < 0) {
                    if (info11g.existsWpaPskTkipProfile()) {
                        unregisteredNum++;
                        aossInfo.addRegisteredSsid(info11g.getWpaPskTkipSsid());
                        aossInfo.setIs11gWpaPskTkipProfileCreationFailed(true);
                    } else {
                        return -1;
                    }
                }
            } else if (netId < 0) {
                return -1;
            }
            info11g.setWpaPskTkipId(netId);
            AossLog.logDebug("11G TKIP add network id[" + netId + "].");
        }
        if ((supportSecurity & 0x400) != 0) {
            registerNum++;
            int netId = createTkipProfile(info11a);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (netId < 0) {
                    if (info11a.existsWpaPskTkipProfile()) {
                        unregisteredNum++;
                        aossInfo.addRegisteredSsid(info11a.getWpaPskTkipSsid());
                        aossInfo.setIs11aWpaPskTkipProfileCreationFailed(true);
                    } else {
                        return -1;
                    }
                }
            } else if (netId < 0) {
                return -1;
            }
            info11a.setWpaPskTkipId(netId);
            AossLog.logDebug("11A TKIP add network id[" + netId + "].");
        }
        if ((supportSecurity & 8) != 0) {
            registerNum++;
            int netId = createAesProfile(info11g);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (netId < 0) {
                    if (info11g.existsWpaPskAesProfile()) {
                        unregisteredNum++;
                        aossInfo.addRegisteredSsid(info11g.getWpaPskAesSsid());
                        aossInfo.setIs11gWpaPskAesProfileCreationFailed(true);
                    } else {
                        return -1;
                    }
                }
            } else if (netId < 0) {
                return -1;
            }
            info11g.setWpaPskAesId(netId);
            AossLog.logDebug("11G AES add network id[" + netId + "].");
        }
        if ((supportSecurity & 0x800) != 0) {
            registerNum++;
            int netId = createAesProfile(info11a);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (netId < 0) {
                    if (info11a.existsWpaPskAesProfile()) {
                        unregisteredNum++;
                        aossInfo.addRegisteredSsid(info11a.getWpaPskAesSsid());
                        aossInfo.setIs11aWpaPskAesProfileCreationFailed(true);
                    } else {
                        return -1;
                    }
                }
            } else if (netId < 0) {
                return -1;
            }
            info11a.setWpaPskAesId(netId);
            AossLog.logDebug("11A AES add network id[" + netId + "].");
        }


        // Counts are compared as totals. For example, supportSecurity 0x0808 requests two
        // profiles: if both fail for existing SSIDs, the counts are 2 and 2 and -2 is returned; if
        // only one fails, the method goes on. No bits set gives 0 and 0, which also returns -2.
        if ((unregisteredNum == registerNum)) {
            return -2; // 不明なSSIDの登録による失敗、接続までは出来る可能性
        }


        // Save the profile to disk when profile creation is successful
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Profiles are saved before the ids are looked up again by SSID. The 11g pass uses the
        // flags as given, and the 11a pass uses them shifted right by 8 so that 0x100..0x800 line
        // up with 1..8. The 11a pass runs only if the 11g pass returned 0.
        if (!wifiManager.saveConfiguration()) {
            AossLog.logError("WifiManager.saveConfiguration() is failed.");
            return -1;
        }

        // Update the profile ids
        if (updateSecureProfileIds(aossInfo.getSupportSecurity(), aossInfo.getSecureInfo11g()) != 0) {
            ret = -1;
        } else if (updateSecureProfileIds(aossInfo.getSupportSecurity() >> 8, aossInfo.getSecureInfo11a()) != 0) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Writes the backed-up addresses to the current profile and reconnects, through
     * setAossNetworkAddr. Its callers, finishAoss and stopAoss, only call it below API 11, where
     * the ESSID-AOSS name check does not apply.
     */
    private int restoreNetworkAddr(AossNetworkAddr networkAddr) {

        return setStaticAddrForCurrent(
                networkAddr.ipAddress,
                networkAddr.netmask,
                networkAddr.gateway,
                networkAddr.dns1,
                networkAddr.dns2);
    }

    /**
     * Converts the four WEP40 keys to hex strings and creates the profile in mode 0. setWepKeys
     * takes the required length from key 1, so all four strings must be as long as the first. Any
     * failure is logged and returned as -1.
     */
    private static int createWep40Profile(AossSecureInfo secureInfo) {
        List<String> keys = new ArrayList<String>();
        keys.add(secureInfo.byteArrayToHexString(secureInfo.getWep40Key1()));
        keys.add(secureInfo.byteArrayToHexString(secureInfo.getWep40Key2()));
        keys.add(secureInfo.byteArrayToHexString(secureInfo.getWep40Key3()));
        keys.add(secureInfo.byteArrayToHexString(secureInfo.getWep40Key4()));

        int ret = createProfileWithKeys(secureInfo.getWep40Ssid(),
                keys,
                0);
        if (ret < 0) {
            AossLog.logError("WEP40 prifile error.");
            return -1;
        }

        return ret;
    }

    /**
     * Returns null when there is no context, no profile list, or no profile with that id. Several
     * callers rely on the NullPointerException that a null result causes.
     */
    public static WifiConfiguration getConfigurationById(int networkId) {
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                if (configuration.networkId == networkId) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * Matches only the quoted stored form, so a profile stored with a bare SSID is not found.
     * Returns the first match or null; a null WifiManager also gives null.
     */
    public static WifiConfiguration findConfigurationBySsid(WifiManager wifiManager, String ssid) {
        if (wifiManager != null) {
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            if (configurations != null) {
                for (WifiConfiguration configuration : configurations) {
                    // Builds the quoted form from the bare name passed in; passing an already
                    // quoted name never matches.
                    if (configuration.SSID.equals("\"" + ssid + "\"")) {
                        return configuration;
                    }
                }
            }
        }
        return null;
    }

    private static String ipToString(InetAddress ip) {
        String s = ip.toString();
        // InetAddress.toString() puts a slash before the address, remove it if present
        if (s.charAt(0) != '/') {
            return s;
        } else {
            return s.substring(1);
        }
    }

    /**
     * Same flow as createWep40Profile, with the four WEP104 keys in mode 1. All key strings must
     * be as long as the first.
     */
    private static int createWep104Profile(AossSecureInfo secureInfo) {
        List<String> keys = new ArrayList<String>();
        keys.add(secureInfo.byteArrayToHexString(secureInfo.getWep104Key1()));
        keys.add(secureInfo.byteArrayToHexString(secureInfo.getWep104Key2()));
        keys.add(secureInfo.byteArrayToHexString(secureInfo.getWep104Key3()));
        keys.add(secureInfo.byteArrayToHexString(secureInfo.getWep104Key4()));

        int ret = createProfileWithKeys(secureInfo.getWep104Ssid(),
                keys,
                1);
        if (ret < 0) {
            AossLog.logError("WEP104 profile error.");
            return -1;
        }

        return ret;
    }

    /**
     * Stores the context in the static field shared by every helper and returns the singleton. A
     * null argument returns null and keeps any context stored earlier.
     */
    public static AossWifiController init(final Context context) {

        if (context == null) {
            return null;
        }
        AossWifiController.context = context;
        return instance;
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {

        if (context == null) {
            return;
        }

        try {
            // Context throws IllegalArgumentException for a receiver that is not registered, which
            // happens when a wait path unregisters twice. It is only logged.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException iae) {
            AossLog.logInfo("not registered " + receiver, iae);
        }

        if (registeredReceivers != null) {
            // The receiver is removed from the tracking list whether or not the unregister call
            // succeeded.
            if (registeredReceivers.remove(receiver)) {
                AossLog.logDebug("AossUnregisterReceiver " + receiver);
            }
        }

    }

    /**
     * Registers with the shared context and records the receiver so unregisterAllReceivers can
     * undo it. The tracking list is created on demand. Nothing is recorded when there is no
     * context.
     */
    private void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {

        if (context == null) {
            return;
        }

        AossLog.logDebug("AossRegisterReceiver " + receiver);

        context.registerReceiver(receiver, intentFilter);

        if (registeredReceivers == null) {
            registeredReceivers = new ArrayList();
        }
        // The list is not checked for duplicates, so registering the same receiver twice adds two
        // entries.
        registeredReceivers.add(receiver);
    }

    /**
     * Sets the connect receiver's SSID to null before registering it, for the reconnect and
     * disconnect waits. connectProfile sets a target SSID itself and calls registerReceiver
     * directly.
     */
    private void registerConnectReceiver(NetworkStateReceiver nsr, IntentFilter intentFilter) {
        nsr.ssid = null;

        registerReceiver(nsr, intentFilter);
    }

    public static boolean isActive() {

        return aossActive;

    }

    /**
     * Like setWepKeys but without a length check. A null or empty key clears its slot, 5 or 13
     * characters are quoted, and any other length is stored as it is. keyId counts from 1, so
     * keyId 2 makes slot 1 the transmit key, and 0 or a negative value picks slot 0. Always
     * returns 0.
     */
    private static int setWepKeysAoss2(WifiConfiguration profile, List keys, int keyId) {

        // Shared Openの関連設定
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        // 暗号キーの設定
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);

            int wepLength = 0;
            if (key != null) {
                wepLength = key.length();
            }


            // A cleared slot lets a caller pass fewer real keys than slots, for example only key
            // 3.
            if (wepLength == 0) {
                profile.wepKeys[i] = null;
            } else if (wepLength == 5 || wepLength == 13) {
                profile.wepKeys[i] = "\"" + key + "\"";
            } else {
                profile.wepKeys[i] = key;
            }


        }

        // 暗号キーIndexの設定
        if (keyId > 0) {
            profile.wepTxKeyIndex = keyId - 1;
        } else {
            profile.wepTxKeyIndex = 0;
        }

        return 0;
    }

    private static int netmaskToPrefix(String netmask) {
        int cnt = 0;

        if (netmask == null) {
            return cnt;
        }

        try {
            byte[] address = ((Inet4Address) InetAddress.getByName(netmask)).getAddress();
            for (int i = 0; i < 32; i++) {
                // i / 8 selects the byte and 7 - i % 8 selects the bit from the top. For example,
                // i = 17 tests bit 6 of the third byte.
                if ((address[i / 8] & 1 << (7 - (i % 8))) != 0) {
                    cnt++;
                } else {
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        AossLog.logDebug(String.format("%s -> %d", netmask, cnt));

        return cnt;
    }

    /**
     * Removes the four security profiles of both the 11a and 11g sets, skipping negative ids, then
     * saves. Only a missing context or a failed save returns -1.
     */
    public static int removeAossProfiles(AossInfo aossinfo) {
        if (context == null) {
            return -1;
        }

        removeSecureProfiles(aossinfo.getSecureInfo11a());
        removeSecureProfiles(aossinfo.getSecureInfo11g());

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.saveConfiguration()) {
            AossLog.logError("WifiManager.saveConfiguration() is failed.");
            return -1;
        }

        return 0;
    }

    /**
     * Reads the settings of the connected profile. getCurrentNetworkId gives -1 when no saved
     * profile matches, and on API 11+ that leads to the NullPointerException path in
     * readNetworkAddr.
     */
    private static int backupNetworkAddr(AossNetworkAddr networkAddr) {
        return readNetworkAddr(getCurrentNetworkId(), networkAddr);
    }

    public static void clearActive() {
        aossActive = false;
    }

    /**
     * Accepts the stored SSID in bare or quoted form and returns the first matching id, or -1. The
     * reconnect routines use it when a profile exists but its creation failed.
     */
    private static int findNetworkIdBySsid(String ssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            // Compares the name as given and in quotes, so passing "X" matches a profile stored as
            // X or as "X".
            if (configuration.SSID.equals(ssid) || configuration.SSID.equals("\"" + ssid + "\"")) {
                return configuration.networkId;
            }
        }
        return -1;
    }

    /**
     * Creates the TKIP profile in mode 2, which takes the same WPA‑PSK path as AES (mode 3). The
     * passphrase must be 8 to 63 characters; any failure is logged and returned as -1.
     */
    private static int createTkipProfile(AossSecureInfo secureInfo) {
        int ret = createSingleKeyProfile(secureInfo.getWpaPskTkipSsid(), secureInfo.getWpaPskTkip(), 2);
        if (ret < 0) {
            AossLog.logError("TKIP profile error.");
            return -1;
        }

        return ret;
    }

    /**
     * The answer is computed on every call; only the log line is limited to the first call.
     */
    public static boolean isSdk11OrLater() {
        final boolean supported = Build.VERSION.SDK_INT >= 11;
        if (!sdkLogged) {
            AossLog.logDebug(String.format("SDK_INT: %d (%b)", Build.VERSION.SDK_INT, supported));
            sdkLogged = true;
        }
        return supported;
    }

    /**
     * Creates the AES profile in mode 3, the same WPA‑PSK path as TKIP. Failures are logged and
     * returned as -1.
     */
    private static int createAesProfile(AossSecureInfo secureInfo) {
        int ret = createSingleKeyProfile(secureInfo.getWpaPskAesSsid(), secureInfo.getWpaPskAes(), 3);
        if (ret < 0) {
            AossLog.logError("AES profile error.");
            return -1;
        }

        return ret;
    }

    private static String prefixToNetmask(int prefix) {

        // Rejecting prefixes of 31 and above also keeps netmask[prefix / 8] inside the array: for
        // 32, the index would be 4.
        if (prefix <= 0 || prefix >= 31) {
            return null;
        }

        int[] netmask = {0, 0, 0, 0};

        for (int i = 0; i < prefix / 8; ++i) {
            netmask[i] = 255;
        }

        // For prefix 24, prefix % 8 is 0, so this loop adds nothing and byte 3 stays 0.
        for (int i = 0; i < prefix % 8; ++i) {
            netmask[prefix / 8] |= 1 << (7 - i);
        }

        String s = String.format("%d.%d.%d.%d", netmask[0], netmask[1], netmask[2], netmask[3]);

        AossLog.logDebug(String.format("%d -> %s", prefix, s));

        return s;
    }

    /**
     * Returns null until init() has stored a context, even though the instance itself always
     * exists.
     */
    public static AossWifiController getInstance() {
        if (context == null) {
            return null;
        }
        return instance;
    }

    /**
     * Removes the AES, TKIP, WEP104 and WEP40 ids of one set, skipping negative ids. A failed
     * removal is only logged. It does not save; removeAossProfiles saves after both sets.
     */
    private static int removeSecureProfiles(AossSecureInfo secureInfo) {
        if (context == null) {
            return -1;
        }

        List<Integer> networkIds = new ArrayList<Integer>();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        networkIds.add(secureInfo.getWpaPskAesId());
        networkIds.add(secureInfo.getWpaPskTkipId());
        networkIds.add(secureInfo.getWep104Id());
        networkIds.add(secureInfo.getWep40Id());

        for (int networkId : networkIds) {
            if (networkId >= 0) {
                if (!wifiManager.removeNetwork(networkId)) {
                    AossLog.logWarn("profile delete return failed. netId = " + networkId);
                } else {
                    AossLog.logDebug("profile deleted. netId = " + networkId);
                }
            }
        }

        return 0;
    }

    /**
     * Returns the SSID exactly as stored (usually quoted), or "" when no profile has the id, so
     * callers compare against both the quoted and bare forms.
     */
    private static String getSsidById(int networkId) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration configuration : configurations) {
            if (configuration.networkId == networkId) {
                ssid = configuration.SSID;
                break;
            }
        }
        return ssid;
    }

    private static String intToIpString(int addr) {
        String s = "";
        s += (addr >> 24) & 0xff;
        s += ".";
        s += (addr >> 16) & 0xff;
        s += ".";
        s += (addr >> 8) & 0xff;
        s += ".";
        s += addr & 0xff;

        return s;
    }

    /**
     * API 11 to 13 always count as a tablet. Otherwise an XLARGE screen layout qualifies, and from
     * API 14 also a smallest width of 600 dp or more.
     */
    public static boolean isTablet() {
        boolean tabletSize = false;

        // Returns before reading the configuration, so on these levels the context is not used.
        boolean isHoneyCombVer = Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 14;

        if (isHoneyCombVer) {
            return true;
        }

        tabletSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        if (Build.VERSION.SDK_INT >= 14) {
            tabletSize = tabletSize || context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }

        return tabletSize;
    }

    public static String getGatewayAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int[] octets = {dhcpInfo.gateway & 0xff, dhcpInfo.gateway >> 8 & 0xff, dhcpInfo.gateway >> 16 & 0xff, dhcpInfo.gateway >> 24 & 0xff};
        return String.format("%d.%d.%d.%d", octets[0], octets[1], octets[2], octets[3]);
    }

    /**
     * Returns the app's versionName, or "" when the package manager does not know this package.
     */
    public static String getAppVersionName() {
        String version = "";
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    private static boolean isSdk21OrLater() {

        if (Build.VERSION.SDK_INT >= 21) {
            return true;
        }

        return false;

    }

    /**
     * Like hasAddGatewayMethod, but probes addRoute(RouteInfo). A missing RouteInfo class or
     * method ends in a catch with false.
     */
    private static boolean hasAddRouteMethod() {
        boolean supported = false;

        if (context != null && isSdk11OrLater()) {
            try {
                supported = context.getClassLoader()
                        .loadClass("android.net.LinkProperties")
                        .getMethod("addRoute", context.getClassLoader().loadClass("android.net.RouteInfo")) != null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return supported;
    }

    /**
     * Caches the probe answer the same way isAddGatewaySupported does, including a false answer
     * computed while context was null.
     */
    private static boolean isAddRouteSupported() {
        if (!addRouteChecked) {
            addRouteSupported = hasAddRouteMethod();
            AossLog.logDebug(String.format("isAddRouteMethodSupported(): %b", addRouteSupported));
            addRouteChecked = true;
        }
        return addRouteSupported;
    }

    // ------public method------

    public final int setNetworkAddr(int ipAddr, int netmask, int gateway, int dns1, int dns2) {

        // Converts each int to a dotted string, most significant byte first, then applies the
        // values to the current profile and reconnects. On API 11+ that profile's SSID must start
        // with ESSID-AOSS.
        return setStaticAddrForCurrent(intToIpString(ipAddr),
                intToIpString(netmask),
                intToIpString(gateway),
                intToIpString(dns1),
                intToIpString(dns2));
    }

    /**
     * Switches a profile between STATIC (state > 0) and DHCP assignment and, when connect is true,
     * reconnects through reconnectWifi. Below API 11 it writes the device-wide WIFI_USE_STATIC_IP
     * setting and accepts only 0 or 1. A cancel requested during the call makes the result -1 even
     * if the update worked. A missing setIpAssignment returns -1, while other reflective errors
     * are printed and leave the result at 0.
     */
    public final int useStaticIp(int networkId, int state, boolean connect) {

        int contextRet = -1;
        int updateRet = 0;

        if (context == null) {
            return contextRet;
        }

        if (isSdk21OrLater()) {
            try {
                WifiConfiguration profile = getConfigurationById(networkId);
                // A missing profile throws NullPointerException here; it is caught below, and the
                // method still returns 0.
                Method[] methods = profile.getClass().getDeclaredMethods();

                Class ipAssignmentClass = context.getClassLoader().loadClass("android.net.IpConfiguration$IpAssignment");
                Method valueOfMethod = ipAssignmentClass.getMethod("valueOf", String.class);

                Object dhcpIpAssignmentObject = valueOfMethod.invoke(null, new String("DHCP"));
                Object staticIpAssignmentObject = valueOfMethod.invoke(null, new String("STATIC"));
                Method ipAssignmentMethod = null;
                for (Method method : methods) {
                    if (method.getName().equals("setIpAssignment")) {
                        ipAssignmentMethod = method;
                        break;
                    }
                }
                if (ipAssignmentMethod == null) {
                    return contextRet;
                }

                // Any positive state means STATIC here and in the API 11 branch, while the pre-11
                // branch accepts only 1 or 0.
                if (state > 0) {
                    // set STATIC mode
                    ipAssignmentMethod.invoke(profile, staticIpAssignmentObject);
                } else {
                    // set DHCP mode
                    ipAssignmentMethod.invoke(profile, dhcpIpAssignmentObject);
                }

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                AossLog.logVerbose("<<<Updating>>>@AossUseStaticIp");

                // updateNetwork returns -1 on failure. Otherwise the assignment takes effect only
                // after the optional reconnect.
                if (wifiManager.updateNetwork(profile) == -1) {
                    updateRet = -1;
                } else if (connect) {
                    updateRet = reconnectWifi();
                } else {
                    updateRet = 0;
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else if (isSdk11OrLater()) {
            try {
                WifiConfiguration profile = getConfigurationById(networkId);
                // Before API 21 the assignment is a hidden field, set directly on the profile
                // after setAccessible.
                Field ipAssignmentField = profile.getClass().getDeclaredField("ipAssignment");
                ipAssignmentField.setAccessible(true);
                Class ipAssignmentClass = context.getClassLoader().loadClass("android.net.wifi.WifiConfiguration$IpAssignment");
                Method valueOfMethod = ipAssignmentClass.getMethod("valueOf", String.class);
                Object dhcpIpAssignmentObject = valueOfMethod.invoke(null, new String("DHCP"));
                Object staticIpAssignmentObject = valueOfMethod.invoke(null, new String("STATIC"));

                if (state > 0) {
                    ipAssignmentField.set(profile, staticIpAssignmentObject);
                } else {
                    ipAssignmentField.set(profile, dhcpIpAssignmentObject);
                }

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                AossLog.logVerbose("<<<Updating>>>@AossUseStaticIp");

                if (wifiManager.updateNetwork(profile) == -1) {
                    updateRet = -1;
                } else if (connect) {
                    updateRet = reconnectWifi();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else {
            ContentResolver mContentResolver = context.getContentResolver();

            // Values other than 0 and 1 are rejected before anything is written. This branch never
            // reconnects, so connect has no effect below API 11.
            if (state == 1 || state == 0) {
                if (Settings.System.putInt(mContentResolver, Settings.System.WIFI_USE_STATIC_IP, state) == false) {
                    AossLog.logError("Error. putInt(resolver, WIFI_USE_STATIC_IP, " + state + ")");
                    return contextRet;
                }
            } else {
                AossLog.logError("Error. AossUseStaticIp argument state = " + state);
                return contextRet;
            }
            AossLog.logDebug("AossUseStaticIp(" + state + " , false).");
        }

        // A cancel at any point overrides the result with -1.
        if (cancelRequested) {
            AossLog.logDebug("AossUseStaticIp cancel.");
        } else {
            contextRet = updateRet;
        }

        return contextRet;
    }

    /**
     * Writes a full static configuration (address, netmask as prefix, gateway, two DNS servers)
     * into a profile, switches it to STATIC and optionally reconnects. On API 11+ it only touches
     * profiles whose SSID starts with ESSID-AOSS, quoted or not. If the saved values already
     * match, nothing is written and 0 is returned. updateNetwork failure or a missing hidden
     * method gives -1, a reconnect gives reconnectWifi's result, and a reflective exception leaves
     * the 0 set before the work began.
     */
    public final int setAossNetworkAddr(
            int networkId,
            String ipAddr,
            String netmask,
            String gateway,
            String dns1,
            String dns2,
            boolean reconnect) {

        int contextRet = -1;

        if (context == null) {
            return contextRet;
        }

        contextRet = 0;

        AossLog.logVerbose("--> " + this.getClass().getName() + ".AossSetNetworkAddr( " +
                Integer.valueOf(networkId).toString() + ", " +
                ipAddr + ", " +
                netmask + ", " +
                gateway + ", " +
                dns1 + ", " +
                dns2 + ", " +
                Boolean.valueOf(reconnect).toString() + ").");

        // The name check runs only on API 11+; below that, the settings are global and any current
        // profile is accepted.
        if (isSdk11OrLater()) {
            try {
                WifiConfiguration profile = getConfigurationById(networkId);
                // Both the quoted and the bare stored SSID are accepted. A null profile throws
                // here and becomes -1.
                if (!profile.SSID.startsWith("ESSID-AOSS") && !profile.SSID.startsWith("\"ESSID-AOSS")) {
                    AossLog.logError("Not connected with AOSS AP!");
                    return -1;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return -1;
            }

        }

        AossNetworkAddr tmpNetworkAddr = new AossNetworkAddr();
        // Reads the current values through the same API-level path, so an unchanged configuration
        // skips both the write and the reconnect.
        readNetworkAddr(networkId, tmpNetworkAddr);

        AossLog.logVerbose("Current : " +
                tmpNetworkAddr.ipAddress + ", " +
                tmpNetworkAddr.netmask + ", " +
                tmpNetworkAddr.gateway + ", " +
                tmpNetworkAddr.dns1 + ", " +
                tmpNetworkAddr.dns2 + ".");

        // ipAddress and netmask must be non-null and equal. Gateway and each DNS entry match when
        // equal or when both sides are null, so a saved dns2 of null with a dns2 argument of null
        // still counts as the same.
        if ((tmpNetworkAddr.ipAddress != null && tmpNetworkAddr.ipAddress.equals(ipAddr) &&
                tmpNetworkAddr.netmask != null && tmpNetworkAddr.netmask.equals(netmask) &&
                ((tmpNetworkAddr.gateway != null && tmpNetworkAddr.gateway.equals(gateway)) || (tmpNetworkAddr.gateway == null && gateway == null)) &&
                ((tmpNetworkAddr.dns1 != null && tmpNetworkAddr.dns1.equals(dns1)) || (tmpNetworkAddr.dns1 == null && dns1 == null)) &&
                ((tmpNetworkAddr.dns2 != null && tmpNetworkAddr.dns2.equals(dns2)) || (tmpNetworkAddr.dns2 == null && dns2 == null)))) {
            AossLog.logVerbose("The connection already has same address.");
        } else if (isSdk21OrLater()) {
            try {
                Class staticIpConfigurationClass = null;
                Class linkAddressClass = null;
                Class ipAssignmentClass = null;
                Method valueOfMethod = null;
                Method method = null;
                Method ipAssignmentMethod = null;


                WifiConfiguration profile = getConfigurationById(networkId);
                Method[] methods = profile.getClass().getDeclaredMethods();


                ipAssignmentClass = context.getClassLoader().loadClass("android.net.IpConfiguration$IpAssignment");

                for (Method m : methods) {
                    if (m.getName().equals("setIpAssignment")) {
                        ipAssignmentMethod = m;
                        break;
                    }
                }
                if (ipAssignmentMethod == null) {
                    return -1;
                }

                valueOfMethod = ipAssignmentClass.getMethod("valueOf", String.class);
                Object staticIpAssignmentObject = valueOfMethod.invoke(null, new String("STATIC"));

                method = null;
                for (Method m : methods) {
                    if (m.getName().equals("getStaticIpConfiguration")) {
                        method = m;
                        break;
                    }
                }
                if (method == null) {
                    return -1;
                }
                Object getStaticIpConfigurationResult = method.invoke(profile);
                staticIpConfigurationClass = context.getClassLoader().loadClass("android.net.StaticIpConfiguration");
                // A profile without a static configuration gets a fresh StaticIpConfiguration.
                // clear() then empties a reused one, so the values below replace rather than add
                // to the old ones.
                if (getStaticIpConfigurationResult == null) {
                    getStaticIpConfigurationResult = staticIpConfigurationClass.newInstance();
                }

                method = staticIpConfigurationClass.getMethod("clear");
                method.invoke(getStaticIpConfigurationResult);

                Object[] networkAddressInfo = {InetAddress.getByName(ipAddr), netmaskToPrefix(netmask)};

                linkAddressClass = context.getClassLoader().loadClass("android.net.LinkAddress");
                Class linkAddrType[] = new Class[]{InetAddress.class, int.class};
                Constructor linkAddressConstructor = linkAddressClass.getConstructor(linkAddrType);
                Object linkAddr = linkAddressConstructor.newInstance(networkAddressInfo);

                // ipAddress, gateway and dnsServers are written as fields by reflection with
                // setAccessible, on whatever class getStaticIpConfiguration returned.
                Field field = getStaticIpConfigurationResult.getClass().getDeclaredField("ipAddress");
                field.setAccessible(true);
                field.set(getStaticIpConfigurationResult, linkAddr);

                field = getStaticIpConfigurationResult.getClass().getDeclaredField("gateway");
                field.setAccessible(true);
                field.set(getStaticIpConfigurationResult, InetAddress.getByName(gateway));

                // Both DNS entries are added in the order given, so dns1 comes first in the list.
                ArrayList<InetAddress> dns = new ArrayList<InetAddress>();
                dns.add(InetAddress.getByName(dns1));
                dns.add(InetAddress.getByName(dns2));

                field = getStaticIpConfigurationResult.getClass().getDeclaredField("dnsServers");
                field.setAccessible(true);
                field.set(getStaticIpConfigurationResult, dns);

                method = null;
                for (Method m : methods) {
                    if (m.getName().equals("setStaticIpConfiguration")) {
                        method = m;
                        break;
                    }
                }
                if (method == null) {
                    return -1;
                }
                // The configuration is attached before the assignment switches to STATIC. Both
                // happen on the in-memory profile before the single updateNetwork call that saves
                // them.
                method.invoke(profile, getStaticIpConfigurationResult);
                ipAssignmentMethod.invoke(profile, staticIpAssignmentObject);

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                AossLog.logVerbose("<<<Updating>>>@AossSetNetworkAddr");

                if (wifiManager.updateNetwork(profile) == -1) {
                    contextRet = -1;
                } else if (reconnect) {
                    contextRet = reconnectWifi();
                } else {
                    contextRet = 0;
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

        } else if (isSdk11OrLater()) {
            try {
                WifiConfiguration profile = getConfigurationById(networkId);

                Field ipAssignmentField = null;
                ipAssignmentField = profile.getClass().getDeclaredField("ipAssignment");
                ipAssignmentField.setAccessible(true);

                Class ipAssignmentClass = null;
                ipAssignmentClass = context.getClassLoader().loadClass("android.net.wifi.WifiConfiguration$IpAssignment");
                Method valueOfMethod = ipAssignmentClass.getMethod("valueOf", String.class);
                Object staticIpAssignmentObject = valueOfMethod.invoke(null, new String("STATIC"));

                Field linkPropertiesField = profile.getClass().getDeclaredField("linkProperties");
                linkPropertiesField.setAccessible(true);
                Object linkProperties;

                linkProperties = linkPropertiesField.get(profile);
                Class<?> linkPropertiesClass = context.getClassLoader().loadClass("android.net.LinkProperties");

                // Empties the stored LinkProperties, so the address, gateway and DNS added below
                // are the only ones left.
                Method method = linkPropertiesClass.getMethod("clear");
                method.invoke(linkProperties);

                Class<?> linkAddressClass = context.getClassLoader().loadClass("android.net.LinkAddress");
                Object networkAddressInfo = linkAddressClass.getConstructor(InetAddress.class, int.class)
                        .newInstance(InetAddress.getByName(ipAddr), netmaskToPrefix(netmask));
                method = linkPropertiesClass.getMethod("addLinkAddress", linkAddressClass);
                method.setAccessible(true);
                method.invoke(linkProperties, networkAddressInfo);

                // Uses whichever gateway setter this framework has: a RouteInfo route, then
                // addGateway, then setGateway. This is the order in which readNetworkAddr reads
                // the gateway back.
                if (isAddRouteSupported()) {
                    Class<?> routeInfoClass = context.getClassLoader().loadClass("android.net.RouteInfo");
                    Object gatewayAddressInfo = routeInfoClass.getConstructor(InetAddress.class)
                            .newInstance(InetAddress.getByName(gateway));
                    method = linkPropertiesClass.getMethod("addRoute", routeInfoClass);
                    method.setAccessible(true);
                    method.invoke(linkProperties, gatewayAddressInfo);
                } else if (isAddGatewaySupported()) {
                    method = linkPropertiesClass.getMethod("addGateway", InetAddress.class);
                    method.setAccessible(true);
                    method.invoke(linkProperties, InetAddress.getByName(gateway));
                } else {
                    method = linkPropertiesClass.getMethod("setGateway", InetAddress.class);
                    method.setAccessible(true);
                    method.invoke(linkProperties, InetAddress.getByName(gateway));
                }

                // The same addDns method is invoked twice, adding dns1 and then dns2.
                method = linkPropertiesClass.getMethod("addDns", InetAddress.class);
                method.setAccessible(true);
                method.invoke(linkProperties, InetAddress.getByName(dns1));
                method.invoke(linkProperties, InetAddress.getByName(dns2));

                // The STATIC assignment is set last, after the LinkProperties hold the new values,
                // and the single updateNetwork below saves both.
                ipAssignmentField.set(profile, staticIpAssignmentObject);

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                AossLog.logVerbose("<<<Updating>>>@AossSetNetworkAddr");

                if (wifiManager.updateNetwork(profile) == -1) {
                    contextRet = -1;
                } else if (reconnect) {
                    contextRet = reconnectWifi();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        } else {
            // Every setting is written even after an earlier write fails; any failure makes the
            // result -1. This branch never reconnects, whatever reconnect says.
            ContentResolver mContentResolver = context.getContentResolver();
            if (Settings.System.putString(mContentResolver, Settings.System.WIFI_STATIC_IP, ipAddr) == false) {
                AossLog.logError("Error. putString(resolver, WIFI_STATIC_IP, " + ipAddr + ")");
                contextRet = -1;
            }
            if (Settings.System.putString(mContentResolver, Settings.System.WIFI_STATIC_NETMASK, netmask) == false) {
                AossLog.logError("Error. putString(resolver, WIFI_STATIC_NETMASK, " + netmask + ")");
                contextRet = -1;
            }
            if (Settings.System.putString(mContentResolver, Settings.System.WIFI_STATIC_GATEWAY, gateway) == false) {
                AossLog.logError("Error. putString(resolver, WIFI_STATIC_GATEWAY, " + gateway + ")");
                contextRet = -1;
            }
            if (Settings.System.putString(mContentResolver, Settings.System.WIFI_STATIC_DNS1, dns1) == false) {
                AossLog.logError("Error. putString(resolver, WIFI_STATIC_DNS1, " + dns1 + ")");
                contextRet = -1;
            }
            if (Settings.System.putString(mContentResolver, Settings.System.WIFI_STATIC_DNS2, dns2) == false) {
                AossLog.logError("Error. putString(resolver, WIFI_STATIC_DNS2, " + dns2 + ")");
                contextRet = -1;
            }
        }

        return contextRet;
    }

    /**
     * Enables one profile with disableOthers and waits on timer 1 with the connect receiver.
     * Returns 0 when the wait ended before the timer ran out, 1 on timeout, 2 when a network
     * request ended with networkRequestState above 1, and -1 on enable failure or cancel. With
     * networkRequest on API 23+, a Wi‑Fi-only NetworkRequest is filed first, and after connecting
     * the method polls every 100 ms until networkRequestState reaches 1 or more.
     */
    public final int connectProfile(int networkId, boolean networkRequest) {

        int ret = -1;
        int contextRet = -1;

        if (context == null) {
            return contextRet;
        }

        if (Build.VERSION.SDK_INT >= 23 && networkRequest) {
            AossLog.logInfo("registerNetworkRequest()");

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            NetworkRequest request = builder.build();

            // The callback is given this instance. networkCallback keeps it so
            // unregisterNetCallbackAndUnboundNetwork can remove it.
            networkCallback = new WifiBindCallback(this);

            // A SecurityException from requestNetwork sets networkRequestState to 3, so the later
            // poll returns 2 on its first pass instead of waiting.
            try {
                connectivityManager.requestNetwork(request, networkCallback);
            } catch (SecurityException e) {
                AossLog.logInfo("SecurityException occurred in registerNetworkRequest()");
                networkRequestState = 3;
            }

        }
        AossLog.logDebug("Try connection in wifi. profile id = " + networkId + ".");

        if (cancelRequested) {
            AossLog.logDebug("AossConnect cancel.");
            return contextRet;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // The timer starts before enabling and is cancelled right away if enableNetwork returns
        // false.
        watchDog.startTimer(1, AossProcessAdjust.getInstance().getApConnectWatchDogTime());

        if (!wifiManager.enableNetwork(networkId, true)) {
            AossLog.logError("WifiManager.enableNetwork(" + networkId + ") error");
            watchDog.cancelTimer(1);
            return contextRet;
        }

        String targetSsid = null;
        try {
            // Reading the SSID of a missing profile throws NullPointerException, which leaves
            // targetSsid null. The receiver then gets a null SSID, as in a reconnect wait.
            targetSsid = getConfigurationById(networkId).SSID;
            AossLog.logInfo("targetSsid == " + targetSsid);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The target SSID is stored in its saved, usually quoted, form.
        connectReceiver.ssid = targetSsid;
        registerReceiver(connectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        AossLog.logInfo("now connecting...");

        while (watchDog.isActive(1)) {
            Thread.yield();
            // cancellation point
        }
        AossLog.logInfo("connected or timer is end");

        watchDog.cancelTimer(1);

        unregisterReceiver(connectReceiver);

        // Expiry of timer 1 counts as a timeout (1), and any other end of the wait counts as 0. A
        // cancel is caught just below and returns -1 in either case.
        if (watchDog.isFinished(1)) {
            // timeout process
            ret = 1;
        } else {
            ret = 0;
        }

        if (cancelRequested) {
            AossLog.logDebug("AossConnect cancel.");
            return contextRet;
        }
        if (ret == 0) {
            if (Build.VERSION.SDK_INT >= 23 && networkRequest) {
                // This loop has no timeout of its own. It ends when networkRequestState becomes 1
                // (success) or higher (result 2), or when a cancel is requested.
                for (; ; ) {

                    try {
                        Thread.sleep(100);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Other code can also change networkRequestState; this method only sets it to
                    // 3, on SecurityException.
                    if (networkRequestState == 1) {
                        break;
                    } else if (networkRequestState > 1) {
                        ret = 2;
                        break;
                    }
                    if (cancelRequested) {
                        AossLog.logDebug("AossConnect cancel.");
                        return contextRet;
                    }
                }
            }
        }
        AossLog.logDebug("AossConnect is Finished: " + String.valueOf(ret));

        contextRet = ret;

        return contextRet;
    }

    /**
     * Sleeps msec milliseconds unless a cancel is already requested. Returns -1 for a cancel seen
     * before sleeping, 1 if the sleep was interrupted, and 0 otherwise.
     */
    public final int aossSleep(long msec) {

        int ret = 0;

        AossLog.logVerbose("--> AossSleep(" + msec + ").");

        // An msec of 0 or less returns 0 at once, without checking for a cancel.
        if (msec > 0) {

            if (cancelRequested) {
                return -1;// cancel
            }

            try {
                Thread.sleep(msec);
            } catch (InterruptedException e) {
                ret = 1;
                AossLog.logInfo("sleep interrupted.", e);
            }

        }

        return ret;
    }

    /**
     * Connects to an access point whose SSID starts with "!AOSS" and returns 0 at once if already
     * associated (COMPLETED) with one. Otherwise it reads the latest scan results up to
     * getRetryApSearchRequest() times, without starting a scan itself. It picks an SSID, creates
     * an open profile for it and connects without a network request. Returns -1 when no such SSID
     * is found or no profile can be made, otherwise connectProfile's result.
     */
    public final int wlanConnect(String preSsid) {

        int ret;

        AossLog.logDebug("Aoss2WlanConnect() in");
        AossLog.logDebug("PreSSID is " + preSsid);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            AossLog.logDebug("WifiInfo.SSID : " + wifiInfo.getSSID());
            AossLog.logDebug("WifiInfo.SupplicantState : " + wifiInfo.getSupplicantState().toString());
            // The stored SSID may or may not carry quotes, so both prefixes are checked.
            if (wifiInfo.getSSID() != null &&
                    (wifiInfo.getSSID().startsWith("\"!AOSS") || wifiInfo.getSSID().startsWith("!AOSS")) &&
                    wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                AossLog.logDebug("STA is already connected.");
                ret = 0;
                return ret;
            }
        }
        boolean scanning = true;
        String selectedSsid = "";
        // A retry count of 0 or less skips the loop, leaves scanning true and returns -1.
        int retry = AossProcessAdjust.getInstance().getRetryApSearchRequest();
        AossLog.logVerbose("AP search retry. " + retry + " times.");

        for (int i = 0; i < retry; i++) {

            //wifi検索
            List<ScanResult> apList = null;
            // Without location permission on API 23+, apList stays null and the else branch moves
            // to the next try at once, with no pause.
            if (Build.VERSION.SDK_INT <= 22 || LocationUtil.isLocationPermissionGranted(context)) {
                apList = wifiManager.getScanResults();
            }
            if (apList != null) {

                //!AOSS 検索
                for (ScanResult w : apList) {

                    // The first "!AOSS" SSID found decides that an AOSS access point is present.
                    // If preSsid also appears anywhere in the list, it is chosen instead. For
                    // example, preSsid "!AOSS-2" visible beside "!AOSS-1" picks "!AOSS-2".
                    if (w.SSID != null && w.SSID.startsWith("!AOSS")) {
                        AossLog.logInfo("!AOSS is found.");
                        if (preSsid != null) {
                            for (ScanResult w1 : apList) {
                                if (w1.SSID.equals(preSsid)) {
                                    AossLog.logVerbose("PreSSID is found :" + w1.SSID);
                                    selectedSsid = preSsid;
                                }
                            }
                            // selectedSsid equals preSsid only when the inner scan found it;
                            // otherwise the first "!AOSS" SSID is used.
                            if (!selectedSsid.equals(preSsid)) {
                                selectedSsid = w.SSID;
                            }
                        } else {
                            selectedSsid = w.SSID;
                        }
                        break;
                    }
                }
                // An empty selection waits one retry interval before the next scan read.
                if (selectedSsid.equals("")) {
                    AossLog.logError("Scan[" + String.valueOf(i) + "]: !AOSS is not found.");
                    aossSleep(AossProcessAdjust.getInstance().getRetryApSearchRequestInterval());

                } else {
                    scanning = false;
                    break;
                }
            } else {
                continue;
            }
        }

        // If AP with !AOSS is not found, this processing is abandoned.
        if (scanning == true) {
            AossLog.logError("!AOSS is not found.");
            ret = -1;
            return ret;
        } else {
            AossLog.logInfo("Connect to " + selectedSsid);
            AossWifiController wifi = getInstance();
            //プロファイル作成
            int netId = createAoss2Profile(selectedSsid, null, -1, 0);
            if (netId < 0) {
                // createAoss2Profile ran with null keys and mode -1, which builds an open profile.
                // Below API 23 a failed create is final; from 23 any saved profile with this SSID
                // is used instead, and only when none exists does the method give up.
                if (Build.VERSION.SDK_INT <= 22) {
                    AossLog.logError("Aoss2CreatProfile is error");
                    ret = -1;
                    return ret;
                }

                netId = findNetworkIdBySsid(selectedSsid);
                if (netId < 0) {
                    ret = -1;
                    return ret;
                }
            }
            AossLog.logDebug("Aoss2CreatProfile is success");
            AossLog.logDebug("*********** Start AossConnect() ");
            //接続
            int connectResult = wifi.connectProfile(netId, false);
            // Any non-zero connectProfile result (1 timeout, -1 failure or cancel) is returned as
            // it is.
            if (connectResult != 0) {
                AossLog.logWarn("Aoss2Connect failure(" + connectResult + ").");
                ret = connectResult;
                return ret;
            }
            ret = 0;
        }

        return ret;
    }

    /**
     * Reconnects after an AOSS2 exchange by trying the 11g profile and then the 11a profile, round
     * after round, until one connects, timer 4 runs out, the IP-failure limit is reached, or a
     * cancel arrives. The outcome goes to state: -1 on success, 1014 when a partial profile
     * failure does not fit the connected SSID, 1008, 1013 or 1011 on failure, 1009 on cancel, and
     * 13 when neither band has a profile id. Returns 0 on success and -1 otherwise.
     */
    public final int reconnectRoutine2(Aoss2Info info, Aoss2ResultState state) {

        if (context == null) {
            return -1;
        }

        AossLog.logDebug("Aoss2ReconnectRoutine2");

        // 99 means keep going. The while loop repeats full 11g and 11a rounds until a try sets 0
        // or -1.
        int ret = 99;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Timer 4 bounds the whole routine across all rounds; each single try inside
        // connectProfile has its own timer 1.
        watchDog.startTimer(4, AossProcessAdjust.getInstance().getReconnectWatchDogTime());

        if (cancelRequested) {
            state.setResult(1009);
            ret = -1;// cancel
        }

        // True while the first loop over both bands is running.
        boolean priorityFlag = true;

        while (ret == 99) {

            int device;
            // device 0 is the 11g profile and device 1 the 11a profile. A break records which band
            // succeeded or failed in device.
            for (device = 0; device < 2; device++) {
                if (cancelRequested) {
                    state.setResult(1009);
                    ret = -1;// cancel
                    break;
                }

                // 接続試行を行うたびに接続状態を保存する
                if (device == 0) {
                    // Once per round, before the 11g try: save profiles, optionally cycle Wi‑Fi
                    // below API 21, scan up to 4 times with a pause between failures, then refresh
                    // the ids.
                    wifiManager.saveConfiguration();
                    if (AossProcessAdjust.getInstance().isWifiResetInReconnect() && !isSdk21OrLater()) {
                        resetWifi();
                    }

                    if (cancelRequested) {
                        state.setResult(1009);
                        ret = -1;// cancel
                        break;
                    }
                    // Failed scans only cost a pause; after 4 failures the round still goes on
                    // with whatever results exist.
                    for (int i = 0; i < 4; ++i) {
                        if (searchAp() == 0) {
                            break;
                        } else {
                            aossSleep(AossProcessAdjust.getInstance().getRetryApSearchRequestInterval());
                        }
                    }

                    if (cancelRequested) {
                        state.setResult(1009);
                        ret = -1;// cancel
                        break;
                    }

                    // Update network id in case it has been changed.
                    info.updateNetworkId(wifiManager);
                }

                Aoss2Info.Securityinfo securityinfo = null;
                switch (device) {
                    case 0:
                        securityinfo = info.securityInfo11g;
                        break;
                    case 1:
                        securityinfo = info.securityInfo11a;
                        break;
                    default:
                        break;
                }

                // Both cases of the switch above assign a field, so this skip only applies when
                // that field itself is null.
                if (securityinfo == null) {
                    continue;
                }

                // Check authentication
                int networkId = securityinfo.networkId;
                // Before API 23 a band without a profile id is skipped until timer 4 ends, and
                // then goes on to the timer check below. From API 23 the attempt goes ahead. The
                // switch below may look up an existing profile by SSID, and an id that is still
                // negative is passed to connectProfile() as is.
                if (networkId < 0) {

                    // Before API 23 a band without an id is skipped while timer 4 runs, so the
                    // routine can only fail on that band after the timer ends.
                    if (Build.VERSION.SDK_INT < 23) {
                        if (device == 0) {
                            AossLog.logDebug("[[[ Skipped : 11g ]]]");
                        }
                        if (device == 1) {
                            AossLog.logDebug("[[[ Skipped : 11a ]]]");
                        }
                        if (!watchDog.isFinished(4)) {
                            continue;
                        }
                    }


                    //Check unknown ssid

                    switch (device) {
                        case 0:
                            if (info.exists11aProfile()) {
                                networkId = findNetworkIdBySsid(info.securityInfo11g.ssid);
                            }
                            break;
                        case 1:
                            if (info.exists11gProfile()) {
                                networkId = findNetworkIdBySsid(info.securityInfo11a.ssid);
                            }
                            break;
                        default:
                            break;
                    }


                }

                // 再接続を試行する（Aoss2）
                int connectResult = (connectProfile(networkId, false));

                // 再接続手続きの結果を評価する
                if (connectResult == 0) {
                    // 再接続に成功した場合は、成功をして処理を終了する
                    AossLog.logDebug("Aoss Reconnect success.");

                    // If some profile failed to be created, a success needs a further check. With
                    // more than one failed SSID the result is 1014. With exactly one, the
                    // connected profile's SSID must equal it, quoted or bare, to clear the flags
                    // and report success (-1).
                    int registeredsize = info.getRegisteredSsidList().size();
                    if (info.getRegisteredSsidList().size() > 0) {
                        // Check SSID result if we have got error 1005
                        if (registeredsize != 1) {
                            // If an AP with multiple profile creation failure, it returns an error.
                            state.setResult(1014);
                        } else {
                            // Compare SSID with the SSID written on AP when 1 profile creation failure.
                            String registeredSsid = info.getRegisteredSsidList().get(0);
                            // getSsidById returns the stored, usually quoted, form, or "" for an
                            // unknown id.
                            String connectSsid = getSsidById(networkId);

                            if (connectSsid.equals(registeredSsid) ||
                                    connectSsid.equals("\"" + registeredSsid + "\"")) {

                                info.clearCreationFailedFlag();
                                state.setResult(-1);

                            } else {
                                // Even if there is only one profile creation failure, if the SSID is not
                                // as same as AP, report to upper applications and return an error.
                                state.setResult(1014);
                            }
                        }

                    } else {
                        state.setResult(-1);
                    }

                    state.setReconnectId(networkId);
                    // The band is the connected access point's frequency from the latest scan, or
                    // 0 when it cannot be found.
                    state.setReconnectBand(getCurrentFrequency());
                    ret = 0;
                    break;
                }

                //　再接続に失敗した場合の処理
                if (watchDog.isFinished(4)) {

                    // Timer 4 has run out. A failure in the address phase (last state
                    // OBTAINING_IPADDR, or any earlier IP failure) reports 1008; otherwise 1013
                    // when some profile creation failed, else 1011.
                    AossLog.logWarn("AOSS reconnect failed.");

                    if (lastDetailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
                            ipSetFailCount > 0) {
                        state.setResult(1008);
                    } else {

                        if (info.getRegisteredSsidList().size() > 0) {
                            state.setResult(1013);
                        } else {
                            state.setResult(1011);
                        }
                    }
                    ret = -1;
                    break;
                }

                // Checked only after isFinished(4) was false. It ends the routine as a cancel with
                // result 1009.
                if (watchDog.isTimedOut()) {
                    AossLog.logDebug("AOSS reconnect cancel");
                    state.setResult(1009);
                    ret = -1;// cancel
                    break;
                }

                // 再接続が失敗した際に、IPアドレス取得で失敗していた場合
                if (NetworkInfo.DetailedState.OBTAINING_IPADDR == lastDetailedState) {

                    // Counts a try that stalled while getting an address. The count is kept across
                    // bands and rounds.
                    ipSetFailCount++;
                    AossLog.logWarn("reconnect routin. failed set ipaddr. cnt = " + ipSetFailCount);

                    // For example, with a limit of 3, the third such failure ends the routine with
                    // 1008. ipSetFailCount is never reset here, so failures from earlier runs on
                    // this instance also count.
                    if (AossProcessAdjust.getInstance().getRetryBeforeFailedIpSetting() <= ipSetFailCount) {
                        state.setResult(1008);
                        ret = -1;
                        break;
                    }
                }

                // 再接続に失敗した場合の対策
                aossSleep(AossProcessAdjust.getInstance().getSleepConnectIntervalInReconnect());
            }

            // A success on 11a in the first round (device 1) resets ret to 99 and clears
            // priorityFlag, so one more round starts with 11g. A success on 11g in the first
            // round, or any success after that, ends the loop.
            if (ret == 0) {
                if (priorityFlag) {
                    if (device == 1) {
                        AossLog.logDebug("Connected 2.4GHz at First Loop");
                        ret = 99;
                    } else if (device == 0) {
                        AossLog.logDebug("Connected 2.4GHz at First Loop");
                    }
                }

                // Cleared after the first success only. A round in which neither band connected or
                // failed leaves it true and ret at 99.
                priorityFlag = false;
            }
        }

        watchDog.cancelTimer(4);

        if (cancelRequested) {
            state.setResult(1009);
            ret = -1;// cancel
        }

        // Result 13 overrides any result set above whenever neither band has a stored id,
        // including after a success through a lookup by SSID.
        if (info.securityInfo11g.networkId < 0 && info.securityInfo11a.networkId < 0) {
            state.setResult(13);
        }

        return ret;
    }

    /**
     * Reconnects after an AOSS exchange by trying up to eight saved profiles in a fixed order,
     * over at most two passes. Pass 0 waits getWaitApWakeUpTime() first and pass 1 waits
     * getWaitAllSsidWakeUpTime(). Result codes go to aossResultState as in reconnectRoutine2,
     * except that success is 0. Returns 0 or -1.
     */
    public final int reconnectRoutine(AossInfo aossInfo, AossResultState aossResultState) {

        if (context == null) {
            return -1;
        }

        AossLog.logDebug("AossReconnectRoutine2");

        int ret = -1;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // One timer 4 covers both passes together.
        watchDog.startTimer(4, AossProcessAdjust.getInstance().getReconnectWatchDogTime());

        for (int pass = 0; pass < 2; pass++) {

            int networkId = -1;

            if (cancelRequested) {
                break;// cancel
            }

            if (pass == 0) {
                aossSleep(AossProcessAdjust.getInstance().getWaitApWakeUpTime());
            } else {
                aossSleep(AossProcessAdjust.getInstance().getWaitAllSsidWakeUpTime());
            }

            if (cancelRequested) {
                break;// cancel
            }

            // Within a pass the types are tried in the order set below. After index 7 the index
            // wraps to 0, so the pass keeps cycling until success, timer 4, the IP-failure limit
            // or a cancel. A type skipped with continue at index 7 does not wrap, and that ends
            // the pass.
            for (int retry = 0; retry < 8 && !cancelRequested; retry++) {

                if (retry == 0) {
                    // Done only at index 0, that is, at the start of a pass and after each wrap:
                    // save, optional Wi‑Fi reset below API 21, up to 4 scans, then refresh the
                    // ids.
                    wifiManager.saveConfiguration();
                    if (AossProcessAdjust.getInstance().isWifiResetInReconnect() && !isSdk21OrLater()) {
                        resetWifi();
                    }

                    if (cancelRequested) {
                        break;// cancel
                    }

                    for (int i = 0; i < 4; ++i) {
                        if (searchAp() == 0) {
                            break;
                        } else {
                            aossSleep(AossProcessAdjust.getInstance().getRetryApSearchRequestInterval());
                        }
                    }

                    if (cancelRequested) {
                        break;// cancel
                    }

                    // The ids are read again after the save and scans, before networkIDOf is used
                    // below.
                    aossInfo.updateNetworkId(wifiManager);
                }

                // Check encryption type
                // The order to connect, from highest security level.
                short encryptType = 0;
                // The codes equal the supportSecurity bits: 2048 (0x800) is 11a AES, 8 is 11g AES,
                // 1024 is 11a TKIP, 4 is 11g TKIP, 512 is 11a WEP104, 2 is 11g WEP104, 256 is 11a
                // WEP40 and 1 is 11g WEP40. The lookup switch below uses the same pairing.
                switch (retry) {
                    case 0:
                        encryptType = 2048;
                        break;
                    case 1:
                        encryptType = 8;
                        break;
                    case 2:
                        encryptType = 1024;
                        break;
                    case 3:
                        encryptType = 4;
                        break;
                    case 4:
                        encryptType = 512;
                        break;
                    case 5:
                        encryptType = 2;
                        break;
                    case 6:
                        encryptType = 256;
                        break;
                    case 7:
                        encryptType = 1;
                        break;
                    default:
                        break;
                }

                // Check authentication
                networkId = aossInfo.networkIDOf(encryptType);
                if (networkId < 0) {
                    AossLog.logDebug(String.format("[[[ Skipped - Security = %d ]]]", encryptType));

                    // Below API 23 a type without an id is simply skipped. From 23, a saved
                    // profile found by SSID is used when createAossProfiles marked that SSID as
                    // already existing.
                    if (Build.VERSION.SDK_INT < 23) {
                        continue;
                    }


                    //Check unknown ssid

                    switch (retry) {
                        case 0:
                            if (aossInfo.getSecureInfo11a().existsWpaPskAesProfile()) {
                                networkId = findNetworkIdBySsid(aossInfo.getSecureInfo11a().getWpaPskAesSsid());
                            }
                            break;
                        case 1:
                            if (aossInfo.getSecureInfo11g().existsWpaPskAesProfile()) {
                                networkId = findNetworkIdBySsid(aossInfo.getSecureInfo11g().getWpaPskAesSsid());
                            }
                            break;
                        case 2:
                            if (aossInfo.getSecureInfo11a().existsWpaPskTkipProfile()) {
                                networkId = findNetworkIdBySsid(aossInfo.getSecureInfo11a().getWpaPskTkipSsid());
                            }
                            break;
                        case 3:
                            if (aossInfo.getSecureInfo11g().existsWpaPskTkipProfile()) {
                                networkId = findNetworkIdBySsid(aossInfo.getSecureInfo11g().getWpaPskTkipSsid());
                            }
                            break;
                        case 4:
                            if (aossInfo.getSecureInfo11a().existsWep104Profile()) {
                                networkId = findNetworkIdBySsid(aossInfo.getSecureInfo11a().getWep104Ssid());
                            }
                            break;
                        case 5:
                            if (aossInfo.getSecureInfo11g().existsWep104Profile()) {
                                networkId = findNetworkIdBySsid(aossInfo.getSecureInfo11g().getWep104Ssid());
                            }
                            break;
                        case 6:
                            if (aossInfo.getSecureInfo11a().existsWep40Profile()) {
                                networkId = findNetworkIdBySsid(aossInfo.getSecureInfo11a().getWep40Ssid());
                            }
                            break;
                        case 7:
                            if (aossInfo.getSecureInfo11g().existsWep40Profile()) {
                                networkId = findNetworkIdBySsid(aossInfo.getSecureInfo11g().getWep40Ssid());
                            }
                            break;
                        default:
                            break;
                    }

                    if (networkId < 0) {
                        continue;
                    }

                }

                AossLog.logDebug(String.format("[[[ Try to connect - Security = %d ]]]", encryptType));

                // Each try waits on connectProfile's timer 1, and timer 4 keeps running across
                // tries.
                int connectResult = connectProfile(networkId, false);

                if (connectResult == 0) {
                    AossLog.logDebug("Aoss Reconnect success.");

                    int registeredsize = aossInfo.getRegisteredSsidList().size();
                    if (aossInfo.getRegisteredSsidList().size() > 0) {

                        // Check SSID result if we have got error 1005
                        if (registeredsize != 1) {
                            // If an AP with multiple profile creation failure, it returns an error.
                            aossResultState.setResult(1014);
                        } else {
                            // Compare SSID with the SSID written on AP when 1 profile creation failure.
                            String registeredSsid = (String) aossInfo.getRegisteredSsidList().get(0);
                            String connectSsid = getSsidById(networkId);

                            if (connectSsid.equals(registeredSsid) ||
                                    connectSsid.equals("\"" + registeredSsid + "\"")) {

                                aossInfo.clearCreationFailedFlag();
                                aossResultState.setResult(0);

                            } else {
                                // Even if there is only one profile creation failure, if the SSID is not
                                // as same as AP, report to upper applications and return an error.
                                aossResultState.setResult(1014);
                            }
                        }

                    } else {
                        aossResultState.setResult(0);
                    }

                    // The id stored is the one that connected, which after a lookup by SSID can
                    // differ from the id kept in aossInfo.
                    aossResultState.setReconnectId(networkId);
                    aossResultState.setReconnectBand(getCurrentFrequency());
                    ret = 0;

                    break;

                } else if (watchDog.isFinished(4)) {

                    //　再接続に失敗した場合の処理
                    AossLog.logWarn("AOSS reconnect failed.");

                    if (lastDetailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
                            ipSetFailCount > 0) {
                        aossResultState.setResult(1008);
                    } else {

                        if (aossInfo.getRegisteredSsidList().size() > 0) {
                            aossResultState.setResult(1013);
                        } else {
                            aossResultState.setResult(1011);
                        }
                    }

                    ret = -1;

                    break;// timeout process

                } else if (watchDog.isTimedOut()) {
                    AossLog.logDebug("AOSS reconnect cancel");
                    aossResultState.setResult(1009);
                    ret = -1;// cancel

                    break;
                }

                // 再接続が失敗した際に、IPアドレス取得で失敗していた場合
                if (NetworkInfo.DetailedState.OBTAINING_IPADDR == lastDetailedState) {

                    ipSetFailCount++;
                    AossLog.logWarn("reconnect routin. failed set ipaddr. cnt = " + ipSetFailCount);

                    if (AossProcessAdjust.getInstance().getRetryBeforeFailedIpSetting() <= ipSetFailCount) {
                        aossResultState.setResult(1008);
                        ret = -1;
                        break;
                    }

                    // Repeats the same security type after a failure in the address phase instead
                    // of moving on, until the limit above is reached.
                    retry--;
                }

                // 再接続に失敗した場合の対策
                aossSleep(AossProcessAdjust.getInstance().getSleepConnectIntervalInReconnect());

                if (retry == 7) {
                    retry = -1;
                }
            }

            if (ret < 0) {
                AossLog.logDebug("[[[ Failure ]]]");
                break;
            }

            // A pass-0 connection ends the routine only when it is the 11a AES profile, or 11g AES
            // when 11a AES (0x800) is not supported. Otherwise pass 1 starts again from the top of
            // the order. networkId > 0 also rules out id 0, so a connection through profile 0
            // never ends pass 0 early.
            if (pass == 0 && networkId > 0 && networkId == aossInfo.networkIDOf((short) 2048)) {
                AossLog.logDebug("[[[ Connected to 5GHz AES ]]]");
                break;
            }
            // 11g AES counts as the best available only when 11a AES is not among the supported
            // types.
            if (pass == 0 && networkId > 0 && networkId == aossInfo.networkIDOf((short) 8) && (aossInfo.getSupportSecurity() & 0x800) == 0) {
                AossLog.logDebug("[[[ Connected to 2.4GHz AES ]]]");
                break;
            }
            if (pass == 0 && networkId > 0 && networkId == aossInfo.networkIDOf((short) 8)) {
                AossLog.logDebug("[[[ Connected to 2.4GHz AES at First Time ]]]");
            } else {
                AossLog.logDebug("[[[ Try to get higher security... ]]]");
            }
        }

        watchDog.cancelTimer(4);

        if (cancelRequested) {
            aossResultState.setResult(1009);
            ret = -1;// cancel
        }

        return ret;
    }

    /**
     * Applies the assignment to the connected profile and always asks for a reconnect.
     */
    public final int useStaticIpForCurrent(int state) {

        return useStaticIp(getCurrentNetworkId(), state, true);

    }

    /**
     * Writes the addresses to the connected profile and always reconnects. On API 11+ the
     * profile's SSID must start with ESSID-AOSS.
     */
    private int setStaticAddrForCurrent(
            String ipAddr,
            String netmask,
            String gateway,
            String dns1,
            String dns2) {

        return setAossNetworkAddr(getCurrentNetworkId(), ipAddr, netmask, gateway, dns1, dns2, true);

    }

    /**
     * Queues an id for removal by finishAoss or stopAoss, ignoring an id that is already queued.
     * The list is created on demand.
     */
    public final void addRemoveLaterProfile(int networkId) {

        if (registeredNetworkIds == null) {
            registeredNetworkIds = new ArrayList<Integer>();
        }

        for (Integer id : registeredNetworkIds) {
            if (id.intValue() == networkId) {
                AossLog.logDebug("this network ID is already registered.");
                return;
            }
        }

        registeredNetworkIds.add(networkId);
        AossLog.logDebug("Add Remove Later. networkid[" + networkId + "]");

    }

    /**
     * Starts a session: clears the cancel flag, creates fresh tracking lists and a blank backup,
     * and below API 11 backs up the current profile's addresses. On API 16 and below it holds a
     * screen-dim wake lock until cleanup. Then, as AossProcessAdjust asks, it disconnects and may
     * cycle Wi‑Fi, returning -1 if the reset fails. Below API 11 it also applies a fixed static
     * address to the current profile and turns static IP on, returning -1 if either fails.
     */
    public final int startAoss() {


        if (context == null) {
            return -1;
        }

        // Clearing the flag here is what lets the waits of a new session run after an earlier
        // cancel.
        cancelRequested = false;

        // Any ids queued before this call are dropped without being removed.
        registeredNetworkIds = new ArrayList<Integer>();
        registeredReceivers = new ArrayList();

        savedNetworkAddr = new AossNetworkAddr();

        if (!isSdk11OrLater()) {

            // A failed backup aborts before any Wi‑Fi state has changed.
            if (backupNetworkAddr(savedNetworkAddr) != 0) {
                return -1;
            }

            AossLog.logDebug("backup : " + savedNetworkAddr);
        }

        if (Build.VERSION.SDK_INT <= 16) {

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // SCREEN_DIM_WAKE_LOCK keeps the device awake with the screen on, dimmed, while the
            // session runs.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "aoss");
            if (wakeLock != null) {
                wakeLock.acquire();
                AossLog.logDebug("BLightWakeLock acquire().");
            } else {
                AossLog.logDebug("BLightWakeLock new failure.");
            }
        }

        // The disconnect result is ignored; a cancel at this point only makes the later steps
        // return early.
        if (AossProcessAdjust.getInstance().isDisconnectBeforeAoss()) {
            disconnectWifi();
        }

        // resetWifi also returns -1 when it started with a cancel pending, so that case aborts
        // here as well.
        if (AossProcessAdjust.getInstance().isWifiResetBeforeAoss()) {
            if (resetWifi() != 0) {
                return -1;
            }
        }

        if (!isSdk11OrLater()) {

            // Every field, gateway and DNS servers included, gets the same fixed address with a
            // /24 mask. finishAoss or stopAoss writes the backup back.
            int ret = setStaticAddrForCurrent(
                    "192.168.11.101",
                    "255.255.255.0",
                    "192.168.11.101",
                    "192.168.11.101",
                    "192.168.11.101"
            );

            if (ret != 0) {
                AossLog.logError("AossSetNetworkAddr() ret error.");
                return -1;
            }

            // Static use is turned on only after the addresses are written, and this call
            // reconnects again.
            ret = useStaticIpForCurrent(1);

            if (ret != 0) {
                AossLog.logError("AossUseStaticIp() ret error.");
                return -1;
            }
        }

        return 0;
    }

    /**
     * Ends a session: disconnects, then disables and removes every id queued by
     * addRemoveLaterProfile, and then any saved profile whose bare SSID matches ESSID-AOSS.*.
     * Below API 11 it restores static-IP use and the backed-up addresses, which needs
     * savedNetworkAddr from startAoss or initAoss. Always returns 0.
     */
    public final int finishAoss() {


        disconnectWifi();

        if (context != null) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // Profile deletion for ESSID-AOSS*
            if (registeredNetworkIds != null) {
                for (Integer id : registeredNetworkIds) {
                    // Each profile is disabled before it is removed.
                    wifiManager.disableNetwork(id);
                    wifiManager.removeNetwork(id);
                    AossLog.logDebug("Profile remove[" + id + "]");
                }
                registeredNetworkIds.clear();
                registeredNetworkIds = null;
                AossLog.logDebug("Removed profile for AOSS.");
            }

            // Search and delete the ESSID-AOSS-* (just in case!)
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

            for (WifiConfiguration w : list) {
                AossLog.logDebug("w.SSID '" + w.SSID + "'");

                // Assumes the stored SSID is quoted: the first and last characters are cut before
                // matching.
                String tmpSsid = w.SSID.substring(1, w.SSID.length() - 1);

                if (tmpSsid.matches("ESSID-AOSS.*")) {
                    wifiManager.disableNetwork(w.networkId);
                    wifiManager.removeNetwork(w.networkId);
                    AossLog.logDebug("Profile remove[" + w.networkId + "]");
                }
            }
        }

        // Static IP is not used.
        if (!isSdk11OrLater()) {
            // Restores the old static-IP flag first, then the old addresses, and each call
            // reconnects.
            useStaticIpForCurrent(savedNetworkAddr.useStaticIp);
            restoreNetworkAddr(savedNetworkAddr);
            AossLog.logDebug("restore : " + savedNetworkAddr);
        }

        return 0;
    }

    /**
     * Reads the backup made by startAoss or initAoss. The backup is filled from the profile only
     * below API 11.
     */
    public final boolean isStaticIpUsed() {
        return savedNetworkAddr.useStaticIp != 0;
    }

    /**
     * Tears down the session in this order: cancels every timer so any wait loop ends, unregisters
     * the remaining receivers, releases the wake lock, re-enables disabled profiles and saves. It
     * does the same work as cleanupAoss.
     */
    public final void cleanup() {

        if (context == null) {
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Cancelling the timers first ends any Thread.yield loop still running before its receiver
        // is unregistered.
        watchDog.cancelAll();

        unregisterAllReceivers();

        if (wakeLock != null) {
            wakeLock.release();
            AossLog.logDebug("BLightWakeLock release().");
            wakeLock = null;
        }

        // Profiles disabled by enableNetwork(id, true) during the session become usable again
        // before the save below.
        enableDisabledProfiles();

        // --> To save changes of profile.
        wifiManager.saveConfiguration();

        // --> For memory control.
        System.gc();
    }

    /**
     * The same setup as startAoss up to the wake lock, without the disconnect, Wi‑Fi reset or
     * fixed static address. Returns -1 only without a context or when the backup below API 11
     * fails.
     */
    public final int initAoss() {


        if (context == null) {
            return -1;
        }

        cancelRequested = false;

        registeredNetworkIds = new ArrayList<Integer>();
        registeredReceivers = new ArrayList();

        savedNetworkAddr = new AossNetworkAddr();

        if (!isSdk11OrLater()) {

            if (backupNetworkAddr(savedNetworkAddr) != 0) {
                return -1;
            }

            AossLog.logDebug("backup : " + savedNetworkAddr);
        }

        if (Build.VERSION.SDK_INT <= 16) {

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "aoss");
            if (wakeLock != null) {
                wakeLock.acquire();
                AossLog.logDebug("BLightWakeLock acquire().");
            } else {
                AossLog.logDebug("BLightWakeLock new failure.");
            }
        }

        return 0;
    }

    /**
     * Disconnects, removes the queued ids and every saved profile whose SSID starts with "!AOSS",
     * and below API 11 restores the backed-up static settings. Always returns 0.
     */
    public final int stopAoss() {
        disconnectWifi();
        removeAllAossProfiles();

        if (!isSdk11OrLater()) {
            // Needs savedNetworkAddr from startAoss or initAoss, as in finishAoss.
            useStaticIpForCurrent(savedNetworkAddr.useStaticIp);
            restoreNetworkAddr(savedNetworkAddr);
            AossLog.logDebug("restore : " + savedNetworkAddr);
        }

        return 0;
    }

    /**
     * Does the same teardown as cleanup, in the same order.
     */
    public final void cleanupAoss() {

        if (context == null) {
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        watchDog.cancelAll();

        unregisterAllReceivers();

        if (wakeLock != null) {
            wakeLock.release();
            AossLog.logDebug("BLightWakeLock release().");
            wakeLock = null;
        }

        enableDisabledProfiles();

        // --> To save changes of profile.
        wifiManager.saveConfiguration();

        // --> For memory control.
        System.gc();
    }

    /**
     * Sets the cancel flag and cancels every timer, which ends any Thread.yield wait. The blocking
     * methods check cancelRequested after each wait and stop there. cancelAll does the same.
     */
    public final void cancelAoss() {
        cancelRequested = true;
        watchDog.cancelAll();
    }

    public final void cancelAll() {
        cancelRequested = true;
        watchDog.cancelAll();
    }

    /**
     * Requests a scan, retrying startScan up to getRetryApSearchRequest() times with a pause
     * between tries, then waits on timer 0 with the scan receiver registered. Returns -1 without a
     * context, on cancel, or when no startScan call succeeded. A wait that ends by timer expiry
     * still returns 0.
     */
    public final int searchAp() {

        int contextRet = -1;

        if (context == null) {
            return contextRet;
        }

        if (cancelRequested) {
            AossLog.logDebug("AossApSearch cancel.");
            return contextRet;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Timer 0 is started before the retries, so the pauses between failed startScan calls also
        // count against it.
        watchDog.startTimer(0, AossProcessAdjust.getInstance().getApSearchWatchDogTime());

        boolean ret = false;
        int retry = AossProcessAdjust.getInstance().getRetryApSearchRequest();
        AossLog.logVerbose("AP search retry. " + retry + " times.");

        // A retry count of 0 or less skips the loop, leaves ret false and returns -1.
        for (int i = 0; i < retry; i++) {

            ret = wifiManager.startScan();

            AossLog.logDebug("try startScan().");

            if (ret) {
                break;
            }

            if (cancelRequested) {
                break;
            }

            AossLog.logWarn("filed startScan()");

            aossSleep(AossProcessAdjust.getInstance().getRetryApSearchRequestInterval());
        }

        if (!ret) {

            AossLog.logError("WifiManager.startScan() error.");

            watchDog.cancelTimer(0);

            return contextRet;
        }

        // The receiver is registered only after a scan was accepted.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        while (watchDog.isActive(0)) {
            Thread.yield();
        }

        unregisterReceiver(scanReceiver);

        watchDog.cancelTimer(0);

        if (cancelRequested) {
            AossLog.logDebug("AossApSearch cancel.");
            return contextRet;
        }

        return 0;
    }

    /**
     * Undoes connectProfile's network request: it unbinds the process from any bound network
     * first, then unregisters the callback. getBoundNetworkForProcess and bindProcessToNetwork
     * exist from API 23, the level at which connectProfile makes the request. An
     * IllegalArgumentException, for example for a callback that is not registered, is printed.
     */
    public final void unregisterNetCallbackAndUnboundNetwork() {
        AossLog.logInfo("unresisterNetCallbackAndUnboundNetwork()");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // Unbinding happens only when a network is actually bound.
            if (connectivityManager.getBoundNetworkForProcess() != null) {
                connectivityManager.bindProcessToNetwork(null);
            }
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            AossLog.logInfo("SecurityException occurred in unresisterNetCallbackAndUnboundNetwork()");
        }
    }

    /**
     * Calls WifiManager.disconnect(). A false return is logged as already disconnected and returns
     * 0 without waiting. Otherwise it waits on timer 3 with the connect receiver (SSID cleared)
     * and returns 0 however the wait ends, or -1 on cancel.
     */
    public final int disconnectWifi() {

        int ret = -1;

        if (context == null) {
            return ret;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (cancelRequested) {
            AossLog.logDebug("AossDisconnect cancel.");
            return ret;
        }

        AossLog.logDebug("try disconnect.");

        // A cancel already pending returns -1 before this call, so the radio is left as it is.
        if (!wifiManager.disconnect()) {

            AossLog.logDebug("Already disconnected.");

            ret = 0;

        } else {

            // The timer starts after the disconnect request, and the receiver is registered after
            // the timer.
            watchDog.startTimer(3, AossProcessAdjust.getInstance().getApDisconnectWatchDogTime());
            registerConnectReceiver(connectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            while (watchDog.isActive(3)) {
                Thread.yield();
            }
            watchDog.cancelTimer(3);
            unregisterReceiver(connectReceiver);

            if (cancelRequested) {
                AossLog.logDebug("AossDisconnect cancel.");
                return ret;
            }
            ret = 0;// success
        }

        return ret;
    }

    /**
     * Removes the queued ids, then every saved profile whose bare SSID starts with "!AOSS". It
     * does not call saveConfiguration.
     */
    public final void removeAllAossProfiles() {
        if (context == null) {
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (registeredNetworkIds != null) {
            for (Integer nid : registeredNetworkIds) {
                wifiManager.removeNetwork(nid);
                AossLog.logDebug("Profile remove[" + nid + "]");
            }
            registeredNetworkIds.clear();
            registeredNetworkIds = null;
        }

        AossLog.logVerbose("mRemoveLaterProfList is Removed.");

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

        for (WifiConfiguration w : list) {

            // As in finishAoss, the stored SSID is taken to be quoted and its first and last
            // characters are cut.
            String tmpSsid = w.SSID.substring(1, w.SSID.length() - 1);

            if (tmpSsid.matches("!AOSS.*")) {
                wifiManager.removeNetwork(w.networkId);
                AossLog.logDebug("Profile remove[" + w.networkId + "]");
            }
        }

        AossLog.logVerbose("!AOSS is ALL Removed.");

    }

    /**
     * Turns Wi‑Fi off and on and waits until the radio accepts a scan. It disables only when
     * enabled (-1 if refused) and waits on timer 5, pauses, enables and waits on timer 6, pauses,
     * then retries startScan every getWifiStandbyIntervalTime() until it succeeds or timer 7 ends.
     * Returns 0 only when a scan started before timer 7 finished; a refused enable, a cancel
     * during the waits, or a cancel pending at entry returns -1.
     */
    public final int resetWifi() {

        int ret = -1;


        if (context == null) {
            return ret;
        }

        AossProcessAdjust processAdjust = AossProcessAdjust.getInstance();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (cancelRequested) {
            // With a cancel pending, the only step is to make sure Wi‑Fi ends up on; the method
            // returns -1.
            wifiManager.setWifiEnabled(true);
            // cancel

        } else {

            // When Wi‑Fi is already off, the disable step and its wait are skipped.
            if (wifiManager.isWifiEnabled()) {

                if (!wifiManager.setWifiEnabled(false)) {
                    AossLog.logWarn("setWifiEnabled(false) ret failed.");
                    return ret;
                }

                // Timer 5 bounds the wait for the disable broadcast; its result is not checked, so
                // a timeout here still goes on to the enable step.
                watchDog.startTimer(5, processAdjust.getWifiDisableingWatchDogTime());
                registerReceiver(stateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
                while (watchDog.isActive(5)) {
                    Thread.yield();
                }
                unregisterReceiver(stateReceiver);
                watchDog.cancelTimer(5);

            }

            // aossSleep skips this pause when a cancel is pending, and the enable below then still
            // runs.
            aossSleep(processAdjust.getWaitInWifiReset());

            // A refused enable or a cancel skips the enable wait and leaves ret at -1.
            if (wifiManager.setWifiEnabled(true) && !cancelRequested) {

                watchDog.startTimer(6, processAdjust.getWifiEnablingWatchDogTime());
                registerReceiver(stateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
                while (watchDog.isActive(6)) {
                    Thread.yield();
                }
                unregisterReceiver(stateReceiver);
                watchDog.cancelTimer(6);

                if (!cancelRequested) {

                    aossSleep(processAdjust.getWaitInWifiReset());

                    watchDog.startTimer(7, processAdjust.getWifiStanbyWatchDogTime());

                    // Each failed startScan waits one interval, and the loop breaks once timer 7
                    // is no longer active.
                    while (wifiManager.startScan() == false) {

                        if (!watchDog.isActive(7)) {
                            break;
                        }

                        aossSleep(processAdjust.getWifiStandbyIntervalTime());
                    }

                    // Expiry of timer 7 gives -1; leaving the loop because startScan succeeded
                    // gives 0.
                    ret = watchDog.isFinished(7) ? -1 : 0;

                    watchDog.cancelTimer(7);
                }
            }
        }
        return ret;
    }
}
