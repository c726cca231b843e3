package nz.co.meldavia.android.widget.adapter;

/**
 * Flexible cursor adapter
 *
 * @param <T> Item
 * @param <W> View type
 */
public class JSAFlexibleCursorAdapter<T, W extends JSACustomRowWrapper> extends JSACustomCursorAdapter<W> {
}
