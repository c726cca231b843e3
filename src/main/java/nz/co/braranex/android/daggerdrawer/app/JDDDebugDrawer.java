/*
 * Debug drawer that shows label/control items about an activity inside a DetachWindowScrollView.
 * The add methods only record items in containerItems. On the first non-idle drawer state,
 * onDrawerStateChanged optionally adds the built-in sections, sorts a copy of the items by group,
 * and inflates a heading per named group followed by each item's own view. Handles kept during
 * that build are refreshed on every later opening. detachContainer unhooks the detach listener and
 * fires and removes the pending ready callbacks.
 */
package nz.co.braranex.android.daggerdrawer.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nz.co.braranex.android.daggerdrawer.R;
import nz.co.braranex.android.daggerdrawer.util.JDDActivityContainerUtil;
import nz.co.braranex.android.daggerdrawer.view.DetachWindowScrollView;
import nz.co.braranex.android.dynamic.JDHDynamicModuleProvider;
import nz.co.meldavia.android.util.JSADeviceUtil;
import nz.co.meldavia.android.util.JSAObjectUtil;
import nz.co.meldavia.android.util.JSAResourceUtil;

/**
 * Drawer based activity container for displaying debug data. The contents are built, grouped and sorted the first time the drawer
 * changes state.
 */
public class JDDDebugDrawer extends JDDDrawerActivityContainer implements DrawerLayout.DrawerListener, DetachWindowScrollView.OnDetachedFromWindowListener {

    // handles updated every time the drawer is opened.
    private final List<JDDActivityContainerUtil.OnDrawerOpenedUpdateHandle> openedUpdateHandles = new ArrayList<>();

    /**
     * Supplies the resources, inflater, package details and application icon used while building
     * the drawer contents.
     */
    private Activity activity;
    /**
     * Set on the first non-idle drawer state so the contents are built only once per drawer.
     */
    private boolean initialized;
    /**
     * When false, the build skips every built-in section and shows only items added through the
     * add methods.
     */
    private boolean setupEnabled = true;
    private boolean debugEnabled = false;

    /**
     * Used only as the value passed to addLayoutInformation during the build.
     */
    private long inflationTime;

    // provider of dynamic modules, may be null.
    private JDHDynamicModuleProvider dynamicModuleProvider;

    /**
     * @param activity the activity the drawer shows information about
     * @param contentView the drawer's scroll view, which the content is inflated into
     * @param inflationTime milliseconds the activity's layout took to inflate, shown as layout information
     * @param dynamicModuleProvider provider of the dynamic modules to choose from, or null
     */
    public JDDDebugDrawer(@NonNull Activity activity, @NonNull DetachWindowScrollView contentView, long inflationTime, @Nullable JDHDynamicModuleProvider dynamicModuleProvider) {
        this.activity = activity;
        this.contentView = contentView;
        this.inflationTime = inflationTime;
        this.dynamicModuleProvider = dynamicModuleProvider;
        // Registers this drawer as the scroll view's detach listener; detachContainer clears it
        // again.
        contentView.setOnDetachedFromWindowListener(this);
    }

    /**
     * A button.
     */
    static final class DebugButtonContainerItem extends ButtonContainerItem {

        private Button buttonView;

        public DebugButtonContainerItem(final String group, final String label, final View.OnClickListener clickListener) {
            super(group, label, clickListener);
        }

        @Override
        protected View createView(final ViewGroup parent) {
            // Inflated with attachToRoot false so the caller can add the view with its own layout
            // params. The stored enabled flag, label and click listener are then copied onto the
            // new button.
            final View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.daggerdrawer_debugdrawer_button_item, parent, false);
            buttonView = (Button) result.findViewById(R.id.daggerdrawer_button);
            buttonView.setEnabled(enabled);
            buttonView.setText(label);
            buttonView.setOnClickListener(clickListener);

