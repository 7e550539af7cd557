package com.evrabex.wiseconnect.model;

import android.graphics.Color;

/** Colour int to hue (0-360), saturation and value (0-1). */
public class ColorConverter {

    public static float[] rgbToHsv(int rgb) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsv);
        return hsv;
    }
}
