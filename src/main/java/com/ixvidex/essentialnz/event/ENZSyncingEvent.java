package com.ixvidex.essentialnz.event;

/**
 * Used to broadcast whether a sync is currently being performed
 */
public class ENZSyncingEvent implements ENZEvent {

    // Fields
    private boolean syncing;

    /**
     * Set once here and never changed after posting.
     */
    public ENZSyncingEvent(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSyncing() {
        return syncing;
    }
}
