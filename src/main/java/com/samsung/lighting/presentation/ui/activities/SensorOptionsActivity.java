/*
 * Builds, in code, a list of buttons for the organization's devices other than the one loaded from
 * DEVICE_CLOUD_ID, marking those with a stored link. The interactor delivers links through
 * showAssociations and devices through showDevices. The linked state is read while the buttons are
 * built, so the links must arrive before the devices for the marks and the 27/28 choice to be
 * right. After each success, both are requested again and the list is rebuilt.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.interactor.SensorOptionsInteractor;
import com.samsung.lighting.interactor.SensorOptionsView;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.ToastUtils;

import java.util.ArrayList;

/**
 * Sensor links of the device in "DEVICE_CLOUD_ID": one button per other device of the organization.
 * A tap links that device to this one over the mesh (27), or unlinks it (28) when a stored link
 * exists.
 */
public class SensorOptionsActivity extends BaseActivity implements SensorOptionsView {

    WiSeDevice device;
    SensorOptionsInteractor interactor;
    LinearLayout deviceList;
    /**
     * Starts empty so isLinked works before any link arrives. showAssociations replaces the list
     * rather than adding to it.
     */
    ArrayList<WiSeSensorAssociation> associations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceList = new LinearLayout(this);
        deviceList.setOrientation(LinearLayout.VERTICAL);
        setContentView(deviceList);
        // A missing extra gives id 0. If no device is found, the screen closes before the
        // interactor exists.
        device = new DeviceRepositoryImpl(this).getDeviceById(getIntent().getLongExtra("DEVICE_CLOUD_ID", 0));
        if (device == null) {
            finish();
            return;
        }
        interactor = new SensorOptionsInteractor(this, this);
        interactor.loadAssociations(device);
        // The links are requested before the devices, matching the order in which showDevices
        // needs them.
        interactor.loadSensorDevices(0);
    }

    @Override
    public void showDevices(ArrayList<WiSeDevice> devices) {
        // The list is rebuilt from scratch on each call, so a reload after a change does not
        // duplicate buttons.
        deviceList.removeAllViews();
        TextView title = new TextView(this);
        title.setText(device.getModelName());
        deviceList.addView(title);
        for (final WiSeDevice other : devices) {
            // The device itself is left out by comparing device ids.
            if (other.getDeviceId() == device.getDeviceId()) {
                continue;
            }
            final boolean linked = isLinked(other);
            Button button = new Button(this);
            button.setText(other.getModelName() + (linked ? " (linked)" : ""));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The linked value is captured when the button is built. A tap sends 28 for a
                    // device shown as linked and 27 otherwise, even if the links have changed
                    // since.
                    interactor.linkSensor(device, other, linked ? 28 : 27);
                }
            });
            deviceList.addView(button);
        }
    }

    private boolean isLinked(WiSeDevice other) {
        for (WiSeSensorAssociation association : associations) {
            // A link's cloud id is compared with the other device's id; e.g. a link with cloud id
            // 42 marks the device with id 42 as linked.
            if (association.getCloudId() == other.getDeviceId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showAssociations(ArrayList<WiSeSensorAssociation> associations) {
        this.associations = associations;
    }

    @Override
    public void showSuccess(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(SensorOptionsActivity.this, msg);
                // Links and devices are reloaded so the button labels and the 27/28 choice follow
                // the change.
                interactor.loadAssociations(device);
                interactor.loadSensorDevices(0);
            }
        });
    }

    @Override
    public void showError(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(SensorOptionsActivity.this, msg);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        showError(message);
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void showProgress(String message) {
        // Called without posting to the UI thread, unlike dismissProgress, so it expects the main
        // thread.
        ToastUtils.showProgress(this, message);
    }

    @Override
    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(SensorOptionsActivity.this);
            }
        });
    }
}
