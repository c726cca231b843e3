package nz.co.meldavia.android.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for lists of weak references.
 */
public final class JSAWeakUtil {

    private JSAWeakUtil() {
    }

    /**
     * Whether one of the references still points at the object (compared by equals).
     */
    public static <T> boolean containsReferent(List<WeakReference<T>> references, T object) {
        for (WeakReference<T> reference : references) {
            T referent = reference.get();
            if (referent != null && referent.equals(object)) return true;
        }
        return false;
    }

    /**
     * A new, mutable list of the referents that are still alive, in order.
     */
    public static <T> List<T> getReferents(List<WeakReference<T>> references) {
        List<T> referents = new ArrayList<>(references.size());
        for (WeakReference<T> reference : references) {
            T referent = reference.get();
            if (referent != null) referents.add(referent);
        }
        return referents;
    }
}
