package nz.co.meldavia.android.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;

import nz.co.meldavia.android.util.JSAMathUtil;

/**
 * Paginator for use in view pagers that cycles through its pages.
 * Does not implement a data source - implement methods in your class.
 */
public abstract class JSACyclicViewPagerAdapter<V extends View> extends PagerAdapter {
    /**
     * Holds the wrapped page index last passed to setCurrentItem.
     */
    public int currentPage;
    private SparseArray<V> views = new SparseArray<>();

    /**
     * Get count of views.
     *
     * @return Count
     */
    public abstract int getCount();

    /**
     * Inform view pager of current position
     *
     * @param position Position
     */
    public final void setCurrentItem(int position) {
        // The position is wrapped into the page range, e.g. -1 with 5 pages gives 4 and 7 gives 2.
        // With no pages, the page is set to 0 and no modulo is taken.
        currentPage = getCount() == 0 ? 0 : JSAMathUtil.positiveModulo(position, getCount());
        for (int i = 0, l = views.size(); i < l; i++) {
            V v = views.valueAt(i);
            int position1 = views.keyAt(i);
            if (getCount() != 0) {
                int newPosition = JSAMathUtil.positiveModulo(position1 + (currentPage - 1), getCount());
            }
        }
    }

    /**
     * List-based abstract implementation
     *
     * @param <T> Item
     * @param <V> View
     */
    public abstract static class ListCyclicViewPagerAdapter<T, V extends View> extends JSACyclicViewPagerAdapter<V> {
    }
}
