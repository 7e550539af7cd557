/*
 * Displays a static notice inflated from fragment_permission_not_granted. The BaseFragment hooks
 * are left empty, so the screen has no interaction or listeners of its own.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeGroup;

public class PermissionDeniedFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_permission_not_granted, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onGroupClick(WiSeGroup wiSeGroup, int iGROUP_ACTION, View view) {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void initViews(View views) {

    }
}
