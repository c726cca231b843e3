/*
 * Listens to a zoomable image on one page and switches paging for the pager: while the current
 * page's image reports it is on an edge, paging is disabled, otherwise enabled.
 */
package nz.co.meldavia.android.widget.adapter;

import nz.co.meldavia.android.widget.JSAZoomImageView;

class PageZoomListener implements JSAZoomImageView.ZoomImageViewListener {

    JSAPageEnabledPagerAdapter pagerAdapter;
    int position;
    JSAZoomImageView zoomImageView;
    float zoomScale;

    @Override
    public final void onEdgeStateChanged(boolean isOnEdge) {

        JSAPageEnabledPagerAdapter pagerAdapter = this.pagerAdapter;
        int tag = this.position;

        // Events from pages other than the current item are ignored.
        if (pagerAdapter.pager.getCurrentItem() == tag) {
            pagerAdapter.pager.setPagingEnabled(!isOnEdge);
        }

    }

    @Override
    public final boolean isInterceptingScroll() {

        // Resets the scale factors from the initial factor, the last one multiplied by zoomScale,
        // and always answers true.
        zoomImageView.setScaleFactors(zoomImageView.getInitialScaleFactor(),
                zoomImageView.getInitialScaleFactor(), zoomImageView.getInitialScaleFactor() * zoomScale);
        return true;
    }
}
