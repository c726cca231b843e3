/*
 * Robolectric tests for three pager widgets: one whose touch scrolling can be switched off, a
 * cyclic one that recentres, and one whose paging follows a zoomed image's edges. Pages supplies
 * three TextView pages. The tests drive the pagers through layout(), attach(), swipeLeft() and
 * drag(). attach idles the main looper so that pending layout has run before the asserts.
 * swipeLeft sends real MotionEvents in the order down, moves, up, while drag uses ViewPager's
 * fake-drag calls, which need no touch events.
 */
package nz.co.meldavia.android.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import nz.co.meldavia.android.widget.JSACyclicViewPager;
import nz.co.meldavia.android.widget.JSAPageEnabledViewPager;
import nz.co.meldavia.android.widget.JSAViewPager;
import nz.co.meldavia.android.widget.JSAZoomImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSAPagersTest {

    /** Pages that show their own number. */
    static class Pages extends JSAPagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView view = new TextView(container.getContext());
            view.setText("page " + position);
            // instantiateItem must add the view to the container itself. The returned object is
            // what isViewFromObject matches and what destroyItem removes again.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Exact measure specs size the view without a window. The zoom-paging test uses this instead
     * of attaching.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Pagers fill their pages only once attached to a window. */
    private static void attach(View view) {
        // setup takes the activity through create, start and resume, so setContentView puts the
        // view in a window at 300 by 200.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 200));
        // Runs queued main-looper work, such as the pending layout pass, so pages exist once this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The finger moves from x 280 to 30 in five 50-pixel steps within 60 ms, 250 pixels on a
     * 300-wide pager. The test expects that to be enough to reach the next page.
     */
    private static void swipeLeft(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 280, 100, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 280 - i * 50, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 30, 100, 0));
    }

    /**
     * beginFakeDrag has to come first. A positive dx scrolls back toward the previous page, and a
     * negative one moves forward.
     */
    private static void drag(JSAViewPager pager, float dx) {
        pager.beginFakeDrag();
        pager.fakeDragBy(dx);
        pager.endFakeDrag();
    }

    @Test
    public void viewPagerIgnoresSwipesWhileTouchScrollingIsOff() {
        JSAViewPager pager = new JSAViewPager(context);
        pager.setAdapter(new Pages());
        attach(pager);

        // With touch scrolling off, the same swipe leaves item 0. Turning it back on lets the next
        // swipe reach item 1.
        pager.setTouchScrollingEnabled(false);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setTouchScrollingEnabled(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void cyclicPagerMovesTheAdaptersPageAndRecentres() {
        JSACyclicViewPager pager = new JSACyclicViewPager(context);
        pager.setAdapter(new JSACyclicViewPagerAdapter<TextView>() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh Pages builds each page and adds it to the container.
                return new Pages().instantiateItem(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        attach(pager);
        // The pager starts on the middle of its three items.
        assertEquals(1, pager.getCurrentItem());

        // Stepping back by one page should leave the pager recentred on item 1 while the page
        // index moves. The asserts follow a modulo-3 index: one step back gives 2, and two forward
        // steps from 2 wrap through 0 to 1.
        drag(pager, 300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getCurrentPageIndex());
        drag(pager, -300);
        drag(pager, -300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, pager.getCurrentPageIndex());
    }

    @Test
    public void pageEnabledPagerPagesOnlyWhileTheZoomedImageRestsOnAnEdge() {
        JSAPageEnabledViewPager pager = new JSAPageEnabledViewPager(context, null);
        JSAPageEnabledPagerAdapter adapter = new JSAPageEnabledPagerAdapter() {
            final Pages pages = new Pages();

            @Override
            public int getCount() {
                return pages.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return pages.instantiateItem(container, position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        // The listener below is handed only the adapter, while the asserts read paging state from
        // the pager, so this link is what connects them.
        adapter.pager = pager;
        pager.setAdapter(adapter);
        layout(pager, 300, 200);
        // Before any zoom, the pager is expected to decline a touch-down.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        JSAZoomImageView zoom = new JSAZoomImageView(context, null);
        PageZoomListener listener = new PageZoomListener();
        listener.pagerAdapter = adapter;
        listener.position = 0;
        listener.zoomImageView = zoom;
        listener.zoomScale = 4;
        zoom.setListener(listener);
        zoom.setZoomInteractionEnabled(true);
        zoom.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        layout(zoom, 100, 100);
        // Zooming in at scale 2 lets the image pan inside its 100-pixel view.
        zoom.setScaleFactor(2);

        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // A 10-pixel move keeps the image away from its edges, so paging is expected to stay off.
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 50, 0));
        assertFalse(pager.getPagingEnabled());
        // Dragging on to x -100 pushes the image 150 pixels left against an edge, and paging is
        // expected to come back.
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, -100, 50, 0));
        assertTrue(pager.getPagingEnabled());
    }
}
