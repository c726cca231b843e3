/*
 * Shows an image through its own matrix, scaling first and then translating, with the scale held
 * between min and max. The translation is clamped so the scaled image is centred on any axis where
 * it is smaller than the view, and otherwise covers the view with no gap at either edge. A touch
 * listener feeds each event to a scale detector and, while no pinch is in progress, to a translate
 * detector; their listeners write scaleFactor and translation directly. After a handled event,
 * applyMatrix re-clamps and installs the matrix, and updateScrollFlags works out whether the image
 * can still pan, telling the listener when the horizontal state flips. A new image or a resize
 * resets to a scale derived from initialScaleType.
 */
package nz.co.meldavia.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import nz.co.meldavia.android.view.JSATranslateGestureDetector;

@TargetApi(8)
public class JSAZoomImageView extends ImageView {
	/**
	 * False by default; while false, the touch listener returns false and both scroll flags stay
	 * false.
	 */
	protected boolean zoomInteractionEnabled;
	/**
	 * Only FIT_CENTER, CENTER_INSIDE and CENTER_CROP change the reset scale; any other value,
	 * including null, gives 1.
	 */
	protected ScaleType initialScaleType;
	// current scale and translation
	// PROPERTY START
	protected float scaleFactor;
	/**
	 * View-pixel position of the scaled image's top-left corner, kept by clampTranslation either
	 * centred or between (view size minus scaled size) and 0.
	 */
	protected PointF translation;// of top left
	// PROPERTY END
	protected float maxScale, minScale;
	protected int imageWidth, imageHeight; // in pixels
	/**
	 * Set true during a pinch, or during a drag when the scaled image overflows the view on that
	 * axis and is not resting against either edge.
	 */
	protected boolean horizontallyScrollable, verticallyScrollable; // could
																	// scroll
																	// image
																	// further
																	// in those
																	// directions
	protected ScaleGestureDetector scaleDetector;
	protected JSATranslateGestureDetector translateDetector;
	/**
	 * May be null; it is consulted on resize and told about horizontal flag changes.
	 */
	protected ZoomImageViewListener listener;

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// A null bitmap records a 0x0 image, which makes getInitialScaleFactor return 1.
		this.imageWidth = bitmap == null ? 0 : bitmap.getWidth();
		this.imageHeight = bitmap == null ? 0 : bitmap.getHeight();
		resetToInitialScale();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.imageWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
		this.imageHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
		resetToInitialScale();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// While the listener reports it is intercepting scroll, a resize keeps the current zoom
		// and pan.
		if (this.listener == null || !this.listener.isInterceptingScroll()) {
			resetToInitialScale();
		}
	}

	private void resetToInitialScale() {
		// The ImageView constructor may set an image before this class's fields are ready.
		if (this.translation == null)
			return;
		// The translation is left as it is; applyMatrix clamps it for the new scale.
		this.scaleFactor = getInitialScaleFactor();
		applyMatrix();
	}

	public boolean getZoomInteractionEnabled() {
		return this.zoomInteractionEnabled;
	}

	public void setZoomInteractionEnabled(boolean value) {
		if (this.zoomInteractionEnabled != value) {
			this.zoomInteractionEnabled = value;
			updateScrollFlags();
		}
	}

	public void setInitialScaleType(ScaleType scaleType) {
		this.initialScaleType = scaleType;
	}

	public ScaleType getInitialScaleType() {
		return this.initialScaleType;
	}

	public float getMinScaleFactor() {
		return this.minScale;
	}

	public void setMinScaleFactor(float value) {
		// Capped at the current maximum so min never exceeds max: with max 4, a value of 6 stores
		// 4.
		float newValue = Math.min(value, this.maxScale);
		if (this.minScale != newValue) {
			this.minScale = newValue;
			// Rebuilding the matrix clamps the current scale into the new range.
			applyMatrix();
		}
	}

	public float getMaxScaleFactor() {
		return this.maxScale;
	}

	public void setMaxScaleFactor(float value) {
		float newValue = Math.max(this.minScale, value);
		if (this.maxScale != newValue) {
			this.maxScale = newValue;
			applyMatrix();
		}
	}

	public float getScaleFactor() {
		return this.scaleFactor;
	}

	public void setScaleFactor(float value) {
		if (this.scaleFactor != value) {
			// Stored unclamped, but applyMatrix pulls it into [minScale, maxScale]: with max 4, a
			// value of 10 becomes 4.
			this.scaleFactor = value;
			applyMatrix();
		}
	}

	public float getInitialScaleFactor() {
		// A zero image or view size, as with no image or before layout, falls back to 1.
		if (this.imageWidth == 0 || this.imageHeight == 0 || getWidth() == 0 || getHeight() == 0)
			return 1;
		else if (this.initialScaleType == ScaleType.FIT_CENTER) {
			// For a 1000x500 view and a 2000x500 image, the ratios are 0.5 and 1; the smaller one,
			// 0.5, makes the whole image fit.
			float widthRatio = (float) getWidth() / imageWidth;
			float heightRatio = (float) getHeight() / imageHeight;
			return Math.min(widthRatio, heightRatio);
		} else if (this.initialScaleType == ScaleType.CENTER_INSIDE) {
			float widthRatio = (float) getWidth() / imageWidth;
			float heightRatio = (float) getHeight() / imageHeight;
			// Same as FIT_CENTER but never enlarges: a 200x100 image in a 1000x500 view gives
			// ratios of 5 and 5, capped to 1.
			return Math.min(1, Math.min(widthRatio, heightRatio));
		} else if (this.initialScaleType == ScaleType.CENTER_CROP) {
			float widthRatio = (float) getWidth() / imageWidth;
			float heightRatio = (float) getHeight() / imageHeight;
			// The larger ratio makes the image cover the view; in the 1000x500 and 2000x500 case
			// it is 1, and the extra width is left to pan.
			return Math.max(widthRatio, heightRatio);
		} else
			return 1;
	}

	final public void setScaleFactors(float current, float max, float min) {
		// The bounds are widened to include current, so min <= scale <= max always holds: (current
		// 5, max 3, min 1) gives max 5, min 1 and scale 5.
		this.maxScale = Math.max(Math.max(max, current), min);
		this.minScale = Math.min(Math.min(max, current), min);
		this.scaleFactor = Math.min(Math.max(this.minScale, current), this.maxScale);
		applyMatrix();
	}

	final protected void updateScrollFlags() {
		boolean hScrollable;
		// A pinch marks both axes scrollable, and no drag marks both not scrollable; only during a
		// drag is the image position checked.
		if (!this.zoomInteractionEnabled) {
			hScrollable = false;
		} else if (this.scaleDetector.isInProgress()) {
			hScrollable = true;
		} else if (!this.translateDetector.isTracking()) {
			hScrollable = false;
		} else {
			// Clamping first means the edge tests below compare against a translation that is
			// already in range.
			clampTranslation();
			// This is the same truncated width that clampTranslation pins to, so an edge test
			// matches exactly. An image narrower than the view is centred and cannot pan. With a
			// 1000-wide view and 1500 scaled width, x ranges from -500 to 0, and at either end the
			// flag is false.
			int trueWidth = (int) (imageWidth * scaleFactor);
			if (trueWidth < getWidth())
				hScrollable = false;
			else if (this.translation.x == 0 || this.translation.x == getWidth() - trueWidth)
				hScrollable = false;
			else
				hScrollable = true;
		}

		boolean vScrollable;
		if (!this.zoomInteractionEnabled) {
			vScrollable = false;
		} else if (this.scaleDetector.isInProgress()) {
			vScrollable = true;
		} else if (!this.translateDetector.isTracking()) {
			vScrollable = false;
		} else {
			// This branch runs only under the same conditions as the horizontal one, so the
			// translation was already clamped there.
			int trueHeight = (int) (imageHeight * scaleFactor);
			if (trueHeight < getHeight())
				vScrollable = false;
			else if (this.translation.y == 0 || this.translation.y == getHeight() - trueHeight)
				vScrollable = false;
			else
				vScrollable = true;
		}

		// The listener gets each new horizontal flag; vertical changes are stored but not
		// reported.
		if (hScrollable != this.horizontallyScrollable) {
			this.horizontallyScrollable = hScrollable;
			if (this.listener != null)
				this.listener.onEdgeStateChanged(this.horizontallyScrollable);
		}
		if (vScrollable != this.verticallyScrollable) {
			this.verticallyScrollable = vScrollable;
		}
	}

	final protected void applyMatrix() {
		clampTranslation();
		// Scaling comes before translating, so the translation is in view pixels, not image
		// pixels.
		Matrix matrix = new Matrix();
		matrix.postScale(scaleFactor, scaleFactor);
		matrix.postTranslate(this.translation.x, this.translation.y);
		setImageMatrix(matrix);
	}

	private void clampTranslation() {
		int width = getWidth();
		int height = getHeight();

		// Clamping the scale here as a side effect is what enforces min and max for every caller
		// of applyMatrix.
		this.scaleFactor = Math.max(this.minScale, Math.min(this.scaleFactor, this.maxScale));

		int trueWidth = (int) (imageWidth * scaleFactor);
		int trueHeight = (int) (imageHeight * scaleFactor);

		// Integer centring: a 1000-wide view with 600 scaled width gives x = 200.
		if (trueWidth < width)
			this.translation.x = (width - trueWidth) / 2;
		else {
			// Keeps x within [width - trueWidth, 0], e.g. -500 to 0 for a 1500-wide image in a
			// 1000-wide view, so no gap shows at either side.
			this.translation.x = Math.min(this.translation.x, 0);
			this.translation.x = Math.max(this.translation.x, (width - trueWidth));
		}
		if (trueHeight < height)
			this.translation.y = (height - trueHeight) / 2;
		else {
			this.translation.y = Math.min(this.translation.y, 0);
			this.translation.y = Math.max(this.translation.y, (height - trueHeight));
		}
	}

	public class OnTouchListener implements View.OnTouchListener {
		JSAZoomImageView zoomImageView;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean result;
			if (!this.zoomImageView.zoomInteractionEnabled) {
				result = false;
			} else {
				// The scale detector always sees the event first so it can follow the pointers
				// through a pinch.
				result = this.zoomImageView.scaleDetector.onTouchEvent(event);
				if (this.zoomImageView.scaleDetector.isInProgress()) {
					// During a pinch the translate detector is reset and does not receive the
					// event, so dragging and pinching never both move the image.
					this.zoomImageView.translateDetector.reset();
				} else {
					result = this.zoomImageView.translateDetector.onTouchEvent(event);
				}
				// The gesture listeners only set fields; the matrix is rebuilt and clamped here,
				// and only when a detector handled the event.
				if (result) {
					this.zoomImageView.applyMatrix();
				}
				// The flags are recomputed after every event while zoom is enabled, even an
				// unhandled one.
				this.zoomImageView.updateScrollFlags();
			}
			return result;
		}
	}

	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		JSAZoomImageView zoomImageView;
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The detector's factor is relative to the previous event, so it multiplies the
			// current scale before clamping.
			float newScale = this.zoomImageView.scaleFactor * detector.getScaleFactor();
			newScale = Math.max(this.zoomImageView.minScale, Math.min(newScale, this.zoomImageView.maxScale));

			PointF focusPoint = new PointF(detector.getFocusX(), detector.getFocusY());
			// The growth in scaled size is shared out by where the focus lies across the view: a
			// 1000-wide image going from scale 1 to 1.2 grows by 200, and with the focus at x 250
			// in a 500-wide view, x shifts by -100.
			float deltaX = this.zoomImageView.imageWidth * (newScale - this.zoomImageView.scaleFactor);
			float deltaY = this.zoomImageView.imageHeight * (newScale - this.zoomImageView.scaleFactor);
			this.zoomImageView.translation.x = this.zoomImageView.translation.x - deltaX
					* focusPoint.x / this.zoomImageView.getWidth();
			this.zoomImageView.translation.y = this.zoomImageView.translation.y - focusPoint.y
					* deltaY / this.zoomImageView.getHeight();

			// This is neither clamped nor applied here; the touch listener calls applyMatrix after
			// the event.
			this.zoomImageView.scaleFactor = newScale;
			this.zoomImageView.invalidate();
			return true;
		}

	}

	public class TranslateListener extends JSATranslateGestureDetector.SimpleOnTranslateGestureListener {
		protected float startX, startY;
		JSAZoomImageView zoomImageView;

		@Override
		final public void onTranslateBegin() {
			// The deltas below are added to this starting point, so they are offsets from the
			// gesture start.
			this.startX = this.zoomImageView.translation.x;
			this.startY = this.zoomImageView.translation.y;
		}

		@Override
		final public void onTranslate(JSATranslateGestureDetector detector) {
			// This is unclamped; applyMatrix clamps it once the event is handled.
			this.zoomImageView.translation.x = this.startX + detector.getDeltaX();
			this.zoomImageView.translation.y = this.startY + detector.getDeltaY();
			this.zoomImageView.invalidate();
		}
	}

	/**
	 * onEdgeStateChanged receives the horizontal scroll flag, and a true isInterceptingScroll
	 * stops a resize from resetting the zoom.
	 */
	public interface ZoomImageViewListener {
		void onEdgeStateChanged(boolean leftEdge);
		boolean isInterceptingScroll();
	}
	
	public void setListener(ZoomImageViewListener listener) {
		this.listener = listener;
	}

	/**
	 * A no-op listener that never intercepts, so resizes always reset.
	 */
	public static class SimpleZoomImageViewListener implements ZoomImageViewListener {
		@Override
		final public void onEdgeStateChanged(boolean leftEdge) {
		}

		@Override
		final public boolean isInterceptingScroll() {
			return false;
		}

	}

	@SuppressWarnings("unused")
	protected JSAZoomImageView() {
		super(null);
	}

	/**
	 * The scale has no upper limit until setScaleFactors or setMaxScaleFactor sets one.
	 */
	public JSAZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.translation = new PointF();
		this.maxScale = Float.MAX_VALUE;
		// The MATRIX scale type is what makes ImageView draw with the matrix set by
		// setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		ScaleListener scaleListener = new ScaleListener();
		scaleListener.zoomImageView = this;
		// Each helper reaches this view through its own zoomImageView field, which must be set
		// before the helper receives events.
		this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
		TranslateListener translateListener = new TranslateListener();
		translateListener.zoomImageView = this;
		this.translateDetector = new JSATranslateGestureDetector(translateListener);
		OnTouchListener touchListener = new OnTouchListener();
		touchListener.zoomImageView = this;
		setOnTouchListener(touchListener);
	}

}
