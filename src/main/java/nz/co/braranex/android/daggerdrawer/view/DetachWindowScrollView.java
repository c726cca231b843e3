package nz.co.braranex.android.daggerdrawer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it is detached from its window.
 */
public class DetachWindowScrollView extends ScrollView {

    /**
     * Told when the view is detached from its window.
     */
    public interface OnDetachedFromWindowListener {
        void detachContainer();
    }

    private OnDetachedFromWindowListener onDetachedFromWindowListener;

    public DetachWindowScrollView(Context context) {
        super(context);
    }

    public DetachWindowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDetachedFromWindowListener(OnDetachedFromWindowListener listener) {
        onDetachedFromWindowListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (onDetachedFromWindowListener != null) {
            onDetachedFromWindowListener.detachContainer();
        }
    }
}
