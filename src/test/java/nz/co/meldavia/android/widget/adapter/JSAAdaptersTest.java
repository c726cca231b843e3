/*
 * Robolectric tests for the list and recycler adapters and item decorations in this package. Each
 * test builds an adapter from the small helper types at the top and checks the rows, positions or
 * offsets it produces. Texts binds strings into Row wrappers, StickyTexts marks its first row
 * sticky, HeaderTexts builds header views from getView, and Labels is a plain RecyclerView adapter
 * of 50-pixel rows. All tests share one application context and a FrameLayout parent for
 * inflation. recycler() lays a RecyclerView out before any assertion reads its children.
 */
package nz.co.meldavia.android.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import nz.co.meldavia.android.widget.JSACategoryHeaderListWrapper;
import nz.co.meldavia.android.widget.adapter.decorator.JSADividerDecoration;
import nz.co.meldavia.android.widget.adapter.decorator.JSAInsetDecoration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSAAdaptersTest {

    /**
     * Row.class is handed to the adapters, which bind through a Row. It finds text1 once, in the
     * constructor, so bindRowItem and bindRow can set the text directly.
     */
    public static class Row extends JSACustomRowWrapper {
        final TextView text;

        public Row(View row) {
            super(row);
            text = (TextView) row.findViewById(android.R.id.text1);
        }
    }

    static class Texts extends JSACustomArrayAdapter<String, Row> {
        Texts(Context context, int layout, String... items) {
            // The items are copied into a new ArrayList because Arrays.asList alone is fixed-size,
            // and the tests add to and clear the adapter.
            super(Row.class, context, layout, new ArrayList<>(Arrays.asList(items)));
        }

        @Override
        protected void bindRowItem(Row row, String item) {
            row.text.setText(item);
        }
    }

    static class StickyTexts extends Texts implements JSACategoryHeaderListWrapper.StickyListAdapter {
        StickyTexts(Context context, String... items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public boolean isSticky(int position) {
            // Only the first row is sticky, so when a StickyTexts sits inside a category adapter,
            // its first item is the category's header.
            return position == 0;
        }
    }

    static class HeaderTexts extends StickyTexts implements JSACategoryHeaderListWrapper.NewViewListAdapter {
        HeaderTexts(Context context, String... items) {
            super(context, items);
        }

        @Override
        public View newHeaderView(int position, ViewGroup parent) {
            // The header is a fresh row from getView with no convertView, so it is a separate view
            // from the list's own row at that position.
            return getView(position, null, parent);
        }
    }

    /** A plain recycler adapter of fixed-height text rows. */
    static class Labels extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Fixed-size list, which is fine because Labels never changes its items.
         */
        final List<String> items;

        Labels(String... items) {
            this.items = Arrays.asList(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // The fixed 50-pixel height lets the decoration tests compare exact edges: without
            // offsets, row 0 spans 0 to 50 and row 1 spans 50 to 100.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * getView needs a parent to inflate against, and one shared FrameLayout serves every test.
     */
    private final ViewGroup parent = new FrameLayout(context);

    private String text(View row) {
        // findViewById also matches the view itself, so this works when text1 is the row's root
        // view.
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * RecyclerView only creates children during layout, so one exact measure and layout pass runs
     * after the decoration and adapter are set. At 800 pixels high, 16 rows of 50 fit, so every
     * Labels row in these tests becomes a child.
     */
    private RecyclerView recycler(RecyclerView.Adapter adapter, RecyclerView.ItemDecoration decoration) {
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        if (decoration != null) view.addItemDecoration(decoration);
        view.setAdapter(adapter);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 800);
        return view;
    }

    @Test
    public void arrayAdapterBindsRowsThroughItsWrapper() {
        Texts adapter = new Texts(context, android.R.layout.simple_list_item_1, "x", "y");
        // addItems appends, so "z" lands at position 2 after "x" and "y".
        adapter.addItems(Arrays.asList("z"));

        View row = adapter.getView(2, null, parent);
        assertEquals("z", text(row));
        // Passing the row back as convertView must return the same view, rebound to item 0.
        assertSame(row, adapter.getView(0, row, parent));
        assertEquals("x", text(row));
    }

    @Test
    public void selectionMixinKeepsOneSelectedRowAndRefreshesOnlyOnChange() {
        Texts adapter = new Texts(context, android.R.layout.simple_list_item_1, "x", "y");
        // A one-element array lets the anonymous observer increment a count captured as final.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        adapter.toggleSelection(1);
        // The second toggle of the already selected row is expected to change nothing: the row
        // stays selected and observers hear only one change.
        adapter.toggleSelection(1);
        assertEquals(1, adapter.selectionMixin.getSelectedPosition());
        assertEquals(1, changes[0]);
        // Clearing resets the position to -1 and counts as a change, which takes the count to 2.
        adapter.clearSelection();
        assertEquals(-1, adapter.selectionMixin.getSelectedPosition());
        assertEquals(2, changes[0]);
    }

    @Test
    public void cursorAdapterBindsEachCursorRow() {
        // getItemId(1) is expected to return 9, the _id of the second row, while bindRow reads the
        // name from column 1.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        cursor.addRow(new Object[]{7, "Auckland"});
        cursor.addRow(new Object[]{9, "Wellington"});
        JSACustomCursorAdapter<Row> adapter = new JSACustomCursorAdapter<Row>(Row.class, context, android.R.layout.simple_list_item_1, cursor) {
            @Override
            protected void bindRow(Row row, Cursor c) {
                row.text.setText(c.getString(1));
            }
        };

        assertEquals("Wellington", text(adapter.getView(1, null, parent)));
        assertEquals(9, adapter.getItemId(1));
    }

    @Test
    public void mergeAdapterOffsetsPositionsByTheAdaptersBefore() {
        JSAMergeAdapter merged = new JSAMergeAdapter();
        merged.addAdapter(new Texts(context, android.R.layout.simple_list_item_1, "a0", "a1"));
        merged.addAdapter(new Texts(context, android.R.layout.simple_list_item_1, "b0", "b1", "b2"));

        // The first adapter holds positions 0 and 1, so position 3 maps to local position 1 of the
        // second adapter, "b1".
        assertEquals(5, merged.getCount());
        assertEquals("b1", merged.getItem(3));
        assertEquals("b1", text(merged.getView(3, null, parent)));
    }

    @Test
    public void viewTypeIndexedAdaptersGetOneMergedTypePerLayout() {
        JSAMergeAdapter merged = new JSAMergeAdapter();
        merged.addAdapter(new Texts(context, android.R.layout.simple_list_item_1, "a0"));
        merged.addAdapter(new Texts(context, android.R.layout.simple_list_item_activated_1, "b0"));
        merged.addAdapter(new Texts(context, android.R.layout.simple_list_item_1, "c0"));

        // Three adapters over two layouts give two view types. The first and third use
        // simple_list_item_1 and share type 0.
        assertEquals(2, merged.getViewTypeCount());
        assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(merged.getItemViewType(0), merged.getItemViewType(1), merged.getItemViewType(2)));
    }

    @Test
    public void mergeRecyclerAdapterShowsTheSecondAdaptersRowsAfterTheFirst() {
        JSAMergeRecyclerAdapter<Labels> merged = new JSAMergeRecyclerAdapter<>(context);
        merged.addAdapter(new Labels("a0", "a1"));
        merged.addAdapter(new Labels("b0", "b1", "b2"));
        RecyclerView view = recycler(merged, null);

        // All five rows fit in the 800-pixel height, so each is a child, and child 3 is "b1" from
        // the second adapter.
        assertEquals(5, view.getChildCount());
        assertEquals("b1", ((TextView) view.getChildAt(3)).getText().toString());
    }

    @Test
    public void categoryAdapterAsksTheOwningAdapterAtItsLocalPosition() {
        JSACategoryListAdapter adapter = new JSACategoryListAdapter();
        adapter.addAdapter(new Texts(context, android.R.layout.simple_list_item_1, "a0", "a1"));
        adapter.addAdapter(new StickyTexts(context, "header", "b1"));

        // Position 0 belongs to Texts, which is not a StickyListAdapter. Position 2 is local 0 of
        // StickyTexts and so is sticky, while position 3 is local 1 and is not.
        assertFalse(adapter.isSticky(0));
        assertTrue(adapter.isSticky(2));
        assertFalse(adapter.isSticky(3));
    }

    @Test
    public void categoryHeaderWrapperShowsTheStickyHeaderUntilTheDataLosesIt() {
        HeaderTexts adapter = new HeaderTexts(context, "header", "b1");
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        JSACategoryHeaderListWrapper wrapper = new JSACategoryHeaderListWrapper(context) {};

        wrapper.setList(list);
        // setList shows the adapter's sticky first item as the wrapper's only child.
        assertEquals(1, wrapper.getChildCount());
        assertEquals("header", text(wrapper.getChildAt(0)));
        // clear notifies the adapter's observers. The wrapper is expected to drop the header in
        // response, with no further call from the test.
        adapter.clear();
        assertEquals(0, wrapper.getChildCount());
        wrapper.setList(null);
        ListView other = new ListView(context);
        other.setAdapter(new HeaderTexts(context, "next"));
        // After detaching with setList(null), a new list is expected to bring its own header.
        wrapper.setList(other);
        assertEquals("next", text(wrapper.getChildAt(0)));
    }

    @Test
    public void listAdapterProxyForwardsToTheWrappedAdapter() {
        JSAListAdapterProxy proxy = new JSAListAdapterProxy();
        proxy.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")) {
            // isEnabled is overridden so the test can see the proxy forward it instead of
            // answering true for every row.
            @Override
            public boolean isEnabled(int position) {
                return position != 1;
            }
        });

        assertEquals(2, proxy.getCount());
        assertEquals("b", proxy.getItem(1));
        assertFalse(proxy.isEnabled(1));
        assertEquals("b", ((TextView) proxy.getView(1, null, parent)).getText().toString());
    }

    @Test
    public void dividerDecorationLeavesRoomForTheDividerBelowEachRow() {
        JSADividerDecoration divider = new JSADividerDecoration(context, 1);
        RecyclerView view = recycler(new Labels("a", "b"), divider);
        Rect offsets = new Rect();
        // The offsets are queried directly for child 0 with a null State. The laid-out gap between
        // rows 0 and 1 must equal that bottom offset.
        divider.getItemOffsets(offsets, view.getChildAt(0), view, null);

        assertTrue(offsets.bottom > 0);
        assertEquals(view.getChildAt(0).getBottom() + offsets.bottom, view.getChildAt(1).getTop());
        // Draws the list, and with it the decoration, into a 300 by 800 bitmap. Nothing is
        // asserted afterwards, so the test only needs the drawing pass to finish without throwing.
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(300, 800, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void insetDecorationInsetsRowsAndLetsTheLookupOverride() {
        // Row 0's lookup returns a top of 30, which replaces the default, so the row starts at 30.
        // Row 1 gets null and falls back to the default 10, which shows as a 10-pixel gap above
        // it.
        JSAInsetDecoration insets = new JSAInsetDecoration(0, 10, 0, 0, new JSAInsetDecoration.InsetLookup() {
            @Override
            public Rect getInsets(RecyclerView.ViewHolder holder) {
                return holder.getAdapterPosition() == 0 ? new Rect(0, 30, 0, 0) : null;
            }
        });
        RecyclerView view = recycler(new Labels("a", "b"), insets);

        assertEquals(30, view.getChildAt(0).getTop());
        assertEquals(view.getChildAt(0).getBottom() + 10, view.getChildAt(1).getTop());
    }
}
