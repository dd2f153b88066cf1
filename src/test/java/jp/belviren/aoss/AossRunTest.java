/*
 * Runs the AOSS1 flow on a simulated phone against a stub router. It checks the profiles made for
 * each network, the success list, error screens with their texts and codes, cancellation by going
 * home or a ringing call, and watchdog timeouts. It also covers the how-to-delete pages, which
 * appear when a profile with the same SSID belongs to another app. shortenWaits lowers timings on
 * the shared AossProcessAdjust singleton before each test, and some tests change more. tearDown
 * puts all eight values back from the array captured at construction. Most tests call start to
 * open the app and agree to the licence, then runAoss to tap the AOSS button and wait up to 60000
 * for a given screen.
 */
package jp.belviren.aoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import jp.belviren.aoss.activity.AossErrorActivity;
import jp.belviren.aoss.activity.AossHowToDeleteProfilesActivity1;
import jp.belviren.aoss.activity.AossHowToDeleteProfilesActivity2;
import jp.belviren.aoss.activity.AossMainActivity;
import jp.belviren.aoss.activity.AossStartActivity;
import jp.belviren.aoss.activity.AossSuccessActivity;
import jp.belviren.aoss.value.AossProcessAdjust;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.Router;

/** The AOSS1 run, its failures and profiles that already exist. */
@RunWith(RobolectricTestRunner.class)
public class AossRunTest {
    private final AossProcessAdjust adjust = AossProcessAdjust.getInstance();
    /**
     * The order matches tearDown's indexes: saved[4] is the AOSS watchdog and saved[5] the int
     * retry count widened to long.
     */
    private final long[] saved = {adjust.getWaitApWakeUpTime(), adjust.getWaitAllSsidWakeUpTime(),
            adjust.getWaitInWifiReset(), adjust.getApDisconnectWatchDogTime(), adjust.getAossWatchDogTime(),
            adjust.getRetryTerminateProcess(), adjust.getWifiEnablingWatchDogTime(), adjust.getWifiStanbyWatchDogTime()};
    private Phone phone;

    @Before
    public void shortenWaits() {
        adjust.setWaitApWakeUpTime(200);
        adjust.setWaitAllSsidWakeUpTime(200);
        adjust.setWaitInWifiReset(100);
        adjust.setApDisconnectWatchDogTime(300);
        adjust.setRetryTerminateProcess(1);
    }

    @After
    public void tearDown() {
        // The guard keeps tearDown from throwing when a test failed before creating the phone.
        if (phone != null) {
            phone.close();
        }
        adjust.setWaitApWakeUpTime(saved[0]);
        adjust.setWaitAllSsidWakeUpTime(saved[1]);
        adjust.setWaitInWifiReset(saved[2]);
        adjust.setApDisconnectWatchDogTime(saved[3]);
        adjust.setAossWatchDogTime(saved[4]);
        adjust.setRetryTerminateProcess((int) saved[5]);
        adjust.setWifiEnablingWatchDogTime(saved[6]);
        adjust.setWifiStanbyWatchDogTime(saved[7]);
    }

