/*
 * Provides model plumbing: a composite event listener that delivers property-change events, a
 * handler on the main looper, and an optional background HandlerThread for posted work.
 * dispatchPropertyChange delivers events synchronously when called on the main thread; otherwise
 * it posts a DispatchEventRunnable that calls dispatchPropertyChange again on the main thread,
 * where the synchronous path runs. The putPreference and getPreference overloads read and write
 * the SharedPreferences returned by getSharedPreferences. They throw IllegalStateException while
 * that method returns null.
 */
package nz.co.meldavia.android.model;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAICompositeEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.util.JSAThreadUtil;

/**
 * Basic model functionality including events, putting to shared preferences and running runnables in the
 * background.
 * 
 */
public abstract class JSAModelBase implements JSAICompositeEventListener<JSAPropertyChangeEvent> {
	
	// =============================================
	// Fields
	// =============================================
	
	protected final transient JSACompositeEventListener<JSAPropertyChangeEvent> eventListener = new JSAEventMethodListener();
	/**
	 * Bound to the main looper, so posted dispatches always run on the main thread whatever thread
	 * created the model.
	 */
	protected final transient Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Present only when the model was constructed as serializable; otherwise this and
	 * backgroundHandler are null.
	 */
	protected final transient HandlerThread backgroundThread;
	protected final transient Handler backgroundHandler;
	
	// =============================================
	// Constructors
	// =============================================
	
	protected JSAModelBase() {
		this(false);
	}
	
	protected JSAModelBase(boolean isSerializable) {
		// The thread must be started before getLooper is called, because HandlerThread's looper
		// exists only once the thread is running.
		backgroundThread = isSerializable ? new HandlerThread("JSAModelBackgroundThread") : null;
		if (backgroundThread != null) {
			backgroundThread.start();
		}
		// Without a background thread the handler stays null, and postToBackground then returns
		// false instead of posting.
		backgroundHandler = isSerializable ? new Handler(backgroundThread.getLooper()) : null;
	}
	
	// =============================================
	// Methods
	// =============================================
	
	/**
	 * 
	 * Posts the runnable to the background thread. Returns false if this model has no background thread.
	 */
	protected final boolean postToBackground(Runnable runnable) {
		// A null runnable is rejected even when there is no background handler to post it to.
		if (runnable == null) {
			throw new IllegalArgumentException();
		}
		if (backgroundHandler == null) {
			return false;
		}
		backgroundHandler.post(runnable);
		return true;
	}
	
	// =============================================
	// Event Methods
	// =============================================
	
	/**
	 * 
	 * Posts the event to the main thread and executes all listeners on the main thread. Unless this method is called
	 * directly from on the main thread, the method will return and the listeners will be executed asynchronously.
	 * 
	 * @param name
	 * @param value
	 */
	protected boolean dispatchPropertyChange(String name, Object value) {
		// The return value tells the caller whether listeners have already run (true) or only been
		// scheduled for the main thread (false).
		final boolean dispatchNow = JSAThreadUtil.isMainThread();
		
		if (dispatchNow) {
			eventListener.dispatchEvent(new JSAPropertyChangeEvent(name, value));
		} else {
			// Because run calls dispatchPropertyChange virtually, a subclass override takes effect
			// when the posted runnable executes.
			mainHandler.post(new DispatchEventRunnable(this, name, value));
		}
		
		return dispatchNow;
	}
	
	// Shared preferences
	
	/**
	 * 
	 * @return null by default, subclasses override for shared preference functionality.
	 */
	protected SharedPreferences getSharedPreferences() {
		// Every preference accessor below throws IllegalStateException while this returns null.
		return null;
	}
	
