package nz.co.meldavia.android.deprecated;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import java.util.Map;

import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAICompositeEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

/**
 * Base class used to provide for {@link #firePropertyChange(String, Object)} functionality.
 */
@Deprecated
public abstract class JSAModelBase implements JSAICompositeEventListener<JSAPropertyChangeEvent> {

    /** The listeners for JSAPropertyChangeEvents */
    protected final JSACompositeEventListener<JSAPropertyChangeEvent> listeners;

    /** For calling {@link #firePropertyChange(String, Object)} on the UI thread.
     * Uses default no-arg constructor to link handler to the current UI thread.
     */
    protected final Handler handler;

    /** Used to track when the executing thread is that of the handler. */
    protected final int threadId;

    /** Thread on which the Model can execute stuff in the background. */
    protected final HandlerThread backgroundThread;

    /** Handler for executing stuff on the <b>background</b> thread instead of the UI thread. */
    protected final Handler backgroundHandler;

    /** Sparse values of the model. */
    protected final SparseArray<Map<String, Object>> sparseValues;

    public JSAModelBase() {
        super();
        

        listeners = new JSACompositeEventListener<JSAPropertyChangeEvent>();
        // The no-arg Handler binds to the constructing thread's Looper, so the model must be
        // constructed on a thread that has one, typically the UI thread.
        handler = new Handler();
        // firePropertyChange compares against this to detect that it is on the handler's thread.
        threadId = android.os.Process.myTid();

        // Each model instance starts its own background thread.
        backgroundThread = new HandlerThread("JSAModelBackgroundThread");
        backgroundThread.start();
        // getLooper waits until the started thread has prepared its Looper.
        backgroundHandler = new Handler(backgroundThread.getLooper());

        sparseValues = new SparseArray<Map<String,Object>>();
    }

    /**
     * Fires a {@link JSAPropertyChangeEvent} to any listener listening on this model. Will be called on the UI thread.
     * @return true identifying that the event was handled.
     */
    protected final boolean firePropertyChange(String name, Object value) {
        // On the constructing thread listeners are notified at once; elsewhere the event is posted
        // and re-fired from the handler's thread, where this test then passes.
        if (android.os.Process.myTid() == threadId) {
            listeners.onEvent(new JSAPropertyChangeEvent(name, value));
        } else {
            handler.post(new DispatchEventRunnable(this, name, value));
        }
        // Always true, even when the event was only posted and not yet delivered.
        return true;
    }

    /**
     * Wrapper for the details required for {@link JSAModelBase#firePropertyChange(String, Object)} to work on the UI thread.
     */
    public static final class DispatchEventRunnable implements Runnable {

        protected final JSAModelBase model;
        protected final String property;
        protected final Object value;

        protected DispatchEventRunnable(JSAModelBase model, String property, Object value) {
            super();

            // The property name is required; a null value is allowed.
            if (model == null || property == null) throw new IllegalArgumentException();

            this.model = model;
            this.property = property;
            this.value = value;
        }

        @Override
        public final void run() {
            model.firePropertyChange(property, value);
        }
    }

}
