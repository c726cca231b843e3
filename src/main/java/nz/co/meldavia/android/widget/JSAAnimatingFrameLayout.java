/*
 * A FrameLayout that shows only the child at index and makes every other child INVISIBLE. Every
 * add and remove path leads through onChildAdded or onChildRemoved into updateChildren, which
 * wraps index into the child count, clears animations on their targets, drops all animation state
 * and reapplies visibility. setIndex changes the shown child and, if an animation is running, ends
 * it first through refresh and onAnimationSettled. InternalAnimationListener shares
 * currentAnimation with the layout: it shows a controller's front view when an animation starts
 * and its back view when it ends, and it settles the layout once the anchor animation finishes.
 */
package nz.co.meldavia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.List;

import nz.co.meldavia.android.animation.JSAAnimationController;
import nz.co.meldavia.android.animation.JSATargettedAnimation;

/**
 * <ul>
 * <li>A layout that displays one of its children at a time, with a focus on animation.</li>
 * <li>Custom animations created by JSAAnimationController.Builder</li>
 * </ul>
 */
public class JSAAnimatingFrameLayout extends FrameLayout {

	/**
	 * Animations whose targets have clearAnimation called on each updateChildren pass.
	 */
	protected List<JSATargettedAnimation> animations;
	/**
	 * Anchor animation; when the listener whose animation this is sees it end, the layout
	 * refreshes and settles.
	 */
	protected JSATargettedAnimation currentAnimation;
	protected JSAAnimationController.Builder animationControllerBuilder;
	protected AnimatingFrameListener animatingFrameListener;
	/**
	 * Position of the visible child, kept below the child count by the modulo in updateChildren
	 * whenever children exist.
	 */
	protected int index;
	protected boolean animating;

	protected JSAAnimatingFrameLayout() { super(null); }

	public JSAAnimatingFrameLayout(Context context, AttributeSet attrs) { super(context, attrs); }

	/**
	 * addView and addViewInLayout are separate entry points in ViewGroup, so both are hooked to
	 * keep visibility in step with the children.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		onChildAdded();
	}

	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		final boolean result = super.addViewInLayout(child, index, params, preventRequestLayout);
		onChildAdded();
		return result;
	}

	/**
	 * Subclass hook; the default here reapplies visibility through updateChildren.
	 */
	protected void onChildAdded() {
		updateChildren();
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		onChildRemoved();
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		onChildRemoved();
	}

	@Override
	public void removeViewInLayout(View view) {
		super.removeViewInLayout(view);
		onChildRemoved();
	}

	@Override
	public void removeAllViewsInLayout() {
		super.removeAllViewsInLayout();
		onChildRemoved();
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		super.removeViewsInLayout(start, count);
		onChildRemoved();
	}

	@Override
	public void removeViews(int start, int count) {
		super.removeViews(start, count);
		onChildRemoved();
	}

	protected void onChildRemoved() {
		updateChildren();
	}

	public JSAAnimationController.Builder getAnimationControllerBuilder() {
		return animationControllerBuilder;
	}

	public void setAnimationControllerBuilder(JSAAnimationController.Builder animationControllerBuilder) {
		this.animationControllerBuilder = animationControllerBuilder;
	}

	public AnimatingFrameListener getAnimatingFrameListener() {
		return animatingFrameListener;
	}

	public void setAnimatingFrameListener(AnimatingFrameListener animatingFrameListener) {
		this.animatingFrameListener = animatingFrameListener;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * A negative index throws, while an index equal to the current one or at or beyond the child
	 * count is ignored without error; for example with 3 children, setIndex(3) changes nothing.
	 */
	public void setIndex(int index) {
		if (index < 0) throw new IllegalArgumentException();

		if ((this.index != index) && (index < getChildCount())) {
			if (animating) {
				// Need to reset everything and fix the index.
				refresh();
				onAnimationSettled();
			}
			this.index = index;
			this.animations = null;
			updateChildren();
		}
	}

	public final boolean isAnimating() {
		return animating;
	}

	protected final void updateChildren() {
		if (getChildCount() > 0) {
			// Wraps an index left out of range by removals, such as 5 with 3 children becoming 2;
			// with no children it is left alone, since an int modulo by zero would throw
			// ArithmeticException.
			index %= getChildCount();
		}
		if (this.animations != null) {
			for (JSATargettedAnimation gta : this.animations) {
				gta.target.clearAnimation();
			}
		}
		// Any update clears the animating state, so a child added or removed mid-animation ends
		// that animation.
		this.animating = false;
		this.animations = null;
		this.currentAnimation = null;
		for (int i = 0; i < getChildCount(); i++) {
			if (i == index) {
				showChild(i);
			}
			else {
				hideChild(i);
			}
		}
	}

	protected void showChild(int index) {
		View child = getChildAt(index);
		child.setVisibility(VISIBLE);
	}

	protected void hideChild(int index) {
		View child = getChildAt(index);
		// INVISIBLE keeps hidden children measured and laid out, unlike GONE.
		child.setVisibility(INVISIBLE);
	}

	/**
	 * Force the children to update, ending any running animation.<br />
	 * Use with caution.
	 */
	protected final void refresh() {
		updateChildren();
	}
	
	/**
	 * No-op hook called once an animation has settled or been cut short by setIndex.
	 */
	protected void onAnimationSettled() {
	}

	public interface AnimatingFrameListener {
	}

	/**
	 * Each listener has its own controller and animation.
	 */
	public class InternalAnimationListener implements Animation.AnimationListener {

		JSAAnimatingFrameLayout context;
		protected JSAAnimationController controller;
		protected JSATargettedAnimation targetAnimation;

		@Override
		public void onAnimationEnd(Animation animation) {
			// The back view is shown for every animation that ends, but only the anchor one
			// settles the layout.
			this.controller.showBackView(this.targetAnimation);

			// If this is the current (anchor) animation, call onAnimationSettled()
			if (this.targetAnimation == this.context.currentAnimation) {
				this.context.refresh();
				this.context.onAnimationSettled();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Not expecting this to be called
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Each listener holds its own controller and target animation, so start and end act on
			// that pair only.
			this.controller.showFrontView(this.targetAnimation);
		}	
	}
}
