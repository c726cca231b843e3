package nz.co.meldavia.android.widget.adapter;

/**
 * Flexible adapter row
 *
 * @param <T> Item
 * @param <W> View type
 */
public interface JSAFlexibleRow<T, W extends JSACustomRowWrapper> {
}
