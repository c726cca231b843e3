package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvidex.essentialnz.R;

public class ENZCompassImageView extends ImageView {

    /**
     * Heading in degrees, applied at the next draw.
     */
    float direction = 0f;

    public ENZCompassImageView(Context context) {
        this(context, null);
    }

    public ENZCompassImageView(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ENZCompassImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setImageResource(R.drawable.compass);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int height = this.getHeight();
        int width = this.getWidth();

        // Rotate the canvas against the heading around the view centre
        canvas.rotate(-direction, width/2, height/2);
        // The rotation must come before super.onDraw so the image is drawn turned. For example, a
        // direction of 90 turns the compass a quarter turn anticlockwise.
        super.onDraw(canvas);
    }

    public void setDirection(float direction) {
        this.direction = direction;

        // Invalidate the image view so that the canvas is redrawn with the new rotation
        invalidate();
    }
}
