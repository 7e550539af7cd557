package com.samsung.lighting.rgb;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * Colour seek bar of the scene screen. SceneDetailsActivity only declares a field of this type.
 */
public class SeekBarRgb extends AppCompatSeekBar {

    public SeekBarRgb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
