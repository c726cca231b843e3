/*
 * Registers a broadcast receiver for the given actions on the application context as soon as it is
 * constructed. Each received intent's action and intent go to a JSABroadcastReceiver.
 * createReceiver builds the platform receiver and can be overridden. unregister removes it at most
 * once, logging rather than throwing if the platform rejects the removal.
 */
package nz.co.meldavia.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

import nz.co.meldavia.android.util.JSALogUtil;

/**
 * Forwards received broadcast intents for a set of actions to a JSABroadcastReceiver.
 */
@Deprecated
public class JSABroadcastHandler implements JSABroadcastActionProvider {
    
    /**
     * Package-visible so subclasses in this package can reach the receiver they passed in.
     */
    final JSABroadcastReceiver receiver;
    protected boolean registered;

    private final boolean logUnregisterErrors = true;
    
    private final Set<String> actions;
    private final Context appContext;
    private final BroadcastReceiver broadcastReceiver;

     public JSABroadcastHandler(Context context, JSABroadcastReceiver receiver, String... actions) {

        if (context == null || receiver == null) {
            throw new IllegalArgumentException();
        }
        
        // The registration uses the application context rather than the one passed in and lasts
        // until unregister.
        this.appContext = context.getApplicationContext();
        this.receiver = receiver;
        // createReceiver runs inside this constructor, before any subclass fields are assigned, so
        // overrides should touch those fields only from onReceive.
        this.broadcastReceiver = createReceiver();

        this.actions = new HashSet<String>();

        final IntentFilter filter = new IntentFilter();
        // Duplicate actions collapse in the set.
        for (String action : actions) {
            this.actions.add(action);
            filter.addAction(action);
        }
        appContext.registerReceiver(broadcastReceiver, filter);
        registered = true;
    }
     
     /**
      * Creates the broadcast receiver (can be overridden to perform pre/post-processing)
      */
     protected BroadcastReceiver createReceiver() {
         
         return new BroadcastReceiver() {
             @Override
             public void onReceive(Context context, Intent intent) {

                receiver.onReceive(intent.getAction(), intent);
             }
         };
     }

    /**
     * Unregisters the broadcast receiver.
     */
    public final synchronized void unregister() {
        // The flag makes repeated calls do nothing, and the finally clears it even when
        // unregistering fails.
        if (registered) {
            
            try {
                appContext.unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {

                // With this flag true, an IllegalArgumentException from unregisterReceiver is
                // logged instead of rethrown.
                if (logUnregisterErrors) {
                    JSALogUtil.logExceptionForClass("error unregistering receiver", e, JSABroadcastHandler.class);
                } else {
                    throw e;
                }
            } finally {
                registered = false;
            }
        }
    }
}
