/*
 * Forwards each Adapter call to the adapter given to setAdapter, so the object callers hold stays
 * the same while the wrapped adapter is replaced.
 */
package nz.co.meldavia.android.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Adapter that hands every call on to the adapter it wraps.
 */
public class JSAAdapterProxy implements Adapter {
    /**
     * No default is set: until setAdapter runs, every forwarding method throws
     * NullPointerException.
     */
    private Adapter adapter;

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Observers registered through this proxy before a swap stay on the previous adapter, while a
     * later unregisterDataSetObserver goes to the new one.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
