package nz.co.braranex.android.dynamic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Holds the dynamic modules and which of them is chosen for each type.
 */
public interface JDHDynamicModuleProvider {

    /**
     * @return every dynamic module
     */
    @NonNull
    List<? extends JDHDynamicModule<?>> getModules();

    /**
     * @return the module chosen for the type, or null if none is
     */
    @Nullable
    <T> JDHDynamicModule<T> getModule(@NonNull Class<T> type);

    /**
     * Chooses the module for the type; null clears the choice.
     */
    <T> void setModule(@NonNull Class<T> type, @Nullable JDHDynamicModule<T> module);
}
