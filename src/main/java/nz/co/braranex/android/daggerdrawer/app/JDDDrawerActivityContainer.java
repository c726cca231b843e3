/*
 * Abstract base for drawer containers that keeps state its subclasses share: the package-visible
 * item list and content view, plus a private set of lifecycle callbacks. Registering callbacks
 * ignores duplicates because they sit in a HashSet, and getLifecycleCallbacks returns a copy, so
 * callers can add or remove callbacks while they iterate it.
 */
package nz.co.braranex.android.daggerdrawer.app;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public abstract class JDDDrawerActivityContainer implements JDDActivityContainer {

    final Collection<ContainerItem> containerItems = new ArrayList<>();
    ViewGroup contentView;

    private final Collection<ActivityContainerLifecycleCallbacks> lifecycleCallbacks = new HashSet<>();
    private boolean active;

    @Override
    public final boolean isInitialized() {
        // Setting a content view makes the container count as initialized even when the active
        // flag is still false.
        return active || contentView != null;
    }

    @Override
    public final void addLifecycleCallbacks(@NonNull ActivityContainerLifecycleCallbacks callbacks) {
        lifecycleCallbacks.add(callbacks);
    }

    @Override
    public final void removeLifecycleCallbacks(@NonNull ActivityContainerLifecycleCallbacks callbacks) {
        lifecycleCallbacks.remove(callbacks);
    }

    @Override
    public final Collection<ActivityContainerLifecycleCallbacks> getLifecycleCallbacks() {
        return new ArrayList<>(lifecycleCallbacks);
    }
}
