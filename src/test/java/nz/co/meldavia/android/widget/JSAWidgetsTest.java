/*
 * Exercises the widget package. Each test builds a view directly, often with a Robolectric
 * attribute set, sizes it with the layout helper, and drives it with synthesized touches or direct
 * calls. It covers font views that get typefaces from a JSAFontCache application, text that
 * shrinks to fit, a clearable edit text, checkable and pressed/selected/disabled views, image zoom
 * and drag, non-scrolling lists and grids, a one-row grid, a scroll view that passes taps through,
 * frames that show one child, a file picker and a PIN entry widget. Two tests use native graphics
 * so that text widths come from real glyph measurement.
 */
package nz.co.meldavia.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import nz.co.meldavia.android.R;
import nz.co.meldavia.android.widget.adapter.JSAPagerAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class JSAWidgetsTest {

    /** An application that hands out typefaces, as the app's own application does. */
    public static class FontCacheApp extends Application implements JSAFontCache {
        final List<String> requested = new ArrayList<>();
        /**
         * One typeface answers every request; it is bold italic, unlike the default, so the
         * assertSame checks are meaningful.
         */
        final Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);

        @Override
        public Typeface getTypeface(Context context, String assetPath) {
            requested.add(assetPath);
            return typeface;
        }
    }

    /**
     * The application context; the font test's Config turns it into a FontCacheApp.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the given size whatever the content wants, and the layout then places
     * the view at the origin, as a parent would.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Down time and event time are both now, for a single pointer with no meta state.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * An adapter of rows "item 0", "item 1" and so on, using the platform's one-line list item.
     */
    private ArrayAdapter<String> items(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add("item " + i);
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list);
    }

    @Test
    @Config(application = FontCacheApp.class)
    public void fontViewsTakeTheTypefaceNamedInTheLayout() {
        FontCacheApp app = (FontCacheApp) context;
        JSAFontTextView text = new JSAFontTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.jsaTypeface, "fonts/National-Light.otf").build());
        JSAFontButton button = new JSAFontButton(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.jsaTypeface, "fonts/National-Bold.otf").build());
        JSALazyStateButton lazy = new JSALazyStateButton(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.jsaTypeface, "fonts/National-Medium.otf").build());

        // Each view asked for its jsaTypeface path once, in construction order.
        assertEquals(Arrays.asList("fonts/National-Light.otf", "fonts/National-Bold.otf", "fonts/National-Medium.otf"), app.requested);
        assertSame(app.typeface, text.getTypeface());
        assertSame(app.typeface, button.getTypeface());
        assertSame(app.typeface, lazy.getTypeface());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fitTextViewShrinksTheTextToFitItsWidthAndGrowsBackForAShortOne() {
        JSAFontFitTextView view = new JSAFontFitTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "100px").build());
        view.setText("Hello wide world");
        // At 100px this text is too wide for a 300-pixel width.
        layout(view, 300, 200);

        // The text measured at the size the view settled on.
        float width = Layout.getDesiredWidth(view.getText(), view.getPaint());
        assertTrue("size " + view.getTextSize(), view.getTextSize() < 100);
        // The text fits within 300 but measures over 280, so the view shrank until the text nearly
        // filled the width, not far below it.
        assertTrue("width " + width, width < 300 && width > 280);

        // The reused view gets a short text without another layout. It is expected to end at the
        // same size as a fresh view laid out with that text, so it does not stay at the shrunken
        // size.
        view.setText("Napier");
        JSAFontFitTextView fresh = new JSAFontFitTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "100px").build());
        fresh.setText("Napier");
        layout(fresh, 300, 200);
        assertEquals(fresh.getTextSize(), view.getTextSize(), 0.01);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fontTextViewWithAFixedXScaleShrinksAWideTextWithinItsSizeScale() {
        JSAFontTextView view = new JSAFontTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "100px")
                .addAttribute(R.attr.jsaTextSizeScaleMin, "0.5").build());
        view.setText("Hello wide world");
        layout(view, 300, 200);

        assertTrue("size " + view.getTextSize(), view.getTextSize() < 100 && view.getTextSize() >= 50);
        // The horizontal text scale stays at 1, so the fit comes from the size alone, not from
        // squeezing the glyphs.
        assertEquals(1f, view.getTextScaleX(), 0);
    }

    @Test
    public void clearableEditTextClearsWhenItsIconIsTouched() {
        JSAClearableEditText edit = new JSAClearableEditText(context);
        edit.setLayoutParams(new android.view.ViewGroup.LayoutParams(400, 100));
        // With clear mode 3, the icon is absent while the field is empty and appears once it has
        // text.
        edit.setClearMode(3);
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("query");
        assertNotNull(edit.getCompoundDrawables()[2]);
        layout(edit, 400, 100);

        // A down at x 395 in the 400-wide field lands on the right-hand icon; the text is cleared
        // on the down alone, with no up needed.
        edit.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 395, 50));

        assertEquals("", edit.getText().toString());
        // The icon goes away again once the field is empty.
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void checkableLayoutSwapsBackgroundAndStateWhenChecked() {
        JSACheckableLayout.LinearLayout layout = new JSACheckableLayout.LinearLayout(context, null);
        ColorDrawable normal = new ColorDrawable(0xFFFFFFFF);
        ColorDrawable checked = new ColorDrawable(0xFF00FF00);
        layout.setBackground(normal);
        layout.setCheckedBackgroundDrawable(checked);

        // Toggling from unchecked shows the checked background and adds state_checked to the
        // drawable state.
        layout.toggle();
        assertSame(checked, layout.getBackground());
        // The values are boxed because Arrays.asList on an int[] would give a one-element list
        // holding the array.
        assertTrue(Arrays.toString(layout.getDrawableState()),
                Arrays.asList(box(layout.getDrawableState())).contains(android.R.attr.state_checked));
        layout.setChecked(false);
        // Unchecking restores the exact background object that was set before.
        assertSame(normal, layout.getBackground());
    }

    private static Integer[] box(int[] values) {
        Integer[] boxed = new Integer[values.length];
        for (int i = 0; i < values.length; i++) boxed[i] = values[i];
        return boxed;
    }

    @Test
    public void lazyStateViewsTintWhenPressedOrSelectedAndFadeWhenDisabled() {
        int pressed = context.getResources().getColor(R.color.JSALazyStateImageView_pressed_filter);
        int selected = context.getResources().getColor(R.color.JSALazyStateImageView_selected_filter);
        JSALazyStateButton button = new JSALazyStateButton(context, null);
        button.setBackground(new ColorDrawable(0xFF0000FF));
        button.setPressed(true);
        // Pressing applies the pressed colour to the background with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(pressed, PorterDuff.Mode.SRC_ATOP), button.getBackground().getColorFilter());

        JSALazyStateImageView image = new JSALazyStateImageView(context, null);
        image.setSelected(true);
        // Selecting tints the image itself with the selected colour.
        assertEquals(new PorterDuffColorFilter(selected, PorterDuff.Mode.SRC_ATOP), image.getColorFilter());
        image.setEnabled(false);
        // Disabling sets the image alpha to the value from the integer resource.
        assertEquals(context.getResources().getInteger(R.integer.JSALazyStateImageView_disabled_alpha), image.getImageAlpha());
    }

    @Test
    public void zoomImageViewFitsTheImageAndDragsIt() {
        JSAZoomImageView view = new JSAZoomImageView(context, null);
        view.setInitialScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setZoomInteractionEnabled(true);
        // The view gets its 200×200 size before the bitmap arrives.
        layout(view, 200, 200);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        // FIT_CENTER on a 100×50 bitmap in 200×200 scales by min(200/100, 200/50) = 2, giving
        // 200×100.
        assertEquals(2f, m[Matrix.MSCALE_X], 0.001f);
        // The 100-pixel-high image is centred in 200 pixels, so it is offset by (200 − 100) / 2 =
        // 50.
        assertEquals(50f, m[Matrix.MTRANS_Y], 0.001f);

        view.setScaleFactors(4, 4, 1);
        // Dragging from x 100 to x 40 moves the finger 60 pixels left.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 100));
        view.getImageMatrix().getValues(m);
        assertEquals(4f, m[Matrix.MSCALE_X], 0.001f);
        // At scale 4, the drag leaves the image translated to −60 on x.
        assertEquals(-60f, m[Matrix.MTRANS_X], 0.001f);
    }

    @Test
    public void nonScrollingListAndGridMeasureAllTheirRowsAndKeepMoves() {
        // A plain ListView measured with an UNSPECIFIED height reports about one row, and the test
        // uses that height as the row height.
        ListView plain = new ListView(context);
        plain.setAdapter(items(5));
        JSANonScrollingListView list = new JSANonScrollingListView(context, null);
        list.setAdapter(items(5));
        JSANonScrollingGridView grid = new JSANonScrollingGridView(context, null);
        grid.setNumColumns(2);
        grid.setAdapter(items(6));
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        plain.measure(width, unspecified);
        list.measure(width, unspecified);
        grid.measure(width, unspecified);

        int row = plain.getMeasuredHeight();
        // Five rows, allowing 5 pixels of slack.
        assertTrue(list.getMeasuredHeight() + " vs row " + row, list.getMeasuredHeight() >= 5 * row - 5);
        // Six items in two columns make three rows.
        assertTrue(grid.getMeasuredHeight() + " vs row " + row, grid.getMeasuredHeight() >= 3 * row - 5);
        // Both views report move events as handled.
        assertTrue(list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10)));
        assertTrue(grid.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10)));
    }

    @Test
    public void singleLineGridStretchesItsChildrenToItsHeight() {
        JSASingleLineGridView grid = new JSASingleLineGridView(context, null);
        grid.setNumColumns(3);
        grid.setMaximiseChildHeight(true);
        grid.setAdapter(items(3));
        layout(grid, 300, 80);

        assertEquals(3, grid.getChildCount());
        // The grid is 80 pixels high, and with child maximising on, the last child's layout height
        // is set to 80.
        assertEquals(80, grid.getChildAt(2).getLayoutParams().height);
    }

    @Test
    public void touchPassScrollViewHandsTapsButNotDragsToItsChild() {
        JSATouchPassHorizontalScrollView scroll = new JSATouchPassHorizontalScrollView(context, null);
        View child = new View(context);
        final List<Integer> actions = new ArrayList<>();
        child.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actions.add(event.getActionMasked());
                return true;
            }
        });
        // A 1000-pixel-wide child inside a 300-pixel-wide view leaves room to scroll horizontally.
        scroll.addView(child, 1000, 100);
        layout(scroll, 300, 100);

        scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        // A tap without movement reaches the child as a down followed by an up.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), actions);
        actions.clear();
        scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 50));
        scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 50));
        scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        // After a 50-pixel horizontal drag, the child has seen only the down; the scroll view
        // keeps the move and the up.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN), actions);
    }

    @Test
    public void animatingFramesShowOnlyTheChildAtTheirIndex() {
        JSAAnimatingFrameLayout frame = new JSAAnimatingFrameLayout(context, null);
        for (int i = 0; i < 3; i++) frame.addView(new View(context));
        frame.setIndex(2);
        // Every child except the one at the index is INVISIBLE rather than GONE.
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), visibilities(frame));

        // The pager is hosted by a set-up activity, and the main looper is idled after attaching
        // so queued work runs before setIndex.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSAAnimatingPagerFrameLayout pager = new JSAAnimatingPagerFrameLayout(activity, null);
        pager.setAdapter(new JSAPagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                // The page is added to the container and returned as its own key, which
                // isViewFromObject compares by identity.
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setIndex(1);

        // The pager's children follow the adapter positions, and only position 1 is visible.
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), visibilities(pager));
        // Each pager child is a container holding its page, and child 1 holds "page 1".
        assertEquals("page 1", ((TextView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0)).getText().toString());
    }

    private static List<Integer> visibilities(ViewGroup group) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) result.add(group.getChildAt(i).getVisibility());
        return result;
    }

    /** A picker over the given list and confirm button that records what it hands on. */
    private JSAFilePicker filePicker(ListView list, Button confirm, final List<File> picked) {
        // The picker is expected to find its list and confirm button by these ids. onFinishInflate
        // is called directly because the views are added by hand, not inflated.
        JSAFilePicker picker = new JSAFilePicker(context, null);
        list.setId(android.R.id.list);
        confirm.setId(android.R.id.button1);
        picker.addView(list);
        picker.addView(confirm);
        picker.onFinishInflate();
        picker.setListener(new JSAFilePicker.Listener() {
            @Override
            public void onFileSelected(File file) {
                picked.add(file);
            }
        });
        return picker;
    }

    @Test
    public void filePickerOpensFoldersAndHandsOnThePickedFile() throws Exception {
        // External storage holds a "docs" folder and "a.txt"; docs holds "trip.gpx".
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        assertTrue(docs.mkdirs());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "a.txt").createNewFile());
        File trip = new File(docs, "trip.gpx");
        assertTrue(trip.createNewFile());
        ListView list = new ListView(context);
        Button confirm = new Button(context);
        final List<File> picked = new ArrayList<>();
        JSAFilePicker picker = filePicker(list, confirm, picked);
        picker.setAction(1);
        // With action 1, the root lists its two entries and the confirm button is hidden.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, confirm.getVisibility());

        // Position 1 is docs, so the listing puts a.txt first, and clicking a folder opens it.
        list.performItemClick(null, 1, 1);
        assertEquals(docs, picker.getCurrentDirectory());
        // Picking trip.gpx, the only entry in docs, shows the confirm button, and confirming hands
        // that file to the listener.
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        assertEquals(Arrays.asList(trip), picked);
    }

    @Test
    public void filePickerInDirectoryModeHandsOnTheDirectoryShown() {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        assertTrue(docs.mkdirs());
        ListView list = new ListView(context);
        Button confirm = new Button(context);
        List<File> picked = new ArrayList<>();
        JSAFilePicker picker = filePicker(list, confirm, picked);
        picker.setAction(2);

        // Clicking docs, the only entry, opens it and shows confirm; with action 2, confirm hands
        // on the directory now shown.
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        assertEquals(Arrays.asList(docs), picked);
    }

    /** Four digit fields; the listener records each pin it judges (answering valid) and each failure. */
    private JSAPinEntryWidget pinWidget(List<EditText> fields, final List<String> heard, final boolean valid) {
        // Four fields are added and onFinishInflate is then called by hand, as in filePicker.
        JSAPinEntryWidget widget = new JSAPinEntryWidget(context, null);
        for (int i = 0; i < 4; i++) {
            EditText field = new EditText(context);
            fields.add(field);
            widget.addView(field);
        }
        widget.onFinishInflate();
        widget.setPinListener(new JSAPinEntryWidget.PinListener() {
            @Override
            public boolean isPinValid(String pin) {
                heard.add(pin);
                return valid;
            }

            @Override
            public void onPinFailure(JSAPinEntryWidget.PinFailureType failureType) {
                heard.add(failureType.name());
            }
        });
        return widget;
    }

    @Test
    public void pinEnteredDigitByDigitReachesItsListener() {
        List<EditText> fields = new ArrayList<>();
        List<String> checked = new ArrayList<>();
        pinWidget(fields, checked, true).setPinEntryMode(JSAPinEntryWidget.PinEntryMode.ENTRY);

        // A non-digit typed into a field is not kept.
        fields.get(0).getText().append("x");
        assertEquals("", fields.get(0).getText().toString());
        // One digit per field; filling the fourth has "1234" checked once.
        for (int i = 0; i < 4; i++) fields.get(i).getText().append(String.valueOf(i + 1));
        // A further digit in the already filled first field triggers no new check.
        fields.get(0).getText().append("9");
        assertEquals(Arrays.asList("1234"), checked);
        // The done action on a field checks the current pin again.
        fields.get(2).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("1234", "1234"), checked);
    }

    @Test
    public void pinThatFailsReachesItsListenerWithTheFailureType() {
        List<EditText> fields = new ArrayList<>();
        List<String> heard = new ArrayList<>();
        JSAPinEntryWidget widget = pinWidget(fields, heard, false);
        widget.setPinEntryMode(JSAPinEntryWidget.PinEntryMode.ENTRY);
        for (int i = 0; i < 4; i++) fields.get(i).getText().append("4719".substring(i, i + 1));
        // When the pin is judged invalid, the listener hears the pin and then VALIDATION_FAILURE.
        assertEquals(Arrays.asList("4719", "VALIDATION_FAILURE"), heard);
        // A failed pin stays in the fields.
        assertEquals("4719", widget.getPin());

        widget.setPinEntryMode(JSAPinEntryWidget.PinEntryMode.CREATION);
        widget.setInvalidPasscodes(new String[] {"4719"});
        fields.get(3).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // In creation mode, a pin on the invalid list is reported as INVALID_PIN without being
        // passed to isPinValid.
        assertEquals(Arrays.asList("4719", "VALIDATION_FAILURE", "INVALID_PIN"), heard);
    }
}
