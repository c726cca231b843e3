/*
 * Keeps a map of Serializable properties and saves the whole object to the file "model.dat" on a
 * background thread. It can also reload that file into a live instance. A property change made on
 * the main thread notifies listeners and dispatch listeners, and schedules a save 500 ms later
 * that replaces any pending one. Changes made on other threads are posted to the main thread and
 * follow the same path there. loadModelInto registers a dispatch listener, then deserializes on
 * the background thread, copies the properties that were not changed in the meantime, and replays
 * them as events. Property access and serialization synchronize on the instance.
 */
package nz.co.meldavia.android.model;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.tuple.JSATuple;
import nz.co.meldavia.android.util.JSASerializationUtil;
import nz.co.meldavia.android.util.JSAThreadUtil;

/**
 * Auto save/load methods using Java's Serializable interface.
 * 
 */
public abstract class JSAModelBaseSerialize extends JSAModelBase implements Serializable {

	// =============================================
	// Fields
	// =============================================
	
	private static final long serialVersionUID = 6510088073905116630L;
	
	/**
	 * Context and listeners are transient, so only mPersistentProperties and other non-transient
	 * state reach the saved file.
	 */
	protected final transient Context context;
	protected final Map<String, Serializable> mPersistentProperties;
	private transient Set<EventDispatchListener> dispatchListeners;
	private transient Runnable pendingSaveRunnable;

	// =============================================
	// Constructors
	// =============================================

	protected JSAModelBaseSerialize(Context context) {
		// Passing true creates and starts the background thread that saves and loads run on.
		super(true);

		if (context == null) {
			throw new IllegalArgumentException();
		}
		
		this.context = context;
		mPersistentProperties = new HashMap<String, Serializable>();
	}

	// =============================================
	// Methods
	// =============================================

	class LoadModelIntoRunnable implements Runnable {
		
		/**
		 * May be null; loadModel then loads every stored property and only logs errors.
		 */
		protected final OnLoadModelIntoListener listener;
		
		protected LoadModelIntoRunnable(final OnLoadModelIntoListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void run() {
			loadModel(listener);
		}
	}

	class SaveModelRunnable implements Runnable {
		
		/**
		 * Always null, so saves run from here report failures only to the log.
		 */
		protected final OnSaveModelListener listener = null;
		
		protected SaveModelRunnable() {
		}
		
		@Override
		public void run() {
			saveModel(listener);
		}
	}
	
	
	public static interface OnSaveModelListener {
	}

	/**
	 * Specifies if the data should be loaded. 
	 * Any listeners added will also be notified of the data changed.
	 * 
	 */
	public static interface OnLoadModelIntoListener extends EventDispatchListener {
		/**
		 * fileExists tells apart a missing save file from a file that exists but could not be
		 * read.
		 */
		void onLoadError(Exception e, boolean fileExists);

		/**
		 * Checked on the background thread just before copying; false aborts the load without
		 * applying or dispatching anything.
		 */
		boolean shouldLoad();
	}

	public static interface EventDispatchListener {
		void recordProperty(final String property);

		Set<String> getChangedProperties();
	}
	
	protected final void putPersistentProperty(final String name, Serializable value) {
		// The map write and dispatch-listener notification share one lock with saveModel, so a
		// save never serializes a half-updated map.
		synchronized (JSAModelBaseSerialize.this) {
			this.mPersistentProperties.put(name, value);
			notifyDispatchListeners(name);
		}
		// Dispatch happens outside the lock, so event handlers do not run while the model's
		// monitor is held.
		dispatchPropertyChange(name, value);
	}

	protected final Serializable getPersistentProperty(final String prop, Serializable value) {
		synchronized (JSAModelBaseSerialize.this) {
			// containsKey separates a stored null from an absent key: a stored null is returned as
			// null, and only a missing key yields the default.
			if (hasPersistentProperty(prop)) {
				value = this.mPersistentProperties.get(prop);
			}
			return value;
		}
	}

	private boolean hasPersistentProperty(String property) {
		synchronized (JSAModelBaseSerialize.this) {
			return mPersistentProperties.containsKey(property);
		}
	}

	@Override
	protected final boolean dispatchPropertyChange(String name, Object value) {
		return dispatchPropertyChangeWithOptions(name, value, false, true);
	}

