package nz.co.meldavia.android.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Object comparison and reflection helpers. The find methods search the class and its
 * superclasses (any access level), make the member accessible and return null when it is absent.
 */
public final class JSAObjectUtil {

    private JSAObjectUtil() {
    }

    /**
     * Null-safe equality; arrays are compared by content.
     */
    public static boolean areEqual(Object a, Object b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.getClass().isArray() && b.getClass().isArray()) {
            return Arrays.deepEquals(new Object[]{a}, new Object[]{b});
        }
        return a.equals(b);
    }

    /**
     * Calls the public clone() of a Cloneable; returns null when it has none or it fails.
     */
    public static Object invokeClone(Cloneable object) {
        try {
            Method clone = object.getClass().getMethod("clone");
            return clone.invoke(object);
        } catch (Exception e) {
            return null;
        }
    }

    public static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        return null;
    }

    public static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        return null;
    }

    public static <T> Constructor<T> findConstructor(Class<T> cls, Class<?>... parameterTypes) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Returns the fields declared by the class and its superclasses, the class's own first.
     */
    public static List<Field> getAllFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    /**
     * A mutable holder, e.g. for a value set from inside an anonymous class.
     */
    public static class ObjectWrapper<T> {
        public T value;

        public ObjectWrapper(T value) {
            this.value = value;
        }
    }
}
