package com.samsung.lighting.presentation.ui.activities;

import android.view.View;
import android.widget.CheckBox;

/**
 * Saves "syncTimeAlert" as the inverse of the checkbox state. addSchedule removes this key again.
 */
class DeviceScheduleListActivity$2 implements View.OnClickListener {
    final DeviceScheduleListActivity activity;
    final CheckBox checkBox;

    DeviceScheduleListActivity$2(DeviceScheduleListActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        this.activity.preferences.putBoolean("syncTimeAlert", !this.checkBox.isChecked());
    }
}
