/*
 * Callback for a tap or long press on a list item, given the item, its view and its position.
 */
package com.samsung.lighting.presentation.ui;

import android.view.View;

public interface ItemActionListener {
    void onItemClick(Object item, View view, int position);
    void onItemLongClick(Object item, View view, int position);
}
