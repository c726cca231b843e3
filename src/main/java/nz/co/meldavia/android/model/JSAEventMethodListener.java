/*
 * Routes each property-change event to every registered listener, both through the listener's
 * interface method and through reflected methods that carry JSAModel.EventMethod with the event's
 * name. When addListener accepts a listener, its class is scanned once and the resulting
 * ModelEventMethodContainer is stored in a WeakHashMap keyed by that listener. onEvent takes a
 * snapshot of the containers under the object lock and then runs the handlers outside the lock.
 * Listeners are held only weakly, so a collected listener is skipped and its map entry can drop
 * away.
 */
package nz.co.meldavia.android.model;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAEvent;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

/**
 * Dispatches this composite's events to annotated methods.
 */
public class JSAEventMethodListener extends JSACompositeEventListener {
	
	// =============================================
	// Fields
	// =============================================
	
	private final Map<JSAOnEventListener<JSAPropertyChangeEvent>, ModelEventMethodContainer> containers = new WeakHashMap <JSAOnEventListener<JSAPropertyChangeEvent>, ModelEventMethodContainer>();
	
	// =============================================
	// Methods
	// =============================================
	
	@Override
	public final void dispatchEvent(JSAEvent event) {
		// Every event is cast to JSAPropertyChangeEvent, so passing any other event type fails
		// here with ClassCastException.
		onEvent((JSAPropertyChangeEvent) event);
	}
	
	@Override
	public final synchronized boolean addListener(JSAOnEventListener listener,
			boolean weak) {
		// The reflective scan runs only when the superclass accepts the listener; a false result
		// leaves the container map untouched.
		if (super.addListener(listener, weak)) {
			containers.put(listener, new ModelEventMethodContainer(listener));
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * Executes @EventMethod, for this event, on all listeners that have an @EventMethod defined. Also calls the
	 * listener's interface method unless the listener has an annotated method named exactly onEvent.
	 * 
	 */
	public void onEvent(JSAPropertyChangeEvent event) {
		
		// Copying the values under the lock lets handlers add listeners during dispatch without a
		// ConcurrentModificationException, and the lock is not held while listener code runs.
		List<ModelEventMethodContainer> containerCopy;
		synchronized (this) {
			containerCopy = new ArrayList <JSAEventMethodListener.ModelEventMethodContainer>(containers.values());
		}
		
		for (final ModelEventMethodContainer container : containerCopy) {
			// The reference is cleared once the listener has been garbage collected; such
			// containers are silently skipped.
			final JSAOnEventListener<JSAPropertyChangeEvent> listener = container.listenerRef.get();
			if (listener != null) {
				// Example: a listener whose only annotated method is onEvent with names
				// {"balance"} gets no interface call; a "balance" event reaches it once through
				// reflection, and any other event does not reach it at all.
				if (!container.hasPlainOnEvent) {
					listener.onEvent(event);
				}
				
				// A null result means no annotated method on this listener handles the event's
				// name.
				final List<Method> methods = container.methodsByName.get(event.name);
				if (methods != null) {
					for (final Method method : methods) {
						// Each failure is logged and the loop goes on, so one throwing handler
						// does not stop the others; an exception thrown inside the handler arrives
						// wrapped in InvocationTargetException.
						try {
							method.invoke(listener, event);
						} catch (IllegalArgumentException e) {
							container.logInvocationError(e, method);
						} catch (IllegalAccessException e) {
							container.logInvocationError(e, method);
						} catch (InvocationTargetException e) {
							container.logInvocationError(e, method);
						}
					}
				}
			}
		}
	}
	
	// =============================================
	// Inner Classes
	// =============================================
	
	static class ModelEventMethodContainer {
		/**
		 * Maps an event name to the methods registered for it; a method annotated with several
		 * names appears under each of them.
		 */
		private final Map<String, List<Method>> methodsByName;
		/**
		 * Weak so that this container, stored as a WeakHashMap value, does not keep its own key
		 * alive.
		 */
		private final WeakReference<JSAOnEventListener<JSAPropertyChangeEvent>> listenerRef;
		private final boolean hasPlainOnEvent;
		
		private ModelEventMethodContainer(final JSAOnEventListener<JSAPropertyChangeEvent> listener) {
			if (listener == null) {
				throw new IllegalArgumentException();
			}
			methodsByName = new HashMap <String, List <Method>>();
			listenerRef = new WeakReference <JSAOnEventListener<JSAPropertyChangeEvent>>(listener);
			
			boolean _hasPlainOnEvent = false;
			
			// The class-level IgnoreEventMethods annotation turns off scanning entirely.
			// getDeclaredMethods returns only methods declared on the concrete class, so annotated
			// methods inherited from a superclass are never found.
			final Method[] methods = listener.getClass().getAnnotation(JSAModel.IgnoreEventMethods.class) != null ? new Method[0]
					: listener.getClass().getDeclaredMethods();
			for (final Method method : methods) {
				// Only methods whose names begin with onEvent are considered; an EventMethod
				// annotation on any other method has no effect.
				if (method.getName().startsWith("onEvent")) {
					final JSAModel.EventMethod eventMethodAnnotation = method.getAnnotation(JSAModel.EventMethod.class);
					if (eventMethodAnnotation != null) {
						
						// an annotated method named exactly onEvent replaces the interface callback
						if (method.getName().length() == "onEvent".length()) {
							_hasPlainOnEvent = true;
						}
						
						registerMethod(method, eventMethodAnnotation);
						
					}
				}
			}
			
			hasPlainOnEvent = _hasPlainOnEvent;
			
		}
		
		private void registerMethod(final Method method, final JSAModel.EventMethod eventMethodAnnotation) {
			
			if (method == null || eventMethodAnnotation == null) {
				throw new IllegalArgumentException();
			}
			
			final Class<?>[] params = method.getParameterTypes();
			// The parameter must be exactly JSAPropertyChangeEvent; a subtype or supertype
			// parameter is rejected with a warning and the method is not registered.
			if (params.length == 1 && params[0].equals(JSAPropertyChangeEvent.class)) {
				// Lets private or package-private handlers be invoked through reflection.
				method.setAccessible(true);
				
				// A name repeated in the annotation adds the same method twice, so it would then
				// be invoked twice for that event.
				for (final String eventName : eventMethodAnnotation.names()) {
					final List<Method> methods = methodsByName.get(eventName);
					if (methods != null) {
						methods.add(method);
					} else {
						final List<Method> _methods = new ArrayList <Method>();
						_methods.add(method);
						methodsByName.put(eventName, _methods);
					}
				}
			} else {
				Log.w(JSAEventMethodListener.class.getSimpleName(), "the method "
						+ method.getName() + " has an invalid signature for @EventMethod annotation");
			}
		}
		
		private void logInvocationError(Exception e, Method method) {
			final JSAOnEventListener<JSAPropertyChangeEvent> listener = listenerRef.get();
			// The listener may have been collected between the invocation and this log call, so
			// the message falls back to a fixed text.
			final String nameSrc = listener != null ? listener.getClass().getSimpleName() : " nulled reference";
			Log.e(JSAEventMethodListener.class.getSimpleName(),
					"error invoking annotated event method " + method.getName() + " on object " + nameSrc, e);
		}
	}
	
}