	protected final void putPreference(@NonNull String property, boolean value) {
		final SharedPreferences sharedPrefs = getSharedPreferences();
		if (sharedPrefs == null) {
			throw new IllegalStateException("error accessing shared preference. override getSharedPreferences() to use");
		}
		
		if (null == sharedPrefs) {
			throw new IllegalArgumentException();
		}
		
		final SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		sharedPrefsEditor.putBoolean(property, value);
		
		// apply writes to disk asynchronously and exists only from Gingerbread on; older releases
		// fall back to the synchronous commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sharedPrefsEditor.apply();
		} else {
			sharedPrefsEditor.commit();
		}
	}
	
	protected final void putPreference(@NonNull String property, int value) {
		final SharedPreferences sharedPrefs = getSharedPreferences();
		if (sharedPrefs == null) {
			throw new IllegalStateException("error accessing shared preference. override getSharedPreferences() to use");
		}
		
		if (null == sharedPrefs) {
			throw new IllegalArgumentException();
		}
		
		final SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		sharedPrefsEditor.putInt(property, value);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sharedPrefsEditor.apply();
		} else {
			sharedPrefsEditor.commit();
		}
	}
	
	protected final void putPreference(@NonNull String property, long value) {
		// The long and String overloads reject a null key with IllegalArgumentException before any
		// preference lookup.
		if (null == property) {
			throw new IllegalArgumentException();
		}
		
		final SharedPreferences sharedPrefs = getSharedPreferences();
		if (sharedPrefs == null) {
			throw new IllegalStateException("error accessing shared preference. override getSharedPreferences() to use");
		}
		
		if (null == sharedPrefs || null == property) {
			throw new IllegalArgumentException();
		}
		
		final SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		sharedPrefsEditor.putLong(property, value);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sharedPrefsEditor.apply();
		} else {
			sharedPrefsEditor.commit();
		}
	}
	
	protected final void putPreference(@NonNull String property, @Nullable String value) {
		if (null == property) {
			throw new IllegalArgumentException();
		}
		
		final SharedPreferences sharedPrefs = getSharedPreferences();
		if (sharedPrefs == null) {
			throw new IllegalStateException("error accessing shared preference. override getSharedPreferences() to use");
		}
		
		if (null == sharedPrefs || null == property) {
			throw new IllegalArgumentException();
		}
		
		final SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		sharedPrefsEditor.putString(property, value);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sharedPrefsEditor.apply();
		} else {
			sharedPrefsEditor.commit();
		}
	}
	
	@Deprecated
	protected final boolean getLegacyBooleanPreference(@NonNull String property, boolean defval) {
		// Same lookup as getPreference for a boolean, including its exceptions.
		return getPreference(property, defval);
	}
	
	protected final boolean getPreference(@NonNull String property, boolean defval) {
		if (null == property) {
			throw new IllegalArgumentException();
		}
		
		final SharedPreferences sharedPrefs = getSharedPreferences();
		if (sharedPrefs == null) {
			throw new IllegalStateException("error accessing shared preference. override getSharedPreferences() to use");
		}
		
		if (null == sharedPrefs || null == property) {
			throw new IllegalArgumentException();
		}
		
		// Returns defval when the key is absent from the preferences.
		return sharedPrefs.getBoolean(property, defval);
	}
	
	@Deprecated
	protected final int getPreference(@NonNull String property, int value) {
		final SharedPreferences sharedPrefs = getSharedPreferences();
		if (sharedPrefs == null) {
			throw new IllegalStateException("error accessing shared preference. override getSharedPreferences() to use");
		}
		
		if (null == sharedPrefs) {
			throw new IllegalArgumentException();
		}
		
		// Returns the given value as the default when the key is absent.
		return sharedPrefs.getInt(property, value);
	}
	
	@Deprecated
	protected final long getPreference(@NonNull String property, long defaultValue) {
		if (null == property) {
			throw new IllegalArgumentException();
		}
		
		final SharedPreferences sharedPrefs = getSharedPreferences();
		if (sharedPrefs == null) {
			throw new IllegalStateException("error accessing shared preference. override getSharedPreferences() to use");
		}
		
		if (null == sharedPrefs || null == property) {
			throw new IllegalArgumentException();
		}
		
		return sharedPrefs.getLong(property, defaultValue);
	}
	
	@Deprecated
	@Nullable
	protected final String getPreference(@NonNull String property, @Nullable String value) {
		if (null == property) {
			throw new IllegalArgumentException();
		}
		
		final SharedPreferences sharedPrefs = getSharedPreferences();
		if (sharedPrefs == null) {
			throw new IllegalStateException("error accessing shared preference. override getSharedPreferences() to use");
		}
		
		if (null == sharedPrefs || null == property) {
			throw new IllegalArgumentException();
		}
		
		// Returns the given value, which may be null, when the key is absent.
		return sharedPrefs.getString(property, value);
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
		
		protected final JSAModelBase model;
		protected final String eventName;
		protected final Object value;
		
		// =============================================
		// Constructors
		// =============================================
		
		protected DispatchEventRunnable(JSAModelBase model, String eventName, Object value) {
			// The event name is required, but the value may be null and is dispatched as given.
			if (model == null || eventName == null) {
				throw new IllegalArgumentException();
			}
			
			this.model = model;
			this.eventName = eventName;
			this.value = value;
		}
		
		// =============================================
		// Methods
		// =============================================
		
		/**
		 * @inheritDoc
		 */
		@Override
		public final void run() {
			// Runs on the main looper, so this call takes the synchronous branch and delivers the
			// event immediately.
			model.dispatchPropertyChange(eventName, value);
		}
		
	}
	
}
