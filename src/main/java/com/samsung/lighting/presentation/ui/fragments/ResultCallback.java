/*
 * Receives a result as a request code plus an untyped data object.
 */
package com.samsung.lighting.presentation.ui.fragments;

public interface ResultCallback {
    void onResult(int requestCode, Object data);
}
