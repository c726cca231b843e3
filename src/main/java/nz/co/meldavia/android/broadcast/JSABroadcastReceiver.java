package nz.co.meldavia.android.broadcast;

import android.content.Intent;

/**
 * Receives the broadcasts that a JSABroadcastHandler was registered for.
 */
public interface JSABroadcastReceiver {

    void onReceive(String action, Intent intent);
}
