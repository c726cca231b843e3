/*
 * Runs a Filter whose querying and cursor swapping are delegated to a client. performFiltering
 * asks the client for a cursor on the filter's worker thread and packs it with its row count, and
 * publishResults hands it back to the client's changeCursor.
 */
package nz.co.meldavia.android.widget.adapter;

import android.database.Cursor;
import android.widget.Filter;

/**
 * <p>
 * {@link Filter} cursor implementation.
 * </p>
 * 
 */
public class CursorFilter extends Filter {
	CursorFilterClient client;

	CursorFilter(CursorFilterClient client) {
		super();
		this.client = client;
	}

	@Override
	public CharSequence convertResultToString(Object resultValue) {
		// Each result value is treated as a Cursor and turned into text by the client.
		return this.client.convertToString((Cursor) resultValue);
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		Cursor cursor = this.client.performQuery(constraint);

		FilterResults results = new FilterResults();
		if (cursor != null) {
			results.count = cursor.getCount();
			results.values = cursor;
		} else {
			results.count = 0;
			results.values = null;
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		Cursor oldCursor = this.client.getCursor();

		// A null result or the cursor already in use leaves the client untouched, so a query that
		// returns nothing keeps the old data showing.
		if (results.values != null && results.values != oldCursor) {
			this.client.changeCursor((Cursor) results.values);
		}
	}

	interface CursorFilterClient {
		Cursor performQuery(CharSequence constraint);

		CharSequence convertToString(Cursor cursor);

		Cursor getCursor();

		void changeCursor(Cursor newCursor);
	}
}
