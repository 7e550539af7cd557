/*
 * Inflates the sensor association layout and finds its RecyclerView once the view exists.
 * getInstance makes a new fragment each call and keeps it in a static field.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;

public class SensorAssociationFragment extends Fragment {
	static SensorAssociationFragment instance;
    RecyclerView recyclerView;

    /**
     * Each call overwrites the stored fragment with a new one.
     */
    public static SensorAssociationFragment getInstance() {
        instance = new SensorAssociationFragment();
        return instance;
    }

    private void initViews(View view) {
        // The view is only looked up; this fragment gives it no adapter or layout manager.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sensor_assosiation, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the inflated layout is ready for the lookup.
        initViews(view);

    }
}
