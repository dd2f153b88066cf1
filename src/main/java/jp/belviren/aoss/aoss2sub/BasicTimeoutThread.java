/*
 * Thread that keeps the service alive for the basic server running time read from
 * Aoss2ProcessAdjust, then stops it. It is started when exactly one running browser was launched.
 * An interrupt during the sleep ends the thread without stopping the service.
 */
package jp.belviren.aoss.aoss2sub;

import jp.belviren.aoss.util.AossLog;
import jp.belviren.aoss.value.Aoss2ProcessAdjust;

final class BasicTimeoutThread extends Thread {

    final Aoss2ServerService service;

    BasicTimeoutThread(final Aoss2ServerService service){
        super();
        this.service = service;
    }

    public final void run() {
        try {
            AossLog.logDebug("Server receive request for " +
                    String.valueOf(Aoss2ProcessAdjust.getInstance().getServerRunningTimeBasic()) +
                    "[ms].");
            // sleep is static and pauses the current thread, which is this thread while run
            // executes.
            this.sleep(Aoss2ProcessAdjust.getInstance().getServerRunningTimeBasic());

            /* stop and close this Service. Stop Thread automatically */
            service.stopSelf();
            service.stopService(service.startIntent);

        } catch (InterruptedException e) {
            // do nothing
        }
    }
}
