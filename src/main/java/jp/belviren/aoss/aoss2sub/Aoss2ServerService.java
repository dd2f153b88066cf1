/*
 * Android service that starts the local passkey server when it is created, and on each start
 * command asks BrowserLauncher to bring a running browser forward. onCreate sets up the
 * BrowserLauncher singleton before anything uses it, then runs a ServerTask. onStartCommand stores
 * its intent and starts a timeout thread chosen by how many browsers were found. The service ends
 * either when ServerTask calls finishService with the received ID or when the timeout thread
 * expires; both paths call stopSelf and stopService on the stored intent.
 */
package jp.belviren.aoss.aoss2sub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.belviren.aoss.util.AossLog;

public class Aoss2ServerService extends Service {

    Intent startIntent = null;

    private ServerTask serverTask = null;

    public BrowserLauncher browserLauncher = null;

    public final void finishService(final String uniqueId){
        AossLog.logDebug("Stop Service");

        // A null or empty ID opens the error page with code 18 instead of the launcher. ServerTask
        // passes an empty string when it is cancelled before any request supplied an ID.
        if(uniqueId != null && uniqueId.length() > 0){
            AossLog.logInfo("UniqueID is found.");

            BrowserLauncher.openLauncherWithId(uniqueId);
        }
        else{
            AossLog.logError("UniqueID is not received...");
            BrowserLauncher.showErrorPage(18);
        }

        // stop and close this Service
        Aoss2ServerService.this.stopSelf();
        // Uses the intent saved by onStartCommand, so the request that started the service is the
        // one stopped.
        Aoss2ServerService.this.stopService(startIntent);
    }

    @Override
    public IBinder onBind(final Intent intent) {

        // Not Supported.
        return null;
    }

    @Override
    public void onCreate() {
        // Must run before getInstance, because getInstance returns null until a context has been
        // set, and the next line depends on it.
        BrowserLauncher.initialize(this);
        this.browserLauncher = BrowserLauncher.getInstance();

        AossLog.logDebug("create service");

        serverTask = new ServerTask(this);

        /* Start Single-ThreadPool. */
        serverTask.execute();
    }

    @Override
    public void onDestroy() {
        // stop tasks.
        serverTask.cancel(true);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        super.onStartCommand(intent, flags, startId);

        /* Set arguments Intent for killing Service. */
        startIntent = intent;

        // launchRunningBrowser returns 0 when nothing was launched, 1 when one browser was started
        // directly, and the candidate count (2 or more) when the selection dialog was opened.
        final int result =
                browserLauncher.launchRunningBrowser();

        if(result == 0) {
            AossLog.logDebug("Running Browser is notting.");

            AossLog.logError("Go to Error Page.");
            BrowserLauncher.showErrorPage(16);

            /* stop and close this Service. Stop Thread automatically */
            Aoss2ServerService.this.stopSelf();
            Aoss2ServerService.this.stopService(startIntent);
        }
        else if(result == 1) {
            AossLog.logDebug("found " + String.valueOf(result) + " Running Browser");

            /* found just one running browser */
            final BasicTimeoutThread aTimeoutThread
                    = new BasicTimeoutThread(this);
            // With one browser, the server stays up for the basic running time before the thread
            // stops the service.
            aTimeoutThread.start();
        }
        else {
            AossLog.logDebug("found " + String.valueOf(result) + " Running Browser");

            /* try to multi running browser. */
            final BrowserSelectTimeoutThread aTimeoutThread
                    = new BrowserSelectTimeoutThread(this);
            // With several candidates, the browser-select running time is used instead, so the
            // wait covers the user choosing in the dialog.
            aTimeoutThread.start();
        }

        // With START_NOT_STICKY, a killed process does not get the service recreated until another
        // explicit start.
        return START_NOT_STICKY;
    }
}
