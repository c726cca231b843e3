package com.ixvidex.essentialnz.event;

/**
 * Broadcast when the trip items have been updated
 */
public class ENZEventTripItemsUpdatedEvent implements ENZEvent {

    /**
     * ENZRemoveDbTripItemsJob posts this event with true after a successful removal.
     */
    public final boolean updated;

    /**
     * @param databaseStateChanged Whether or not the database state has been changed
     */
    public ENZEventTripItemsUpdatedEvent(boolean databaseStateChanged) {
        this.updated = databaseStateChanged;
    }
}
