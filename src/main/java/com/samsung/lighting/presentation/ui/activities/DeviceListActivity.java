package com.samsung.lighting.presentation.ui.activities;

/**
 * Drawer item "Device setting" of NavigationViewActivity: DeviceListFragment needs a DashboardActivity
 * host, so this is the dashboard, whose Devices tab holds that list.
 */
public class DeviceListActivity extends DashboardActivity {
}
