/*
 * Checks two ways an AOSS2 start gets its session id. An aoss2 start link without a sessionid
 * parameter must end on the error screen with result 17, remove the !AOSS profiles, keep the
 * others, and close the stack on Exit. Install referrer broadcasts are then sent, and the next
 * icon tap must run with the id from the referrer that carries one. A later start without an id
 * must instead start Aoss2ServerService and leave no activity. setUp and tearDown save and restore
 * the shared disconnect wait.
 */
package jp.belviren.aoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.widget.TextView;
import java.util.List;
import java.util.stream.Collectors;
import jp.belviren.aoss.activity.Aoss2ErrorActivity;
import jp.belviren.aoss.activity.Aoss2MainActivity;
import jp.belviren.aoss.activity.Aoss2SuccessActivity;
import jp.belviren.aoss.activity.AossStartActivity;
import jp.belviren.aoss.aoss2sub.Aoss2ServerService;
import jp.belviren.aoss.value.Aoss2ResultState;
import jp.belviren.aoss.value.AossProcessAdjust;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Router;

/** The AOSS2 start link without a session id (error 17) and the install referrer's id. */
@RunWith(RobolectricTestRunner.class)
public class Aoss2LaunchTest {
    private final Router router = new Router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"));
    private Phone phone;
    private long disconnectWait;

    @Before
    public void setUp() {
        phone = new Phone(router);
        // Saved here and written back in tearDown, since the adjust object comes from getInstance.
        disconnectWait = AossProcessAdjust.getInstance().getApDisconnectWatchDogTime();
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(300);
    }

    @After
    public void tearDown() {
        phone.settle(30000);
        phone.close();
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(disconnectWait);
    }

    private int addProfile(String ssid) {
        // Adds an open profile with the quoted SSID and returns its network id.
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"" + ssid + "\"";
        c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return phone.wifi().addNetwork(c);
    }

    private List<String> ssids() {
        return phone.wifi().getConfiguredNetworks().stream().map(c -> c.SSID).collect(Collectors.toList());
    }

    @Test
    public void linkWithoutSessionIdShowsError17AndRemovesAossProfiles() {
        // Both links lack sessionid, one bare and one with only a lang parameter.
        for (String link : new String[] {"aoss2://start/", "aoss2://start/?lang=en"}) {
            addProfile("!AOSS-123456");
            addProfile("Home-" + link.length());
            phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            Aoss2ErrorActivity error = phone.runUntilTop(Aoss2ErrorActivity.class, 5000);
            assertNotNull(error);
            assertEquals(17, error.getIntent().getIntExtra(Aoss2ResultState.EXTRA_RESULT, 0));
            assertEquals(phone.app.getString(R.string.p2006_017),
                    ((TextView) error.findViewById(R.id.ErrorResult)).getText().toString());
            assertTrue(ssids().contains("\"Home-" + link.length() + "\""));
            assertTrue(ssids().stream().noneMatch(s -> s.startsWith("\"!AOSS")));
            error.findViewById(R.id.ButtonExit).performClick();
            assertTrue(phone.runUntil(phone.stack::isEmpty, 5000));
        }
    }

    @Test
    public void referrerIdIsUsedOnceByTheNextStart() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        // Referrers arrive URL-encoded, %3D for '=' and %3F for '?'; only aoss2?REF42 carries an
        // id, and the empty aoss2? and the utm one sent after it must not replace it.
        phone.app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source%3Dad"));
        phone.app.sendBroadcast(new Intent(referrer).putExtra("referrer", "aoss2%3FREF42"));
        phone.app.sendBroadcast(new Intent(referrer).putExtra("referrer", "aoss2%3F"));
        phone.app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source%3Dad"));
        phone.run(200);
        // The router expects REF42 at the end of its password, so success proves the run used the
        // referrer's id.
        router.password = "020000000000#REF42";
        // Connects to the router's AOSS2 SSID before the icon tap.
        phone.wifi().enableNetwork(addProfile(router.aoss2Ssid), true);
        phone.run(200);

        phone.tapIcon();
        assertNotNull(phone.runUntilTop(Aoss2SuccessActivity.class, 60000));
        // The id must reach the run screen as its UNIQUEID extra.
        assertEquals("REF42", phone.stack.stream().map(e -> e.controller.get()).filter(a -> a instanceof Aoss2MainActivity)
                .findFirst().get().getIntent().getStringExtra("UNIQUEID"));
        phone.close();

        // A second start without UNIQUEID must start the server service and leave no activity, so
        // the referrer id is not used again.
        phone.launch(new Intent(phone.app, AossStartActivity.class).putExtra("AOSSMODE", 2));
        assertTrue(phone.services.keySet().stream().anyMatch(s -> s.get() instanceof Aoss2ServerService));
        assertTrue(phone.stack.isEmpty());
    }
}
