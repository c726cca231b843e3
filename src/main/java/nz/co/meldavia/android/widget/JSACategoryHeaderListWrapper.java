package nz.co.meldavia.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper for {@link StickyListAdapter}s. This wrapper adjusts a sticky category header while scrolling the adapter's list.
 */
public class JSACategoryHeaderListWrapper extends RelativeLayout implements AbsListView.OnScrollListener {

    /**
     * Lets a list adapter declare that certain items in its list should be "sticky".
     */
    public interface StickyListAdapter {

        /**
         * Gets whether the item at the specified position in the adapter's list is sticky.
         *
         * @param position The zero-based index of the item to examine.
         *
         * @return True if the item is sticky, otherwise false.
         */
        boolean isSticky(int position);
    }

    /**
     * Lets a list adapter provide a "header" view for a specified position. This header is shown "stuck" at the top of the
     * {@link JSACategoryHeaderListWrapper} during scrolling.
     */
    public interface NewViewListAdapter {

        /**
         * Should create (and if necessary initialize) the appropriate view for a header resource at the given position.
         *
         * @param position The zero-based index of the header view for which a view is required. This will always be the index of a "sticky" item in the adapter's
         *                 list.
         * @param parent The view parent of the header, never <code>null</code>.
         *
         * @return A header view for <code>position</code>, or <code>null</code> if the position has no header view.
         */
        View newHeaderView(int position, ViewGroup parent);
    }

    /**
     * Basic observer used to detect changes to a {@link ListAdapter}.
     */
    public class SimpleDataSetObserver extends DataSetObserver {

        /**
         * The wrapper to which this dataset observer is connected.
         */
        JSACategoryHeaderListWrapper wrapper;

        /**
         * Any change or invalidation of the adapter's data rebuilds the sticky positions and the
         * header, because either can move or remove sticky items.
         */
        @Override
        public void onChanged() {
            wrapper.refresh();
        }

        @Override
        public void onInvalidated() {
            wrapper.refresh();
        }
    }

    /**
     * The data set observer used to detect changes to the {@link ListAdapter}.
     */
    protected DataSetObserver dataSetObserver;

    /**
     * The list view being wrapped.
     */
    protected ListView           listView;
    /**
     * Adapter index of the sticky item whose header is currently shown, or -1 when no header is
     * shown.
     */
    protected int                currentHeaderPosition;
    protected ListAdapter        adapter;
    /**
     * Indices are in ascending order. Both the backward search in updateHeader and the forward
     * search in updateHeaderPosition rely on this.
     */
    protected List<Integer>      stickyPositions;

    protected JSACategoryHeaderListWrapper(Context context) {
        super(context);
        SimpleDataSetObserver observer = new SimpleDataSetObserver();
        observer.wrapper = this;
        dataSetObserver = observer;
    }

    /**
     * Sets the list which should be wrapped.
     *
     * @param listView The list to wrap.
     */
    public void setList(ListView listView) {
        // Setting the same list again does nothing, so its scroll listener and observer
        // registration stay as they are.
        if (this.listView != listView) {
            if (this.listView != null) {
                // An AbsListView holds only one scroll listener. The old list is left with none
                // rather than whatever listener it had before.
                this.listView.setOnScrollListener(null);
            }

            this.listView = listView;

            if (this.listView != null) {
                // This replaces any scroll listener the caller set on the new list, because the
                // wrapper needs every scroll to move the header.
                this.listView.setOnScrollListener(this);
            }

            if (this.listView != null) {
                this.listView.setVerticalFadingEdgeEnabled(false);
            }

            // Rereads the adapter of the new list. A non-null list must already have an adapter
            // that implements both interfaces, or refresh throws.
            refresh();
        }
    }

    /**
     * Refreshes all cached information about the list view. This is called automatically when {@link JSACategoryHeaderListWrapper#setList} is invoked, and
     * whenever the adapter's data changes.
     */
    public final void refresh() {
        //Unregister any previously registered data set observers
        if (adapter != null) {
            // Unregister first, because refresh also runs from the observer's own callbacks.
            // Registering an observer that is already registered makes the platform's
            // DataSetObservable throw IllegalStateException.
            adapter.unregisterDataSetObserver(dataSetObserver);
        }

        //If there is no list view then there is nothing to do
        if (listView == null) {
            // With no list, updateHeader resolves to -1 and removes any header view. The adapter
            // is dropped with its observer, so the next refresh does not unregister it again.
            adapter = null;
            rebuildStickyPositions();
            updateHeader();
        }

        //Setup the header view
        else {
            //Require the list adapter to implement certain functionality
            adapter = listView.getAdapter();

            // A null adapter also fails this check, so a list must be given its adapter before it
            // is passed to setList.
            if (!(adapter instanceof StickyListAdapter && adapter instanceof NewViewListAdapter)) {
                throw new IllegalArgumentException("list adapter must implement StickyListAdapter and NewViewAdapter");
            }

            //Watch for changes to the adapter's data
            adapter.registerDataSetObserver(dataSetObserver);

            //Perform our own initialisation
            rebuildStickyPositions();
            updateHeader();
        }
    }

    /**
     * Rebuilds the array of sticky positions, which is used to quickly hunt for the sticky item to be "dragged" over as the list is scrolled.
     */
    private void rebuildStickyPositions() {
        // Calls isSticky once per item, so each data change costs one pass over the whole adapter.
        if (adapter == null) {
            stickyPositions = null;
        } else {
            stickyPositions = new ArrayList<Integer>();

            StickyListAdapter stickyAdapter = (StickyListAdapter)adapter;

            // The ascending loop keeps stickyPositions sorted.
            for (int i = 0; i < adapter.getCount(); ++i) {
                if (stickyAdapter.isSticky(i)) {
                    stickyPositions.add(i);
                }
            }
        }
    }

