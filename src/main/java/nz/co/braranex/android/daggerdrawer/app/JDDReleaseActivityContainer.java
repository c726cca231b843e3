/*
 * Container that builds no views: isInitialized returns false whatever has been called, and each
 * add method returns a new item whose createView returns null. The item is not stored anywhere.
 * Callers can still configure the returned items and register lifecycle callbacks. The callbacks
 * go in a HashSet, so a duplicate registration has no effect, and getLifecycleCallbacks returns a
 * copy of the set.
 */
package nz.co.braranex.android.daggerdrawer.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class JDDReleaseActivityContainer implements JDDActivityContainer {

    private final Collection<ActivityContainerLifecycleCallbacks> lifecycleCallbacks = new HashSet<>();

    @Override
    public final boolean isInitialized() {
        // Fixed at false, whatever items or callbacks have been added to this container.
        return false;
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

    @NonNull
    @Override
    public final ButtonContainerItem addButton(@Nullable final String groupTitle, @NonNull final String title, @Nullable final View.OnClickListener onClickListener) {
        // The container keeps no reference to the item, so only the caller holds it; the listener
        // is passed to the item, but no view is created to carry it.
        return new EmptyButtonContainerItem(groupTitle, title, onClickListener);
    }

    @NonNull
    @Override
    public final SpinnerContainerItem addSpinner(@Nullable final String groupTitle, @NonNull final String selectedTitle, @NonNull final List<String> options, @Nullable AdapterView.OnItemSelectedListener onItemSelectedListener) {
        // The options list and listener go to the item as given; the spinner keeps no record of
        // the item.
        return new EmptySpinnerContainerItem(groupTitle, selectedTitle, options, onItemSelectedListener);
    }

    @NonNull
    @Override
    public final TextViewContainerItem addTextView(@Nullable final String groupTitle, @NonNull final String title,  @NonNull final String text) {
        return new EmptyTextViewContainerItem(groupTitle, title, text);
    }

    /**
     * Each of these item classes only overrides createView to return null; the constructors pass
     * their arguments unchanged to the base item types.
     */
    static final class EmptyTextViewContainerItem extends TextViewContainerItem {
        public EmptyTextViewContainerItem(@Nullable String groupTitle, @NonNull String title, @NonNull String text) {
            super(groupTitle, title, text);
        }

        @Override
        protected final View createView(ViewGroup parent) {
            return null;
        }
    }

    /**
     * This class declares no constructor, so it is built through a no-argument SwitchContainerItem
     * constructor.
     */
    static final class EmptySwitchContainerItem extends SwitchContainerItem {
        @Override
        protected final View createView(ViewGroup parent) {
            return null;
        }
    }

    static final class EmptySpinnerContainerItem extends SpinnerContainerItem {
        public EmptySpinnerContainerItem(@Nullable String groupTitle, @NonNull String selectedTitle, @NonNull List<String> options,
                @Nullable AdapterView.OnItemSelectedListener onItemSelectedListener) {
            super(groupTitle, selectedTitle, options, onItemSelectedListener);
        }

        @Override
        protected final View createView(ViewGroup parent) {
            return null;
        }
    }

    static final class EmptyButtonContainerItem extends ButtonContainerItem {
        public EmptyButtonContainerItem(@Nullable String groupTitle, @NonNull String title, @Nullable View.OnClickListener onClickListener) {
            super(groupTitle, title, onClickListener);
        }

        @Override
        protected final View createView(ViewGroup parent) {
            return null;
        }
    }
}
