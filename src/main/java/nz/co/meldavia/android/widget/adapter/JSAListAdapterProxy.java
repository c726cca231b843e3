/*
 * Forwards the ListAdapter enabled-state queries to the wrapped adapter, which must be a
 * ListAdapter or the cast throws ClassCastException.
 */
package nz.co.meldavia.android.widget.adapter;

import android.widget.ListAdapter;

/**
 * View type indexed list adapter proxy
 */
public class JSAListAdapterProxy extends JSAAdapterProxy implements ListAdapter {
    @Override
    public boolean areAllItemsEnabled() {
        return ((ListAdapter) super.getAdapter()).areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int i) {
        return ((ListAdapter) super.getAdapter()).isEnabled(i);
    }
}