	protected final boolean dispatchPropertyChangeWithOptions(String name, Object value, boolean skipBackgroundSave, boolean notifyDispatchListeners) {
		final boolean dispatchNow = JSAThreadUtil.isMainThread();
		
		if (dispatchNow) {
			eventListener.dispatchEvent(new JSAPropertyChangeEvent(name, value));
		} else {
			// The flags travel with the runnable so the replay on the main thread keeps the same
			// save and notification choices.
			mainHandler.post(new DispatchEventRunnable(this, name, value, skipBackgroundSave, notifyDispatchListeners));
		}
		
		if (dispatchNow && !skipBackgroundSave) {
			if (!JSAThreadUtil.isMainThread()) {
				throw new IllegalStateException("method must be called on the ui thread");
			}
			// debounce saves: only the latest pending save runs
			final SaveModelRunnable saveModelRunnable = new SaveModelRunnable();
			if (pendingSaveRunnable != null) {
				backgroundHandler.removeCallbacks(pendingSaveRunnable);
			}
			backgroundHandler.postDelayed(saveModelRunnable, 500);
			pendingSaveRunnable = saveModelRunnable;
		}
		
		
		// Dispatch listeners are notified only on the main-thread pass, so a posted change is
		// recorded once, when its runnable runs.
		if (dispatchNow && notifyDispatchListeners) {
			notifyDispatchListeners(name);
		}
		
		return dispatchNow;
	}
	
	private void notifyDispatchListeners(String property) {
		synchronized (JSAModelBaseSerialize.this) {
			if (this.dispatchListeners != null) {
				for (EventDispatchListener dl : dispatchListeners) {
					dl.recordProperty(property);
				}
			}
		}
	}

	final void addDispatchListener(EventDispatchListener dispatchListener) {
		synchronized (this) {
			if (dispatchListeners == null) {
				dispatchListeners = new HashSet<EventDispatchListener>();
			}
			
			if (!dispatchListeners.contains(dispatchListener)) {
				dispatchListeners.add(dispatchListener);
			}
		}
	}

	private void removeDispatchListener(EventDispatchListener dispatchListener) {
		synchronized (this) {
			if (dispatchListeners != null) {
				dispatchListeners.remove(dispatchListener);
			}
		}
	}

	protected final void retainPersistentProperties(Set<String> holdProperties) {
		if (holdProperties == null) {
			synchronized (this) {
				mPersistentProperties.clear();
			}
		} else {
			synchronized (this) {
				// Removing through the iterator allows entries to be dropped during iteration. No
				// events are dispatched and no save is scheduled here.
				final Iterator<Map.Entry<String, Serializable>> it = mPersistentProperties.entrySet().iterator();
				while (it.hasNext()) {
					final Map.Entry<String, Serializable> entry = it.next();
					if (!holdProperties.contains(entry.getKey())) {
						it.remove();
					}
				}
			}
		}
	}

	final void saveModel(final OnSaveModelListener listener) {
		// Tells whether the result callbacks can run inline or must be posted to the main thread.
		final boolean regainIntegrity = JSAThreadUtil.isMainThread();
		
		try {
			synchronized (JSAModelBaseSerialize.this) {
				// Holding the model's lock keeps putPersistentProperty and collectPersistentTuples
				// from changing the map during serialization.
				JSASerializationUtil.serializeToFile(JSAModelBaseSerialize.this, context, "model.dat", true);
			}
			
			final Runnable notifyRunnable = new Runnable() {
				
				@Override
				public void run() {
				}
			};
			
			if (regainIntegrity) {
				notifyRunnable.run();
			} else {
				mainHandler.post(notifyRunnable);
			}
		} catch (final Exception e) {
			final Runnable notifyRunnable = new Runnable() {
				
				@Override
				public void run() {
					if (listener == null) {
						// An error is logged only when no listener is given.
						Log.e(JSAModelBaseSerialize.class.getSimpleName(), "error saving model", e);
					}
				}
			};
			
			if (regainIntegrity) {
				notifyRunnable.run();
			} else {
				mainHandler.post(notifyRunnable);
			}
		};
	}

	/**
	 * Loads data from persistent storage into this instance.
	 * 
	 * @param listener
	 */
	final void loadModelInto(OnLoadModelIntoListener listener) {
		// Required because the dispatch listener must be registered on the main thread before the
		// background load starts, so later changes are recorded.
		if (!JSAThreadUtil.isMainThread()) {
			throw new IllegalStateException("method must be called on the ui thread");
		}
		
		if (listener != null) {
			// While the load is pending, the listener records every property changed, so those
			// names are later excluded and the newer in-memory values survive.
			addDispatchListener(listener);
		}
		backgroundHandler.postDelayed(new LoadModelIntoRunnable(listener), 0);
	}

