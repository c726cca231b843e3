package nz.co.meldavia.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Contains utility functions for generating hashes.
 *
 */
public class JSAHashUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Returns a hash for primitive boolean
     */
    public static int hashBoolean(boolean b) {
        // These are the same values Boolean.hashCode uses.
        return b ? 1231 : 1237;

    }

    /**
     * Returns a hash for primitive double
     */
    public static int hashDouble(double value) {
        long bits = Double.doubleToLongBits(value);
        // Folds the high 32 bits into the low 32, as Double.hashCode does.
        return (int) (bits ^ (bits >>> 32));
    }

    /**
     * Returns a hash for primitive long
     */
    public static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Returns a hash for generic object o, either its .hashCode, or 0 for null
     */
    public static int hashObject(Object o) {
        int hash;
        if (o != null) {
            hash = o.hashCode();
        } else {
            hash = 0;
        }
        return hash;
    }

    /**
     * Returns the hex encoded MD5 hash of the string
     */
    public static String md5Hex(String text) throws NoSuchAlgorithmException {
        if (text == null) {
            throw new IllegalArgumentException();
        }
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // Uses the platform default charset, so non-ASCII text can hash differently across
        // platforms.
        byte[] textBytes = text.getBytes();
        messageDigest.update(textBytes, 0, textBytes.length);
        byte[] hash = messageDigest.digest();

        // Two hex digits per byte: the 16 MD5 bytes give 32 lowercase characters.
        StringBuilder sb = new StringBuilder(hash.length << 1);
        for (int i = 0; i < hash.length; i++) {
            // Masking before the shift drops sign extension: byte 0xAB is -85, & 0xf0 gives 0xA0,
            // and >> 4 gives 10, written 'a'.
            sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
            sb.append(Character.forDigit(hash[i] & 0x0f, 16));
        }
        return sb.toString();
    }

}
