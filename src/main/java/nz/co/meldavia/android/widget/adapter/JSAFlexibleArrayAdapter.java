package nz.co.meldavia.android.widget.adapter;

import android.content.Context;

import java.util.List;

/**
 * Flexible array adapter that allows building views made with well-formed wrappers on a per-type basis
 *
 * @param <T> Type of item in collection
 * @param <W> Type of wrapper for row views
 */
public class JSAFlexibleArrayAdapter<T, W extends JSACustomRowWrapper> extends JSACustomArrayAdapter<T, W> {
    protected JSAFlexibleArrayAdapter() {
        // The raw-type casts select a single superclass constructor even though every argument is
        // null or zero.
        super((Class) null, (Context) null, 0, (List) null);
    }

    /**
     * Final and empty, so subclasses of this adapter cannot bind rows per item here.
     */
    @Override
    protected final void bindRowItem(W wrapper, T item) {
    }
}