	/**
	 * Pull data from the model into the listener.
	 * 
	 * @param listener
	 */
	final void loadModel(final OnLoadModelIntoListener listener) {
		final boolean regainIntegrity = JSAThreadUtil.isMainThread();
		
		try {
			final JSAModelBaseSerialize model = (JSAModelBaseSerialize) JSASerializationUtil.deserializeFromFile(context, "model.dat");
			// A null result is turned into an exception, so it reaches onLoadError like any other
			// failure.
			if (model == null) {
				if (listener != null) {
					removeDispatchListener(listener);
				}
				
				throw new IllegalStateException("model cannot be null");
			}
			
			List<JSATuple<String, Object>> changes;
			
			synchronized (JSAModelBaseSerialize.this) {
				if (listener != null) {
					removeDispatchListener(listener);
				}
				
				// Returning here still runs the finally block, but no error or success callback is
				// made.
				if (listener != null && !listener.shouldLoad()) {
					return;
				}
				
				// Running under the lock keeps the changed-property set fixed while properties are
				// copied.
				changes = collectPersistentTuples(model, listener != null ? listener.getChangedProperties() : null);
			}
			
			for (final JSATuple<String, Object> tuple : changes) {
				// On the background thread each call posts to the main thread; the replay
				// schedules a save but does not notify dispatch listeners again.
				dispatchPropertyChangeWithOptions(tuple.getFirst(), tuple.getSecond(), false, false);
			}
			
			final Runnable notifyRunnable = new Runnable() {
				
				@Override
				public void run() {
				}
			};
			
			if (regainIntegrity) {
				notifyRunnable.run();
			} else {
				mainHandler.post(notifyRunnable);
			}
		} catch (final Exception e) {
			final File file = context.getFileStreamPath("model.dat");
			// Used so that a missing file on first run is silent when there is no listener.
			final boolean fileExists = file != null && file.exists();
			
			final Runnable notifyRunnable = new Runnable() {
				
				@Override
				public void run() {
					if (listener != null) {
						listener.onLoadError(e, fileExists);
					} else {
						if (fileExists) {
							Log.e(JSAModelBaseSerialize.class.getSimpleName(), "error loading model", e);
						}
					}
				}
			};
			
			if (regainIntegrity) {
				notifyRunnable.run();
			} else {
				mainHandler.post(notifyRunnable);
			}
		} finally {
			if (listener != null) {
				// Removing the listener again is harmless if it was already removed earlier in the
				// load.
				removeDispatchListener(listener);
			}
		}
	}

	/**
	 * Copies the placeholder's persistent properties into this model, skipping the given properties.
	 * 
	 * @param modelPlaceHolder
	 * @param keepProperties
	 * @return
	 */
	protected List<JSATuple<String, Object>> collectPersistentTuples(JSAModelBaseSerialize modelPlaceHolder, Set<String> keepProperties) {
		// Must be called while holding this model's lock, as loadModel does, because it writes
		// mPersistentProperties.
		if (modelPlaceHolder == null) {
			throw new IllegalArgumentException();
		}

		final List<JSATuple<String, Object>> modelChanges = new ArrayList<JSATuple<String, Object>>();

		for (final Map.Entry<String, Serializable> entry : modelPlaceHolder.mPersistentProperties.entrySet()) {

			// Example: a file with {a:1, b:2} and keepProperties {b} copies only a and returns
			// [(a,1)]; a null set copies both.
			if (keepProperties == null || !keepProperties.contains(entry.getKey())) {

				mPersistentProperties.put(entry.getKey(), entry.getValue());
				modelChanges.add(new JSATuple<String, Object>(entry.getKey(), entry.getValue()));
			}
		}

		return modelChanges;
	}

	// =============================================
	// Inner Classes
	// =============================================

	/**
	 * 
	 * Runnable for dispatching property change events outside the model.
	 * 
	 */
	public final static class DispatchEventRunnable implements Runnable {

		// =============================================
		// Fields
		// =============================================

		protected final JSAModelBaseSerialize model;
		protected final String eventName;
		protected final Object value;
		protected final boolean skipSave;
		protected final boolean notifyListeners;

		// =============================================
		// Constructors
		// =============================================

		protected DispatchEventRunnable(JSAModelBaseSerialize model, String eventName, Object value, boolean skipSave, boolean notifyListeners) {
			// The event name is required; the value may be null.
			if (model == null || eventName == null) {
				throw new IllegalArgumentException();
			}

			this.model = model;
			this.eventName = eventName;
			this.value = value;
			this.skipSave = skipSave;
			this.notifyListeners = notifyListeners;
		}

		// =============================================
		// Methods
		// =============================================

		/**
		 * @inheritDoc
		 */
		@Override
		public final void run() {
			// Because this runs on the main looper, the options method takes its synchronous
			// branch, which also handles the save and notification.
			model.dispatchPropertyChangeWithOptions(eventName, value, skipSave, notifyListeners);
		}

	}
}
