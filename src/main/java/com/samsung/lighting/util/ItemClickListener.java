package com.samsung.lighting.util;

import android.view.View;

import com.samsung.lighting.domain.model.UseCaseError;

/**
 * Receives the taps and actions on a list row: the row's item, the view touched, a kind or action
 * code and the position. The adapters call only some of these, so each has an empty default and a
 * screen overrides the ones its adapter calls.
 */
public interface ItemClickListener {

    default void onItemClick(Object item, View view, int type, int position) {
    }

    default void onItemLongClick(Object item, View view, int type, int position) {
    }

    default void onItemChildClick(Object item, View view, int type, int position) {
    }

    default void onItemSecondaryClick(Object item, View view, int type, int position) {
    }

    default void onItemOptionClick(Object item, View view, int type, int position) {
    }

    default void onItemTouch(Object item, View view, int type, int position) {
    }

    default void onItemAction(Object item, View view, int action, int position) {
    }

    default void onItemLongAction(Object item, View view, int action, int position) {
    }

    default void onItemCheck(Object item, View view, int action, int position) {
    }

    default void onItemError(Object item, UseCaseError error) {
    }
}
