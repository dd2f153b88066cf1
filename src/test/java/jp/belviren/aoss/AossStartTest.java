/*
 * Covers the app's opening screens on a phone built with a null router. These are applying the
 * preference assets at application start, the licence screen and when it reappears, the about and
 * open-source licence pages, the location permission and location service screens, and the
 * debug-build switches with their result-screen launcher. setUp changes only the retry setting on
 * the shared AossProcessAdjust singleton. tearDown restores it and clears the debug null switch,
 * which one test leaves on. Tests move between screens with tap, which clicks on the top activity
 * and steps the phone, and read the activity stack and phone.outside.
 */
package jp.belviren.aoss;

import static java.nio.charset.StandardCharsets.UTF_16;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import jp.belviren.aoss.activity.Aoss2ErrorActivity;
import jp.belviren.aoss.activity.Aoss2HowToDeleteProfilesActivity1;
import jp.belviren.aoss.activity.Aoss2HowToDeleteProfilesActivity2;
import jp.belviren.aoss.activity.Aoss2SuccessActivity;
import jp.belviren.aoss.activity.AboutActivity;
import jp.belviren.aoss.activity.AossErrorActivity;
import jp.belviren.aoss.activity.AossHowToAllowLocationPermissionActivity;
import jp.belviren.aoss.activity.AossHowToDeleteProfilesActivity1;
import jp.belviren.aoss.activity.AossHowToDeleteProfilesActivity2;
import jp.belviren.aoss.activity.AossLocationPermissionIsDisallowedActivity;
import jp.belviren.aoss.activity.AossLocationPermissionIsRequiredActivity;
import jp.belviren.aoss.activity.AossLocationServiceIsDisabledActivity;
import jp.belviren.aoss.activity.AossStartActivity;
import jp.belviren.aoss.activity.AossSuccessActivity;
import jp.belviren.aoss.activity.LicenseActivity;
import jp.belviren.aoss.activity.SDMActivity;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.Aoss2ProcessAdjust;
import jp.belviren.aoss.value.AossGeneralSettings;
import jp.belviren.aoss.value.AossProcessAdjust;
import jp.belviren.aoss.value.Value4Debug;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App start, licence, about, location screens, debug tools. */
@RunWith(RobolectricTestRunner.class)
public class AossStartTest {
    private final AossProcessAdjust adjust = AossProcessAdjust.getInstance();
    private final int savedTerminate = adjust.getRetryTerminateProcess();
    private Phone phone;

    @Before
    public void setUp() {
        adjust.setRetryTerminateProcess(1);
        phone = new Phone(null);
    }

    @After
    public void tearDown() {
        phone.close();
        adjust.setRetryTerminateProcess(savedTerminate);
        Value4Debug.forceNullWifiManagerInProfileCheck = false;
    }

    @Test
    public void appStartAppliesThePreferenceAssets() {
        Aoss2ProcessAdjust adjust2 = Aoss2ProcessAdjust.getInstance();
        long[] saved = {adjust.getAossWatchDogTime(), adjust.getMaxProfileCount(),
                adjust2.getInitWatchDogTime(), adjust2.getScaningConnectWatchDogTime()};
        // Each value is first set to something the assets will overwrite, so each assertion proves
        // onCreate applied it.
        adjust.setAossWatchDogTime(1);
        adjust.setMaxProfileCount(1);
        adjust2.setInitWatchDogTime(1);
        adjust2.setScaningConnectWatchDogTime(1);
        AossGeneralSettings.getInstance().setLogLevel(6);
        AossLog.setLevel(6);
        try {
            // Calling onCreate again reapplies the preference assets to the shared singletons.
            phone.app.onCreate();
            assertEquals(120000, adjust.getAossWatchDogTime());
            // The count reads 8 below 64; the restore in finally adds 8 back on the same
            // assumption of an 8 offset.
            assertEquals(64 - 8, adjust.getMaxProfileCount());
            assertEquals(10000, adjust2.getInitWatchDogTime());
            assertEquals(60000, adjust2.getScaningConnectWatchDogTime());
            // Level 6 set above is reset to 0 in both the general settings and AossLog.
            assertEquals(0, AossGeneralSettings.getInstance().getLogLevel());
            assertEquals(0, AossLog.getLevel());
        } finally {
            adjust.setAossWatchDogTime(saved[0]);
            adjust.setMaxProfileCount((int) saved[1] + 8);
            adjust2.setInitWatchDogTime(saved[2]);
            adjust2.setScaningConnectWatchDogTime(saved[3]);
        }
    }

