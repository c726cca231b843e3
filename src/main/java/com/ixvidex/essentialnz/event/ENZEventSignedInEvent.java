package com.ixvidex.essentialnz.event;

/**
 * Event which is posted when the user has signed in.
 */
public class ENZEventSignedInEvent implements ENZEvent {}
