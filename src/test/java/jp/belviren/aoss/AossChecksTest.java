/*
 * Checks what happens between pressing the AOSS button and the start of a run: airplane mode,
 * tethering, Wi-Fi off or switching, the Wi-Fi watchdog setting, and a full profile list. setUp
 * shortens timings on the shared AossProcessAdjust singleton and builds a phone whose stub router
 * has its AOSS button pressed. It then opens the app and agrees to the licence, leaving the start
 * screen on top. tearDown closes the phone and restores all six values captured in saved,
 * including the two watchdog times only some tests change. Most tests tap the AOSS button, compare
 * the shown dialog's title and press one of its buttons.
 */
package jp.belviren.aoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import java.time.Duration;
import jp.belviren.aoss.activity.AossErrorActivity;
import jp.belviren.aoss.activity.AossMainActivity;
import jp.belviren.aoss.activity.AossSuccessActivity;
import jp.belviren.aoss.value.AossProcessAdjust;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import stubs.Router;
import stubs.WifiRadio;

/** The checks between the AOSS button and the run, in their order. */
@RunWith(RobolectricTestRunner.class)
public class AossChecksTest {
    private final AossProcessAdjust adjust = AossProcessAdjust.getInstance();
    /**
     * Captured when the instance is built, before setUp changes anything; the order matches the
     * indexes tearDown restores from, and index 3 holds the int retry count widened to long.
     */
    private final long[] saved = {adjust.getWaitApWakeUpTime(), adjust.getWaitInWifiReset(),
            adjust.getApDisconnectWatchDogTime(), adjust.getRetryTerminateProcess(),
            adjust.getWifiEnablingWatchDogTime(), adjust.getWifiStanbyWatchDogTime()};
    private Phone phone;

    @Before
    public void setUp() {
        adjust.setWaitApWakeUpTime(200);
        adjust.setWaitInWifiReset(100);
        adjust.setApDisconnectWatchDogTime(300);
        adjust.setRetryTerminateProcess(1);
        Router router = new Router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"));
        // A pressed button lets a run that passes every check go on to success.
        router.aossButton = true;
        phone = new Phone(router);
        phone.tapIcon();
        tap(R.id.ButtonAgree);
    }

    @After
    public void tearDown() {
        phone.close();
        adjust.setWaitApWakeUpTime(saved[0]);
        adjust.setWaitInWifiReset(saved[1]);
        adjust.setApDisconnectWatchDogTime(saved[2]);
        adjust.setRetryTerminateProcess((int) saved[3]);
        adjust.setWifiEnablingWatchDogTime(saved[4]);
        adjust.setWifiStanbyWatchDogTime(saved[5]);
    }

    @Test
    public void airplaneModeShowsOnlyItsDialogAndExitCloses() {
        Settings.System.putInt(phone.app.getContentResolver(), "airplane_mode_on", 1);
        // Wi-Fi is turned off too, and run(200) lets that change settle before the tap.
        phone.wifi().setWifiEnabled(false);
        phone.run(200);
        tap(R.id.ButtonAOSS);
        assertEquals(title(R.string.alert_title_airplane_mode), title());
        // Only the airplane dialog shows; no Wi-Fi-off dialog is added even though Wi-Fi is off
        // too.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // button1 is the positive button, here exit; after one step the app has no activities
        // left.
        phone.dialog().findViewById(android.R.id.button1).performClick();
        phone.step();
        assertTrue(phone.stack.isEmpty());
    }

    @Test
    public void tetheringShowsItsDialogAndExitCloses() {
        ((WifiRadio) Shadow.extract(phone.wifi())).apEnabled = true;
        tap(R.id.ButtonAOSS);
        assertEquals(title(R.string.alert_title_tethering_is_enabled), title());
        phone.dialog().findViewById(android.R.id.button1).performClick();
        phone.step();
        assertTrue(phone.stack.isEmpty());
    }

    @Test
    public void wifiOffForceEnableTurnsWifiOnAndTheRunGoesOn() {
        phone.wifi().setWifiEnabled(false);
        phone.run(200);
        tap(R.id.ButtonAOSS);
        assertEquals(title(R.string.alert_title_wifi_not_found), title());
        // The positive button forces Wi-Fi on, and the run carries on to the success screen.
        phone.dialog().findViewById(android.R.id.button1).performClick();
        assertNotNull(phone.runUntilTop(AossSuccessActivity.class, 60000));
        assertTrue(phone.wifi().isWifiEnabled());
    }

