package nz.co.meldavia.android.event;

import nz.co.meldavia.android.event.events.JSAEvent;

/**
 * Marks a class that raises events of type E to registered listeners.
 */
public interface JSAICompositeEventListener<E extends JSAEvent> {
}
