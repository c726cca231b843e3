package nz.co.meldavia.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import nz.co.meldavia.android.R;
import nz.co.meldavia.android.util.JSAArrayUtil;

/**
 * <p>The {@code JSACheckableLayout} class is a container for layouts that can be checked (via {@link android.widget.Checkable}). These layouts change their
 * background images when checked. To setup the background image, use
 * {@link JSACheckableLayout.FrameLayout#setCheckedBackgroundDrawable(android.graphics.drawable.Drawable)} or
 * {@link JSACheckableLayout.FrameLayout#setCheckedBackgroundResource(int)}.</p>
 *
 * <p>Each item in this class is derived from another layout based on the {@link android.widget.Checkable} interface, and therefore responds intuitively to
 * check state changes. When the state of the layout is checked, the image will change and the state set for the view will include
 * {@link android.R.attr#state_checked}.</p>
 */
public class JSACheckableLayout {

    /**
     * Used to merge the options in assigned drawables.
     */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    /**
     * <p>A {@link android.widget.FrameLayout} capable of responding to toggles in check state, and adjust the background image to match.</p>
     */
    public static class FrameLayout extends android.widget.FrameLayout implements Checkable {

        /**
         * The background drawable used when the layout is in an unchecked state.
         */
        private Drawable normalBackground;

        /**
         * The background drawable used when the layout is in a checked state.
         */
        private Drawable checkedBackground;

        /**
         * The checked state of the layout.
         */
        private boolean  checked;

        /**
         * Whether to suppress updates of the <code>normalBackground</code> member while the layout swaps its own background.
         */
        private boolean  suppressBackgroundUpdate;

        /**
         * Identifiers of children that should not receive pressed state changes, or <code>null</code> to dispatch to all children.
         */
        private int[] pressedBlacklistIds;

        /**
         * Identifiers of children that should not receive selected state changes, or <code>null</code> to dispatch to all children.
         */
        private int[] selectedBlacklistIds;

        /**
         * Identifiers of children that should not receive activated state changes, or <code>null</code> to dispatch to all children.
         */
        private int[] activatedBlacklistIds;

        /**
         * Whether to propagate changes in pressed state to the children of this view.
         */
        private boolean dispatchSetPressedEnabled;

        /**
         * Whether to propagate changes in selected state to the children of this view.
         */
        private boolean dispatchSelectedEnabled;

        /**
         * Whether to propagate changes in activated state to the children of this view.
         */
        private boolean dispatchActivatedEnabled;

        /**
         * In this class the three dispatch flags default to false, so no pressed, selected or
         * activated state reaches the children until enabled.
         */
        protected FrameLayout() {
            super(null);
        }

        public FrameLayout(Context context) {
            super(context);
        }

        public FrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Sets a new background image for the checked state of the layout.
         *
         * @param drawable The drawable to use when the layout enters a checked state, or <code>null</code> to switch back to the default behaviour.
         */
        public void setCheckedBackgroundDrawable(Drawable drawable) {
            //Remember the new background drawable
            checkedBackground = drawable;

            //Update the background drawable, if appropriate
            if (checked) {
                // When unchecked, the new drawable is only stored and appears on the next change
                // to checked.
                updateBackground();
            }
        }

        /**
         * @see android.view.View#setBackgroundResource(int)
         */
        public void setCheckedBackgroundResource(int resid) {
            //Obtain the background drawable requested, and remember it for later
            checkedBackground = getResources().getDrawable(resid);

            //Update the background drawable, if appropriate
            if (checked) {
                updateBackground();
            }
        }

        /**
         * {@inheritDoc}
         *
         * <p/>This implementation looks for the checked state.
         */
        @Override
        public boolean isChecked() {
            return checked;
        }

        /**
         * {@inheritDoc}
         *
         * <p/>This implementation sets the checked state, and updates the "checked background image", if one is set using the method
         * {@link JSACheckableLayout.FrameLayout#setCheckedBackgroundDrawable(android.graphics.drawable.Drawable)}.
         */
        @Override
        public void setChecked(boolean isChecked) {
            // Setting the current state again does not touch the background. toggle, by contrast,
            // always refreshes it.
            if (checked != isChecked) {
                checked = isChecked;

                updateBackground();
            }
        }

        /**
         * {@inheritDoc}
         *
         * <p/>This implementation will toggle the checked state, and adjust the checked background image accordingly.
         */
        @Override
        public void toggle() {
            // Unlike setChecked, this always reapplies the background and drawable state.
            checked = !checked;

            updateBackground();
        }

