package nz.co.meldavia.android.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to merge heterogeneous adapters
 */
public class JSAMergeAdapter extends BaseAdapter implements JSAViewTypeIndexedAdapter {
    /**
     * Cache of view types
     */
    protected List<Integer> cachedViewTypes;
    /**
     * List of adapters to merge
     */
    protected ArrayList<JSAViewTypeIndexedAdapter> adapters = new ArrayList<>();
    /**
     * Forwarding data set observer
     */
    protected ForwardingDataSetObserver dataSetObserver = new ForwardingDataSetObserver();

    /**
     * Appends a child adapter; its rows follow those of the adapters added before it.
     */
    public void addAdapter(JSAViewTypeIndexedAdapter adapter) {
        adapters.add(adapter);
        adapter.registerDataSetObserver(dataSetObserver);
        cachedViewTypes = null;
        notifyDataSetChanged();
    }

    /**
     * Gets the position within the adapter that holds the given position
     *
     * @param position Position in array/set
     * @return Local position or -1 if not found
     */
    public final int getLocalPosition(int position) {
        // Child adapters occupy consecutive ranges in list order. With counts 3 and 2, position 4
        // is local position 1 in the second adapter. Positions past the total give -1.
        for (JSAViewTypeIndexedAdapter adapter : adapters) {
            int count = adapter.getCount();
            if (position < count) {
                return position;
            } else {
                position -= count;
            }
        }
        return -1;
    }

    /**
     * Gets adapter by position
     *
     * @param position Position in array/set
     * @return Adapter or null if not found
     */
    public final JSAViewTypeIndexedAdapter getAdapterForPosition(int position) {
        // Same walk as getLocalPosition. Null is returned past the total count.
        for (JSAViewTypeIndexedAdapter adapter : adapters) {
            int count = adapter.getCount();
            if (position < count) {
                return adapter;
            } else {
                position -= count;
            }
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        // Each child receives its local position, not the merged one.
        for (JSAViewTypeIndexedAdapter adapter : adapters) {
            int size = adapter.getCount();
            if (position < size) {
                return adapter.getItem(position);
            } else {
                position -= size;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // The merged count is the sum of the child counts.
        int total = 0;
        for (JSAViewTypeIndexedAdapter adapter : adapters) {
            total += adapter.getCount();
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Counts distinct view types across all children, not the sum of their per-adapter counts,
        // and is at least one.
        return Math.max(1, getViewTypes().size());
    }

    @Override
    public int getItemViewType(int position) {
        for (JSAViewTypeIndexedAdapter adapter : adapters) {
            int count = adapter.getCount();
            if (position < count) {
                // The child's type indexes its own view types; that view type is translated to its
                // index in the merged type list, and is -1 if absent.
                return getViewTypes().indexOf(adapter.getViewTypes().get(adapter.getItemViewType(position)));
            } else {
                position -= count;
            }
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because children may disable individual rows, so the list asks isEnabled per
        // position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (JSAViewTypeIndexedAdapter adapter : adapters) {
            int count = adapter.getCount();
            if (position < count) {
                return adapter.isEnabled(position);
            } else {
                position -= count;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (JSAViewTypeIndexedAdapter adapter : adapters) {
            int count = adapter.getCount();
            if (position < count) {
                // The convertView is passed to the child unchanged, so reuse across children
                // relies on the merged view types keeping them apart.
                return adapter.getView(position, convertView, parent);
            } else {
                position -= count;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (JSAViewTypeIndexedAdapter adapter : adapters) {
            int count = adapter.getCount();
            if (position < count) {
                return adapter.getItemId(position);
            } else {
                position -= count;
            }
        }
        return -1;
    }

    @Override
    public final List<Integer> getViewTypes() {
        // Built on the first call only. Adapters added later are not reflected unless
        // cachedViewTypes is reset to null.
        if (cachedViewTypes != null) {
            return cachedViewTypes;
        }
        cachedViewTypes = new ArrayList<>();
        for (JSAViewTypeIndexedAdapter adapter : adapters) {
            List<Integer> types = adapter.getViewTypes();
            for (int type : types) {
                // Duplicates are dropped and first-seen order is kept, so indices stay stable for
                // a given adapter order.
                if (!cachedViewTypes.contains(type)) {
                    cachedViewTypes.add(type);
                }
            }
        }
        return cachedViewTypes;
    }

    /**
     * Inner class implementation of forwarding data set change notification
     */
    class ForwardingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Relays a child's change to this adapter's own observers, so the list refreshes as a
            // whole.
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }
}