            return result;
        }
    }

    /**
     * A spinner container item that forwards selection changes to its listener.
     */
    static final class DebugSpinnerContainerItem extends SpinnerContainerItem implements AdapterView.OnItemSelectedListener {

        private TextView labelView;
        private Spinner spinner;

        /**
         * Parent context captured in createView so setOptions can rebuild the adapter later; null
         * until then.
         */
        private Context context;

        public DebugSpinnerContainerItem(
                @Nullable
                final String group,
                @NonNull
                final String label,
                @NonNull
                final List<String> options,
                @Nullable
                final AdapterView.OnItemSelectedListener selectedListener
        ) {
            super(group, label, options, selectedListener);
        }

        @Override
        public void setOptions(@NonNull List<String> options, int selectedIndex) {
            // The fields always update. The spinner is refreshed only if createView has already
            // run; otherwise the new values are applied when it does.
            super.setOptions(options, selectedIndex);

            if (spinner != null) {
                spinner.setAdapter(createAdapter(context, this.options));
            }
            if (spinner != null) {
                // The false argument moves the selection without animation.
                spinner.setSelection(this.selectedIndex, false);
            }
        }

        @Override
        public void setSelectedIndex(int selectedIndex) {
            super.setSelectedIndex(selectedIndex);

            if (spinner != null) {
                spinner.setSelection(selectedIndex);
            }
        }

        @Override
        protected View createView(final ViewGroup parent) {
            context = parent.getContext();

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.daggerdrawer_debugdrawer_spinner_item, parent, false);
            labelView = (TextView) view.findViewById(R.id.daggerdrawer_label);
            labelView.setText(label);

            spinner = (Spinner) view.findViewById(R.id.daggerdrawer_spinner);
            spinner.setEnabled(enabled);

            spinner.setAdapter(createAdapter(parent.getContext(), options));
            // The stored index is applied before this item becomes the spinner's selection
            // listener.
            spinner.setSelection(selectedIndex, false);
            spinner.setOnItemSelectedListener(this);

            return view;
        }

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (selectedListener != null) {
                selectedListener.onItemSelected(parent, view, position, id);
            }

            // Records the position so selectedIndex stays in step with the spinner after the
            // caller's listener has been told.
            setSelectedIndex(position);
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            if (selectedListener != null) {
                selectedListener.onNothingSelected(parent);
            }
        }

        /**
         * Wraps the options in an ArrayAdapter that uses the platform's simple spinner layouts for
         * the closed view and the drop-down rows.
         */
        private static SpinnerAdapter createAdapter(@NonNull final Context context, @NonNull final List<String> options) {
            final ArrayAdapter<String> result = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, options);
            result.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            return result;
        }
    }

    /**
     * A switch, shown as a button on devices without the switch widget.
     */
    static final class DebugSwitchContainerItem extends SwitchContainerItem implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private TextView labelView;
        private Switch switchView;
        private Button buttonView;

        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public final void setChecked(boolean checked) {
            super.setChecked(checked);

            // createView sets only one of switchView and buttonView, depending on the layout it
            // chose. Before createView neither is set, so only the field changes.
            if (switchView != null) {
                switchView.setChecked(checked);
            }
            else if (buttonView != null) {
                buttonView.setText(buildLabel());
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        protected final View createView(ViewGroup parent) {
            final View result;

            // Ice Cream Sandwich and later get a real Switch. Older devices get a button whose
            // text shows the state, for example "Sound: true" for label "Sound" when checked.
            if (JSADeviceUtil.isIceCreamSandwich()) {
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.daggerdrawer_debugdrawer_switch_item, parent, false);
                labelView = (TextView) result.findViewById(R.id.daggerdrawer_label);
                labelView.setText(label);

                switchView = (Switch) result.findViewById(R.id.daggerdrawer_switch);
                switchView.setEnabled(enabled);
                switchView.setChecked(checked);
                switchView.setOnCheckedChangeListener(this);
            }
            else {
                result = LayoutInflater.from(parent.getContext()).inflate(R.layout.daggerdrawer_debugdrawer_button_item, parent, false);
                buttonView = (Button) result.findViewById(R.id.daggerdrawer_button);
                buttonView.setEnabled(enabled);
                buttonView.setOnClickListener(this);
                buttonView.setText(buildLabel());
            }

            return result;
        }

        /**
         * Joins the label and the state, giving for example "Sound: false".
         */
        private String buildLabel() {
            return label + ": " + checked;
        }

        /**
         * The fallback button has no checked state of its own. A tap flips the field, refreshes
         * the text and reports to the listener with a null button, because there is no
         * CompoundButton.
         */
        @Override
        public final void onClick(View v) {
            // the button fallback toggles the state itself.
            setChecked(!checked);

            if (checkedListener != null) {
                checkedListener.onCheckedChanged(null, checked);
            }
        }

        /**
         * Passes the Switch's change on to checkedListener, if one is set.
         */
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(buttonView, isChecked);
            }
        }

    }

    /**
     * A text view.
     */
    static final class DebugTextViewContainerItem extends TextViewContainerItem {

        private TextView labelView;
        private TextView textView;

        public DebugTextViewContainerItem(@Nullable final String group, @NonNull final String label, @NonNull final String text) {
            super(group, label, text);
        }

        /**
         * Stores the text and, once createView has run, shows it at once.
         */
        @Override
        public final void setText(String text) {
            super.setText(text);

            if (textView != null) {
                textView.setText(text);
            }
        }

        @Override
        public final void setMaxLines(int maxLines) {
            super.setMaxLines(maxLines);

            if (textView != null) {
                textView.setMaxLines(maxLines);
            }
        }

        /**
         * Copies the stored enabled flag, text and line limit (2 unless changed) onto the inflated
         * views.
         */
        @Override
        protected final View createView(ViewGroup parent) {
            final View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.daggerdrawer_debugdrawer_text_view_item, parent, false);
            labelView = (TextView) result.findViewById(R.id.daggerdrawer_label);
            labelView.setText(label);

            textView = (TextView) result.findViewById(R.id.daggerdrawer_text_view);
            textView.setEnabled(enabled);
            textView.setText(text);
            textView.setMaxLines(maxLines);

            return result;
        }
    }

    @Override
    @NonNull
    public final ButtonContainerItem addButton(
            @Nullable
                    String group,
            @NonNull
                    String label,
            @Nullable
                    View.OnClickListener clickListener
    ) {
        // Only records the item. This class creates its view only during the one-time build in
        // onDrawerStateChanged; addSpinner and addTextView work the same way.
        final DebugButtonContainerItem result = new DebugButtonContainerItem(group, label, clickListener);
        containerItems.add(result);

        return result;
    }

    @Override
    @NonNull
    public final SpinnerContainerItem addSpinner(
            @Nullable
                    String group,
            @NonNull
                    String label,
            @NonNull
                    List<String> options,
            @Nullable
                    AdapterView.OnItemSelectedListener selectedListener
    ) {
        final DebugSpinnerContainerItem result = new DebugSpinnerContainerItem(group, label, options, selectedListener);
        containerItems.add(result);

        return result;
    }

    @Override
    @NonNull
    public final TextViewContainerItem addTextView(@Nullable String group, @NonNull String label, @NonNull String text) {
        final DebugTextViewContainerItem result = new DebugTextViewContainerItem(group, label, text);
        containerItems.add(result);

        return result;
    }

    /**
     * For each callback in getLifecycleCallbacks, the callback is removed before its
     * onContainerReady is called, so a later drain does not reach it again.
     */
    @Override
    public final void detachContainer() {
        ((DetachWindowScrollView) contentView).setOnDetachedFromWindowListener(null);

        for (final JDDActivityContainer.ActivityContainerLifecycleCallbacks lifecycleCallbacks : getLifecycleCallbacks()) {
            removeLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks.onContainerReady();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Refreshes every handle collected during the build. Before the build the list is empty, so an
     * opening does nothing.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        for (final JDDActivityContainerUtil.OnDrawerOpenedUpdateHandle openedUpdateHandle : openedUpdateHandles) {
            openedUpdateHandle.update();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(final int state) {
        // Builds only on the first state other than STATE_IDLE, that is when the drawer starts
        // being dragged or settling. Every later state change skips this block.
        if (state != DrawerLayout.STATE_IDLE && !initialized) {
            final Activity activity = this.activity;

            // Set before building, so no later call rebuilds the contents, whatever the build
            // does.
            initialized = true;

            if (setupEnabled) {
                if (dynamicModuleProvider != null) {
                    JDDActivityContainerUtil.addDynamicModules(activity, this, dynamicModuleProvider);
                }

                // This section's handle is kept so onDrawerOpened can refresh the activity
                // information on each opening.
                openedUpdateHandles.add(JDDActivityContainerUtil.addActivityInformation(activity, this));
                JDDActivityContainerUtil.addLayoutInformation(activity, this, inflationTime);
                JDDActivityContainerUtil.addBuildInformation(activity, this);
                JDDActivityContainerUtil.addDeviceInformation(activity, this);
                JDDActivityContainerUtil.addMemoryInformation(activity, this);
                JDDActivityContainerUtil.addDatabaseUtils(activity, this);
                JDDActivityContainerUtil.addApplicationUtils(activity, this);
            }

            // Sorting a copy leaves containerItems in the order the items were added.
            final List<ContainerItem> containerItemsCopy = new ArrayList<>(containerItems);

            final DetachWindowScrollView scrollView = (DetachWindowScrollView) contentView;

            // background colour with the configured alpha in the top byte.
            TypedValue resolveBackgroundColor = JSAResourceUtil.resolveBackgroundColor(activity);
            // Shifts the integer resource into the top byte, the alpha channel of an ARGB colour;
            // for example 128 becomes 0x80000000.
            final int transparency = activity.getResources()
                    .getInteger(R.integer.daggerdrawer_debugdrawer_background_transparency) << 24;
            // The mask keeps only the resolved colour's RGB bytes and the sum puts the alpha on
            // top, so 0xFF303030 with alpha 0x80 gives 0x80303030. Nothing carries into the low
            // bytes, because the shifted value's low 24 bits are zero.
            scrollView.setBackgroundColor((resolveBackgroundColor.data & 0x00FFFFFF) + transparency);

            // Inflated straight into the scroll view, which then holds the application header and
            // the content layout looked up next.
            activity.getLayoutInflater().inflate(R.layout.daggerdrawer_debugdrawer_content, scrollView);

            final LinearLayout contentLayout = (LinearLayout) scrollView.findViewById(R.id.daggerdrawer_debugdrawer_content);

            ((ImageView) scrollView.findViewById(R.id.daggerdrawer_application_icon)).setImageDrawable(activity.getPackageManager().getApplicationIcon(
                    activity.getApplicationInfo()
            ));
            ((TextView) scrollView.findViewById(R.id.daggerdrawer_application_name)).setText(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()));
            ((TextView) scrollView.findViewById(R.id.daggerdrawer_application_package)).setText(activity.getPackageName());

            // group names in order of first appearance.
            final Set<String> groupNameSet = new LinkedHashSet<>();
            // The LinkedHashSet keeps first-seen order and drops repeats, so each group appears
            // once. Null is kept as an entry if any item has no group.
            for (ContainerItem element : containerItemsCopy) {
                groupNameSet.add(element.group);
            }

            final List<String> groupNames = new ArrayList<>(groupNameSet);

            // sort by group, ungrouped items first.
            Collections.sort(containerItemsCopy, new Comparator<ContainerItem>() {
                // Items in the same group compare equal, so the stable Collections.sort keeps
                // their add order. Null groups sort first and named groups follow by first
                // appearance: items added as B1, ungrouped, A1, B2 end up as ungrouped, B1, B2,
                // A1.
                @Override
                public int compare(final ContainerItem container1, final ContainerItem container2) {
                    final String group1 = container1.group;
                    final String group2 = container2.group;
                    int result;

                    if (JSAObjectUtil.areEqual(group1, group2)) {
                        result = 0;
                    }
                    else if (group1 == null) {
                        result = -1;
                    }
                    else if (group2 == null) {
                        result = 1;
                    }
                    else {
                        // Both groups are non-null and both appear in groupNames, so the
                        // difference of their indices orders them by first appearance.
                        result = groupNames.indexOf(group1) - groupNames.indexOf(group2);
                    }

                    return result;
                }
            });

            // now add the contents.
            String currentGroup = null;
            // One params object is shared by every heading and item view, giving each full width,
            // wrapped height and the same top margin.
            LinearLayout.LayoutParams verticallySpacedLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            verticallySpacedLayoutParams.topMargin = (int) activity.getResources().getDimension(R.dimen.daggerdrawer_debugdrawer_container_item_padding_horizontal);

            for (final ContainerItem containerItem : containerItemsCopy) {
                // A heading is added when the group changes to a named one. Sorting puts null
                // groups first and keeps each group together, so each named group gets one heading
                // and ungrouped items get none.
                if (!JSAObjectUtil.areEqual(currentGroup, containerItem.group) && containerItem.group != null) {
                    currentGroup = containerItem.group;

                    final View groupHeadingView = LayoutInflater.from(contentLayout.getContext())
                            .inflate(R.layout.daggerdrawer_debugdrawer_group_heading, contentLayout, false);

                    final TextView groupHeadingTextView = (TextView) groupHeadingView.findViewById(R.id.daggerdrawer_label);
                    groupHeadingTextView.setText(currentGroup);

                    contentLayout.addView(groupHeadingView, verticallySpacedLayoutParams);
                }

                // Each item builds its own view against contentLayout, and the views are appended
                // in sorted order under the latest heading.
                contentLayout.addView(containerItem.createView(contentLayout), verticallySpacedLayoutParams);
            }

        }
    }
}
