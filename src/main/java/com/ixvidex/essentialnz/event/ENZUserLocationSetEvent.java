package com.ixvidex.essentialnz.event;

/**
 * Event which is posted to the event bus when the user's location has been set.
 */
public class ENZUserLocationSetEvent implements ENZEvent {}
