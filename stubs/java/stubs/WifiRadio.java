/*
 * Stand-in for the phone's Wi-Fi radio (a device): a Robolectric shadow of WifiManager, registered
 * for every run in src/test/resources/robolectric.properties. Robolectric's own shadow stores
 * profiles but never associates; this one scans and associates with the networks that the router
 * stand-in (stubs.Router) offers on this machine's loopback.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Shadows WifiManager so that scans and connections follow Router.current: getScanResults lists
 * each SSID the router offers, and enableNetwork with attemptConnect associates at once when the
 * router offers that SSID. associate fills WifiInfo, DhcpInfo and the connectivity shadow, then
 * broadcasts. Broadcasts go through deliver, which retries on the main looper up to 40 times, 50
 * ms apart, until a receiver is registered.
 */
@Implements(WifiManager.class)
public class WifiRadio extends ShadowWifiManager {
    /** Profile ids count up and are never reused, as on a phone. */
    private static int nextId = 100;
    /** The phone's Wi-Fi hotspot (tethering), as the user set it. */
    public boolean apEnabled;

    @Implementation
    protected boolean isWifiApEnabled() {
        return apEnabled;
    }

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = new ArrayList<>();
        Router router = Router.current;
        if (router == null || !isWifiEnabled()) {
            return results;
        }
        for (String ssid : router.offeredSsids()) {
            // Every result reports a fixed level of -40 dBm, where a real scan reports the
            // measured signal strength.
            results.add(ShadowScanResult.newInstance(ssid, bssidOf(ssid), router.securityOf(ssid),
                    -40, frequencyOf(ssid)));
        }
        return results;
    }

    @Implementation
    @Override
    protected boolean startScan() {
        if (!isWifiEnabled()) {
            return false;
        }
        deliver(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), 40);
        return true;
    }

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        super.setWifiEnabled(enabled);
        if (!enabled) {
            disconnect();
        }
        Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState());
        deliver(intent, 40);
        // This always returns true after changing the state, while Android refuses this call from
        // apps targeting newer releases and returns false.
        return true;
    }

    @Implementation
    @Override
    protected int addNetwork(WifiConfiguration config) {
        int id = super.addNetwork(config);
        if (id < 0) {
            return id;
        }
        WifiConfiguration stored = getWifiConfiguration(id);
        super.removeNetwork(id);
        stored.networkId = nextId++;
        return super.updateNetwork(stored);
    }

    @Implementation
    @Override
    protected List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> copies = new ArrayList<>();
        for (WifiConfiguration config : super.getConfiguredNetworks()) {
            copies.add(new WifiConfiguration(config));
        }
        return copies;
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int networkId, boolean attemptConnect) {
        WifiConfiguration config = getWifiConfiguration(networkId);
        if (config == null || !super.enableNetwork(networkId, attemptConnect)) {
            return false;
        }
        String ssid = config.SSID == null ? "" : config.SSID.replace("\"", "");
        Router router = Router.current;
        // The profile's key is never checked, so any SSID the router offers connects, whereas a
        // phone fails to associate when the key is wrong.
        if (attemptConnect && isWifiEnabled() && router != null
                && router.offeredSsids().contains(ssid)) {
            associate(ssid, networkId);
        }
        return true;
    }

    @Implementation
    protected boolean disconnect() {
        setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return true;
    }

    private void associate(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(ssid);
        shadow.setBSSID(bssidOf(ssid));
        shadow.setNetworkId(networkId);
        shadow.setFrequency(frequencyOf(ssid));
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        shadow.setMacAddress("02:00:00:00:00:00");
        try {
            shadow.setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.gateway = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        setDhcpInfo(dhcp);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(networkInfo).setExtraInfo("\"" + ssid + "\"");
        ConnectivityManager cm = connectivity();
        android.net.Network network = ShadowNetwork.newInstance(networkId);
        shadowOf(cm).addNetwork(network, networkInfo);
        shadowOf(cm).setActiveNetworkInfo(networkInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo);
        intent.putExtra(WifiManager.EXTRA_BSSID, bssidOf(ssid));
        deliver(intent, 40);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectivityManager.NetworkCallback callback
                    : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                callback.onAvailable(network);
            }
        });
    }

    /** Sends the broadcast on the main thread once a receiver listens, trying for a while. */
    private static void deliver(Intent intent, int tries) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Application app = RuntimeEnvironment.getApplication();
            if (tries > 0 && shadowOf(app).getReceiversForIntent(intent).isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> deliver(intent, tries - 1), 50);
                return;
            }
            app.sendBroadcast(intent);
        });
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static String bssidOf(String ssid) {
        return String.format("02:00:00:00:%02x:%02x", (ssid.hashCode() >> 8) & 0xff, ssid.hashCode() & 0xff);
    }

    private static int frequencyOf(String ssid) {
        Router router = Router.current;
        return router != null && "11a".equals(router.bandOf(ssid)) ? 5180 : 2437;
    }
}
