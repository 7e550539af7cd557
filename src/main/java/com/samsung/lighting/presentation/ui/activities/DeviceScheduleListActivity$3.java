package com.samsung.lighting.presentation.ui.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener with an empty body; the click does nothing of its own.
 */
class DeviceScheduleListActivity$3 implements DialogInterface.OnClickListener {
    final DeviceScheduleListActivity activity;

    DeviceScheduleListActivity$3(DeviceScheduleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
