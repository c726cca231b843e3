package nz.co.braranex.android.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

/**
 * Object with a priority
 */
public class JDHPrioritisedObject<T> {

    private final T value;
    private final int priority;

    /**
     * Creates a default priority Object, value.
     */
    public JDHPrioritisedObject(@NonNull T value) {
        priority = 0;
        this.value = value;
    }

    /** Returns the highest priority object from the set */
    @Nullable
    public static <T> T getHighestPriority(@NonNull Set<JDHPrioritisedObject<T>> list) {
        int maxPriority = Integer.MIN_VALUE;
        T ret = null;

        for (JDHPrioritisedObject<T> value : list) {
            // Using >= lets a later entry with equal priority replace an earlier one, and Set
            // iteration order decides which tie wins. An empty set returns null.
            if (value.priority >= maxPriority) {
                ret = value.value;
                maxPriority = value.priority;
            }
        }

        return ret;
    }
}
