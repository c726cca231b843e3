package nz.co.meldavia.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

import nz.co.meldavia.android.widget.adapter.JSACyclicViewPagerAdapter;

/**
 * Pager with three items where item 1 is always the visible middle. Moving to item 0 or 2 shifts
 * the adapter's page and snaps back to 1.
 */
public class JSACyclicViewPager extends JSAViewPager {

    public JSACyclicViewPager(Context context) {
        super(context);
        // A limit of 1 keeps both neighbours of the middle item alive, so either direction can be
        // swiped.
        this.setOffscreenPageLimit(1);
        // Re-centres on the middle item after each swipe.
        OnCyclicPageChangeListener listener = new OnCyclicPageChangeListener();
        listener.pager = this;
        this.addOnPageChangeListener(listener);
    }

    public void setAdapter(JSACyclicViewPagerAdapter<?> adapter) {
        super.setAdapter(adapter);
        // Starting on the middle item leaves a neighbour on each side.
        this.setCurrentItem(1, false);
    }

    @Override
    public JSACyclicViewPagerAdapter<?> getAdapter() {
        return (JSACyclicViewPagerAdapter<?>) super.getAdapter();
    }

    // The page index tracked by the adapter, or -1 without an adapter
    public int getCurrentPageIndex() {
        return this.getAdapter() == null ? -1 : this.getAdapter().currentPage;
    }

    public void setCurrentPageIndex(int position) {
        if (this.getAdapter() != null) {
            // Only the adapter's page changes. The pager's own item stays where it is.
            this.getAdapter().setCurrentItem(position);
        }
    }

    public static class OnCyclicPageChangeListener implements ViewPager.OnPageChangeListener {

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Fields
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // The Cyclic ViewPager binded to this listener
        private JSACyclicViewPager pager;


        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // OnPageChangeListener
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        // On a value of 0, shifts the adapter's page by the side the pager moved to and re-centres
        // the pager on the middle item
        @Override
        public final void onPageScrollStateChanged(int position) {
            if (position == 0 && this.pager.getAdapter() != null) {
                // Move on
                if (this.pager.getCurrentItem() == 0) {
                    // The adapter must be updated before re-centring, because after
                    // setCurrentItem(1) the side that was reached is lost. Positions other than 0
                    // and 2 leave the page unchanged.
                    this.pager.getAdapter().setCurrentItem(this.pager.getAdapter().currentPage - 1);
                } else if (this.pager.getCurrentItem() == 2) {
                    this.pager.getAdapter().setCurrentItem(this.pager.getAdapter().currentPage + 1);
                }

                // Return to the middle item without animation
                this.pager.setCurrentItem(1, false);
            }
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public final void onPageSelected(int state) { }

    }

}
