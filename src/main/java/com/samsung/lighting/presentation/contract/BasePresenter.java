package com.samsung.lighting.presentation.contract;

import android.content.Context;

/**
 * Base presenter class
 */

public abstract class BasePresenter {
    /**
     * Kept for the presenter's lifetime and used directly by subclasses.
     */
    protected Context context;

    /**
     * Instantiates a new Base presenter.
     *
     * @param context the context
     */
    public BasePresenter(Context context) {
        this.context = context;
    }
}
