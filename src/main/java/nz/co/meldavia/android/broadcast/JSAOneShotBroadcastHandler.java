/*
 * Broadcast handler whose internal receiver, on each matching broadcast, asks the subclass's
 * shouldStop and unregisters when it returns true; the broadcast contents are not passed on.
 */
package nz.co.meldavia.android.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcast handler that unregisters once shouldStop() returns true for a received broadcast.
 */
@Deprecated
public abstract class JSAOneShotBroadcastHandler extends JSABroadcastHandler {

    protected abstract boolean shouldStop();

    protected JSAOneShotBroadcastHandler(Context context, String... actions) {
        // The receiver is created before this handler exists, so its back-link is set right after
        // the parent constructor returns.
        super(context, new InternalBroadcastReceiver(), actions);
        ((InternalBroadcastReceiver) receiver).handler = this;
    }
    
    public static class InternalBroadcastReceiver implements JSABroadcastReceiver {
        
        protected JSAOneShotBroadcastHandler handler;
        
        protected InternalBroadcastReceiver() {

        }

        @Override
        public final void onReceive(String action, Intent intent) {
            // Checked on every broadcast; repeated unregister calls do nothing.
            if (handler.shouldStop()) {
                handler.unregister();
            }
        }
    }
}
