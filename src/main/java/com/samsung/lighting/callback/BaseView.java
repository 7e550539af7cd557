package com.samsung.lighting.callback;

/**
 * Base callback interface to maintain communication between views
 */
public interface BaseView {
    /**
     * Every view extending BaseView must implement all three; several views in this package do not
     * extend it.
     */
    void showMessage(String message);

    void showError(String message);

    void finishView();
}
