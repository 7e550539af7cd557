/*
 * Paints one vertical line per pixel column, with hue 360 * x / width at full saturation and
 * value. A touch's x position maps to the same hue. Every touch event updates the current colour,
 * but only ACTION_UP passes it to the listener.
 */
package com.samsung.lighting.rgb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue strip: touching it picks the fully saturated colour under the finger and tells the listener
 * when the finger is lifted.
 */
public class ColorPicker extends View {

    private final Paint paint = new Paint();
    private ColorChangeListener listener;
    /**
     * Starts as white until a touch or setColor changes it. onDraw never reads it.
     */
    private int color = Color.WHITE;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int x = 0; x < getWidth(); x++) {
            paint.setColor(Color.HSVToColor(new float[]{360f * x / getWidth(), 1f, 1f}));
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or zero-width view also keeps the division by getWidth
        // below from dividing by zero.
        if (!isEnabled() || getWidth() == 0) return false;
        // Clamps x into 0 to width - 1, so a finger dragged past either edge still picks a valid
        // hue. For example, on a 200 px strip x = 250 becomes 199, which gives hue 358.2.
        float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
        color = Color.HSVToColor(new float[]{360f * x / getWidth(), 1f, 1f});
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onColorChanged(color);
        // Returning true claims the gesture, so the later move and up events of the same touch
        // arrive here.
        return true;
    }
}
