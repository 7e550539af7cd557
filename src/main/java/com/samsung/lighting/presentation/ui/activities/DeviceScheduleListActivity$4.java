package com.samsung.lighting.presentation.ui.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that opens the editor for a new schedule through openScheduleEditor.
 */
class DeviceScheduleListActivity$4 implements DialogInterface.OnClickListener {
    final DeviceScheduleListActivity activity;

    DeviceScheduleListActivity$4(DeviceScheduleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.openScheduleEditor();
    }
}
