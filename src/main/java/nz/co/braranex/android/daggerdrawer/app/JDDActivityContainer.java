package nz.co.braranex.android.daggerdrawer.app;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import java.util.Collection;
import java.util.List;

/**
 * Groups a bunch of views as label/control pairs.
 */
public interface JDDActivityContainer {

    /**
     * An item in the container.
     */
    abstract class ContainerItem {

        /**
         * Final, so an item's group is fixed at creation; null means ungrouped, which the drawer
         * shows first with no heading.
         */
        final String group;
        String label;

        /**
         * Read only when the view is created; later changes do not reach an existing view.
         */
        boolean enabled = true;

        public ContainerItem(
                @Nullable
                final String group,
                @NonNull
                final String label
        ) {
            // The first argument becomes the group and the second the display label, matching the
            // group/label meaning in addButton's docs.
            this.group = group;
            this.label = label;
        }

        /**
         * Create the <code>View</code> that represents the container item.
         */
        protected abstract View createView(ViewGroup parent);
    }

    /**
     * A button.
     */
    abstract class ButtonContainerItem extends ContainerItem {

        View.OnClickListener clickListener;

        public ButtonContainerItem(
                @Nullable
                final String group,
                @NonNull
                final String label,
                @Nullable
                final View.OnClickListener clickListener
        ) {
            super(group, label);

            this.clickListener = clickListener;
        }
    }

    /**
     * A spinner.
     */
    abstract class SpinnerContainerItem extends ContainerItem {

        List<String> options;
        /**
         * Starts at 0; the setters store any int without checking it against options.
         */
        int selectedIndex;
        AdapterView.OnItemSelectedListener selectedListener;

        public SpinnerContainerItem(
                @Nullable
                final String group,
                @NonNull
                final String label,
                @NonNull
                final List<String> options,
                @Nullable
                final AdapterView.OnItemSelectedListener selectedListener
        ) {
            super(group, label);

            this.options = options;
            this.selectedIndex = 0;
            this.selectedListener = selectedListener;
        }

        public void setOptions(@NonNull List<String> options, int selectedIndex) {
            this.options = options;
            this.selectedIndex = selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

    }

    /**
     * A text view.
     */
    abstract class TextViewContainerItem extends ContainerItem {

        String text;
        /**
         * This default of 2 is applied to the view in createView.
         */
        int maxLines = 2;

        public TextViewContainerItem(@Nullable final String group, @NonNull final String label, @NonNull String text) {
            super(group, label);
            this.text = text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setMaxLines(int maxLines) {
            this.maxLines = maxLines;
        }
    }

    /**
     * A switch.
     */
    abstract class SwitchContainerItem extends ContainerItem {

        CompoundButton.OnCheckedChangeListener checkedListener;
        boolean checked;

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        protected SwitchContainerItem() {
            // Both are null, so a switch starts without a label and, since group is final, always
            // stays ungrouped.
            super(null, null);
        }
    }

    /**
     * A view.
     */
    abstract class ViewContainerItem extends ContainerItem {

        protected ViewContainerItem() {
            // No group or label is set here; group can never change afterwards.
            super(null, null);
        }
    }

    /**
     * Callback for when the activity container is ready to be used.
     */
    interface ActivityContainerLifecycleCallbacks {

        /**
         * The drainers shown remove each callback before calling this.
         */
        void onContainerReady();
    }

    // whether the activity container has been initialised.
    boolean isInitialized();

    /**
     * Gets the list of callbacks awaiting the activity container to be usable.
     *
     * @return Lifecycle callbacks.
     */
    Collection<ActivityContainerLifecycleCallbacks> getLifecycleCallbacks();

    void removeLifecycleCallbacks(@NonNull ActivityContainerLifecycleCallbacks lifecycleCallbacks);

    // add lifecycle callbacks.
    void addLifecycleCallbacks(@NonNull ActivityContainerLifecycleCallbacks lifecycleCallbacks);

    /**
     * Add a button to the container.
     *
     * @param group
     *         Group label, the subsection the item belongs to.
     * @param label
     *         Label, a descriptive name for the item.
     * @param clickListener
     *         Listener for button click actions.
     */
    @NonNull
    ButtonContainerItem addButton(
            @Nullable
                    String group,
            @NonNull
                    String label,
            @Nullable
                    View.OnClickListener clickListener
    );

    /**
     * Add a text view to the container.
     */
    @NonNull
    TextViewContainerItem addTextView(@Nullable String group, @NonNull String label, @NonNull String text);

    /**
     * Add a spinner to the container.
     *
     * @param group
     *         Group label, the subsection the item belongs to.
     * @param label
     *         Label, a descriptive name for the item.
     * @param options
     *         Options to be displayed.
     * @param selectedListener
     *         Listener to be notified of selected item change.
     */
    @NonNull
    SpinnerContainerItem addSpinner(
            @Nullable
                    String group,
            @NonNull
                    String label,
            @NonNull
                    List<String> options,
            @Nullable
                    AdapterView.OnItemSelectedListener selectedListener
    );
}
