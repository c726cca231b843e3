/*
 * Fills RecyclerView rows from a database Cursor, with getItemCount, getItemId and binding all
 * reading the current cursor, and subclasses supplying bindCursorToHolder for each row. A
 * dataValid flag gates that access; it is set when a cursor is attached or reports changed data,
 * and cleared when the cursor is invalidated or replaced by null. changeCursor swaps cursors,
 * moves both observers across and closes the old one. It is also the target of the CursorFilter
 * from getFilter, whose queries come from an optional FilterQueryProvider.
 */
package nz.co.meldavia.android.widget.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

public abstract class CursorRecyclerAdapter<VH extends JSACustomViewHolder> extends RecyclerView.Adapter
		implements
			Filterable,
			CursorFilter.CursorFilterClient {
	public abstract void bindCursorToHolder(VH holder, Cursor cursor);

	@SuppressWarnings("unchecked")
	@Override
	final public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		VH holder = (VH) viewHolder;
		// Binding with invalid data, or at a position the cursor cannot reach, fails loudly
		// instead of showing stale data.
		if (!this.dataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		// This moves the one shared cursor, so bindCursorToHolder must read its values before
		// anything else moves it.
		if (!this.cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}

		bindCursorToHolder(holder, this.cursor);
	}

	protected Cursor cursor;
	private boolean dataValid;
	private DataSetObserver dataSetObserver;
	private int idColumnIndex;
	private ChangeObserver changeObserver;
	private FilterQueryProvider filterQueryProvider;
	private CursorFilter cursorFilter;

	public CursorRecyclerAdapter(Cursor cursor) {
		final boolean cursorPresent = cursor != null;
		this.cursor = cursor;
		this.dataValid = cursorPresent;
		// An "_id" column is required; getColumnIndexOrThrow throws IllegalArgumentException when
		// it is missing.
		this.idColumnIndex = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
		this.changeObserver = new ChangeObserver();
		this.dataSetObserver = new MyDataSetObserver();
		if (cursorPresent) {
			if (this.changeObserver != null) {
				cursor.registerContentObserver(this.changeObserver);
			}
			if (this.dataSetObserver != null) {
				cursor.registerDataSetObserver(this.dataSetObserver);
			}
		}
	}

	@Override
	final public int getItemCount() {
		if (this.dataValid && this.cursor != null) {
			return this.cursor.getCount();
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when there is no valid data or the position is out of range.
		if (this.dataValid && this.cursor != null && this.cursor.moveToPosition(position)) {
			return this.cursor.getLong(this.idColumnIndex);
		} else {
			return 0;
		}
	}

	@Override
	final public Cursor getCursor() {
		return this.cursor;
	}

	@Override
	final public void changeCursor(Cursor cursor) {
		Cursor old = null;
		// The count is read before the swap so that switching to null can report removal of the
		// rows previously shown.
		final int oldCount = getItemCount();
		// Passing the current cursor does nothing: it is not re-registered, notified or closed.
		final boolean sameCursor = cursor == this.cursor;
		if (!sameCursor) {
			old = this.cursor;
			final boolean oldCursorNotNull = old != null;
			if (oldCursorNotNull) {
				if (this.changeObserver != null) {
					old.unregisterContentObserver(this.changeObserver);
				}
				if (this.dataSetObserver != null) {
					old.unregisterDataSetObserver(this.dataSetObserver);
				}
			}
			this.cursor = cursor;
			final boolean notNull = cursor != null;
			if (notNull) {
				if (this.changeObserver != null) {
					cursor.registerContentObserver(this.changeObserver);
				}
				if (this.dataSetObserver != null) {
					cursor.registerDataSetObserver(this.dataSetObserver);
				}
				// A replacement cursor must also have an "_id" column.
				this.idColumnIndex = cursor.getColumnIndexOrThrow("_id");
				this.dataValid = true;
				// notify the observers about the new cursor
				notifyDataSetChanged();
			} else {
				// With no cursor, every previously shown row is reported removed.
				this.idColumnIndex = -1;
				this.dataValid = false;
				// notify the observers about the lack of a data set
				notifyItemRangeRemoved(0, oldCount);
			}
		}
		// The replaced cursor is closed, so callers must not keep using it.
		if (old != null && old != cursor) {
			old.close();
		}
	}

	@Override
	final public CharSequence convertToString(Cursor cursor) {
		// The text comes from Cursor.toString, not from any column value.
		return cursor == null ? "" : cursor.toString();
	}

	@Override
	final public Cursor performQuery(CharSequence constraint) {
		// Without a provider, the current cursor comes back, and publishResults then ignores it as
		// unchanged.
		if (this.filterQueryProvider != null) {
			return this.filterQueryProvider.runQuery(constraint);
		} else {
			return this.cursor;
		}
	}

	@Override
	public Filter getFilter() {
		if (this.cursorFilter == null) {
			this.cursorFilter = new CursorFilter(this);
		}
		return this.cursorFilter;
	}

	class ChangeObserver extends ContentObserver {
		public ChangeObserver() {
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		/**
		 * Content changes do nothing here; rows refresh only through MyDataSetObserver when the
		 * cursor reports changed or invalid data.
		 */
		@Override
		public void onChange(boolean selfChange) {
		}
	}

	class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Marks the data usable again and redraws every row.
			CursorRecyclerAdapter.this.dataValid = true;
			CursorRecyclerAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			// The count must be read before clearing the flag, because getItemCount returns 0 once
			// dataValid is false.
			final int oldCount = CursorRecyclerAdapter.this.getItemCount();
			CursorRecyclerAdapter.this.dataValid = false;
			CursorRecyclerAdapter.this.notifyItemRangeRemoved(0, oldCount);
		}
	}
}
