/*
 * Passes each event on to listeners that are held either directly or through a WeakReference, so a
 * weakly held listener can be collected even while it is registered. addListener refuses a
 * listener already found in either list. onEvent, which dispatchEvent forwards to, takes a
 * snapshot under the lock and then calls the listeners outside it, weak ones before strong ones.
 */
package nz.co.meldavia.android.event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.event.events.JSAEvent;
import nz.co.meldavia.android.util.JSAWeakUtil;

public class JSACompositeEventListener<E extends JSAEvent> implements JSAICompositeEventListener<E>, JSAOnEventListener<E> {

    private List<WeakReference<JSAOnEventListener<E>>> weakListeners;
    private List<JSAOnEventListener<E>> strongListeners;

    public JSACompositeEventListener() {
        weakListeners = new ArrayList<>();
        strongListeners = new ArrayList<>();
    }

    public synchronized boolean addListener(JSAOnEventListener<E> listener) {
        return addListener(listener, false);
    }

    /**
     * Returns false when isRegistered finds the listener, so a second call with the other
     * weakReference flag adds nothing.
     */
    public synchronized boolean addListener(JSAOnEventListener<E> listener, boolean weakReference) {
        boolean wasRegistered = isRegistered(listener);
        if (wasRegistered) {
            return false;
        } else if (weakReference) {
            weakListeners.add(new WeakReference<>(listener));
        } else {
            strongListeners.add(listener);
        }
        return true;
    }

    private synchronized boolean isRegistered(JSAOnEventListener<E> listener) {
        return JSAWeakUtil.containsReferent(weakListeners, listener) || strongListeners.contains(listener);
    }

    private synchronized List<JSAOnEventListener<E>> snapshotListeners() {
        List<JSAOnEventListener<E>> listeners = JSAWeakUtil.getReferents(weakListeners);
        listeners.addAll(strongListeners);
        return listeners;
    }

    /**
     * Raises the event to the listeners.
     */
    public void dispatchEvent(E event) {
        onEvent(event);
    }

    @Override
    public void onEvent(E event) {
        // A listener added during dispatch is not called in this round, because the loop runs over
        // the snapshot and not the live lists.
        for (JSAOnEventListener<E> listener : snapshotListeners()) {
            listener.onEvent(event);
        }
    }
}
