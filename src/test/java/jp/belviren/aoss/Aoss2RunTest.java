/*
 * Drives the AOSS2 flow end to end on a simulated phone. Each test builds a stub router, launches
 * the app with a view intent for an aoss2 link, and runs until the success screen is on top. It
 * then inspects the saved Wi-Fi profiles, the connection and the broadcasts. runFromBrowser
 * shortens the disconnect watchdog on the process-wide AossProcessAdjust singleton, so tearDown
 * lets the phone settle, closes it, and restores the value read when the instance was built.
 */
package jp.belviren.aoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.widget.TextView;
import jp.belviren.aoss.activity.Aoss2SuccessActivity;
import jp.belviren.aoss.value.AossProcessAdjust;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Router;

/** An AOSS2 setup started from the router's web page link, and the profiles it makes. */
@RunWith(RobolectricTestRunner.class)
public class Aoss2RunTest {
    private Phone phone;
    /**
     * Read at construction, before runFromBrowser changes it, so tearDown can put the shared
     * setting back for later tests.
     */
    private final long disconnectWait = AossProcessAdjust.getInstance().getApDisconnectWatchDogTime();

    @After
    public void tearDown() {
        phone.settle(30000);
        phone.close();
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(disconnectWait);
    }

    private Aoss2SuccessActivity runFromBrowser(Router router, String link) {
        phone = new Phone(router);
        // Shortened to 300 so waiting for the access point to drop does not eat into the 90000
        // limit given to runUntilTop.
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(300);
        phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Yields null if the success screen is not on top within the limit, which each test checks
        // with assertNotNull.
        return phone.runUntilTop(Aoss2SuccessActivity.class, 90000);
    }

    private WifiConfiguration profile(String ssid) {
        for (WifiConfiguration c : phone.wifi().getConfiguredNetworks()) {
            // Saved SSIDs are wrapped in double quotes, so the plain name is quoted before
            // comparing; null means no profile has that SSID.
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    private Intent shortcut() {
        for (Intent i : shadowOf(phone.app).getBroadcastIntents()) {
            // Returns the first launcher install-shortcut broadcast, or null while none has been
            // sent.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void browserLinkSetsUpWifiWithTheRoutersKeyAndAddsShortcut() {
        Router router = new Router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"));
        // The router accepts only the app's own password: dummy MAC, '#', the link's session id.
        router.password = "020000000000#MYID123";
        Aoss2SuccessActivity success = runFromBrowser(router, "aoss2://start/?sessionid=MYID123&type=x");

        assertNotNull(success);
        assertEquals(phone.app.getString(R.string.p2008_002), text(success, R.id.SuccessResult1));
        assertEquals(4, router.requests);
        WifiConfiguration p = profile("TestNet-g");
        assertTrue(p.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals("\"pass-phrase-1\"", p.preSharedKey);
        // Only the router's single network is saved.
        assertEquals(1, phone.wifi().getConfiguredNetworks().size());
        assertEquals("\"TestNet-g\"", phone.wifi().getConnectionInfo().getSSID());

        // The shortcut broadcast may come after the success screen shows, so the test polls for up
        // to 10000.
        assertTrue(phone.runUntil(() -> shortcut() != null, 10000));
        Intent install = shortcut();
        assertEquals("ROUTER settings", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Uri.parse("https://shortcut.example/ROUTER/?dst=JP"), target.getData());

        success.findViewById(R.id.ButtonFinish).performClick();
        // Finish must empty the whole activity stack, not just close the success screen.
        assertTrue(phone.runUntil(phone.stack::isEmpty, 5000));
    }

    @Test
    public void wepProfileFor11gAndNoneFor11aOnASingleBandPhone() {
        Router router = new Router(new Router.Network("TestNet-w", "11g", "WEP40", "abcde"),
                new Router.Network("TestNet-a", "11a", "AES", "pass-phrase-5"));
        assertNotNull(runFromBrowser(router, "aoss2://start/?sessionid=WEPID"));

        WifiConfiguration p = profile("TestNet-w");
        assertTrue(p.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // The WEP key goes into slot 0 as a quoted string, with the other slots empty and transmit
        // index 0.
        assertEquals("\"abcde\"", p.wepKeys[0]);
        assertNull(p.wepKeys[1]);
        assertEquals(0, p.wepTxKeyIndex);
        // The 11a network gets no profile on this single-band phone.
        assertNull(profile("TestNet-a"));
        assertFalse(p.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }
}
