package com.ixvidex.essentialnz.event;

/**
 * Event which is posted when the user signs out.
 */
public class ENZUserSignOutEvent implements ENZEvent {}
