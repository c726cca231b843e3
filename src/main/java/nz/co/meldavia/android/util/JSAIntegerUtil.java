/*
 * Classifies Class objects as integral or floating types, accepting both the boxed and primitive
 * forms of each. It also copies an int array into a new boxed list.
 */
package nz.co.meldavia.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides utility functions for dealing with primitive integers.
 *
 * NOTE: Do not depend on Android libraries here, java-only
 */
public class JSAIntegerUtil {

    /**
     * Byte, byte, Character and char are not counted as integral, so Byte.class returns false. A
     * null class throws NullPointerException.
     */
    public static boolean isIntegralClass(Class<?> primitive) {
        return primitive.equals( Integer.class ) || primitive.equals( int.class ) ||
               primitive.equals( Short.class )   || primitive.equals( short.class ) ||
               primitive.equals( Long.class )    || primitive.equals( long.class );
    }

    public static boolean isFloatingClass(Class<?> primitive) {
        return primitive.equals( Float.class ) || primitive.equals( float.class ) ||
               primitive.equals( Double.class ) || primitive.equals( double.class );
    }

    public static List<Integer> toList(int[] integers) {
        List<Integer> integerList = null;
        // Null input gives null, and an empty array gives an empty list.
        if (integers == null) {
            integerList = null;
        }
        else {
            integerList = new ArrayList<Integer>();
            for (int i : integers) {
                integerList.add(i);
            }
        }
        return integerList;
    }

}