        /**
         * This implementation watches for the "normal background image" set, if checked state indication is not suppressed. This allows the class to switch this
         * value back on when the state changes.
         *
         * @param background The background image to used to switch between checked and unchecked states.
         */
        @SuppressLint("NewApi")
        @Override
        public void setBackground(Drawable background) {
            //Assign as an update
            super.setBackground(background);

            //If updates are allowed, then remember this as the normal background
            if (!suppressBackgroundUpdate) {
                // Only backgrounds set from outside are remembered. Swaps done by updateBackground
                // run with the flag set, so the checked drawable never replaces the normal one.
                normalBackground = background;
            }
        }

        /**
         * This implementation watches for the "normal background image" set, if checked state indication is not suppressed. This allows the class to switch this
         * value back on when the state changes.
         *
         * @param background The background image to used to switch between checked and unchecked states.
         */
        @Override
        public void setBackgroundDrawable(Drawable background) {
            //Assign as an update
            super.setBackgroundDrawable(background);

            //If updates are allowed, then remember this as the normal background
            if (!suppressBackgroundUpdate) {
                normalBackground = background;
            }
        }

        /**
         * Sets the background and, unless updates are suppressed, remembers it as the normal background for this layout.
         *
         * @param resid The resource identifier of the normal background drawable.
         */
        @Override
        public void setBackgroundResource(int resid) {
            //Assign as an update
            super.setBackgroundResource(resid);

            //If updates are allowed, then remember this as a normal background
            if (!suppressBackgroundUpdate) {
                // getBackground() is read after the super call, so this records the drawable that
                // the resource resolved to.
                normalBackground = getBackground();
            }
        }

        /**
         * Sets the background colour and, unless updates are suppressed, remembers it as the normal background for this layout.
         *
         * @param color The colour of the normal background.
         */
        @Override
        public void setBackgroundColor(int color) {
            //Assign as an update
            super.setBackgroundColor(color);

            //If updates are allowed, then remember this as a normal background
            if (!suppressBackgroundUpdate) {
                // The platform turns a colour into a drawable, and that drawable is what gets
                // remembered and restored on uncheck.
                normalBackground = getBackground();
            }
        }

        /**
         * Swaps in the checked or normal background according to the checked state, and refreshes the drawable state.
         */
        private void updateBackground() {
            //Assign the new checked backgrounds
            suppressBackgroundUpdate = true;

            // If the checked drawable is null, the current background stays as it is. Likewise an
            // unchecked layout with no normal background keeps whatever it shows.
            if (checked && checkedBackground != null) {
                setSuperBackgroundCompat(checkedBackground);
            } else if (!checked && normalBackground != null) {
                setSuperBackgroundCompat(normalBackground);
            }

            // Cleared again so that later outside calls to the setters update normalBackground.
            suppressBackgroundUpdate = false;

            //Ensure the drawable state is refreshed
            refreshDrawableState();
        }

        /**
         * Assigns a background to the layout, by calling super using the compatibility-specific method call available.
         *
         * @param drawable The drawable to use for the background.
         */
        @SuppressLint("NewApi")
        private void setSuperBackgroundCompat(Drawable drawable) {
            //Assign the new checked background to the parent
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Calls the super method directly. The platform's setBackground still routes
                // through setBackgroundDrawable, which is overridden here, so the suppress flag
                // must already be set.
                super.setBackgroundDrawable(drawable);
            } else {
                super.setBackground(drawable);
            }
        }

        /**
         * Asks for one extra slot so that mergeDrawableStates has room for state_checked. Without
         * it, merging into a full array fails.
         */
        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            //Adds the parent's drawable state and checked state
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

            //If the layout is checked, then merge in a "checked" attribute. This will allow implementors to modify the background image according to check state
            if (checked) {
                // A state-list background can react to android.R.attr.state_checked through this
                // merged state.
                mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            }