    @Test
    public void licenceOnFirstRunAgreeShowsAossButtonAndIsNotShownAgain() throws IOException {
        Activity start = phone.tapIcon();
        // The licence raw resource is read as UTF-16, and both sides are trimmed to ignore leading
        // and trailing whitespace.
        String licence = new String(start.getResources().openRawResource(R.raw.license).readAllBytes(), UTF_16);
        assertEquals(licence.trim(), text(start, R.id.TextViewDetail).trim());
        tap(R.id.ButtonAgree);
        assertNotNull(phone.top().findViewById(R.id.ButtonAOSS));
        phone.close();
        start = phone.tapIcon();
        // Once agreed, a second launch skips the licence and shows the AOSS button straight away.
        assertNull(start.findViewById(R.id.TextViewDetail));
        assertNotNull(start.findViewById(R.id.ButtonAOSS));
    }

    @Test
    public void licenceShownAgainAfterVersionChangeAndDenyCloses() {
        phone.tapIcon();
        tap(R.id.ButtonAgree);
        phone.close();
        PackageInfo info = shadowOf(phone.app.getPackageManager()).getInternalMutablePackageInfo(phone.app.getPackageName());
        // Raising versionCode brings the licence back, so the agreement holds only for the version
        // it was given on.
        info.versionCode++;
        assertNotNull(phone.tapIcon().findViewById(R.id.ButtonDeny));
        tap(R.id.ButtonDeny);
        // Deny closes the app at once, with no step needed.
        assertTrue(phone.stack.isEmpty());
    }

    @Test
    public void aboutShowsVersionAndOpenSourceLicences() throws IOException {
        phone.tapIcon();
        tap(R.id.ButtonAgree);
        shadowOf(phone.top()).clickMenuItem(R.id.menu_about);
        phone.step();
        AboutActivity about = (AboutActivity) phone.top();
        // The version text is the name and code formatted as 1.0(1).
        assertEquals(about.getString(R.string.txt_about_version, "1.0(1)"), text(about, R.id.textView_version));
        // About opens over the start screen, which stays alive beneath it.
        assertFalse(phone.stack.get(0).controller.get().isFinishing());
        tap(R.id.button_start_lisence_activity);
        LicenseActivity licence = (LicenseActivity) phone.top();
        String page = shadowOf((WebView) licence.findViewById(R.id.webView_license)).getLastLoadDataWithBaseURL().data;
        String asset = new String(licence.getAssets().open("open_source_license.txt").readAllBytes(), UTF_8);
        assertTrue(page, page.contains(licence.getString(R.string.txt_license_oss_info)));
        // The asset is trimmed and its newlines turned into <br> before it is loaded into the
        // WebView.
        assertTrue(page, page.contains(asset.trim().replace("\n", "<br>")));
    }

