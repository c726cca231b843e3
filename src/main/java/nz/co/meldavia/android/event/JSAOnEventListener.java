/*
 * Callback through which events of type E are delivered.
 */
package nz.co.meldavia.android.event;

import nz.co.meldavia.android.event.events.JSAEvent;

public interface JSAOnEventListener<E extends JSAEvent> {

    void onEvent(E event);
}
