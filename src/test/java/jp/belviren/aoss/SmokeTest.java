package jp.belviren.aoss;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import jp.belviren.aoss.activity.AossStartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launcherShowsLicence() {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AossStartActivity a = Robolectric.buildActivity(AossStartActivity.class, i).setup().get();
        assertNotNull(a.findViewById(R.id.ButtonAgree));
    }
}
