package com.ixvidex.essentialnz.event;

/**
 * Marker interface for all events passed around the app by EventBus
 */
public interface ENZEvent {
    // Marker interface - no implementation needed
}
