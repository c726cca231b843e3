/*
 * Draws one centred line of bold black text inside the drawable's bounds, but only while the
 * visible flag is set. The text and visible fields are package-visible, so code in the same
 * package sets them directly, and each draw reads them.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.ixvidex.essentialnz.R;

public class BadgeDrawable extends Drawable {

    private float textSize = 0f;
    private Rect textBounds = new Rect();
    private Paint textPaint = null;
    String text = "";
    boolean visible = false;

    public BadgeDrawable(Context context) {
        textSize = context.getResources().getDimensionPixelSize(R.dimen.application_text_tiny);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(this.textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (visible) {
            Rect bounds = this.getBounds();
            float width = bounds.right - bounds.left;

            // ascent is negative and descent positive, so their sum is negative and the baseline
            // moves down. For example, ascent -20 and descent 5 give -15 / 1.5 = -10, so the text
            // is drawn 10 px below the vertical middle.
            double textHeight = (textPaint.ascent() + textPaint.descent()) / 1.5;
            canvas.drawText(text, bounds.left + width / 2f, (float) (bounds.top + (bounds.bottom - bounds.top) / 2f - textHeight), textPaint);
        }
    }

    @Override
    public void setAlpha(int i) {
        // Ignored.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Ignored.
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
