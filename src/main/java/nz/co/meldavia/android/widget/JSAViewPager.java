/*
 * Wraps the support ViewPager so that touch scrolling can be switched off, and so that some
 * exceptions thrown by the base class during touch handling, touch interception and fake dragging
 * are swallowed. While scrolling is disabled, both touch callbacks skip the base pager and return
 * the handleDisabledTouchScrollingEvents flag, so the pager either claims the gesture without
 * moving or lets it pass on. A nested proxy passes each page change callback to a list of
 * listeners.
 */
package nz.co.meldavia.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended view pager to filter out trappable exceptions emitted by base class
 */
public class JSAViewPager extends ViewPager {
	/**
	 * When false, onTouchEvent and onInterceptTouchEvent never reach the base pager.
	 */
	private boolean touchScrollingEnabled = true;
	/**
	 * Returned by both touch callbacks while scrolling is disabled: true consumes and intercepts
	 * events without scrolling, false lets them go elsewhere.
	 */
	private boolean handleDisabledTouchScrollingEvents = true;

	public JSAViewPager(Context context) {
		super(context);
	}

	@Deprecated
	public boolean getTouchScrollingEnabled() {
		return this.touchScrollingEnabled;
	}

	public void setTouchScrollingEnabled(boolean value) {
		if (this.touchScrollingEnabled != value) {
			this.touchScrollingEnabled = value;
		}
	}

	public void setHandleDisabledTouchScrollingEvents(boolean value) {
		if (this.handleDisabledTouchScrollingEvents != value) {
			this.handleDisabledTouchScrollingEvents = value;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		if (!this.touchScrollingEnabled) {
			result = this.handleDisabledTouchScrollingEvents;
		} else {
			// Starts as true so an event whose base handling throws still counts as consumed.
			result = true;
			try {
				result = super.onTouchEvent(ev);
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result;
		if (!this.touchScrollingEnabled) {
			result = this.handleDisabledTouchScrollingEvents;
		} else {
			// Starts as false so a base intercept that throws does not take the gesture away from
			// child views.
			result = false;
			try {
				result = super.onInterceptTouchEvent(ev);
			} catch (IndexOutOfBoundsException ignored) {
			}
		}
		return result;
	}

	@Override
	final public void fakeDragBy(float position) {
		try {
			// Only a NullPointerException is dropped here; any other exception from the base fake
			// drag still propagates.
			super.fakeDragBy(position);
		} catch (NullPointerException ignored) {
		}
	}

	/**
	 * Generic on page change listener that proxies events to multiple listeners
	 */
	public static class OnPageChangeListenerProxy implements OnPageChangeListener {
		/**
		 * Callbacks reach these listeners in list order; the list starts empty, so nothing is
		 * notified until entries are added.
		 */
		protected final List<OnPageChangeListener> listeners = new ArrayList<>();

		@Override
		final public void onPageScrollStateChanged(int position) {
			for (OnPageChangeListener listener : this.listeners) {
				listener.onPageScrollStateChanged(position);
			}
		}

		@Override
		final public void onPageScrolled(int arg0, float arg1, int arg2) {
			for (OnPageChangeListener listener : this.listeners) {
				listener.onPageScrolled(arg0, arg1, arg2);
			}
		}

		@Override
		final public void onPageSelected(int position) {
			for (OnPageChangeListener listener : this.listeners) {
				listener.onPageSelected(position);
			}
		}
	}
}
