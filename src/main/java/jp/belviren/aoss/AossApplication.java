package jp.belviren.aoss;

import android.app.Application;
import android.os.Build;

import jp.belviren.aoss.util.Aoss2PreferenceLoader;
import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.util.PreferenceLoader;
import jp.belviren.aoss.value.Aoss2ProcessAdjust;
import jp.belviren.aoss.value.AossGeneralSettings;
import jp.belviren.aoss.value.AossProcessAdjust;
import jp.belviren.aoss.value.AossProcessCtrl;

/**
 * Application class<br>
 * To use utilities of initialize and completion for application operation.
 */
public class AossApplication extends Application {
	/**
	 * Load setting values and the log level. {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		// Settings are loaded first because the log level set below comes from
		// AossGeneralSettings. Both loaders pick their values by Build.MODEL.
		new PreferenceLoader(this).loadPreferences(Build.MODEL, new Object[] {
				AossProcessAdjust.getInstance(),
				AossProcessCtrl.getInstance(),
				AossGeneralSettings.getInstance() });

		new Aoss2PreferenceLoader(this).loadPreferences(Build.MODEL, new Object[] {
				Aoss2ProcessAdjust.getInstance()});

		// The level is set before the debug dumps, so those lines follow the loaded setting.
		AossLog.setLevel(AossGeneralSettings.getInstance().getLogLevel());
		AossLog.logDebug(AossProcessAdjust.getInstance().toString());
		AossLog.logDebug(AossProcessCtrl.getInstance().toString());
		AossLog.logDebug(Aoss2ProcessAdjust.getInstance().toString());
		AossLog.logInfo("Aoss Application start.");

		super.onCreate();
	}

	/**
	 * Show memory warning. {@inheritDoc}
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AossLog.logWarn("--> onLowMemoty()");
		System.gc();
	}

	/**
	 * Show log about application process end. {@inheritDoc}
	 */
	@Override
	public void onTerminate() {
		AossLog.logInfo("Aoss Application end.");
		super.onTerminate();
	}
}
