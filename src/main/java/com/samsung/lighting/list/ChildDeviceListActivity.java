/*
 * Hosts the child device list for one parent device: onCreate reads the parent id and name from
 * the launching Intent's extras, titles the toolbar with the name and adds a
 * ChildDeviceListFragment for that id. The fragment is added only when savedInstanceState is null,
 * so a recreated activity keeps the fragment the FragmentManager restores instead of stacking a
 * second one on the same container.
 */
package com.samsung.lighting.list;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.presentation.ui.activities.BaseActivity;

/**
 * Must implement OnFragmentInteractionListener, because ChildDeviceListFragment.onAttach(Context) throws
 * for any context that doesn't.
 */
public class ChildDeviceListActivity extends BaseActivity implements ChildDeviceListFragment.OnFragmentInteractionListener {
    public static final String EXTRA_PARENT_DEVICE_ID = "parentDeviceId";
    public static final String EXTRA_PARENT_DEVICE_NAME = "parentDeviceName";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_devices_container);

        setupToolbarTitle(getParentDeviceName());

        if (savedInstanceState == null) {
            showChildDeviceList(getParentDeviceId());
        }
    }

    private String getParentDeviceName() {
        // The unknown_device default survives only when getIntent() is null; an Intent without the
        // name extra makes getStringExtra return null, and that null becomes the toolbar title.
        String deviceName = getString(R.string.unknown_device);
        if (getIntent() != null) {
            deviceName = getIntent().getStringExtra(EXTRA_PARENT_DEVICE_NAME);
        }
        return deviceName;
    }

    private long getParentDeviceId() {
        // Stays 0 when there is no Intent or no EXTRA_PARENT_DEVICE_ID extra, and that 0 is passed
        // on to the fragment.
        long parentDeviceId = 0;
        if (getIntent() != null) {
            parentDeviceId = getIntent().getLongExtra(EXTRA_PARENT_DEVICE_ID, 0L);
        }
        return parentDeviceId;
    }

    private void showChildDeviceList(long parentDeviceId) {
        // Init Child Devices list fragment
        final FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        final ChildDeviceListFragment childDeviceListFragment =
                ChildDeviceListFragment.newInstance(parentDeviceId);
        fragmentManager.add(R.id.fragment_container, childDeviceListFragment,
                ChildDeviceListFragment.FRAGMENT_TAG);
        fragmentManager.commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
