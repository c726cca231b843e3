/*
 * Merges several RecyclerView adapters into one list, showing each child's items after those of
 * the children added before it. A merged position is turned into a child and a local position by
 * walking the children and summing their counts. Each child's view types are renamed to merged
 * types so onCreateViewHolder can find the owner again. One forwarding observer per child shifts
 * that child's change events into merged positions and reports them here. Single views can be
 * added as one-item children, and each bound holder is remembered with its owner until it is
 * recycled.
 */
package nz.co.meldavia.android.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSAMergeRecyclerAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter {

    /**
     * A child adapter over a fixed list of ready-made views, used by addView; the constructor
     * stores the list reference itself, so removeView edits that same list in place.
     */
    public static class ViewsAdapter extends RecyclerView.Adapter {
        List<View> views = null;
        private Context context;

        public ViewsAdapter(Context context, List<View> views) {
            // Declares stable IDs; getItemId below returns the position as the ID.
            setHasStableIds(true);
            this.context = context;
            this.views = views;
        }

        @Override
        public final int getItemCount() {
            return views.size();
        }

        @Override
        public final int getItemViewType(int i) {
            // Each position gets its own view type, so onCreateViewHolder can use the type as an
            // index to fetch the matching view.
            return i;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
            // Wraps the existing view rather than inflating one; i is a view type here, which
            // equals the item's index.
            return new ViewsViewHolder(views.get(i));
        }

        /**
         * Nothing to bind: the held view is already built by the caller.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {

        }

        @Override
        public final long getItemId(int i) {
            return i;
        }
    }

    public static class ViewsViewHolder extends RecyclerView.ViewHolder {

        public ViewsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Records which child adapter bound a holder, and the merged position it was bound at, so
     * onViewRecycled can hand the holder back to its owner.
     */
    static final class AdapterPosition<T extends RecyclerView.Adapter> {
        private final T adapter;
        private final int position;

        public AdapterPosition(@NonNull T adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
    }

    public class LocalAdapter {
        /**
         * Scratch output of findLocalAdapter: the position inside this child for the merged
         * position last looked up, read right after that call.
         */
        public int localPosition;
        /**
         * Maps merged view type (key) to this child's own view type (value); filled lazily by
         * getItemViewType.
         */
        public Map<Integer, Integer> viewTypes;
        public final T adapter;
        /**
         * One observer per child, registered in addAdapter and unregistered in removeAdapter, so
         * events from this child are shifted by this child's own offset.
         */
        final JSAMergeRecyclerAdapter<T>.ForwardingDataSetObserver dataObserver;

        public LocalAdapter(@NonNull T adapter) {
            localPosition = 0;
            viewTypes = new HashMap<>();
            this.adapter = adapter;
            dataObserver = new ForwardingDataSetObserver(this);
        }
    }

    /**
     * Children in display order; a child's items begin at the sum of the counts of those before
     * it.
     */
    protected ArrayList<JSAMergeRecyclerAdapter<T>.LocalAdapter> localAdapters = new ArrayList<>();
    /**
     * Filled on every bind and emptied in onViewRecycled. A holder that is missing here makes that
     * method throw.
     */
    private final Map<RecyclerView.ViewHolder, AdapterPosition<T>> holderPositions = new HashMap<>();
    /**
     * Last merged view type handed out; it is incremented before use, so the first merged type is
     * 1 and no value is handed out twice.
     */
    private int nextViewType = 0;
    private Context context;

    public JSAMergeRecyclerAdapter(Context context) {
        this.context = context;
    }

    public final void addAdapter(@NonNull T adapter){
        int size = localAdapters.size();
        // Total before adding, which is where the new child's items begin; with children of 3 and
        // 5 items, start is 8.
        int start = getItemCount();
        JSAMergeRecyclerAdapter<T>.LocalAdapter localAdapter = new LocalAdapter(adapter);
        localAdapters.add(size, localAdapter);
        adapter.registerAdapterDataObserver(localAdapter.dataObserver);
        // Announces all of the new child's current items as inserted at the end.
        notifyItemRangeInserted(start, adapter.getItemCount());
    }

    public final void removeAdapter(@NonNull T adapter){
        // getAdapters builds its list in the same order as localAdapters, so this index is valid
        // for both.
        int indexOf = getAdapters().indexOf(adapter);
        if(indexOf != -1 && indexOf >= 0 && indexOf < localAdapters.size()) {
            // The offset must be read before removal, since getOffset walks the list that still
            // holds the child.
            int start = getOffset(localAdapters.get(indexOf));
            JSAMergeRecyclerAdapter<T>.LocalAdapter localAdapter = localAdapters.remove(indexOf);
            // Unregistering an observer that is not registered throws IllegalStateException; it is
            // printed and the removal goes on.
            try {
                localAdapter.adapter.unregisterAdapterDataObserver(localAdapter.dataObserver);
            } catch (IllegalStateException e){
                e.printStackTrace();
            }
            // The removed range is the child's current count, starting at its old offset.
            notifyItemRangeRemoved(start, localAdapter.adapter.getItemCount());
        }
    }

    private List<T> getAdapters(){
        List<T> adapters = new ArrayList<>();
        for(JSAMergeRecyclerAdapter<T>.LocalAdapter localAdapter : localAdapters){
            adapters.add(localAdapter.adapter);
        }
        return adapters;
    }

    public final void addView(View view){
        List<View> list = new ArrayList<>(1);
        list.add(view);
        // Each call adds a new one-item child at the end, so views appear in the order they were
        // added.
        addAdapter((T)new ViewsAdapter(context, list));
    }

    public final void removeView(@NonNull View view){
        // Removes the view from every ViewsAdapter holding it. The owning ViewsAdapter reports the
        // removal, which is forwarded to this adapter's observers.
        for(T adapter : getAdapters()){
            if(adapter instanceof ViewsAdapter && ((ViewsAdapter) adapter).views.contains(view)){
                ViewsAdapter viewsAdapter = (ViewsAdapter) adapter;
                if(viewsAdapter.views.contains(view)){
                    // The index is taken before the removal, since afterwards indexOf would give
                    // -1.
                    int index = viewsAdapter.views.indexOf(view);
                    viewsAdapter.views.remove(view);
                    viewsAdapter.notifyItemRemoved(index);
                }
            }
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewholder) {
        // Taking the entry out hands the holder back to the child that bound it and keeps the map
        // from holding recycled holders.
        AdapterPosition adapterposition = holderPositions.remove(viewholder);
        if(adapterposition == null)
            throw new IllegalStateException((new StringBuilder()).append("no adapter position for holder: ").append(viewholder).toString());
        else {
            //noinspection unchecked
            adapterposition.adapter.onViewRecycled(viewholder);
            return;
        }
    }

    @Override
    public final int getItemCount() {
        // Sum of all child counts, recomputed on each call; with no children it is 0.
        int total = 0;
        for (JSAMergeRecyclerAdapter<T>.LocalAdapter localAdapter : localAdapters)
            total += localAdapter.adapter.getItemCount();

        return total;
    }

    /**
     * Merged position of the child's first item: the sum of the counts of the children before it.
     */
    private int getOffset(JSAMergeRecyclerAdapter<T>.LocalAdapter child) {
        // If child is not in the list, the loop runs to the end and the total count is returned.
        int offset = 0;
        for (JSAMergeRecyclerAdapter<T>.LocalAdapter localAdapter : localAdapters) {
            if (localAdapter == child) {
                break;
            }
            offset += localAdapter.adapter.getItemCount();
        }
        return offset;
    }

    private JSAMergeRecyclerAdapter<T>.LocalAdapter findLocalAdapter(int i){
        // Keeps the running total in totl; with counts 3 and 5 and position 4, 4 < 3 fails and
        // totl becomes 3, then 4 < 8 holds and localPosition is 4 - 3 = 1.
        int totl = 0;
        int i2 = 0;
        for (int size = localAdapters.size(); i2 < size; i2++) {
            LocalAdapter localAdapter = localAdapters.get(i2);
            int j = totl + localAdapter.adapter.getItemCount();
            if (i < j) {
                localAdapter.localPosition = i - totl;
                return localAdapter;
            } else {
                totl = j;
            }
        }

        // Returned when i is at or beyond the total count.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        // The merged position serves as the item ID.
        return (long) i;
    }

    @Override
    public final int getItemViewType(int i) {
        // Finds the child and its local type, then returns the merged type already mapped to that
        // local type or allocates a new one; child A's type 0 becomes 1, and child B's type 0 then
        // becomes 2.
        JSAMergeRecyclerAdapter<T>.LocalAdapter jsamergeadapter = findLocalAdapter(i);
        int k = jsamergeadapter.adapter.getItemViewType(jsamergeadapter.localPosition);
        if(jsamergeadapter.viewTypes.containsValue(Integer.valueOf(k))) {
            for (Map.Entry<Integer, Integer> entry : jsamergeadapter.viewTypes.entrySet()) {
                if (entry.getValue().intValue() == k) {
                    return entry.getKey().intValue();
                }
            }
            nextViewType++;
            jsamergeadapter.viewTypes.put(nextViewType, k);
            return nextViewType;
        } else {
            // First time this child reports type k: allocate the next merged type and record the
            // mapping.
            nextViewType++;
            jsamergeadapter.viewTypes.put(nextViewType, k);
            return nextViewType;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        // Merged types are unique across children, so the child whose map has key i owns it and
        // creates the holder with its own type.
        for (JSAMergeRecyclerAdapter<T>.LocalAdapter localAdapter : localAdapters) {
            if (localAdapter.viewTypes.containsKey(i)) {
                return localAdapter.adapter.onCreateViewHolder(viewgroup, localAdapter.viewTypes.get(i).intValue());
            }
        }

        // Returned when no child has mapped type i.
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        // The child binds with its local position, then the holder is recorded with its owner for
        // onViewRecycled; a rebound holder replaces its old entry.
        JSAMergeRecyclerAdapter<T>.LocalAdapter localAdapter = findLocalAdapter(i);
        localAdapter.adapter.onBindViewHolder(viewholder, localAdapter.localPosition);
        holderPositions.put(viewholder, new AdapterPosition(localAdapter.adapter, i));
    }

    /**
     * Passes change events from one child on to this adapter's own observers, with the child's
     * local positions moved to merged positions.
     */
    class ForwardingDataSetObserver extends RecyclerView.AdapterDataObserver {
        private final JSAMergeRecyclerAdapter<T>.LocalAdapter source;

        @Override
        public final void onChanged() {
            // A general change in one child is reported as a change to the whole merged list.
            JSAMergeRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public final void onItemRangeChanged(int i, int j) {
            super.onItemRangeChanged(i, j);
            // The offset is computed at event time from the current counts of the children before
            // source; null means no payload.
            JSAMergeRecyclerAdapter.this.notifyItemRangeChanged(getOffset(source) + i, j, null);
        }

        @Override
        public final void onItemRangeInserted(int i, int j) {
            super.onItemRangeInserted(i, j);
            JSAMergeRecyclerAdapter.this.notifyItemRangeInserted(getOffset(source) + i, j);
        }

        @Override
        public final void onItemRangeRemoved(int i, int j) {
            super.onItemRangeRemoved(i, j);
            JSAMergeRecyclerAdapter.this.notifyItemRangeRemoved(getOffset(source) + i, j);
        }

        @Override
        public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            // A single moved item keeps its move, so with offset 3 a move from 0 to 2 becomes 3 to
            // 5; larger moves are reported as a full change, since notifyItemMoved takes one item.
            if (itemCount == 1) {
                int offset = getOffset(source);
                JSAMergeRecyclerAdapter.this.notifyItemMoved(offset + fromPosition, offset + toPosition);
            } else {
                JSAMergeRecyclerAdapter.this.notifyDataSetChanged();
            }
        }

        ForwardingDataSetObserver(JSAMergeRecyclerAdapter<T>.LocalAdapter source) {
            this.source = source;
        }
    }
}
