/*
 * Backs a list ArrayAdapter with per-row wrapper objects built by reflection: each inflated row
 * gets a wrapper of class W, stored as its tag and reused when the row is recycled, and subclasses
 * fill it in bindRowItem. One or more layout resources are supported, indexed by view type. A
 * selection mixin tracks a single selected position, and changes to it trigger
 * notifyDataSetChanged. The wrapper constructor is found once at construction, preferring one
 * taking (Context, View) and falling back to one taking only View. Failures in constructor lookup,
 * wrapper creation, binding and recycling are logged rather than thrown.
 */
package nz.co.meldavia.android.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.meldavia.android.log.JSAAndroidLogger;
import nz.co.meldavia.android.log.JSALogger;
import nz.co.meldavia.android.util.JSAIntegerUtil;
import nz.co.meldavia.android.util.JSAObjectUtil;

public abstract class JSACustomArrayAdapter<T, W extends JSACustomRowWrapper> extends ArrayAdapter<T>
		implements
			AbsListView.RecyclerListener,
			JSAViewTypeIndexedAdapter {

	protected abstract void bindRowItem(W wrapper, T item);

	private final JSALogger logger;

	/**
	 * Indexed by getItemViewType; the first entry is also the layout given to ArrayAdapter itself.
	 */
	private final int[] layoutResIds;
	private final Class<W> wrapperClass;
	/**
	 * At most one of these two is set; if lookup fails both stay null, and getView then logs the
	 * failure and returns each row unbound.
	 */
	private Constructor<W> wrapperConstructorWithContext;
	private Constructor<W> wrapperConstructor;
	protected final LayoutInflater inflater;
	public final JSAAdapterSelectionMixin selectionMixin;

	public JSACustomArrayAdapter(Class<W> wrapperClass, Context context, int layoutResId, T[] objects) {
		this(wrapperClass, context, new int[]{layoutResId}, objects);
	}

	private JSACustomArrayAdapter(Class<W> wrapperClass, Context context, int[] layoutResId, T[] objects) {
		this(wrapperClass, context, layoutResId, objects, new JSAAndroidLogger());
	}

	@SuppressWarnings("unchecked")
	private JSACustomArrayAdapter(Class<W> wrapperClass, Context context, int[] layoutResId, T[] objects,
			@NonNull JSALogger logger) {
		// A null array becomes an empty one; ArrayAdapter keeps arrays as a fixed-size list, so
		// addItems cannot grow an adapter built this way.
		super(context, layoutResId[0], objects == null ? (T[]) new Object[0] : objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectionMixin = new JSAAdapterSelectionMixin();
		this.wrapperClass = wrapperClass;
		this.layoutResIds = layoutResId;
		this.logger = logger;
		initWrapperConstructor();
	}

	public JSACustomArrayAdapter(Class<W> wrapperClass, Context context, int layoutId, List<? extends T> list) {
		this(wrapperClass, context, new int[]{layoutId}, list);
	}

	public JSACustomArrayAdapter(Class<W> wrapperClass, Context context, int[] layoutIds, List<? extends T> list) {
		this(wrapperClass, context, layoutIds, list, new JSAAndroidLogger());
	}

	@SuppressWarnings("unchecked")
	private JSACustomArrayAdapter(Class<W> wrapperClass, Context context, int[] layoutIds, List<? extends T> list,
			@NonNull JSALogger logger) {
		// The unchecked cast lets the caller's list become the backing list; null becomes a new
		// ArrayList, so later adds work.
		super(context, layoutIds[0], list == null ? new ArrayList<T>() : (List<T>) list);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectionMixin = new JSAAdapterSelectionMixin();
		this.wrapperClass = wrapperClass;
		this.layoutResIds = layoutIds;
		this.logger = logger;
		initWrapperConstructor();
	}

	private void initWrapperConstructor() {
		try {
			// getDeclaredConstructor(View.class) throws NoSuchMethodException when no such
			// constructor exists, as with a non-static inner class, whose constructors take a
			// hidden outer-instance parameter.
			this.wrapperConstructorWithContext = JSAObjectUtil.findConstructor(this.wrapperClass, Context.class,
					View.class);
			if (this.wrapperConstructorWithContext != null) {
				// setAccessible lets private or package-private wrapper constructors be called.
				this.wrapperConstructorWithContext.setAccessible(true);
			} else {
				this.wrapperConstructor = this.wrapperClass.getDeclaredConstructor(View.class);
				this.wrapperConstructor.setAccessible(true);
			}
		} catch (Exception e) {
			// The failure is only logged; the adapter is still constructed.
			this.logger
					.logError("JSACustomArrayAdapter",
							"error initialising row wrapper constructor, ensure wrapper class is static: "
									+ this.wrapperClass, e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			// Only a newly inflated row picks its layout by view type; a recycled row is used as
			// passed in.
			row = this.inflater.inflate(this.layoutResIds[getItemViewType(position)], parent, false);
		}

		// A recycled row already carries its wrapper, so reflection runs once per inflated row.
		W wrapper = (W) row.getTag();
		if (wrapper == null) {
			try {
				if (this.wrapperConstructorWithContext != null) {
					wrapper = this.wrapperConstructorWithContext.newInstance(getContext(), row);
				} else {
					wrapper = this.wrapperConstructor.newInstance(row);
				}
				row.setTag(wrapper);
			} catch (Exception e) {
				this.logger.logError("JSACustomArrayAdapter",
						"error creating row wrapper, ensure wrapper class is static: " + this.wrapperClass, e);
				// The row is shown unbound when no wrapper can be built.
				return row;
			}
		}

		try {
			// updateRow catches its own RuntimeExceptions, but this outer catch also covers
			// subclasses that override it.
			updateRow(wrapper, position);
		} catch (RuntimeException e) {
			this.logger.logError("JSACustomArrayAdapter", "error updating row", e);
		}

		return row;
	}

	protected void updateRow(W wrapper, int position) {
		try {
			bindRowItem(wrapper, getItem(position));
		} catch (RuntimeException e) {
			this.logger.logError("JSACustomArrayAdapter", "error updating row", e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onMovedToScrapHeap(View row) {
		try {
			// A row whose wrapper creation failed has no tag, so recycleRow then receives null.
			W wrapper = (W) row.getTag();
			recycleRow(wrapper);
		} catch (Exception e) {
			this.logger.logError("JSACustomArrayAdapter", "error recycling row", e);
		}
	}

	/**
	 * A no-op hook for subclasses to release per-row resources.
	 */
	protected void recycleRow(W wrapper) {
	}

	public final void addItems(Collection<? extends T> items) {
		// A single reflective addAll call is tried first; if it fails, the items are added one at
		// a time.
		if (!tryAddAll(this, items)) {
			try {
				for (T item : items) {
					add(item);
				}
			} catch (UnsupportedOperationException e) {
				// Rethrown with guidance, because adding to an array-backed adapter throws
				// UnsupportedOperationException.
				throw new RuntimeException(
						"ArrayAdapter cannot be initialised with T[] and then have items added (Arrays.ArrayList is static). Initialise with List<T>.");
			}
		}
	}

	/**
	 * Adds the items through ArrayAdapter's addAll, looked up by reflection.
	 * 
	 * @return false if the call could not be made
	 */
	private static <T> boolean tryAddAll(ArrayAdapter<T> adapter, Collection<? extends T> items) {
		boolean result = true;
		try {
			// Any failure, including an exception thrown inside addAll and wrapped by invoke,
			// returns false; an array-backed adapter therefore reaches the per-item fallback,
			// which then throws.
			Method addAll = ArrayAdapter.class.getMethod("addAll", Collection.class);
			addAll.invoke(adapter, items);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	@Override
	public final List<Integer> getViewTypes() {
		return JSAIntegerUtil.toList(this.layoutResIds);
	}

	@Override
	public int getViewTypeCount() {
		// One view type per layout: two layouts give types 0 and 1.
		return this.layoutResIds.length;
	}

	/**
	 * Sets the selected position to a new value
	 */
	public final void toggleSelection(int position) {
		// Passing the current position again changes nothing, -1 deselects, and values below -1
		// are ignored; the list redraws only when the mixin reports a change.
		if (this.selectionMixin.setSelectedPosition(position)) {
			notifyDataSetChanged();
		}
	}

	public final void clearSelection() {
		// Redraws only when something was actually selected.
		if (this.selectionMixin.clearSelection()) {
			notifyDataSetChanged();
		}
	}
}
