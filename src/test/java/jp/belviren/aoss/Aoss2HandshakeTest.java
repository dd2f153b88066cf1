/*
 * Tests the server that an AOSS2 start brings up on loopback port 22407, and the browser launch
 * that comes with it. browser installs a fake browser package in the shadow package manager,
 * resolvable for an about:blank view and for the launcher, and can list it as a running process;
 * request plays the browser's HTTP GET on the port and returns the raw bytes. The tests cover a
 * session id delivered by the passkey image request, a chooser when two browsers are installed,
 * the port already being taken, and no browser at all. They check result codes 16 and 18 and which
 * Wi-Fi profiles remain. setUp and tearDown save and restore the shared chooser-server time and
 * disconnect wait.
 */
package jp.belviren.aoss;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jp.belviren.aoss.activity.Aoss2ErrorActivity;
import jp.belviren.aoss.activity.Aoss2MainActivity;
import jp.belviren.aoss.activity.Aoss2SuccessActivity;
import jp.belviren.aoss.activity.AossStartActivity;
import jp.belviren.aoss.aoss2sub.Aoss2ShowDialogActivity;
import jp.belviren.aoss.value.Aoss2ProcessAdjust;
import jp.belviren.aoss.value.Aoss2ResultState;
import jp.belviren.aoss.value.AossProcessAdjust;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Router;

/** The session-id hand-shake server on loopback port 22407 and the browser it brings forward. */
@RunWith(RobolectricTestRunner.class)
public class Aoss2HandshakeTest {
    /**
     * One network, TestNet-g on 11g with AES; the tests change router fields such as the password.
     */
    private final Router router = new Router(new Router.Network("TestNet-g", "11g", "AES", "pass-phrase-1"));
    private Phone phone;
    private long chooserTime;
    private long disconnectWait;

    @Before
    public void setUp() {
        phone = new Phone(router);
        // Saved here and restored in tearDown, since the adjust objects come from getInstance and
        // a test below changes this value.
        chooserTime = Aoss2ProcessAdjust.getInstance().getServerRunningTimeWithBrowserSelect();
        disconnectWait = AossProcessAdjust.getInstance().getApDisconnectWatchDogTime();
        // Sets the disconnect wait to 300 for every test in this class; tearDown writes the saved
        // value back.
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(300);
    }

    @After
    public void tearDown() {
        phone.close();
        Aoss2ProcessAdjust.getInstance().setServerRunningTimeWithBrowserSelect(chooserTime);
        AossProcessAdjust.getInstance().setApDisconnectWatchDogTime(disconnectWait);
    }

