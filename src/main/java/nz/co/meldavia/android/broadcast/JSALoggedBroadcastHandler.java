/*
 * Broadcast handler that records, per action, the wall-clock time of the latest broadcast
 * received, then forwards it to the receiver as its parent does.
 */
package nz.co.meldavia.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

@Deprecated
public class JSALoggedBroadcastHandler extends JSABroadcastHandler {

	/**
	 * Maps each action to its last receive time in milliseconds; each new broadcast for an action
	 * overwrites its entry.
	 */
	private final Map<String, Long> lastReceiveTimes;
    private final Map<JSABroadcastActionProvider, BroadcastLogInfo> logInfos;
	
	public JSALoggedBroadcastHandler(Context context, JSABroadcastReceiver receiver) {
		// Registers with no actions.
		this(context, receiver, new String[0]);
	}
	
	public JSALoggedBroadcastHandler(Context context, JSABroadcastReceiver receiver, String... actions) {
		super(context, receiver, actions);
		
		lastReceiveTimes = new HashMap<String, Long>();
		logInfos = new WeakHashMap<JSABroadcastActionProvider, BroadcastLogInfo>();
	}
	
	/**
	 * Creates the broadcast receiver (can be overridden to perform pre/post-processing)
	 */
	@Override
	protected final BroadcastReceiver createReceiver() {
	     
	    return new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {

	        	// Recorded before forwarding, so the time is stored even if the receiver throws.
	        	lastReceiveTimes.put(intent.getAction(), System.currentTimeMillis());
	        	
	        	receiver.onReceive(intent.getAction(), intent);
	        }
	    };
	}

    static final class BroadcastLogInfo {
        /**
         * Creation time in milliseconds since the epoch.
         */
        private final long timestamp;

        private BroadcastLogInfo() {
            this.timestamp = System.currentTimeMillis();
        }
    }
}
