package com.samsung.lighting.rgb;

/**
 * Told the colour the user picked on a ColorPicker.
 */
public interface ColorChangeListener {

    void onColorChanged(int color);
}