    /** A browser the user installed and runs. */
    private void browser(String pkg, String label, boolean running) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        // The label goes in nonLocalizedLabel; the chooser test reads it back as a row's text.
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(phone.app.getPackageManager()).installPackage(info);
        // An 8x8 bitmap icon; one test replaces it with a drawable that is not a bitmap.
        shadowOf(phone.app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(phone.app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = app;
        // Registers the browser for viewing about:blank and for the launcher's MAIN intent under
        // the component pkg + ".Main", which is what outside matches.
        shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("about:blank")), resolve);
        shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        if (running) {
            ActivityManager am = (ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
            // The new process gets pid 1000 plus the number already listed, e.g. 1001 when one
            // process is there, so each added browser gets its own pid.
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, 1000 + processes.size(), new String[] {pkg}));
            shadowOf(am).setProcesses(processes);
        }
    }

    /** The browser's request to the app's server; returns the raw response. */
    private static byte[] request(String path) throws Exception {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 22407)) {
            // A bare GET with only a Host header, encoded as ISO-8859-1 so each character is one
            // byte.
            s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(ISO_8859_1));
            s.getOutputStream().flush();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // transferTo reads until the stream ends, so request returns only once the server
            // closes the connection.
            s.getInputStream().transferTo(out);
            return out.toByteArray();
        }
    }

    private boolean outside(String pkg) {
        // True when any intent sent outside the app names the browser's pkg/pkg.Main component.
        return phone.outside.stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().equals(new ComponentName(pkg, pkg + ".Main")));
    }

    private void aossProfile() {
        WifiConfiguration c = new WifiConfiguration();
        // WifiConfiguration needs the SSID in quotes; an open !AOSS profile that runs ending in
        // error are expected to remove.
        c.SSID = "\"!AOSS-123456\"";
        c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        phone.wifi().addNetwork(c);
    }

    private boolean errorShown(int result) {
        // A missing result extra reads as 0, so only an error screen started with exactly the
        // given code counts.
        return phone.stack.stream().anyMatch(e -> e.controller.get() instanceof Aoss2ErrorActivity
                && e.controller.get().getIntent().getIntExtra(Aoss2ResultState.EXTRA_RESULT, 0) == result);
    }

    @Test
    public void sessionIdFromTheBrowserStartsTheSetupWithIt() throws Exception {
        browser("org.example.browser", "Example Browser", true);
        // The router expects the session id HS123 at the end of its password, so the run can
        // succeed only if the app uses the id the browser sends below.
        router.password = "020000000000#HS123";
        // An aoss2 server link without a session id, which should bring the running browser
        // forward.
        phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("aoss2://server/")));
        assertTrue(phone.runUntil(() -> outside("org.example.browser"), 5000));

        // The browser's request for the passkey image carries the session id HS123 and type
        // setcookie.
        byte[] response = request("/passkey.png?sessionid=HS123&type=setcookie");
        String text = new String(response, ISO_8859_1);
        assertTrue(text.startsWith("HTTP/1.0 200 OK"));
        assertTrue(text.contains("Content-Type: image/png"));
        // Headers end at the first "\n\n", and the 2 skips both characters; e.g. if that pair
        // starts at index 40, the body starts at 42 and must equal the passkey raw resource byte
        // for byte.
        int body = text.indexOf("\n\n") + 2;
        try (InputStream png = phone.app.getResources().openRawResource(R.raw.passkey)) {
            assertArrayEquals(png.readAllBytes(), Arrays.copyOfRange(response, body, response.length));
        }

        assertTrue(phone.runUntil(() -> phone.top() instanceof Aoss2MainActivity, 10000));
        // The start screen's intent must carry AOSSMODE 2 and the id taken from the request, and
        // the run must then reach the success screen.
        Intent start = phone.stack.stream().map(e -> e.controller.get()).filter(a -> a instanceof AossStartActivity)
                .findFirst().get().getIntent();
        assertEquals(2, start.getIntExtra("AOSSMODE", 0));
        assertEquals("HS123", start.getStringExtra("UNIQUEID"));
        assertNotNull(phone.runUntilTop(Aoss2SuccessActivity.class, 60000));
    }

    @Test
    public void severalBrowsersGiveAChooserAndARequestWithoutIdGivesError18() throws Exception {
        // Sets the server time used with the browser chooser to 5000; tearDown restores it.
        Aoss2ProcessAdjust.getInstance().setServerRunningTimeWithBrowserSelect(5000);
        browser("org.example.first", "First Browser", true);
        browser("org.example.second", "Second Browser", true);
        // An icon that is not a bitmap, as adaptive and vector icons are.
        GradientDrawable shape = new GradientDrawable();
        shape.setSize(8, 8);
        shadowOf(phone.app.getPackageManager()).setApplicationIcon("org.example.second", shape);
        // An !AOSS profile is left configured so the test can check it is gone after error 18.
        aossProfile();
        WifiConfiguration setup = new WifiConfiguration();
        setup.SSID = "\"" + router.aoss2Ssid + "\"";
        setup.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // Connects to the router's AOSS2 SSID before the icon tap starts the app.
        phone.wifi().enableNetwork(phone.wifi().addNetwork(setup), true);
        phone.run(200);
        phone.tapIcon();

        assertTrue(phone.runUntil(() -> phone.top() instanceof Aoss2ShowDialogActivity && phone.dialog() != null, 5000));
        Dialog chooser = phone.dialog();
        ListView list = chooser.findViewById(R.id.list);
        // One row per browser; row 1 is the second browser, checked by its label before it is
        // clicked.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Second Browser", ((TextView) row.findViewById(R.id.text)).getText().toString());
        list.performItemClick(row, 1, 1);
        // The pick must launch the second browser and close the chooser.
        assertTrue(phone.runUntil(() -> outside("org.example.second") && !chooser.isShowing(), 5000));

        // A request without a session id still gets 200 OK, but the run must end with error 18,
        // shown with the p2006_017 text.
        assertTrue(new String(request("/passkey.png"), ISO_8859_1).startsWith("HTTP/1.0 200 OK"));
        assertTrue(phone.runUntil(() -> errorShown(18), 10000));
        assertEquals(phone.app.getString(R.string.p2006_017),
                ((TextView) phone.top().findViewById(R.id.ErrorResult)).getText().toString());
        // No !AOSS profile may remain after error 18.
        assertTrue(phone.wifi().getConfiguredNetworks().stream().noneMatch(c -> c.SSID.startsWith("\"!AOSS")));
    }

    @Test
    public void serverPortInUseStillEndsWithError18() throws Exception {
        long basicTime = Aoss2ProcessAdjust.getInstance().getServerRunningTimeBasic();
        // A basic server time of 1000; the finally block restores the saved value even when the
        // assert fails.
        Aoss2ProcessAdjust.getInstance().setServerRunningTimeBasic(1000);
        // getByName(null) gives the loopback address, so this socket holds port 22407 and the
        // app's server cannot bind it; the run must still end with error 18.
        try (ServerSocket other = new ServerSocket(22407, 0, InetAddress.getByName(null))) {
            browser("org.example.browser", "Example Browser", true);
            phone.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("aoss2://server/")));
            assertTrue(phone.runUntil(() -> errorShown(18), 10000));
        } finally {
            Aoss2ProcessAdjust.getInstance().setServerRunningTimeBasic(basicTime);
        }
    }

    @Test
    public void noBrowserGivesError16() {
        aossProfile();
        // With no browser installed the run must end with error 16, send nothing outside and
        // remove every profile, the !AOSS one included.
        phone.launch(new Intent(phone.app, AossStartActivity.class).putExtra("AOSSMODE", 2));
        assertTrue(phone.runUntil(() -> errorShown(16), 10000));
        assertTrue(phone.outside.isEmpty());
        assertTrue(phone.wifi().getConfiguredNetworks().isEmpty());
    }
}
