/*
 * Merges several child adapters and answers sticky-header queries by finding the child that owns a
 * merged position and passing it that child's local position. A child that does not implement the
 * matching header interface, or a position with no owning child, gives false or a null header
 * view.
 */
package nz.co.meldavia.android.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import nz.co.meldavia.android.widget.JSACategoryHeaderListWrapper;

public class JSACategoryListAdapter extends JSAMergeAdapter implements
		JSACategoryHeaderListWrapper.NewViewListAdapter,
		JSACategoryHeaderListWrapper.StickyListAdapter {

	public JSACategoryListAdapter() {
		super();
	}

	@Override
	final public boolean isSticky(int position) {
		JSAViewTypeIndexedAdapter adapter = getAdapterForPosition(position);
		if (adapter == null) {
			return false;
		} else if (!(adapter instanceof JSACategoryHeaderListWrapper.StickyListAdapter)) {
			return false;
		} else {
			// The child sees positions counted from its own first row, not from the start of the
			// merged list.
			int localPosition = getLocalPosition(position);
			return ((JSACategoryHeaderListWrapper.StickyListAdapter) adapter).isSticky(localPosition);
		}
	}

	@Override
	final public View newHeaderView(int position, ViewGroup parent) {
		JSAViewTypeIndexedAdapter adapter = getAdapterForPosition(position);
		if (adapter == null) {
			return null;
		} else if (!(adapter instanceof JSACategoryHeaderListWrapper.NewViewListAdapter)) {
			return null;
		} else {
			int localPosition = getLocalPosition(position);
			return ((JSACategoryHeaderListWrapper.NewViewListAdapter) adapter).newHeaderView(localPosition, parent);
		}
	}

}
