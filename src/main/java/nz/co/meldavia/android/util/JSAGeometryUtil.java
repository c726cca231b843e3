package nz.co.meldavia.android.util;

/**
 * Provides several wrapper classes for geometric data structures.
 *
 */
public class JSAGeometryUtil {


    public static class Vector extends Point {

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Object.clone keeps the runtime class, so a copied Vector is a Vector and the cast
            // holds.
            return ( Vector ) super.copy();
        }
    }

    /**
     * Data structure for x and y coordinates
     */
    public static class Point implements Cloneable {
        public double x;
        public double y;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public Point copy() {
            try {
                return ( Point ) super.clone();
            } catch ( CloneNotSupportedException e ) {
                // This cannot happen since Point is Cloneable; it is wrapped so that copy() needs
                // no throws clause.
                throw new IllegalStateException();
            }
        }

        @Override
        public boolean equals(Object o) {
            boolean areEqual = false;
            if (o instanceof Point) {
                Point p = (Point) o;
                // Exact comparison with no tolerance. A Vector equals a Point with the same
                // coordinates.
                areEqual = (p.x == x && p.y == y);
            }
            return areEqual;
        }

        @Override
        public int hashCode() {
            // Summing makes (x, y) and (y, x) hash alike.
            // Adding 0.0 turns -0.0 into 0.0, so coordinates that equals() treats alike hash alike.
            return JSAHashUtil.hashDouble(x + 0.0) + JSAHashUtil.hashDouble(y + 0.0);
        }
    }


}
