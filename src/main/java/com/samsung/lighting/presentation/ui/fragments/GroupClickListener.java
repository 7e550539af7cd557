/*
 * Reports a click on a group together with its list position and the clicked view.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.view.View;

import com.samsung.lighting.domain.model.WiSeGroup;

public interface GroupClickListener {
    void onGroupClick(WiSeGroup wiSeGroup, int position, View view);
}
