/*
 * Pager adapter base holding the pager whose paging PageZoomListener switches.
 */
package nz.co.meldavia.android.widget.adapter;

import nz.co.meldavia.android.widget.JSAPageEnabledViewPager;

public abstract class JSAPageEnabledPagerAdapter extends JSAPagerAdapter {

    JSAPageEnabledViewPager pager;

}
