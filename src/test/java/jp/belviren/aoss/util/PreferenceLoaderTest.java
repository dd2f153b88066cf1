/*
 * Checks that per-model preferences are merged in order. General values apply first, then each
 * Target whose model matches the given model or is "default", in file order. Values that do not
 * parse leave a field unchanged. The shared singletons are restored afterwards.
 */
package jp.belviren.aoss.util;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import jp.belviren.aoss.value.AossGeneralSettings;
import jp.belviren.aoss.value.AossProcessAdjust;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Per-model settings: General for every model, then the Target whose model matches, in file order. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceLoaderTest {
    private static final String XML = "<AossPreferences>"
            + "<General><AossProcessAdjust MaxProfileCount=\"10\" AossWatchDogTime=\"0x1F4\" /></General>"
            + "<Target model=\"Other\"><AossProcessAdjust MaxProfileCount=\"20\" /><AossGeneralSettings LogLevel=\"2\" /></Target>"
            + "<Target model=\"TestModel\"><AossProcessAdjust MaxProfileCount=\"30\" WaitApWakeUpTime=\"soon\" /></Target>"
            + "<Target model=\"default\"><AossProcessAdjust RetryApSearchRequest=\"4\" /></Target>"
            + "</AossPreferences>";

    @Test
    public void generalThenMatchingTargetAndDefaultTargetApply() throws Exception {
        AossProcessAdjust adjust = AossProcessAdjust.getInstance();
        AossGeneralSettings general = AossGeneralSettings.getInstance();
        // The singletons outlive the test, so their values are saved here and put back in the
        // finally block.
        long[] saved = {adjust.getMaxProfileCount(), adjust.getAossWatchDogTime(), adjust.getWaitApWakeUpTime(),
                adjust.getRetryApSearchRequest(), general.getLogLevel()};
        try {
            new PreferenceLoader(withAsset(XML)).loadPreferences("TestModel", new Object[] {adjust, general});
            // General sets 10 and the TestModel target overrides it with 30. The getter reports 8
            // below the stored value, which is also why the restore adds 8.
            assertEquals(30 - 8, adjust.getMaxProfileCount());
            // 0x1F4 is 500, so hex attribute values are accepted.
            assertEquals(500, adjust.getAossWatchDogTime());
            // "soon" is not a number, so the field keeps its earlier value.
            assertEquals(saved[2], adjust.getWaitApWakeUpTime());
            assertEquals(4, adjust.getRetryApSearchRequest());
            // LogLevel is set only under the "Other" target, which does not match.
            assertEquals(saved[4], general.getLogLevel());
        } finally {
            adjust.setMaxProfileCount((int) saved[0] + 8);
            adjust.setAossWatchDogTime(saved[1]);
            adjust.setRetryApSearchRequest((int) saved[3]);
            general.setLogLevel((int) saved[4]);
        }
    }

    /** A context whose assets hold only AossPreference.xml with the given text. */
    private static ContextWrapper withAsset(String xml) throws Exception {
        File apk = File.createTempFile("prefs", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/AossPreference.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        // The no-argument AssetManager constructor plus addAssetPath on the temporary zip makes
        // the wrapped context see this one XML file as its asset.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        assets.addAssetPath(apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
