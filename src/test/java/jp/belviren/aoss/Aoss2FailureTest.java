/*
 * Drives AOSS2 runs against a stub router that is set to fail in one way at a time, and checks the
 * text in the error screen's ErrorResult view for each failure, then that its Exit button empties
 * the activity stack. setUp saves the shared scan-timeout, AP-search retry and disconnect-wait
 * settings and sets the disconnect wait to 300. tearDown settles and closes the phone, then writes
 * the saved values back. Each router failure goes through check, which changes one router field,
 * starts from an aoss2 start link with a session id, and resets the fields afterwards. A further
 * test leaves the run screen during the search and expects the cancel text only when the start did
 * not come from the browser link.
 */
package jp.belviren.aoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import java.util.function.Consumer;
import jp.belviren.aoss.activity.Aoss2ErrorActivity;
import jp.belviren.aoss.activity.Aoss2MainActivity;
import jp.belviren.aoss.activity.AossStartActivity;
import jp.belviren.aoss.value.Aoss2ProcessAdjust;
import jp.belviren.aoss.value.AossProcessAdjust;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Router;

/** AOSS2 failures end on the error screen with the text for the code; Exit closes. */
@RunWith(RobolectricTestRunner.class)
public class Aoss2FailureTest {
    /**
     * One network, TestNet-g on 11g with AES and a pass phrase; the failure cases change fields of
     * this router rather than the network.
     */
    private final Router router = new Router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"));
    private Phone phone;
    /**
     * The values here are read in setUp and written back in tearDown, because the adjust objects
     * come from getInstance and a change made by one test would otherwise reach the next.
     */
    private long scanTimeout;
    private int apSearches;
    private long disconnectWait;

    @Before
    public void setUp() {
        phone = new Phone(router);
        scanTimeout = Aoss2ProcessAdjust.getInstance().getScaningConnectWatchDogTime();
        apSearches = AossProcessAdjust.getInstance().getRetryApSearchRequest();
        disconnectWait = AossProcessAdjust.getInstance().getApDisconnectWatchDogTime();
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(300);
    }

    @After
    public void tearDown() {
        phone.settle(30000);
        phone.close();
        Aoss2ProcessAdjust.getInstance().setScaningConnectWatchDogTime(scanTimeout);
        AossProcessAdjust.getInstance().setRetryApSearchRequest(apSearches);
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(disconnectWait);
    }

    private Activity startFromBrowser(String id) {
        return phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("aoss2://start/?sessionid=" + id)));
    }

    private String errorText() {
        // Waits up to 60000 for the error screen to be on top; a null result means it never came,
        // and the assert reports that before the text is read.
        Aoss2ErrorActivity error = phone.runUntilTop(Aoss2ErrorActivity.class, 60000);
        assertNotNull(error);
        return ((TextView) error.findViewById(R.id.ErrorResult)).getText().toString();
    }

    private void exit() {
        phone.top().findViewById(R.id.ButtonExit).performClick();
        // Exit must leave no activity at all, not only close the error screen.
        assertTrue(phone.runUntil(phone.stack::isEmpty, 5000));
    }

    private void check(Consumer<Router> setting, String expected) {
        setting.accept(router);
        startFromBrowser("FAILID");
        assertEquals(expected, errorText());
        exit();
        // Puts back every router field a case may change (no omitted key, status 200, no result
        // code 5, no password, SSID !AOSS-000000), so each following case fails only by its own
        // change.
        router.omitKey = null;
        router.statusCode = 200;
        router.resultCode5 = false;
        router.password = null;
        router.aoss2Ssid = "!AOSS-000000";
    }

    @Test
    public void routerFailuresShowTheirErrorText() {
        // Limits AP search requests to 2 for these cases; tearDown restores the saved count.
        AossProcessAdjust.getInstance().setRetryApSearchRequest(2);
        check(r -> r.omitKey = "DEVICE_MODEL", phone.app.getString(R.string.p2006_011));
        // This case expects a literal message carrying the status code, while the others compare
        // with string resources.
        check(r -> r.statusCode = 500, "The access point returned error 500.");
        check(r -> r.resultCode5 = true, phone.app.getString(R.string.p2006_018));
        check(r -> r.password = "not-what-the-app-sends",
                phone.app.getString(R.string.error_basic_auth_with_dummy_mac_address));
        check(r -> r.aoss2Ssid = "Office-000000", phone.app.getString(R.string.p2006_003));
        // After all five failures no Wi-Fi profile may remain.
        assertTrue(phone.wifi().getConfiguredNetworks().isEmpty());
    }

    @Test
    public void stepTimeoutShowsTimeoutText() {
        // A scan/connect watchdog time of 1 makes that step run out, so the run must end on the
        // timeout text p2006_002.
        Aoss2ProcessAdjust.getInstance().setScaningConnectWatchDogTime(1);
        startFromBrowser("SLOWID");
        assertEquals(phone.app.getString(R.string.p2006_002), errorText());
        exit();
    }

    @Test
    public void leavingTheScreenCancelsAndTellsWhyUnlessStartedFromTheBrowser() {
        // Started from the app's own start screen with AOSSMODE 2 and a UNIQUEID extra, not from
        // the browser link.
        phone.launch(new Intent(phone.app, AossStartActivity.class).putExtra("AOSSMODE", 2).putExtra("UNIQUEID", "HOMEID"));
        leaveWhileSearching();
        assertEquals(phone.app.getString(R.string.error_note_cancel_due_to_become_background), errorText());
        exit();

        // The same leave from a browser-link start must show no error screen, even after settling,
        // and still leave no profile.
        startFromBrowser("HOMEID2");
        leaveWhileSearching();
        phone.settle(30000);
        assertFalse(phone.stack.stream().anyMatch(e -> e.controller.get() instanceof Aoss2ErrorActivity));
        assertTrue(phone.wifi().getConfiguredNetworks().isEmpty());
    }

    private void leaveWhileSearching() {
        String searching = phone.app.getString(R.string.p2005_014);
        // Waits until the run screen is on top and shows the searching text, so the home press
        // lands during the search.
        assertTrue(phone.runUntil(() -> phone.top() instanceof Aoss2MainActivity && searching.equals(
                ((TextView) phone.top().findViewById(R.id.TextViewAoss2Progress)).getText().toString()), 30000));
        // The run screen listens for calls while it is in front.
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The flags must equal LISTEN_CALL_STATE exactly, so no other phone events are listened
        // for.
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(telephony).getEventFlags());
        phone.home();
    }
}
