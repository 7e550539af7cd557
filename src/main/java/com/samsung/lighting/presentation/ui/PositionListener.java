/*
 * Callback that receives the new position each time it changes.
 */
package com.samsung.lighting.presentation.ui;

public interface PositionListener {

    void onPositionChanged(int position);
}
