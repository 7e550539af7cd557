/*
 * Draws a text label on the thumb of a standard seek bar. setThumb stores the text and calls
 * invalidate, so the next onDraw paints the bar first and the label over it.
 */
package com.samsung.lighting.presentation.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that writes a label (e.g. "40% " or a colour temperature) on its thumb.
 */
public class VerticalSeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String thumbText = "";

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(24f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Overloads the framework's setThumb(Drawable) with a String version. It changes only the
     * label, never the thumb drawable.
     */
    public void setThumb(String text) {
        thumbText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getPaddingLeft is added to bring the thumb's bounds into view coordinates. The text
        // baseline sits at half the view height, and no label is drawn when the bar has no thumb.
        if (getThumb() != null)
            canvas.drawText(thumbText, getThumb().getBounds().exactCenterX() + getPaddingLeft(), getHeight() / 2f, textPaint);
    }
}
