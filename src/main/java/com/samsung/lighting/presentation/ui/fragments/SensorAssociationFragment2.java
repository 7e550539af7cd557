/*
 * Inflates the sensor association layout and, once the view exists, looks up its RecyclerView and
 * keeps it in a field. newInstance stores each fragment it creates in a static field.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;

public class SensorAssociationFragment2 extends Fragment {

    /**
     * Holds only the most recently created fragment.
     */
    static SensorAssociationFragment2 instance;


    public SensorAssociationFragment2() {
        // Required empty public constructor
    }

    public static SensorAssociationFragment2 newInstance() {
        instance = new SensorAssociationFragment2();
        return instance;
    }

    /**
     * Binds views to SensorAssociationFragment2.
     *
     */
    private void bindViews(View view) {

        // Looked up after onCreateView has inflated the layout.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

    }
    RecyclerView recyclerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sensor_assosiation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
