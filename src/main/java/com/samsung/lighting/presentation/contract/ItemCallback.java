package com.samsung.lighting.presentation.contract;

/**
 * Used to get notified when an action is done on an item
 */

public interface ItemCallback {

    /**
     * On item loaded.
     *
     * @param o the object
     */
    void onLoaded(Object o);

    /**
     * On item failed.
     *
     * @param o the object
     */
    void onFailed(Object o);

    /**
     * On item changed.
     *
     * @param o the object
     */
    void onChanged(Object o);

}
