package nz.co.meldavia.android.widget.adapter;

import android.view.View;

/**
 * Holds the views of one list row. The array and cursor adapters create one per row view through
 * a (View) constructor and keep it in the row's tag.
 */
public abstract class JSACustomRowWrapper {
    protected final View mRow;

    protected JSACustomRowWrapper(View row) {
        mRow = row;
    }
}
