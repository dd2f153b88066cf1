/*
 * AsyncTask that owns the HttpServer for one service run. onPreExecute reads the passkey resource
 * and starts the server before the background work begins. doInBackground then polls once per
 * second until a request has set the stop flag or the task is cancelled. It then stops the server
 * and hands the received ID to the service's finishService.
 */
package jp.belviren.aoss.aoss2sub;

import android.os.AsyncTask;

import jp.belviren.aoss.util.AossLog;

public final class ServerTask extends AsyncTask<Object, Object, Long> {

    private Aoss2ServerService service = null;

    HttpServer httpServer = null;

    public ServerTask(final Aoss2ServerService service) {
        this.service = service;
    }

    private Long serve() {
        Long result = 0L;
        String uniqueId = "";

        // Cancellation is noticed only at this check; an interrupt from cancel(true) cuts the
        // sleep short and is only printed.
        while( !this.isCancelled() ) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if ( this.httpServer != null ) {
                if (this.httpServer.isStopRequested()) {
                    AossLog.logDebug( "call mAoss2Httpd.stop()" );
                    // Only this exit reads the ID. Leaving through cancellation keeps the empty
                    // string, which finishService treats as an error.
                    uniqueId  = this.httpServer.getUniqueId();
                    this.httpServer.stop();
                    break;
                }
            }
        }

        if(this.httpServer != null){
            // After the stop-flag exit this calls stop a second time; closing an already closed
            // ServerSocket has no effect, and join returns at once.
            this.httpServer.stop();
        }

        this.httpServer = null;

        // Runs on the background thread, so the launcher or error page is started from there.
        this.service.finishService(uniqueId);

        result = 123L;
        return result;
    }

    @Override
    protected final Long doInBackground(Object... values) {
        // Thread-safe code.
        return serve();
    }

    @Override
    protected final void onCancelled() {
        AossLog.logDebug("onCancelled");
    }

    @Override
    protected final void onPostExecute(Long result) {
        // Thread-safe code.
        // If serves end, Call it.
        AossLog.logDebug("onPostExecute - " + result);
    }

    @Override
    protected final void onPreExecute() {
        final byte[] byteContent = BrowserLauncher.readPasskeyFile();
        if ( byteContent != null ) {
            // The resource bytes are served as the png content in every response.
            this.httpServer = new HttpServer(byteContent,"png");
            this.httpServer.start();
        }
        else{
            AossLog.logError("File not Found: R.raw.passkey");
            cancel(true);
        }
    }

    @Override
    protected final void onProgressUpdate(Object ... values) {
        // Thread-safe code.
        AossLog.logDebug( "onProgressUpdate - " + values[0]);
    }

}
