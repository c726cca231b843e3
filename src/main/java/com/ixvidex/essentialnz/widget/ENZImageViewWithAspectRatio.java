package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.ixvidex.essentialnz.R;

public class ENZImageViewWithAspectRatio extends AppCompatImageView {

    /**
     * Width divided by height from the attributes. It is 1 with the one-argument constructor,
     * so the view is then measured square.
     */
    private float aspectRatio = 1f;

    // Constructors
    public ENZImageViewWithAspectRatio(Context context) {
        super(context);
    }

    public ENZImageViewWithAspectRatio(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get attributes
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ImageViewWithAspectRatioOptions, 0, 0);

        // Both values default to 1; a height of 0 makes the ratio infinite.
        int aspectRatioWidth = typedArray.getInteger(0, 1);

        int aspectRatioHeight = typedArray.getInteger(1, 1);

        this.aspectRatio = ((float)aspectRatioWidth / (float)aspectRatioHeight);

        // recycle
        typedArray.recycle();
    }

    // Methods
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // don't do any special processing if drawable is null
        if (this.getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only the size of the width spec is used, whatever its mode. Height is width divided
            // by the ratio: attributes 16 and 9 give about 1.78, so a width of 900 measures 506
            // high.
            int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = (int)((float)measuredWidth / this.aspectRatio);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }
}
