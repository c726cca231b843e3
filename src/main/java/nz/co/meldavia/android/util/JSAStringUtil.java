package nz.co.meldavia.android.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * String helpers.
 */
public final class JSAStringUtil {

    private JSAStringUtil() {
    }

    /**
     * The string repeated count times ("" for count <= 0).
     */
    public static String repeat(String s, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * The first character in upper case, the rest unchanged; null and "" are returned as given.
     */
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * The enum constant with the given name; an unknown name throws IllegalArgumentException.
     */
    public static <E extends Enum<E>> E parseEnum(String name, Class<E> enumClass) {
        return Enum.valueOf(enumClass, name);
    }

    /**
     * Parses a string into the given type: String, the primitives and their wrappers, BigDecimal,
     * BigInteger and enums. A null string gives null; other types throw IllegalArgumentException.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object parseValue(String s, Class<?> type) {
        if (s == null) return null;
        if (type == String.class || type == CharSequence.class || type == Object.class) return s;
        if (type == Integer.class || type == int.class) return Integer.valueOf(s.trim());
        if (type == Long.class || type == long.class) return Long.valueOf(s.trim());
        if (type == Short.class || type == short.class) return Short.valueOf(s.trim());
        if (type == Byte.class || type == byte.class) return Byte.valueOf(s.trim());
        if (type == Double.class || type == double.class) return Double.valueOf(s.trim());
        if (type == Float.class || type == float.class) return Float.valueOf(s.trim());
        if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(s.trim());
        if (type == Character.class || type == char.class) {
            if (s.length() != 1) throw new IllegalArgumentException("not a single character: " + s);
            return s.charAt(0);
        }
        if (type == BigDecimal.class) return new BigDecimal(s.trim());
        if (type == BigInteger.class) return new BigInteger(s.trim());
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, s);
        throw new IllegalArgumentException("cannot parse " + type.getName());
    }
}