    @Test
    public void withoutPermissionRequiredScreenRequestsItAndGrantReturnsToStart() {
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        phone.tapIcon();
        tap(R.id.ButtonAgree);
        AossLocationPermissionIsRequiredActivity required = (AossLocationPermissionIsRequiredActivity) phone.top();
        // The required screen takes the start screen's place rather than stacking on it.
        assertEquals(1, phone.stack.size());
        tap(R.id.btn_next);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(required).getLastRequestedPermission().requestedPermissions));
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The result callback is called by hand after granting, in place of the system permission
        // dialog answering.
        required.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        phone.step();
        assertTrue(phone.top() instanceof AossStartActivity);
        assertNotNull(phone.top().findViewById(R.id.ButtonAOSS));
    }

    @Test
    public void deniedPermissionLeadsToHowToAllowSettingsPageOrContinueWithout() {
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        phone.tapIcon();
        tap(R.id.ButtonAgree);
        tap(R.id.btn_next);
        ((Activity) phone.top()).onRequestPermissionsResult(0,
                new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        phone.step();
        assertTrue(phone.top() instanceof AossLocationPermissionIsDisallowedActivity);
        tap(R.id.btn_set_location_permission);
        assertTrue(phone.top() instanceof AossHowToAllowLocationPermissionActivity);
        tap(R.id.btn_open_settings);
        Intent settings = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own details page through a package: URI.
        assertEquals("package:" + phone.app.getPackageName(), settings.getDataString());
        assertTrue(phone.top() instanceof AossHowToAllowLocationPermissionActivity);
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Back from settings with the permission now granted, a pause and resume is enough for the
        // how-to screen to return to start.
        phone.stack.get(phone.stack.size() - 1).controller.pause().resume();
        phone.step();
        assertTrue(phone.top() instanceof AossStartActivity);
        phone.close();

        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        phone.tapIcon();
        // With the licence already agreed and permission still denied, the next button now leads
        // straight to the disallowed screen.
        tap(R.id.btn_next);
        assertTrue(phone.top() instanceof AossLocationPermissionIsDisallowedActivity);
        // Continuing without the permission leaves a single start screen with the AOSS button.
        tap(R.id.btn_approve_and_continue);
        assertTrue(phone.top() instanceof AossStartActivity);
        assertEquals(1, phone.stack.size());
        assertNotNull(phone.top().findViewById(R.id.ButtonAOSS));
    }

    @Test
    public void locationOffShowsServiceScreenWithSettingsAndContinue() {
        phone.tapIcon();
        tap(R.id.ButtonAgree);
        phone.close();
        Settings.Secure.putInt(phone.app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        phone.tapIcon();
        // With the licence agreed and location off, launching opens the location service screen
        // first.
        assertTrue(phone.top() instanceof AossLocationServiceIsDisabledActivity);
        tap(R.id.btn_open_settings);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, phone.outside.get(phone.outside.size() - 1).getAction());
        // Continuing without location replaces it with a lone start screen.
        tap(R.id.btn_approve_and_continue);
        assertTrue(phone.top() instanceof AossStartActivity);
        assertEquals(1, phone.stack.size());
        phone.close();

        phone.tapIcon();
        Settings.Secure.putInt(phone.app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Location turned on while the service screen is up: a pause and resume moves to start
        // without any tap.
        phone.stack.get(phone.stack.size() - 1).controller.pause().resume();
        phone.step();
        assertTrue(phone.top() instanceof AossStartActivity);
    }

    @Test
    public void debugBuildLogoShowsSwitchesAndSdmOpensEachResultScreen() {
        // Marked debuggable before launch so the start screen offers the debug controls.
        debuggable();
        phone.tapIcon();
        tap(R.id.ButtonAgree);
        Button switch1 = phone.top().findViewById(R.id.btn_switch_null_1);
        assertEquals(View.GONE, switch1.getVisibility());
        // The switches stay hidden until the logo image is tapped.
        tap(R.id.ImageViewBUFFALO);
        assertEquals(View.VISIBLE, switch1.getVisibility());
        // Each tap toggles the Value4Debug flag and updates the button label.
        tap(R.id.btn_switch_null_1);
        assertTrue(Value4Debug.forceNullWifiManagerInProfileCheck);
        assertEquals("Null switch 1 is ON", switch1.getText().toString());
        tap(R.id.btn_switch_null_1);
        assertFalse(Value4Debug.forceNullWifiManagerInProfileCheck);
        tap(R.id.btn_open_sdm);
        assertTrue(phone.top() instanceof SDMActivity);
        // buttons and screens are parallel arrays: each button must open the screen at the same
        // index, and finishing that screen returns to SDMActivity.
        int[] buttons = {R.id.btn_open_aoss1_success, R.id.btn_open_aoss1_error, R.id.btn_open_aoss1_error_marshmallow1,
                R.id.btn_open_aoss1_error_marshmallow2, R.id.btn_open_aoss2_success, R.id.btn_open_aoss2_error,
                R.id.btn_open_aoss2_error_marshmallow1, R.id.btn_open_aoss2_error_marshmallow2};
        List<Class<?>> screens = Arrays.asList(AossSuccessActivity.class, AossErrorActivity.class,
                AossHowToDeleteProfilesActivity1.class, AossHowToDeleteProfilesActivity2.class, Aoss2SuccessActivity.class,
                Aoss2ErrorActivity.class, Aoss2HowToDeleteProfilesActivity1.class, Aoss2HowToDeleteProfilesActivity2.class);
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            assertEquals(screens.get(i), phone.top().getClass());
            phone.top().finish();
            phone.step();
            assertTrue(phone.top() instanceof SDMActivity);
        }
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"Saved-1\"";
        phone.wifi().addNetwork(c);
        // The remove button deletes every saved profile, including the one just added.
        tap(R.id.btn_remove_profiles);
        assertTrue(phone.wifi().getConfiguredNetworks().isEmpty());
    }

    @Test
    public void nullSwitch1MakesTheChecksEndWith1015() {
        debuggable();
        phone.tapIcon();
        tap(R.id.ButtonAgree);
        tap(R.id.ImageViewBUFFALO);
        tap(R.id.btn_switch_null_1);
        // With the switch on, the AOSS button ends in the unknown error with code 91015 within
        // 5000.
        tap(R.id.ButtonAOSS);
        AossErrorActivity error = phone.runUntilTop(AossErrorActivity.class, 5000);
        assertEquals(error.getString(R.string.error_pbc_aoss_unknown) + " (91015)", text(error, R.id.TextViewError));
    }

    private void debuggable() {
        // The flag is set both on the live ApplicationInfo and on the package manager's package
        // info, so a debug build is reported through either.
        phone.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(phone.app.getPackageManager()).getInternalMutablePackageInfo(phone.app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    private void tap(int id) {
        phone.top().findViewById(id).performClick();
        phone.step();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
