package com.samsung.lighting.presentation.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.ToastUtils;

/**
 * Firmware update from a local file for the mesh device in "wisedevice": the stored device of
 * the same name is updated through OtaFromCloudActivity with otaFromCloud false, which picks the
 * file with FilePicker.
 */
public class OtaUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WiSeMeshDevice meshDevice = getIntent().getParcelableExtra("wisedevice");
        WiSeDevice device = meshDevice == null ? null : new DeviceRepositoryImpl(this).getRootDeviceByUuid(meshDevice.getName());
        if (device == null) {
            ToastUtils.showToast(this, "Device not found");
        } else {
            Intent intent = new Intent(this, OtaFromCloudActivity.class);
            intent.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
            intent.putExtra("DEVICE_UUID", device.getName());
            intent.putExtra("otaFromCloud", false);
            startActivity(intent);
        }
        finish();
    }
}
