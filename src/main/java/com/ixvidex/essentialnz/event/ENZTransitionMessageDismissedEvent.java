package com.ixvidex.essentialnz.event;

/**
 * Broadcast when the transition message is dismissed
 */
public class ENZTransitionMessageDismissedEvent implements ENZEvent {

}
