/*
 * Tests the AOSS2 path where a Wi-Fi profile for the router's SSID exists that the app may not
 * update, made by foreignProfile through the shadow WifiManager's update permission. The first
 * test runs from a start link, expects page 1 of the how-to-delete screens listing that SSID,
 * follows its buttons to Wi-Fi settings, and removes the profile and turns Wi-Fi off while the app
 * is away. On return it expects a force-enable dialog and a successful run that writes the
 * router's pass phrase. The other tests open page 1 and page 2 directly with an Aoss2Info of
 * registered SSIDs, checking the lines shown and page 2's two buttons.
 */
package jp.belviren.aoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import jp.belviren.aoss.activity.Aoss2HowToDeleteProfilesActivity1;
import jp.belviren.aoss.activity.Aoss2HowToDeleteProfilesActivity2;
import jp.belviren.aoss.activity.Aoss2SuccessActivity;
import jp.belviren.aoss.util.AossWifiController;
import jp.belviren.aoss.value.Aoss2Info;
import jp.belviren.aoss.value.Aoss2ResultState;
import jp.belviren.aoss.value.AossProcessAdjust;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Router;

/** AOSS2 with a profile of the router's SSID that the app cannot change (made by another app). */
@RunWith(RobolectricTestRunner.class)
public class Aoss2ProfilesTest {
    private final Router router = new Router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"));
    private Phone phone;
    private long disconnectWait;

    @Before
    public void setUp() {
        phone = new Phone(router);
        disconnectWait = AossProcessAdjust.getInstance().getApDisconnectWatchDogTime();
        // Saved here and written back in tearDown, since the adjust object comes from getInstance;
        // 300 holds for every test here.
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(300);
    }

    @After
    public void tearDown() {
        phone.settle(30000);
        phone.close();
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(disconnectWait);
    }

    /** A profile another app (the user in Wi-Fi settings) made: this app may not change it. */
    private int foreignProfile(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"" + ssid + "\"";
        c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        c.preSharedKey = "\"old-passphrase\"";
        int id = phone.wifi().addNetwork(c);
        // With update permission off for this id, the app cannot change the profile, which is the
        // case these tests need.
        shadowOf(phone.wifi()).setUpdateNetworkPermission(id, false);
        return id;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void blockedProfileShowsPage1AndTheRunResumesOnceTheUserDeletesIt() {
        int foreign = foreignProfile("TestNet-g");
        phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("aoss2://start/?sessionid=DUPID")));
        Aoss2HowToDeleteProfilesActivity1 page1 = phone.runUntilTop(Aoss2HowToDeleteProfilesActivity1.class, 60000);
        assertNotNull(page1);
        assertEquals("TestNet-g", text(page1, R.id.txt_ssid));
        // The detail button must make the hidden detail text visible.
        page1.findViewById(R.id.btn_cannot_create_profile_detail).performClick();
        assertEquals(View.VISIBLE, page1.findViewById(R.id.txt_cannot_create_profile_detail).getVisibility());

        page1.findViewById(R.id.btn_open_wifi_settings).performClick();
        // step lets the click's launch go out; the last intent sent outside must be the system
        // Wi-Fi settings screen.
        phone.step();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, phone.outside.get(phone.outside.size() - 1).getAction());
        Phone.Entry top = phone.stack.get(phone.stack.size() - 1);
        // Plays the user leaving for settings, then deletes the profile and turns Wi-Fi off while
        // the app is stopped, and brings the top screen back with restart and resume.
        top.controller.userLeaving().pause().stop();
        phone.wifi().removeNetwork(foreign);
        phone.wifi().setWifiEnabled(false);
        phone.run(200);
        top.controller.restart().resume();
        phone.step();

        Dialog dialog = phone.dialog();
        assertNotNull(dialog);
        // button1 is the dialog's positive button, which must carry the force-enable label.
        View force = dialog.findViewById(android.R.id.button1);
        assertEquals(phone.app.getString(R.string.button_force_enable), ((TextView) force).getText().toString());
        force.performClick();
        assertNotNull(phone.runUntilTop(Aoss2SuccessActivity.class, 60000));
        assertTrue(phone.wifi().isWifiEnabled());
        // The only profile left is the app's own, with the router's SSID and pass phrase, both
        // quoted.
        WifiConfiguration made = phone.wifi().getConfiguredNetworks().get(0);
        assertEquals("\"TestNet-g\"", made.SSID);
        assertEquals("\"pass-phrase-1\"", made.preSharedKey);
    }

    @Test
    public void page1StaysWhileAProfileIsLeftBesideAOneCharacterSsid() {
        foreignProfile("TestNet-g");
        // Set up as a run would leave it before page 1 opens, since this test opens the page
        // directly.
        AossWifiController.init(phone.app);
        Aoss2Info info = new Aoss2Info();
        // A one-character SSID plus the blocked one; txt_ssid must list them one per line in the
        // order added.
        info.addRegisteredSsid("X");
        info.addRegisteredSsid("TestNet-g");
        phone.launch(new Intent(phone.app, Aoss2HowToDeleteProfilesActivity1.class)
                .putExtra(Aoss2ResultState.EXTRA_RESULT, 1012).putExtra(Aoss2Info.className, info));
        // After 300, page 1 must still be on top while the TestNet-g profile remains.
        phone.run(300);
        assertTrue(phone.top() instanceof Aoss2HowToDeleteProfilesActivity1);
        assertEquals("X\nTestNet-g", text(phone.top(), R.id.txt_ssid));
    }

    @Test
    public void page2FinishClosesAndItsOtherButtonGoesToPage1() {
        foreignProfile("TestNet-g");
        AossWifiController.init(phone.app); // as the AOSS2 run that ends in 1014 leaves it
        // Two passes over page 2: Finish first, then the button that leads to page 1.
        for (boolean finish : new boolean[] {true, false}) {
            Aoss2Info info = new Aoss2Info();
            info.addRegisteredSsid("TestNet-g");
            info.addRegisteredSsid("TestNet-a");
            // As Aoss2MainActivity.handleResult starts it for result 1014.
            phone.launch(new Intent(phone.app, Aoss2HowToDeleteProfilesActivity2.class)
                    .putExtra(Aoss2ResultState.EXTRA_RESULT, 1014).putExtra(Aoss2ResultState.EXTRA_ERROR_STATUS, 0)
                    .putExtra(Aoss2Info.className, info));
            Activity page2 = phone.top();
            assertEquals("TestNet-g\nTestNet-a", text(page2, R.id.txt_ssid));
            if (finish) {
                page2.findViewById(R.id.ButtonFinish).performClick();
                // Finish must empty the stack.
                assertTrue(phone.runUntil(phone.stack::isEmpty, 5000));
            } else {
                page2.findViewById(R.id.ButtonRemoveRegisteredSsid).performClick();
                Aoss2HowToDeleteProfilesActivity1 page1 = phone.runUntilTop(Aoss2HowToDeleteProfilesActivity1.class, 5000);
                assertNotNull(page1);
                phone.run(300);
                // Page 2 must be gone, leaving page 1 alone with the same SSID lines.
                assertEquals(1, phone.stack.size());
                assertEquals("TestNet-g\nTestNet-a", text(page1, R.id.txt_ssid));
            }
        }
    }
}
