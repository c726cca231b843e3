package nz.co.meldavia.android.deprecated;

import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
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
 * Base class for model subclasses. Provides methods and classes to link Models
 * and listeners together. Logs reflection errors under the tag "JSAModel".
 */
@Deprecated
public abstract class JSAModel extends JSAModelBase {

    /**
     * A marker class.
     */
    public static class Trojan {

    }

    /**
     * Annotate a method with this annotation in order to have it invoked for
     * the corresponding events. Note that the expected signature for this
     * method type is: public void method(JSAPropertyChangeEvent event) {}
     * <br/><br/>These event methods will be discovered using reflection the first time your listener
     * requests updates. The method name must start with "onEvent".
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD})
    public static @interface EventMethod {
        // One method can handle several event names.
        String [] eventNames();
    }

    /**
     * Classes annotated with this annotation signal to JSAModel that their methods should not be searched
     * for {@link EventMethod} annotations.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public static @interface IgnoreEventMethods {

    }

    /** Annotate a method with this annotation to identify an event in this model class. */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.METHOD})
    public static @interface Event {

    }

    /**
     * The ModelEventListener manages {@link JSAOnEventListener} registration
     * and the invocation of {@link JSAOnEventListener#onEvent(JSAEvent)} and
     * any annotated event listener methods for that listener.
     */
    static class ModelEventListener extends JSACompositeEventListener {

        /**
         * Weak keys, so registration does not keep a listener alive; its container goes once the
         * listener is collected.
         */
        private final Map<JSAOnEventListener<JSAPropertyChangeEvent>, ModelEventMethodContainer> containersByListener = new WeakHashMap<>();

        private ModelEventListener() {
            super();
        }

        @Override
        public final synchronized boolean addListener(JSAOnEventListener listener) {
            return addListener(listener, false);
        }

        /**
         * This method is synchronized to handle concurrent modification exceptions.
         */
        @Override
        public final synchronized boolean addListener(JSAOnEventListener listener, boolean ignoreAnnotatedMethods) {
            // When super.addListener returns false, no container is built or replaced.
            if (super.addListener(listener, ignoreAnnotatedMethods)) {
                // Reflection runs once here, at registration, not on each event.
                containersByListener.put(listener, new ModelEventMethodContainer(listener));
                return true;
            } else {
                return false;
            }
        }

        @Override
        public final void onEvent(JSAEvent event) {
            // Only JSAPropertyChangeEvent instances may be passed; any other event type fails the
            // cast.
            onEvent((JSAPropertyChangeEvent) event);
        }

        public void onEvent(JSAPropertyChangeEvent event) {

            // List of methods
            List<Method> eventMethods;

            // Copy the containers in a synchronized block (containers list might change during iteration)
            List<ModelEventMethodContainer> containers;
            synchronized (this) {
                // Listeners added during dispatch are not in this copy and miss the current event.
                containers = new ArrayList<>(containersByListener.values());
            }

            // Apply to each event method container
            JSAOnEventListener<JSAPropertyChangeEvent> listener;
            for (ModelEventMethodContainer container : containers) {
                listener = container.listenerRef.get(); // A listener might have been nulled by the GC
                if (listener != null) {

                    // Call the generic event method unless an annotated onEvent method is declared
                    if (!container.genericOnEventDeclared)
                        listener.onEvent(event);

                    // Call any annotated methods
                    eventMethods = container.methodsByEvent.get(event.name);
                    // Methods are looked up by event name; a name with no annotated methods calls
                    // none.
                    if (eventMethods != null) {
                        for (Method method : eventMethods) {
                            try {
                                // Exceptions thrown by the handler arrive as
                                // InvocationTargetException and are only logged; the remaining
                                // methods still run.
                                method.invoke(listener, event);
                            } catch (IllegalArgumentException e) {
                                container.logInvocationError(method);
                            } catch (IllegalAccessException e) {
                                container.logInvocationError(method);
                            } catch (InvocationTargetException e) {
                                container.logInvocationError(method);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * The ModelEventMethodContainer stores a reflection method for each event method for the underlying listener (via a weak-reference).
     * The annotated methods are discovered and stored inside the container when it is instantiated.
     */
    static class ModelEventMethodContainer {

        private final WeakReference<JSAOnEventListener<JSAPropertyChangeEvent>> listenerRef;
        private final Map<String, List<Method>> methodsByEvent;
        private final boolean genericOnEventDeclared;

        @SuppressWarnings("all")
        private ModelEventMethodContainer(JSAOnEventListener<JSAPropertyChangeEvent> listener) {

            if (listener == null) throw new IllegalArgumentException();

            methodsByEvent = new HashMap<>();
            listenerRef = new WeakReference<>(listener);

            // Only scan methods if not declared to be ignored
            Method [] methods;
            boolean ignoreEventMethods = listener.getClass().getAnnotation(IgnoreEventMethods.class) != null;
            if (ignoreEventMethods) {
                methods = new Method[0];
            } else {
                // getDeclaredMethods returns only methods declared on the listener's own class, so
                // annotated methods inherited from a superclass are never found.
                methods = listener.getClass().getDeclaredMethods();
            }

            // Also check for an annotated generic onEvent
            boolean genOnEventDeclared = false;

            EventMethod annotation;
            for (Method method : methods) {
                // Annotated methods whose name does not start with "onEvent" are ignored.
                if (method.getName().startsWith("onEvent")) {

                    // Scan for annotation
                    annotation = method.getAnnotation(EventMethod.class);
                    if (annotation != null) {

                        // Check the length is 7, defining onEvent and not something like onEventImpl etc
                        if (method.getName().length() == 7) genOnEventDeclared = true;

                        registerMethod(method, annotation);
                    }

                }
            }

            genericOnEventDeclared = genOnEventDeclared;

        }

        private void registerMethod(Method method, EventMethod annotation) {

            if (method == null || annotation == null) throw new IllegalArgumentException();

            Class<?>[] parameterTypes = method.getParameterTypes();
            // Exactly one parameter of exactly JSAPropertyChangeEvent, not a subclass or
            // supertype; anything else is logged and skipped.
            if (parameterTypes.length != 1
                    || !parameterTypes[0].equals(JSAPropertyChangeEvent.class)) {
                Log.w("JSAModel", "the method " + method.getName() + " has an invalid signature for @EventMethod annotation");
                return;
            }

            // Allows private annotated methods to be invoked.
            method.setAccessible(true); // Suppress invocation access checks

            // Map methods by event name
            List<Method> methods;
            // An event name listed twice registers the method twice, so it is invoked twice per
            // event.
            for (String name : annotation.eventNames()) {
                methods = methodsByEvent.get(name);
                if (methods != null) {
                    methods.add(method);
                } else {
                    methods = new ArrayList<>();
                    methods.add(method);
                    methodsByEvent.put(name, methods);
                }
            }

        }

        private void logInvocationError(Method method) {
            JSAOnEventListener listener = listenerRef.get();
            String listenerClassName = listener != null ? listener.getClass().getSimpleName() : " nulled reference";
            Log.e("JSAModel", "error invoking annotated event method " + method.getName() + " on object "
                    + listenerClassName);
        }

    }
}
