package nz.co.meldavia.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import nz.co.meldavia.android.widget.adapter.JSAPagerAdapter;

/**
 * Tie in an animating frame layout into a type of pager view.<br />
 * Uses a JSAPagerAdapter to supply the pages.
 */
public class JSAAnimatingPagerFrameLayout extends JSAAnimatingFrameLayout {

	/**
	 * Shared by all instances and only ever incremented. Ids start at 500 and are not reused
	 * within the process.
	 */
	protected static int nextViewId = 500;

	protected JSAPagerAdapter adapter;
	protected ArrayList<ItemInfo> itemInfos;
	protected boolean pendingUpdate;
	protected DataSetObserver observer;

	public JSAAnimatingPagerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.itemInfos = new ArrayList<>();
	}

	/**
	 * These are no-ops so that the addView and removeView calls inside populate and setAdapter do
	 * not reset visibility partway through. populate calls updateChildren itself once the adapter
	 * update is finished.
	 */
	@Override
	protected final void onChildAdded() {
		// Do not do anything here. Pager Adapter handles update etc.
	}

	@Override
	protected final void onChildRemoved() {
		// Do not do anything here. Pager Adapter handles update etc.
	}

	public void setAdapter(JSAPagerAdapter adapter) {
		if (this.adapter != null) {
			// The observer is detached before teardown, so the old adapter can no longer trigger
			// populate while its items are being destroyed.
			this.adapter.removeDataSetObserver(this.observer);

			// Destroy all the current views + data objects.
			this.adapter.startUpdate(this);
			ItemInfo aii;
			for (int i=0; i< this.itemInfos.size() ; i++) {
				aii = this.itemInfos.get(i);
				this.adapter.destroyItem(aii.view, aii.position, aii.item);
				removeView(aii.view);
			}
			this.adapter.finishUpdate(this);
			// current position to 0
			this.index = 0;
			this.itemInfos.clear();
			updateChildren();
		}

		this.adapter = adapter;
		if (this.adapter != null) {
			if (this.observer == null) this.observer = new PagerObserver();
			this.adapter.addDataSetObserver(this.observer);		
			// populate only does its work once attached to a window
			populate();
		}
	}
	
	protected final void populate() {
		// Does nothing until there is an adapter and a window. onMeasure and onLayout call this
		// again, so it runs once attached. While animating, the work is deferred and
		// onAnimationSettled replays it.
		if (this.adapter == null || getWindowToken() == null) return;
		if (isAnimating()) {
			this.pendingUpdate = true;
			return;
		}
		this.pendingUpdate = false;
		this.adapter.startUpdate(this);

		// First make sure the number of children is equal to the adapter's count
		final int numberOfViewsToGo = this.adapter.getCount() - getChildCount();
		// Child frames are only ever added, never removed. If the adapter count drops, the extra
		// children remain.
		if (numberOfViewsToGo > 0) {
			for (int i=0; i < numberOfViewsToGo; i++) {
				// need to check if there is a means of calling instantiateItem before having measured the view, could potentially be an issue!!!!!!
				FrameLayout childView = new FrameLayout(getContext());
				// Give each child a unique integer id.
				int newId = nextViewId++;
				childView.setId(newId);
				addView(childView);
				ViewGroup.LayoutParams params = childView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}

		// If the adapter changes without the number of data items being different, this won't be an issue. If it is different though... then this data will necessarily be invalid. 
		if (this.itemInfos.size() != this.adapter.getCount()) {
			for (int i=0; i < this.itemInfos.size(); i++) {
				ItemInfo old = this.itemInfos.get(i);
				this.adapter.destroyItem(old.view, old.position, old.item);
			}
			this.itemInfos.clear();
			for (int i=0; i < this.adapter.getCount(); i++) {
				ItemInfo ii = new ItemInfo();
				ii.position = i;
				ii.view = (ViewGroup) getChildAt(i);
				ii.item = this.adapter.instantiateItem(ii.view, ii.position);
				this.itemInfos.add(ii);
			}
		}
		// Call setPrimaryItem on the current position
		if (index < this.itemInfos.size()) {
			ItemInfo currentItem = this.itemInfos.get(index);
			this.adapter.setPrimaryItem(currentItem.view, index, currentItem.item);
		}

		this.adapter.finishUpdate(this);
		// update the children views
		updateChildren();
	}

	@Override
	public final void onAnimationSettled() {
		super.onAnimationSettled();
		if (this.pendingUpdate) {
			populate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measure and layout passes are where a window token first becomes available, so populate
		// is retried here.
		populate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		populate();
	}

	@Override
	protected final void showChild(int index) {
		super.showChild(index);
	}

	@Override
	protected final void hideChild(int index) {
		super.hideChild(index);
	}

	class PagerObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	}

	static class ItemInfo {
		private ViewGroup view;
		private Object item;
		private int position;
	}
}
