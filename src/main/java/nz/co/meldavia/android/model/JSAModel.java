package nz.co.meldavia.android.model;

import android.content.Context;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nz.co.meldavia.android.tuple.JSATuple;

/**
 * Event source which can have events dispatched to observing {@link JSAOnEventListener}s.
 * 
 * 
 */
public abstract class JSAModel extends JSAModelBaseSerialize implements Serializable {
	
	// =============================================
	// Fields
	// =============================================
	
	private static final long serialVersionUID = -3782700165369705457L;
	
	// =============================================
	// Constructors
	// =============================================
	
	public JSAModel(Context context) {
		super(context);
	}
	
	// =============================================
	// Methods
	// =============================================
	
	/**
	 * @inheritDoc
	 */
	@Override
	protected final List<JSATuple<String, Object>> collectPersistentTuples(
			JSAModelBaseSerialize placeholder,
			Set<String> properties) {
		// Final so subclasses cannot change how loaded properties are merged into this model.
		return super.collectPersistentTuples(placeholder, properties);
	}
	
	// =============================================
	// Inner Classes
	// =============================================
	
	/**
	 * 
	 * Provides access to the model's package and protected methods.
	 * 
	 * 
	 */
	public static class Trojan {
		
		/**
		 * Trojan exposes package and protected members through static pass-throughs, so code
		 * outside this package can drive loading, pruning and dispatch recording.
		 */
		public static void loadModelInto(JSAModel model, OnLoadModelIntoListener listener) {
			model.loadModelInto(listener);
		}
		
		/**
		 * 
		 * Delete all persistent properties except the ones being passed in.
		 * 
		 */
		public static void retainProperties(JSAModel model, Set<String> keep) {
			// A null set clears every persistent property. Only the map changes; no events are
			// dispatched and no save is scheduled.
			model.retainPersistentProperties(keep);
		}
		
		/**
		 * 
		 * Record events which are dispatched to listeners.
		 * 
		 */
		public static void addEventDispatchListener(JSAModel model, EventDispatchListener dispatchListener) {
			// A listener already registered is not added again.
			model.addDispatchListener(dispatchListener);
		}
		
		/**
		 * 
		 * Posts the runnable to the model's background thread.
		 * 
		 */
		public static boolean postRunnable(JSAModel model, Runnable runnable) {
			// Returns false only when the model has no background handler.
			return model.postToBackground(runnable);
		}
	}
	
	/**
	 * @IgnoreEventMethods will ignore all annotated event fields added to the listener that the interface being applied to
	 * @EventMethod allows a listener to define a method to receive an event. It accepts one or more event names as
	 *              parameters e.g. ("selectedAccount")
	 * 
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface EventMethod {
		/**
		 * Each entry is matched exactly against JSAPropertyChangeEvent.name.
		 */
		String[] names();
	}
	
	/**
	 * Runtime retention is required because JSAEventMethodListener reads this annotation by
	 * reflection.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface IgnoreEventMethods {
		
	}
	
	/**
	 * Source retention: this marker is dropped at compile time and cannot be seen at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@Target({ ElementType.METHOD, ElementType.FIELD })
	public @interface Event {
		
	}
	
	/**
	 * 
	 * Record properties which are dispatched to listeners.
	 * 
	 * 
	 */
	public static class SimpleEventDispatchListener implements EventDispatchListener {
		
		/**
		 * getChangedProperties returns this live, unsynchronized set, not a copy.
		 */
		public final Set<String> changedProperties = new HashSet <String>();
		
		@Override
		public final void recordProperty(String property) {
			changedProperties.add(property);
		}
		
		@Override
		public final Set<String> getChangedProperties() {
			return changedProperties;
		}
	}
}
