package com.ixvidex.essentialnz.event;

/**
 * Broadcast when the static content has been updated.
 */
public class ENZStaticContentUpdatedEvent implements ENZEvent {}
