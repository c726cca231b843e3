package nz.co.meldavia.android.util;

/**
 * Small math helpers.
 */
public final class JSAMathUtil {

    private JSAMathUtil() {
    }

    /**
     * The modulo in [0, modulus), also for a negative value (e.g. -1 mod 5 = 4).
     */
    public static int positiveModulo(int value, int modulus) {
        int result = value % modulus;
        return result < 0 ? result + modulus : result;
    }

    /**
     * The value brought into [0, range).
     */
    public static double normalize(double value, double range) {
        double result = value % range;
        return result < 0 ? result + range : result;
    }

    /**
     * Degrees brought into [0, 360).
     */
    public static float normalizeDegrees(float degrees) {
        return (float) normalize(degrees, 360);
    }

    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }
}
