package com.ixvidex.essentialnz.hub;

/**
 * An empty interface that declares no methods, so implementers owe nothing.
 */
public interface ENZEndpointBuilder {

}
