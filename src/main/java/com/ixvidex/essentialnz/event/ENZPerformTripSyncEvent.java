package com.ixvidex.essentialnz.event;

/**
 * Event used to request a sync of the trip.
 */
public class ENZPerformTripSyncEvent implements ENZEvent {

    public final boolean enabled;

    /**
     * This is the only constructor, so enabled is always true.
     */
    public ENZPerformTripSyncEvent() {
        enabled = true;
    }
}
