/*
 * Abstract and with no members of its own; all behaviour comes from JSAPagerAdapter.
 */
package nz.co.meldavia.android.app;

import nz.co.meldavia.android.widget.adapter.JSAPagerAdapter;

public abstract class JSAFragmentPagerAdapter extends JSAPagerAdapter
{

}
