/*
 * Checks how ResponseToMap parses router replies. It reads only KEY=value lines between a pre
 * start tag and its end tag, in any letter case. Entities are decoded once, the split is at the
 * first '=', and lines without '=' are dropped. It returns 0 when the keys the reply type needs
 * are present and -1 otherwise.
 */
package jp.belviren.aoss.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the router's replies: KEY=value lines inside <pre>, and the keys each reply needs. */
@RunWith(RobolectricTestRunner.class)
public class Aoss2InfoTest {
    /**
     * The vendor's "&amp;lt;" must decode a single time to "&lt;".
     */
    private static final String[] DEVICE = {"DEVICE_AOSS2_VERSION=1.00", "DEVICE_VENDOR=A&amp;B &lt;x&gt; &quot;q&quot; &amp;lt;",
        "DEVICE_MODEL=WZR=2", "not a key line", "DEVICE_FIRMWARE_VERSION=2.0", "DEVICE_URL_GET=/get", "DEVICE_URL_SET=/set"};

    /**
     * DEVICE_AFTER comes after the closing line, so it must never be read.
     */
    private static String[] page(String[] head, String[] keys, String last) {
        String[] lines = new String[head.length + keys.length + 2];
        System.arraycopy(head, 0, lines, 0, head.length);
        System.arraycopy(keys, 0, lines, head.length, keys.length);
        lines[lines.length - 2] = last;
        lines[lines.length - 1] = "DEVICE_AFTER=1";
        return lines;
    }

    @Test
    public void firstGetTakesKeysInsidePreOnlyAndNeedsAllDeviceKeys() {
        Aoss2Info info = new Aoss2Info();
        // The DEVICE_MODEL line before <PRE> lies outside the block and is ignored; the tag
        // matches in upper case.
        String[] head = {"HTTP/1.1 200 OK", "DEVICE_MODEL=outside", "", "<html><body><PRE>"};
        assertEquals(0, info.ResponseToMap(page(head, DEVICE, "DEVICE_REGION=JP</pre></body>"), "FIRST_GET"));
        assertEquals("A&B <x> \"q\" &lt;", info.firstGetData.get("DEVICE_VENDOR"));
        assertEquals("WZR=2", info.firstGetData.get("DEVICE_MODEL"));
        assertEquals("JP", info.firstGetData.get("DEVICE_REGION"));
        assertFalse(info.firstGetData.containsKey("DEVICE_AFTER"));
        // The six DEVICE keys plus DEVICE_REGION make 7; the outside model and the line without
        // '=' add nothing.
        assertEquals(7, info.firstGetData.size());

        // A key after </pre> on the same line is dropped, so DEVICE_REGION is missing; the next
        // reply has no pre tag at all.
        assertEquals(-1, new Aoss2Info().ResponseToMap(page(head, DEVICE, "</pre>DEVICE_REGION=JP"), "FIRST_GET"));
        assertEquals(-1, new Aoss2Info().ResponseToMap(page(new String[] {"HTTP/1.1 200 OK"}, DEVICE, "DEVICE_REGION=JP"),
                "FIRST_GET"));
    }

    @Test
    public void secondGetNeedsTheCountAndPerNetworkEitherAllWepKeysOrThePsk() {
        String[] head = {"<pre>"};
        String[] common = {"WIRELESS_1_SSID=Net", "WIRELESS_1_AUTHMODE=WPA2", "WIRELESS_1_ENCRYPT=AES", "WIRELESS_1_BAND=11g"};
        String[] wep = {"WIRELESS_1_ENCRYPT_WEP_KEY1=k", "WIRELESS_1_ENCRYPT_WEP_KEY2=", "WIRELESS_1_ENCRYPT_WEP_KEY3=",
            "WIRELESS_1_ENCRYPT_WEP_KEY4=", "WIRELESS_1_ENCRYPT_WEP_ACTIVEKEY=1"};
        // Without WIRELESS_DEVICE_NUMBER the reply fails even with a full network.
        assertEquals(-1, second(head, common, "WIRELESS_1_ENCRYPT_WPAPSK_KEY=AB"));
        assertEquals(0, second(head, join(common, "WIRELESS_DEVICE_NUMBER=1"), "WIRELESS_1_ENCRYPT_WPAPSK_KEY=AB"));
        // All four WEP keys plus the active key suffice without a PSK, even when some values are
        // empty.
        assertEquals(0, second(head, join(join(common, wep), "WIRELESS_DEVICE_NUMBER=1"), "</pre>"));
        // A count of 2 needs network 2 as well.
        assertEquals(-1, second(head, join(join(common, wep), "WIRELESS_DEVICE_NUMBER=2"), "</pre>"));
        assertEquals(-1, second(head, join(common, "WIRELESS_DEVICE_NUMBER=1"), "WIRELESS_1_ENCRYPT_WEP_KEY1=k"));
        // A count of 0 needs no network keys.
        assertEquals(0, second(head, new String[] {"WIRELESS_DEVICE_NUMBER=0"}, "</pre>"));
    }

    private static int second(String[] head, String[] keys, String last) {
        return new Aoss2Info().ResponseToMap(page(head, keys, last), "SECOND_GET");
    }

    private static String[] join(String[] a, String... b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