    @Test
    public void aossRunCreatesRouterProfileAndShowsSuccess() {
        start(router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1")));
        AossSuccessActivity success = runAoss(AossSuccessActivity.class);
        assertNotNull(success);
        WifiConfiguration c = config("TestNet-g");
        // The AES network is saved as a WPA-PSK profile with the passphrase in quotes.
        assertEquals("\"pass-phrase-1\"", c.preSharedKey);
        assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(1, phone.wifi().getConfiguredNetworks().size());
        List<String> texts = texts(success.findViewById(R.id.ListViewSecurityInfo));
        assertTrue(texts.toString(), texts.contains("TestNet-g"));
        // Band and security are shown as one text, band then a slash then security, both taken
        // from resources.
        assertTrue(texts.toString(), texts.contains(success.getString(R.string.band_11g) + "/"
                + success.getString(R.string.security_aes)));
        ImageView marker = success.findViewById(R.id.ImageViewCurrent);
        // The marker beside the row must be the current drawable, checked through the resource id
        // it was created from.
        assertEquals(R.drawable.current, shadowOf(marker.getDrawable()).getCreatedFromResId());
        tap(R.id.ButtonFinish);
        assertTrue(phone.runUntil(phone.stack::isEmpty, 5000));
    }

    @Test
    public void oneProfilePerSecurityKindAndReconnectToStrongest() {
        start(router(new Router.Network("Net-w40", "11g", "WEP40", "abcde"),
                new Router.Network("Net-w104", "11g", "WEP104", "abcdefghijklm"),
                new Router.Network("Net-tkip", "11g", "TKIP", "tkip-pass-1"),
                new Router.Network("Net-aes-a", "11a", "AES", "aes-pass-a1")));
        assertNotNull(runAoss(AossSuccessActivity.class));
        WifiConfiguration w40 = config("Net-w40");
        // WEP keys are stored unquoted as two hex digits per character, so abcde becomes
        // 6162636465. The AOSS2 flow instead stores the key quoted.
        assertEquals("6162636465", w40.wepKeys[0]);
        assertEquals(0, w40.wepTxKeyIndex);
        assertTrue(w40.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // The 13-character WEP104 key likewise becomes 26 hex digits.
        assertEquals("6162636465666768696A6B6C6D", config("Net-w104").wepKeys[0]);
        assertEquals("\"tkip-pass-1\"", config("Net-tkip").preSharedKey);
        assertEquals("\"aes-pass-a1\"", config("Net-aes-a").preSharedKey);
        // Four networks of four security kinds give four profiles, one each.
        assertEquals(4, phone.wifi().getConfiguredNetworks().size());
        // After saving, the phone ends up connected to the 11a AES network.
        assertEquals("\"Net-aes-a\"", phone.wifi().getConnectionInfo().getSSID());
    }

    @Test
    public void routerErrorShowsItsTextRetryReturnsAndExitCloses() {
        Router router = router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"));
        // aoss1Error makes the stub router fail the run; with 7 the screen shows the overlap
        // message and its note, and no profile is saved.
        router.aoss1Error = 7;
        start(router);
        AossErrorActivity error = runAoss(AossErrorActivity.class);
        assertEquals(error.getString(R.string.error_pbc_aoss_overlap), text(error, R.id.TextViewError));
        assertEquals(error.getString(R.string.error_note_pbc_aoss_overlap), text(error, R.id.TextViewDetail));
        assertNull(config("TestNet-g"));
        tap(R.id.ButtonRetry);
        // Retry must return to a stack holding only the start screen.
        assertTrue(phone.runUntil(() -> phone.top() instanceof AossStartActivity && phone.stack.size() == 1, 5000));
        // With 15 there is no dedicated text: the unknown message with a five-digit code ending
        // 0001 is expected, and the pattern leaves the first digit open.
        router.aoss1Error = 15;
        error = runAoss(AossErrorActivity.class);
        assertTrue(text(error, R.id.TextViewError), text(error, R.id.TextViewError)
                .matches(java.util.regex.Pattern.quote(error.getString(R.string.error_pbc_aoss_unknown)) + " \\(\\d0001\\)"));
        tap(R.id.ButtonExit);
        assertTrue(phone.runUntil(phone.stack::isEmpty, 5000));
    }

    @Test
    public void leavingTheScreenAndAnIncomingCallCancelTheRun() {
        Router router = router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"));
        // With the button not pressed the run keeps searching, which leaves time to interrupt it.
        router.aossButton = false;
        start(router);
        tap(R.id.ButtonAOSS);
        assertNotNull(phone.runUntilTop(AossMainActivity.class, 5000));
        phone.run(500);
        // Sending the app home mid-run ends on the background-cancel error.
        phone.home();
        AossErrorActivity error = phone.runUntilTop(AossErrorActivity.class, 30000);
        assertEquals(error.getString(R.string.error_cancel_due_to_become_background), text(error, R.id.TextViewError));
        tap(R.id.ButtonRetry);
        assertTrue(phone.runUntil(() -> phone.top() instanceof AossStartActivity, 5000));

        tap(R.id.ButtonAOSS);
        assertNotNull(phone.runUntilTop(AossMainActivity.class, 5000));
        phone.run(500);
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing call state plus pausing the top run screen gives the ring-cancel error instead
        // of the background one.
        phone.stack.get(phone.stack.size() - 1).controller.pause();
        error = phone.runUntilTop(AossErrorActivity.class, 30000);
        assertEquals(error.getString(R.string.error_cancel_by_ring), text(error, R.id.TextViewError));
    }

    @Test
    public void watchdogEndsARunThatFindsNoAccessPoint() {
        // A 3000 watchdog with no pressed button ends the search with code 11006, well inside the
        // 60000 wait.
        adjust.setAossWatchDogTime(3000);
        Router router = router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"));
        router.aossButton = false;
        start(router);
        AossErrorActivity error = runAoss(AossErrorActivity.class);
        assertEquals(error.getString(R.string.error_pbc_aoss_unknown) + " (11006)", text(error, R.id.TextViewError));
    }

    @Test
    public void withoutLocationTheWatchdogReportsDiscoverTimeout() {
        adjust.setAossWatchDogTime(3000);
        phone = new Phone(router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1")));
        // Location is turned off after the phone exists but before the icon tap, so after agreeing
        // the location screen appears and its continue button is tapped.
        Settings.Secure.putInt(phone.app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        phone.tapIcon();
        tap(R.id.ButtonAgree);
        tap(R.id.btn_approve_and_continue);
        AossErrorActivity error = runAoss(AossErrorActivity.class);
        // Without location, the same watchdog reports the discover timeout instead of the unknown
        // error.
        assertEquals(error.getString(R.string.error_pbc_discover_timeout), text(error, R.id.TextViewError));
    }

    @Test
    public void wifiThatDoesNotComeBackAfterTheResetGives1002() {
        // A 1500 reset wait keeps Wi-Fi off long enough for the test to see it off and lock it
        // there; the 300 watchdogs then end the run.
        adjust.setWaitInWifiReset(1500);
        adjust.setWifiEnablingWatchDogTime(300);
        adjust.setWifiStanbyWatchDogTime(300);
        start(router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1")));
        tap(R.id.ButtonAOSS);
        // The run turns Wi-Fi off itself during its reset.
        assertTrue(phone.runUntil(() -> !phone.wifi().isWifiEnabled(), 10000));
        shadowOf(phone.wifi()).setWifiModifiable(false);
        AossErrorActivity error = phone.runUntilTop(AossErrorActivity.class, 30000);
        assertEquals(error.getString(R.string.error_pbc_aoss_unknown) + " (91002)", text(error, R.id.TextViewError));
    }

    @Test
    public void keyTheDeviceRejectsGives1007AndNoProfile() {
        // The device refuses to store the key "short", so the run fails and leaves no profile.
        start(router(new Router.Network("TestNet-g", "11g", "AES", "short")));
        AossErrorActivity error = runAoss(AossErrorActivity.class);
        // Only the end of the code is checked, leaving the leading digits open.
        assertTrue(text(error, R.id.TextViewError), text(error, R.id.TextViewError).endsWith("1007)"));
        assertEquals(0, phone.wifi().getConfiguredNetworks().size());
    }

    @Test
    public void existingProfileShowsHowToDeleteAndRunResumesWhenDeleted() {
        // A profile for the same SSID that this app may not update blocks the run and leads to the
        // how-to-delete page.
        int other = otherAppsProfile("TestNet-g");
        start(router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1")));
        AossHowToDeleteProfilesActivity1 page = runAoss(AossHowToDeleteProfilesActivity1.class);
        assertNotNull(page);
        assertEquals("TestNet-g", text(page, R.id.txt_ssid));
        View detail = page.findViewById(R.id.txt_cannot_create_profile_detail);
        // The detail text stays hidden until its button is tapped.
        assertEquals(View.GONE, detail.getVisibility());
        tap(R.id.btn_cannot_create_profile_detail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        tap(R.id.btn_open_wifi_settings);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, phone.outside.get(phone.outside.size() - 1).getAction());
        Phone.Entry entry = phone.stack.get(phone.stack.size() - 1);
        // Pausing and stopping play the user leaving for Wi-Fi settings; while away, the blocking
        // profile is removed and Wi-Fi is turned off.
        entry.controller.pause().stop();
        phone.wifi().removeNetwork(other);
        phone.wifi().setWifiEnabled(false);
        // Coming back rechecks: Wi-Fi off now shows the wifi-not-found dialog, and force-enable
        // resumes the run until this app's own key is saved.
        entry.controller.restart().resume();
        phone.step();
        assertEquals(page.getString(R.string.alert_title_wifi_not_found),
                shadowOf(phone.dialog()).getTitle().toString());
        phone.dialog().findViewById(android.R.id.button1).performClick();
        AossSuccessActivity success = phone.runUntilTop(AossSuccessActivity.class, 60000);
        assertNotNull(success);
        assertTrue(phone.wifi().isWifiEnabled());
        assertEquals("\"pass-phrase-1\"", config("TestNet-g").preSharedKey);
    }

    @Test
    public void existingProfileBesideANewOneShowsPage2ThenPage1() {
        // Only Old-tkip is blocked; TestNet-g can still be saved, which leads to page 2 instead of
        // page 1.
        otherAppsProfile("Old-tkip");
        start(router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"),
                new Router.Network("Old-tkip", "11g", "TKIP", "tkip-pass-1")));
        AossHowToDeleteProfilesActivity2 page2 = runAoss(AossHowToDeleteProfilesActivity2.class);
        assertNotNull(page2);
        // run(300) gives the list time to fill before its texts are read.
        phone.run(300);
        List<String> texts = texts(page2.findViewById(R.id.ListViewSecurityInfo));
        assertTrue(texts.toString(), texts.contains("Old-tkip"));
        // The blocked network is listed with the cannot-register text.
        assertTrue(texts.toString(), texts.contains(page2.getString(R.string.txt_error_cannot_register)));
        tap(R.id.ButtonRemoveRegisteredSsid);
        AossHowToDeleteProfilesActivity1 page1 = phone.runUntilTop(AossHowToDeleteProfilesActivity1.class, 5000);
        assertEquals("Old-tkip", text(page1, R.id.txt_ssid));
        // Configure again finishes page 1 and leaves the start screen at the bottom of the stack.
        tap(R.id.btn_configure_again);
        assertTrue(page1.isFinishing());
        assertTrue(phone.stack.get(0).controller.get() instanceof AossStartActivity);
    }

    @Test
    public void page2FinishClosesTheApp() {
        otherAppsProfile("Old-tkip");
        start(router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"),
                new Router.Network("Old-tkip", "11g", "TKIP", "tkip-pass-1")));
        assertNotNull(runAoss(AossHowToDeleteProfilesActivity2.class));
        tap(R.id.ButtonFinish);
        assertTrue(phone.runUntil(phone.stack::isEmpty, 5000));
    }

    private static Router router(Router.Network... networks) {
        Router router = new Router(networks);
        // Every router from this helper has its button pressed; tests that need an unpressed one
        // reset the flag.
        router.aossButton = true;
        return router;
    }

    private void start(Router router) {
        phone = new Phone(router);
        phone.tapIcon();
        tap(R.id.ButtonAgree);
    }

    private <T extends Activity> T runAoss(Class<T> until) {
        tap(R.id.ButtonAOSS);
        return phone.runUntilTop(until, 60000);
    }

    private void tap(int id) {
        phone.top().findViewById(id).performClick();
        phone.step();
    }

    /** A profile saved by another app before the run, which this app may not change. */
    private int otherAppsProfile(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"" + ssid + "\"";
        c.preSharedKey = "\"other-app-key\"";
        // Uses the application's Wi-Fi manager directly because this helper is called before start
        // creates the phone.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        int id = wifi.addNetwork(c);
        // Denying update permission for this id is what makes the profile unchangeable by the app.
        shadowOf(wifi).setUpdateNetworkPermission(id, false);
        return id;
    }

    private WifiConfiguration config(String ssid) {
        for (WifiConfiguration c : phone.wifi().getConfiguredNetworks()) {
            // Saved SSIDs carry quotes, so the name is quoted before comparing; null when absent.
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Visibility is tested only on each TextView itself, so a visible text inside a hidden
        // group is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are walked depth first, in order, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
