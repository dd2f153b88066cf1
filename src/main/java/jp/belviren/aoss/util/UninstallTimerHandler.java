/*
 * On message 10 it sets the task's shortcutAck flag and removes pending messages with the same
 * what code from the task's handler; every other message goes through normal dispatch.
 */
package jp.belviren.aoss.util;

import android.os.Handler;
import android.os.Message;

final class UninstallTimerHandler extends Handler {

    final Aoss2AsyncTask task;

    UninstallTimerHandler(Aoss2AsyncTask task){
        super();
        this.task = task;
    }

    @Override
    public final void dispatchMessage(Message msg){

        // Overriding dispatchMessage handles what 10 before any message callback or handleMessage
        // could see it.
        if(msg.what == 10){

            AossLog.logDebug("Uninstall Timer is Timeout");
            task.shortcutAck = true;
            task.handler.removeMessages(msg.what);
        }
        else{

            super.dispatchMessage(msg);
        }
    }
}