            return drawableState;
        }

        /**
         * Sets whether to propagate changes in pressed state to the children of this view.
         *
         * @param enabled True if changes in pressed state should be propagated to children.
         */
        public void setDispatchSetPressed(boolean enabled) {
            dispatchSetPressedEnabled = enabled;
        }

        /**
         * Sets whether to propagate changes in selected state to the children of this view.
         *
         * @param enabled True if changes in selected state should be propagated to children.
         */
        public void setSelectedSetPressed(boolean enabled) {
            dispatchSelectedEnabled = enabled;
        }

        /**
         * Sets whether to propagate changes in activated state to the children of this view.
         *
         * @param enabled True if changes in activated state should be propagated to children.
         */
        public void setDispatchSetActivated(boolean enabled) {
            dispatchActivatedEnabled = enabled;
        }

        /**
         * Sets the blacklist of views to skip in {@link #dispatchSetPressed} calls.
         *
         * @param ids IDs of views to skip in {@link #dispatchSetPressed} calls.
         */
        public void setPressedBlacklistIds(int[] ids) {
            pressedBlacklistIds = ids;
        }

        /**
         * Sets the blacklist of views to skip in {@link #dispatchSetSelected} calls.
         *
         * @param ids IDs of views to skip in {@link #dispatchSetSelected} calls.
         */
        public void setSelectedBlacklistIds(int[] ids) {
            selectedBlacklistIds = ids;
        }

        /**
         * Sets the blacklist of views to skip in {@link #dispatchSetActivated} calls.
         *
         * @param ids IDs of views to skip in {@link #dispatchSetActivated} calls.
         */
        public void setActivatedBlacklistIds(int[] ids) {
            activatedBlacklistIds = ids;
        }

        /**
         * Dispatch setPressed to child views that are not blacklisted.
         *
         * @param pressed The new pressed state
         * @see #setPressed(boolean)
         */
        @Override
        protected void dispatchSetPressed(boolean pressed) {
            // When disabled, no child receives the pressed state at all, not even the children
            // absent from the blacklist.
            if (dispatchSetPressedEnabled) {
                // A null or empty blacklist falls back to the platform's dispatch to every child.
                if (pressedBlacklistIds == null || pressedBlacklistIds.length == 0) {
                    super.dispatchSetPressed(pressed);
                } else {
                    final int children = getChildCount();

                    for (int i = 0; i < children; ++i) {
                        final View child = getChildAt(i);

                        // Children without an id report View.NO_ID, so they are only skipped if
                        // that value is in the list.
                        if (!JSAArrayUtil.containsInt(pressedBlacklistIds, child.getId())) {
                            child.setPressed(pressed);
                        }
                    }
                }
            }
        }

        /**
         * Dispatch setSelected to all of this View's children that are not blacklisted.
         *
         * @param selected The new selected state
         * @see #setSelected(boolean)
         */
        @Override
        public void dispatchSetSelected(boolean selected) {
            if (dispatchSelectedEnabled) {
                if (selectedBlacklistIds == null || selectedBlacklistIds.length == 0) {
                    super.dispatchSetSelected(selected);
                } else {
                    final int children = getChildCount();

                    for (int i = 0; i < children; ++i) {
                        final View child = getChildAt(i);

                        if (!JSAArrayUtil.containsInt(selectedBlacklistIds, child.getId())) {
                            child.setSelected(selected);
                        }
                    }
                }
            }
        }

        /**
         * Dispatch setActivated to all of this View's children that are not blacklisted.
         *
         * @param activated The new activated state
         * @see #setActivated(boolean)
         */
        @SuppressLint("NewApi")
        @Override
        public void dispatchSetActivated(boolean activated) {
            if (dispatchActivatedEnabled) {
                if (activatedBlacklistIds == null || activatedBlacklistIds.length == 0) {
                    super.dispatchSetActivated(activated);
                } else {
                    final int children = getChildCount();

                    for (int i = 0; i < children; ++i) {
                        final View child = getChildAt(i);

                        if (!JSAArrayUtil.containsInt(activatedBlacklistIds, child.getId())) {
                            child.setActivated(activated);
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>A {@link android.widget.RelativeLayout} capable of responding to toggles in check state, and adjust the background image to match.</p>
     */
    public static class RelativeLayout extends android.widget.RelativeLayout implements Checkable {

        /**
         * The background drawable used when the layout is in an unchecked state.
         */
        private Drawable normalBackground;

        /**
         * The background drawable used when the layout is in a checked state.
         */
        private Drawable checkedBackground;

        /**
         * The checked state of the layout.
         */
        private boolean  checked;

        /**
         * Whether to suppress updates of the <code>normalBackground</code> member while the layout swaps its own background.
         */
        private boolean  suppressBackgroundUpdate;

        /**
         * Identifiers of children that should not receive pressed state changes, or <code>null</code> to dispatch to all children.
         */
        private int[] pressedBlacklistIds;

        /**
         * Identifiers of children that should not receive selected state changes, or <code>null</code> to dispatch to all children.
         */
        private int[] selectedBlacklistIds;

        /**
         * Identifiers of children that should not receive activated state changes, or <code>null</code> to dispatch to all children.
         */
        private int[] activatedBlacklistIds;

        /**
         * Whether to propagate changes in pressed state to the children of this view.
         */
        private boolean dispatchSetPressedEnabled;

        /**
         * Whether to propagate changes in selected state to the children of this view.
         */
        private boolean dispatchSelectedEnabled;

        /**
         * Whether to propagate changes in activated state to the children of this view.
         */
        private boolean dispatchActivatedEnabled;

        /**
         * In this class the three dispatch flags default to false, so no pressed, selected or
         * activated state reaches the children until enabled.
         */
        protected RelativeLayout() {
            super(null);
        }

        public RelativeLayout(Context context) {
            super(context);
        }

        public RelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Sets a new background image for the checked state of the layout.
         *
         * @param drawable The drawable to use when the layout enters a checked state, or <code>null</code> to switch back to the default behaviour.
         */
        public void setCheckedBackgroundDrawable(Drawable drawable) {
            //Remember the new background drawable
            checkedBackground = drawable;

            //Update the background drawable, if appropriate
            if (checked) {
                // When unchecked, the new drawable is only stored and appears on the next change
                // to checked.
                updateBackground();
            }
        }

        /**
         * @see android.view.View#setBackgroundResource(int)
         */
        public void setCheckedBackgroundResource(int resid) {
            //Obtain the background drawable requested, and remember it for later
            checkedBackground = getResources().getDrawable(resid);

            //Update the background drawable, if appropriate
            if (checked) {
                updateBackground();
            }
        }

        /**
         * {@inheritDoc}
         *
         * <p/>This implementation looks for the checked state.
         */
        @Override
        public boolean isChecked() {
            return checked;
        }

        /**
         * {@inheritDoc}
         *
         * <p/>This implementation sets the checked state, and updates the "checked background image", if one is set using the method
         * {@link JSACheckableLayout.RelativeLayout#setCheckedBackgroundDrawable(android.graphics.drawable.Drawable)}.
         */
        @Override
        public void setChecked(boolean isChecked) {
            // Setting the current state again does not touch the background. toggle, by contrast,
            // always refreshes it.
            if (checked != isChecked) {
                checked = isChecked;

                updateBackground();
            }
        }

        /**
         * {@inheritDoc}
         *
         * <p/>This implementation will toggle the checked state, and adjust the checked background image accordingly.
         */
        @Override
        public void toggle() {
            checked = !checked;

            updateBackground();
        }

        /**
         * This implementation watches for the "normal background image" set, if checked state indication is not suppressed. This allows the class to switch this
         * value back on when the state changes.
         *
         * @param background The background image to used to switch between checked and unchecked states.
         */
        @SuppressLint("NewApi")
        @Override
        public void setBackground(Drawable background) {
            //Assign as an update
            super.setBackground(background);

            //If updates are allowed, then remember this as the normal background
            if (!suppressBackgroundUpdate) {
                // Only backgrounds set from outside are remembered. Swaps done by updateBackground
                // run with the flag set.
                normalBackground = background;
            }
        }

        /**
         * This implementation watches for the "normal background image" set, if checked state indication is not suppressed. This allows the class to switch this
         * value back on when the state changes.
         *
         * @param background The background image to used to switch between checked and unchecked states.
         */
        @Override
        public void setBackgroundDrawable(Drawable background) {
            //Assign as an update
            super.setBackgroundDrawable(background);

            //If updates are allowed, then remember this as the normal background
            if (!suppressBackgroundUpdate) {
                normalBackground = background;
            }
        }

        /**
         * Sets the background and, unless updates are suppressed, remembers it as the normal background for this layout.
         *
         * @param resid The resource identifier of the normal background drawable.
         */
        @Override
        public void setBackgroundResource(int resid) {
            //Assign as an update
            super.setBackgroundResource(resid);

            //If updates are allowed, then remember this as a normal background
            if (!suppressBackgroundUpdate) {
                // Read after the super call, so this records the drawable that the resource
                // resolved to.
                normalBackground = getBackground();
            }
        }

        /**
         * Sets the background colour and, unless updates are suppressed, remembers it as the normal background for this layout.
         *
         * @param color The colour of the normal background.
         */
        @Override
        public void setBackgroundColor(int color) {
            //Assign as an update
            super.setBackgroundColor(color);

            //If updates are allowed, then remember this as a normal background
            if (!suppressBackgroundUpdate) {
                normalBackground = getBackground();
            }
        }

        /**
         * Swaps in the checked or normal background according to the checked state, and refreshes the drawable state.
         */
        private void updateBackground() {
            //Assign the new checked backgrounds
            suppressBackgroundUpdate = true;

            // A null drawable for the target state leaves the current background unchanged.
            if (checked && checkedBackground != null) {
                setSuperBackgroundCompat(checkedBackground);
            } else if (!checked && normalBackground != null) {
                setSuperBackgroundCompat(normalBackground);
            }

            // Cleared again so that later outside calls to the setters update normalBackground.
            suppressBackgroundUpdate = false;

            //Ensure the drawable state is refreshed
            refreshDrawableState();
        }

        /**
         * Assigns a background to the layout, by calling super using the compatibility-specific method call available.
         *
         * @param drawable The drawable to use for the background.
         */
        @SuppressLint("NewApi")
        private void setSuperBackgroundCompat(Drawable drawable) {
            //Assign the new checked background to the parent
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // The platform's setBackground routes through the overridden
                // setBackgroundDrawable, so the suppress flag must be set before either call.
                super.setBackgroundDrawable(drawable);
            } else {
                super.setBackground(drawable);
            }
        }

        /**
         * Reserves one extra slot for state_checked, which mergeDrawableStates needs.
         */
        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            //Adds the parent's drawable state and checked state
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

            //If the layout is checked, then merge in a "checked" attribute. This will allow implementors to modify the background image according to check state
            if (checked) {
                mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            }

            return drawableState;
        }

        /**
         * Sets whether to propagate changes in pressed state to the children of this view.
         *
         * @param enabled True if changes in pressed state should be propagated to children.
         */
        public void setDispatchSetPressed(boolean enabled) {
            dispatchSetPressedEnabled = enabled;
        }

        /**
         * Sets whether to propagate changes in selected state to the children of this view.
         *
         * @param enabled True if changes in selected state should be propagated to children.
         */
        public void setSelectedSetPressed(boolean enabled) {
            dispatchSelectedEnabled = enabled;
        }

        /**
         * Sets whether to propagate changes in activated state to the children of this view.
         *
         * @param enabled True if changes in activated state should be propagated to children.
         */
        public void setDispatchSetActivated(boolean enabled) {
            dispatchActivatedEnabled = enabled;
        }

        /**
         * Sets the blacklist of views to skip in {@link #dispatchSetPressed} calls.
         *
         * @param ids IDs of views to skip in {@link #dispatchSetPressed} calls.
         */
        public void setPressedBlacklistIds(int[] ids) {
            pressedBlacklistIds = ids;
        }

        /**
         * Sets the blacklist of views to skip in {@link #dispatchSetSelected} calls.
         *
         * @param ids IDs of views to skip in {@link #dispatchSetSelected} calls.
         */
        public void setSelectedBlacklistIds(int[] ids) {
            selectedBlacklistIds = ids;
        }

        /**
         * Sets the blacklist of views to skip in {@link #dispatchSetActivated} calls.
         *
         * @param ids IDs of views to skip in {@link #dispatchSetActivated} calls.
         */
        public void setActivatedBlacklistIds(int[] ids) {
            activatedBlacklistIds = ids;
        }

        /**
         * Dispatch setPressed to child views that are not blacklisted.
         *
         * @param pressed The new pressed state
         * @see #setPressed(boolean)
         */
        @Override
        protected void dispatchSetPressed(boolean pressed) {
            // When disabled, no child receives the pressed state, blacklisted or not.
            if (dispatchSetPressedEnabled) {
                // A null or empty blacklist falls back to the platform's dispatch to every child.
                if (pressedBlacklistIds == null || pressedBlacklistIds.length == 0) {
                    super.dispatchSetPressed(pressed);
                } else {
                    final int children = getChildCount();

                    for (int i = 0; i < children; ++i) {
                        final View child = getChildAt(i);

                        // Children without an id report View.NO_ID and are skipped only if that
                        // value is listed.
                        if (!JSAArrayUtil.containsInt(pressedBlacklistIds, child.getId())) {
                            child.setPressed(pressed);
                        }
                    }
                }
            }
        }

        /**
         * Dispatch setSelected to all of this View's children that are not blacklisted.
         *
         * @param selected The new selected state
         * @see #setSelected(boolean)
         */
        @Override
        public void dispatchSetSelected(boolean selected) {
            if (dispatchSelectedEnabled) {
                if (selectedBlacklistIds == null || selectedBlacklistIds.length == 0) {
                    super.dispatchSetSelected(selected);
                } else {
                    final int children = getChildCount();

                    for (int i = 0; i < children; ++i) {
                        final View child = getChildAt(i);

                        if (!JSAArrayUtil.containsInt(selectedBlacklistIds, child.getId())) {
                            child.setSelected(selected);
                        }
                    }
                }
            }
        }

        /**
         * Dispatch setActivated to all of this View's children that are not blacklisted.
         *
         * @param activated The new activated state
         * @see #setActivated(boolean)
         */
        @SuppressLint("NewApi")
        @Override
        public void dispatchSetActivated(boolean activated) {
            if (dispatchActivatedEnabled) {
                if (activatedBlacklistIds == null || activatedBlacklistIds.length == 0) {
                    super.dispatchSetActivated(activated);
                } else {
                    final int children = getChildCount();

                    for (int i = 0; i < children; ++i) {
                        final View child = getChildAt(i);

                        if (!JSAArrayUtil.containsInt(activatedBlacklistIds, child.getId())) {
                            child.setActivated(activated);
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>A {@link android.widget.LinearLayout} capable of responding to toggles in check state, and adjust the background image to match. The checked
     * background can also be set from XML.</p>
     */
    public static class LinearLayout extends android.widget.LinearLayout implements Checkable {

        public LinearLayout(Context context) {
            super(context);
        }

        /**
         * Creates the layout from XML, reading the checked background from its attributes.
         *
         * @param context The context to use whilst inflating.
         * @param attrs   The attribute set to use when parsing the layout.
         */
        public LinearLayout(Context context, AttributeSet attrs) {
            // The field initializers below run after this super call returns. normalBackground is
            // then reset to getBackground(), and the dispatch flags become true, whatever
            // overridden setters did during the platform constructor.
            super(context, attrs);

            //Read attributes associated with this view
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.JSACheckableLayout);

            // Nothing is applied here, because a new layout starts unchecked. The drawable first
            // shows on the first check.
            checkedBackground = array.getDrawable(R.styleable.JSACheckableLayout_jsaCheckedBackground);

            array.recycle();
        }

        /**
         * The checked state of the layout.
         */
        private          boolean checked;

        /**
         * The background drawable used when the layout is in an unchecked state.
         */
        private          Drawable normalBackground = getBackground();

        /**
         * The background drawable used when the layout is in a checked state.
         */
        private          Drawable checkedBackground;

        /**
         * Whether to suppress updates of the <code>normalBackground</code> member while the layout swaps its own background.
         */
        private          boolean  suppressBackgroundUpdate;

        /**
         * Identifiers of children that should not receive pressed state changes, or <code>null</code> to dispatch to all children.
         */
        private int[] pressedBlacklistIds;

        /**
         * Identifiers of children that should not receive selected state changes, or <code>null</code> to dispatch to all children.
         */
        private int[] selectedBlacklistIds;

        /**
         * Identifiers of children that should not receive activated state changes, or <code>null</code> to dispatch to all children.
         */
        private int[] activatedBlacklistIds;

        /**
         * Whether to propagate changes in pressed state to the children of this view.
         */
        private boolean dispatchSetPressedEnabled  = true;

        /**
         * Whether to propagate changes in selected state to the children of this view.
         */
        private boolean dispatchSelectedEnabled    = true;

        /**
         * Whether to propagate changes in activated state to the children of this view.
         */
        private boolean dispatchActivatedEnabled   = true;

        /**
         * Sets a new background image for the checked state of the layout.
         *
         * @param drawable The drawable to use when the layout enters a checked state, or <code>null</code> to switch back to the default behaviour.
         */
        public void setCheckedBackgroundDrawable(Drawable drawable) {
            //Remember the new background drawable
            checkedBackground = drawable;

            //Update the background drawable, if appropriate
            if (checked) {
                // When unchecked, the new drawable is only stored and appears on the next change
                // to checked.
                updateBackground();
            }
        }

        /**
         * @see android.view.View#setBackgroundResource(int)
         */
        public void setCheckedBackgroundResource(int resid) {
            //Obtain the background drawable requested, and remember it for later
            checkedBackground = getResources().getDrawable(resid);

            //Update the background drawable, if appropriate
            if (checked) {
                updateBackground();
            }
        }

        /**
         * {@inheritDoc}
         *
         * <p/>This implementation looks for the checked state.
         */
        @Override
        public boolean isChecked() {
            return checked;
        }

        /**
         * {@inheritDoc}
         *
         * <p/>This implementation sets the checked state, and updates the "checked background image", if one is set using the method
         * {@link JSACheckableLayout.LinearLayout#setCheckedBackgroundDrawable(android.graphics.drawable.Drawable)}.
         */
        @Override
        public void setChecked(boolean isChecked) {
            // Setting the current state again does not touch the background. toggle, by contrast,
            // always refreshes it.
            if (checked != isChecked) {
                checked = isChecked;

                updateBackground();
            }
        }

        /**
         * {@inheritDoc}
         *
         * <p/>This implementation will toggle the checked state, and adjust the checked background image accordingly.
         */
        @Override
        public void toggle() {
            checked = !checked;

            updateBackground();
        }

        /**
         * This implementation watches for the "normal background image" set, if checked state indication is not suppressed. This allows the class to switch this
         * value back on when the state changes.
         *
         * @param background The background image to used to switch between checked and unchecked states.
         */
        @SuppressLint("NewApi")
        @Override
        public void setBackground(Drawable background) {
            //Assign as an update
            super.setBackground(background);

            //If updates are allowed, then remember this as the normal background
            if (!suppressBackgroundUpdate) {
                // Only backgrounds set from outside are remembered. Swaps done by updateBackground
                // run with the flag set.
                normalBackground = background;
            }
        }

        /**
         * This implementation watches for the "normal background image" set, if checked state indication is not suppressed. This allows the class to switch this
         * value back on when the state changes.
         *
         * @param background The background image to used to switch between checked and unchecked states.
         */
        @Override
        public void setBackgroundDrawable(Drawable background) {
            //Assign as an update
            super.setBackgroundDrawable(background);

            //If updates are allowed, then remember this as the normal background
            if (!suppressBackgroundUpdate) {
                normalBackground = background;
            }
        }

        /**
         * Sets the background and, unless updates are suppressed, remembers it as the normal background for this layout.
         *
         * @param resid The resource identifier of the normal background drawable.
         */
        @Override
        public void setBackgroundResource(int resid) {
            //Assign as an update
            super.setBackgroundResource(resid);

            //If updates are allowed, then remember this as a normal background
            if (!suppressBackgroundUpdate) {
                normalBackground = getBackground();
            }
        }

        /**
         * Sets the background colour and, unless updates are suppressed, remembers it as the normal background for this layout.
         *
         * @param color The colour of the normal background.
         */
        @Override
        public void setBackgroundColor(int color) {
            //Assign as an update
            super.setBackgroundColor(color);

            //If updates are allowed, then remember this as a normal background
            if (!suppressBackgroundUpdate) {
                normalBackground = getBackground();
            }
        }

        /**
         * Swaps in the checked or normal background according to the checked state, and refreshes the drawable state.
         */
        private void updateBackground() {
            //Assign the new checked backgrounds
            suppressBackgroundUpdate = true;

            // A null drawable for the target state leaves the current background unchanged.
            if (checked && checkedBackground != null) {
                setSuperBackgroundCompat(checkedBackground);
            } else if (!checked && normalBackground != null) {
                setSuperBackgroundCompat(normalBackground);
            }

            // Cleared again so that later outside calls to the setters update normalBackground.
            suppressBackgroundUpdate = false;

            //Ensure the drawable state is refreshed
            refreshDrawableState();
        }

        /**
         * Assigns a background to the layout, by calling super using the compatibility-specific method call available.
         *
         * @param drawable The drawable to use for the background.
         */
        @SuppressLint("NewApi")
        private void setSuperBackgroundCompat(Drawable drawable) {
            //Assign the new checked background to the parent
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // The platform's setBackground routes through the overridden
                // setBackgroundDrawable, so the suppress flag must be set before either call.
                super.setBackgroundDrawable(drawable);
            } else {
                super.setBackground(drawable);
            }
        }

        /**
         * Reserves one extra slot for state_checked, which mergeDrawableStates needs.
         */
        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            //Adds the parent's drawable state and checked state
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

            //If the layout is checked, then merge in a "checked" attribute. This will allow implementors to modify the background image according to check state
            if (checked) {
                mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            }

            return drawableState;
        }

        /**
         * Sets whether to propagate changes in pressed state to the children of this view.
         *
         * @param enabled True if changes in pressed state should be propagated to children.
         */
        public void setDispatchSetPressed(boolean enabled) {
            dispatchSetPressedEnabled = enabled;
        }

        /**
         * Sets whether to propagate changes in selected state to the children of this view.
         *
         * @param enabled True if changes in selected state should be propagated to children.
         */
        public void setSelectedSetPressed(boolean enabled) {
            dispatchSelectedEnabled = enabled;
        }

        /**
         * Sets whether to propagate changes in activated state to the children of this view.
         *
         * @param enabled True if changes in activated state should be propagated to children.
         */
        public void setDispatchSetActivated(boolean enabled) {
            dispatchActivatedEnabled = enabled;
        }

        /**
         * Sets the blacklist of views to skip in {@link #dispatchSetPressed} calls.
         *
         * @param ids IDs of views to skip in {@link #dispatchSetPressed} calls.
         */
        public void setPressedBlacklistIds(int[] ids) {
            pressedBlacklistIds = ids;
        }

        /**
         * Sets the blacklist of views to skip in {@link #dispatchSetSelected} calls.
         *
         * @param ids IDs of views to skip in {@link #dispatchSetSelected} calls.
         */
        public void setSelectedBlacklistIds(int[] ids) {
            selectedBlacklistIds = ids;
        }

        /**
         * Sets the blacklist of views to skip in {@link #dispatchSetActivated} calls.
         *
         * @param ids IDs of views to skip in {@link #dispatchSetActivated} calls.
         */
        public void setActivatedBlacklistIds(int[] ids) {
            activatedBlacklistIds = ids;
        }

        /**
         * Dispatch setPressed to child views that are not blacklisted.
         *
         * @param pressed The new pressed state
         * @see #setPressed(boolean)
         */
        @Override
        protected void dispatchSetPressed(boolean pressed) {
            // Unlike the other two layouts, this defaults to true, so state reaches the children
            // unless disabled.
            if (dispatchSetPressedEnabled) {
                // A null or empty blacklist falls back to the platform's dispatch to every child.
                if (pressedBlacklistIds == null || pressedBlacklistIds.length == 0) {
                    super.dispatchSetPressed(pressed);
                } else {
                    final int children = getChildCount();

                    for (int i = 0; i < children; ++i) {
                        final View child = getChildAt(i);

                        // Children without an id report View.NO_ID and are skipped only if that
                        // value is listed.
                        if (!JSAArrayUtil.containsInt(pressedBlacklistIds, child.getId())) {
                            child.setPressed(pressed);
                        }
                    }
                }
            }
        }

        /**
         * Dispatch setSelected to all of this View's children that are not blacklisted.
         *
         * @param selected The new selected state
         * @see #setSelected(boolean)
         */
        @Override
        public void dispatchSetSelected(boolean selected) {
            if (dispatchSelectedEnabled) {
                if (selectedBlacklistIds == null || selectedBlacklistIds.length == 0) {
                    super.dispatchSetSelected(selected);
                } else {
                    final int children = getChildCount();

                    for (int i = 0; i < children; ++i) {
                        final View child = getChildAt(i);

                        if (!JSAArrayUtil.containsInt(selectedBlacklistIds, child.getId())) {
                            child.setSelected(selected);
                        }
                    }
                }
            }
        }

        /**
         * Dispatch setActivated to all of this View's children that are not blacklisted.
         *
         * @param activated The new activated state
         * @see #setActivated(boolean)
         */
        @SuppressLint("NewApi")
        @Override
        public void dispatchSetActivated(boolean activated) {
            if (dispatchActivatedEnabled) {
                if (activatedBlacklistIds == null || activatedBlacklistIds.length == 0) {
                    super.dispatchSetActivated(activated);
                } else {
                    final int children = getChildCount();

                    for (int i = 0; i < children; ++i) {
                        final View child = getChildAt(i);

                        if (!JSAArrayUtil.containsInt(activatedBlacklistIds, child.getId())) {
                            child.setActivated(activated);
                        }
                    }
                }
            }
        }
    }
}
