/*
 * Tracks one pointer's drag across a stream of MotionEvents and reports its offset from the point
 * where tracking began. A down event, or a move while nothing is tracked, records the start point
 * and calls onTranslateBegin. Later moves recompute deltaX and deltaY for the tracked pointer id
 * and call onTranslate, where the listener reads them through getDeltaX and getDeltaY. Up or
 * cancel stops tracking, and when the tracked pointer alone lifts, tracking passes to another
 * pointer.
 */
package nz.co.meldavia.android.view;

import android.view.MotionEvent;

public class JSATranslateGestureDetector {

    protected OnTranslateGestureListener listener;
    /**
     * Id of the tracked pointer, or -1 when no gesture is tracked; isTracking and the branches of
     * onTouchEvent all test against -1.
     */
    protected int pointerId;
    protected float deltaX;
    protected float deltaY;
    /**
     * Position of the tracked pointer when tracking began or last passed to a new pointer; deltas
     * are measured from here.
     */
    protected float startX;
    protected float startY;

    /**
     * The listener that will be notified when the gesture is initially triggered and updated.
     */
    public static interface OnTranslateGestureListener {
        public void onTranslateBegin();
        public void onTranslate(JSATranslateGestureDetector translateDetector);
    }

    /**
     * No-op listener, so a caller can override just one of the two callbacks.
     */
    public static class SimpleOnTranslateGestureListener implements OnTranslateGestureListener {

        @Override
        public void onTranslateBegin() {
        }

        @Override
        public void onTranslate(JSATranslateGestureDetector translateDetector) {
        }
    }

    public JSATranslateGestureDetector(OnTranslateGestureListener listener) {
        this.listener = listener;
        this.pointerId = -1;
    }

    public final float getDeltaX() {
        return deltaX;
    }

    public final float getDeltaY() {
        return deltaY;
    }

    /**
     * Only the pointer id is cleared; the deltas and start point keep their values until the next
     * start.
     */
    public final void reset() {
        pointerId = -1;
    }

    /**
     * @return Whether or not we are currently tracking (started, and not ended) a gesture.
     */
    public final boolean isTracking() {
        return pointerId != -1;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // A move with no tracked pointer, for example after reset() mid-gesture, starts a new
        // gesture at the current position instead of being dropped.
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && pointerId == -1)) {
            // Always start with pointer index = 0!
            startX = event.getX();
            startY = event.getY();
            deltaX = deltaY = 0f;
            pointerId = event.getPointerId(0);
            listener.onTranslateBegin();
        }
        else if (action == MotionEvent.ACTION_MOVE) {
            final int pIndex = event.findPointerIndex(pointerId);
            deltaX = event.getX(pIndex) - startX;
            deltaY = event.getY(pIndex) - startY;
            listener.onTranslate(this);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pointerId = -1;
        }
        else if (action == MotionEvent.ACTION_POINTER_UP) {
            // Pulls the lifted pointer's index out of the action bits; for example an action of
            // 0x0106 masks and shifts to index 1.
            final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            if (event.getPointerId(pointerIndex) == pointerId) {
                // Hands tracking to index 0, or to 1 when index 0 lifted, and moves the start
                // point there, so the next move measures from the new pointer's position.
                final int newIndex = (pointerIndex == 0 ? 1 : 0);
                startX = event.getX(newIndex);
                startY = event.getY(newIndex);
                pointerId = event.getPointerId(newIndex);
            }
        }
        return true;
    }
}