    @Test
    public void wifiThatDoesNotComeOnEndsWith1001() {
        // Both Wi-Fi watchdogs cut to 500 so the failure comes well inside the 10000 wait below.
        adjust.setWifiEnablingWatchDogTime(500);
        adjust.setWifiStanbyWatchDogTime(500);
        phone.wifi().setWifiEnabled(false);
        phone.run(200);
        // Made unmodifiable only after Wi-Fi is off, so pressing force-enable cannot turn it on.
        shadowOf(phone.wifi()).setWifiModifiable(false);
        tap(R.id.ButtonAOSS);
        phone.dialog().findViewById(android.R.id.button1).performClick();
        AossErrorActivity error = phone.runUntilTop(AossErrorActivity.class, 10000);
        // The error text is the unknown-error message followed by the code in parentheses.
        assertEquals(error.getString(R.string.error_pbc_aoss_unknown) + " (91001)", text(error, R.id.TextViewError));
    }

    @Test
    public void wifiSwitchingShowsWaitThenErrorAfter20s() {
        // Wi-Fi stuck in the enabling state gets a wait message rather than a titled dialog.
        shadowOf(phone.wifi()).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        tap(R.id.ButtonAOSS);
        assertEquals(phone.app.getString(R.string.alert_info_wait),
                ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString());
        // After 19 s of main-looper time the error screen must not be on top yet; one more second,
        // 20 in all, brings it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        phone.step();
        // A 100 limit is enough here, since runUntilTop yields null when the screen does not come
        // up.
        assertNull(phone.runUntilTop(AossErrorActivity.class, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AossErrorActivity error = phone.runUntilTop(AossErrorActivity.class, 5000);
        assertEquals(error.getString(R.string.error_pbc_aoss_unknown) + " (91001)", text(error, R.id.TextViewError));
    }

    @Test
    public void watchdogOnStartsSwitchAppThenDialogAndIgnoreRuns() {
        // With this secure setting on, pressing AOSS launches an outside switch activity with MODE
        // 0 instead of showing a dialog.
        Settings.Secure.putInt(phone.app.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", 1);
        Activity start = phone.top();
        tap(R.id.ButtonAOSS);
        // phone.outside holds the intents the app sent outside itself; the last one is the switch
        // launch.
        Intent switchApp = phone.outside.get(phone.outside.size() - 1);
        assertEquals("jp.belviren.aoss.wifiWatchdogSwitch.WifiWatchdogSwitchActivity", switchApp.getComponent().getClassName());
        assertEquals(0, switchApp.getIntExtra("MODE", -1));
        assertNull(phone.dialog());
        // The run screen must not open while the switch activity is away.
        assertNull(phone.runUntilTop(AossMainActivity.class, 300));
        // Delivering RESULT_OK to the start screen plays the switch activity returning, which
        // brings up the watchdog dialog.
        shadowOf(start).callOnActivityResult(1234, Activity.RESULT_OK, null);
        phone.step();
        assertEquals(title(R.string.alert_title_wifi_watchdog), title());
        // button2 is the negative button, ignore, which lets the run go on to success.
        phone.dialog().findViewById(android.R.id.button2).performClick();
        assertNotNull(phone.runUntilTop(AossSuccessActivity.class, 60000));
    }

    @Test
    public void tooManyProfilesShowsItsDialogUntilOneIsRemoved() {
        int first = -1;
        // The loop runs from 0 to the maximum inclusive, so it adds one profile more than the
        // maximum. With a maximum of 3 it adds 4. first keeps the id of the first one added.
        for (int i = 0; i <= adjust.getMaxProfileCount(); i++) {
            WifiConfiguration c = new WifiConfiguration();
            c.SSID = "\"Saved-" + i + "\"";
            int id = phone.wifi().addNetwork(c);
            first = first < 0 ? id : first;
        }
        tap(R.id.ButtonAOSS);
        assertEquals(title(R.string.alert_title_too_many_profiles), title());
        // While the dialog shows, the run screen never comes up.
        assertNull(phone.runUntilTop(AossMainActivity.class, 300));
        phone.dialog().dismiss();
        phone.step();
        // Removing one profile brings the count back to the maximum, and the run then proceeds.
        phone.wifi().removeNetwork(first);
        tap(R.id.ButtonAOSS);
        assertNotNull(phone.runUntilTop(AossSuccessActivity.class, 60000));
    }

    /**
     * Clicks a view on the current top activity, then steps the phone once before the next check.
     */
    private void tap(int id) {
        phone.top().findViewById(id).performClick();
        phone.step();
    }

    private String title(int id) {
        return phone.app.getString(id);
    }

    private String title() {
        Dialog dialog = phone.dialog();
        // Null when no dialog shows, so a title comparison fails on null rather than throwing.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
