/*
 * Empty marker interface with no methods, implemented by JSABroadcastHandler.
 */
package nz.co.meldavia.android.broadcast;

@Deprecated
public interface JSABroadcastActionProvider {

}