    /**
     * Update the header to reflect the current state of the list view.
     */
    private void updateHeader() {
        // Set to -1 when there is no list. Every sticky index is at least 0, so the search below
        // then finds nothing.
        int firstVisiblePosition = listView != null ? listView.getFirstVisiblePosition() : -1;
        int desiredHeaderPosition;

        //Only if having a header can we find one
        if (stickyPositions == null || listView == null || adapter == null || adapter.getCount() == 0) {
            // An empty adapter never has a header.
            desiredHeaderPosition = -1;
        }

        //Otherwise, search for one
        else {
            //Step backwards, to find the last sticky position at or before the first visible item
            int i = stickyPositions.size() - 1;

            // Example: with sticky positions [0, 5, 12] and first visible item 7, the search stops
            // at 5. With [4, 9] and first visible item 2, it runs out and gives -1.
            for (; i >= 0; --i) {
                desiredHeaderPosition = stickyPositions.get(i);

                if (desiredHeaderPosition <= firstVisiblePosition) {
                    break;
                }
            }

            //Use the header position found, or -1 if there is none
            desiredHeaderPosition = (i >= 0 ? stickyPositions.get(i) : -1);
        }

        //If the position is the same, then only move the header itself
        if (currentHeaderPosition == desiredHeaderPosition) {
            // This runs on every scroll frame, so the header view is only recreated when the
            // sticky section changes. Otherwise just its offset moves.
            if (currentHeaderPosition != -1) {
                updateHeaderPosition();
            }
        }

        //If the position has changed then the header changes
        else {
            //Remove any existing view, and recreate for the new position
            removeAllViews();

            // Updated before the view is created, so a null header view still counts as the
            // current position. The adapter is not asked again until the section changes.
            currentHeaderPosition = desiredHeaderPosition;

            //If the header position is valid, then we can only add a view if one can be obtained
            if (currentHeaderPosition != -1) {
                if (adapter != null) {
                    // Passing this wrapper as the parent lets the adapter inflate with this
                    // layout's parameters.
                    View view = ((NewViewListAdapter)adapter).newHeaderView(currentHeaderPosition, this);

                    if (view != null) {
                        addView(view);

                        ViewGroup.LayoutParams params = generateDefaultLayoutParams();

                        measureChild(view, params.width, params.height);
                        // Laid out straight away so that getHeight() in updateHeaderPosition is
                        // valid before the next layout pass.
                        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    }
                }

                //Position the header
                updateHeaderPosition();
            }
        }
    }

    /**
     * Update the header position according to where the other children are.
     */
    private void updateHeaderPosition() {
        //Only available when there is a list
        if (listView == null || getChildCount() == 0 || currentHeaderPosition == -1) {
            // With no child (the adapter returned no header view) there is nothing to move.
            return;
        }

        //Obtain some relevant list information
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // The search looks for the first sticky item after the current header. Example: header 5
        // with sticky [0, 5, 12] gives 12, and header 12 gives -1.
        int desiredBackgroundPosition = currentHeaderPosition + 1;

        //Get the next sticky position after the current header
        int nextBackgroundPosition = -1;

        if (stickyPositions != null && listView != null && adapter != null && adapter.getCount() != 0) {
            //Search for the next sticky position
            int i = 0;

            for (; i < stickyPositions.size(); ++i) {
                int currentBackgroundPosition = stickyPositions.get(i);

                if (currentBackgroundPosition >= desiredBackgroundPosition) {
                    break;
                }
            }

            //Use the position found, or -1 if there is none
            nextBackgroundPosition = (i < stickyPositions.size() ? stickyPositions.get(i) : -1);
        }

        //Adjust the position, using the first node for reference
        View header = getChildAt(0);

        //Hide the header while its own item is fully shown at the top of the list
        header.setVisibility(firstVisiblePosition == currentHeaderPosition && listView.getChildCount() != 0 && listView.getChildAt(0).getTop() >= 0 ?
                             View.INVISIBLE :
                             View.VISIBLE);

        // A zero margin pins the header to the top of the wrapper.
        int topMargin = 0;

        //Push the header up as the next sticky item reaches it
        if (nextBackgroundPosition != -1 && nextBackgroundPosition == firstVisiblePosition + 1 && listView.getChildCount() >= 2) {
            // Example: second row top 30, header height 50, divider 2 gives -22, so the header
            // slides 22 pixels up as the next section pushes it out. A positive result is clamped
            // to 0, so the header never moves down.
            topMargin = Math.min(listView.getChildAt(1).getTop() - header.getHeight() - listView.getDividerHeight(), 0);
        }

        ((LayoutParams)header.getLayoutParams()).topMargin = topMargin;
        // A margin change only takes effect after a new layout pass.
        header.requestLayout();
    }

    /**
     * Header views added by addView without parameters get these defaults, so their height follows
     * their content.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        ViewGroup.LayoutParams params = super.generateDefaultLayoutParams();

        //Don't strain at adjusting the height, just make it the size of the children
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        return params;
    }

    /**
     * {@inheritDoc}
     *
     * <p/>This implementation updates the header.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Ignores the listener's arguments and reads the list's state directly, so programmatic
        // calls and scroll callbacks behave the same.
        updateHeader();
    }

    /**
     * {@inheritDoc}
     *
     * <p/>This implementation is empty.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
