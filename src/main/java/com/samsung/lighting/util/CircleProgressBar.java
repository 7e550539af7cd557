/*
 * Draws a circular progress indicator: setProgress clamps and stores the value, and onDraw paints
 * a grey full ring, then a colored arc in proportion to progress, then the percentage text.
 */
package com.samsung.lighting.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100, with the percentage in
 * its middle.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;

    /**
     * Stays within 0..MAX, because setProgress is the only writer; it starts at 0.
     */
    private int progress;
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke and text sizes are given in dp and scaled by density, so at density 2 the ring is
        // 16 px thick.
        float density = getResources().getDisplayMetrics().density;
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(8 * density);
        unfinishedPaint.setColor(Color.LTGRAY);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(8 * density);
        finishedPaint.setColor(Color.BLUE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
    }

    /**
     * Takes a color resource id and resolves it here.
     */
    public void setFinishedStrokeColor(int colorId) {
        finishedPaint.setColor(getResources().getColor(colorId));
        invalidate();
    }

    /**
     * Values outside 0..100 are held at the nearer end.
     */
    public void setProgress(int progress) {
        // A value of 150 is stored as 100, and -5 is stored as 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on the arc path, so insetting by half its width keeps it inside
        // the view; for a 200x100 view at density 2 the inset is 8 and the bounds run from (58,8)
        // to (142,92).
        float inset = finishedPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(bounds, 0, 360, false, unfinishedPaint);
        // Float math keeps partial degrees: progress 25 sweeps 90 degrees clockwise from the top,
        // which is -90.
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, finishedPaint);
        // Ascent is negative, so subtracting half of ascent plus descent puts the middle of the
        // text on the ring's center.
        float textY = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", bounds.centerX(), textY, textPaint);
    }
}
