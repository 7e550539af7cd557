/*
 * Shows UWB ranging controls for one stored device in a layout built in code: a status line and
 * two buttons, each sending one operation key through DeviceValueManager. The activity is passed
 * to the controller as both context and callback view, so replies come back through the
 * DeviceOperationView methods below. The success callbacks all funnel into onDeviceUpdated, and
 * failures and messages into showError. requestedKey is the one piece of state shared between a
 * button tap and the later reply.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.DeviceOperationView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.interactor.DeviceValueManager;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.ToastUtils;
import com.evrabex.wiseconnect.model.OperationResult;

/**
 * UWB ranging of the device in "DEVICE_CLOUD_ID" (capability 1): start and stop buttons run
 * DeviceValueManager.runAdvancedOperation with 549 (UWB range) and 548 (UWB stop).
 */
public class UWBConfigActivity extends BaseActivity implements DeviceOperationView {

    WiSeDevice device;
    DeviceValueManager deviceController;
    TextView statusText;
    int requestedKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLongExtra yields 0 when the extra is absent. If the repository then finds no device,
        // the activity closes before any view or controller exists.
        device = new DeviceRepositoryImpl(this).getDeviceById(getIntent().getLongExtra("DEVICE_CLOUD_ID", 0));
        if (device == null) {
            finish();
            return;
        }
        deviceController = new DeviceValueManager(this, this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusText = new TextView(this);
        statusText.setText(device.getModelName());
        layout.addView(statusText);
        layout.addView(button("Start UWB ranging", 549));
        layout.addView(button("Stop UWB ranging", 548));
        setContentView(layout);
    }

    private Button button(String text, final int key) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is stored before the call, so the status line reflects the most recent
                // tap even if an earlier reply arrives later.
                requestedKey = key;
                OperationResult result = deviceController.runAdvancedOperation(device, key);
                // The progress dialog appears only for a non-null result with code 0. Any other
                // result shows nothing, and requestedKey stays changed.
                if (result != null && result.getResultCode() == 0) {
                    showProgress(getString(R.string.pd_msg));
                }
            }
        });
        return button;
    }

    @Override
    public void onDeviceUpdated(WiSeDevice device, int operation) {
        // Replies may arrive off the main thread, so the view work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(UWBConfigActivity.this);
                // The activity's own device field is used, not the callback parameter. Any key
                // other than 549 reads as "stopped".
                statusText.setText(UWBConfigActivity.this.device.getModelName() + "\nUWB ranging " + (requestedKey == 549 ? "started" : "stopped"));
            }
        });
    }

    @Override
    public void onOperationSuccess(WiSeDevice device, int operation, int newMesh) {
        // The operation and mesh values are ignored, so this reply produces the same status text
        // as onDeviceUpdated.
        onDeviceUpdated(device, operation);
    }

    @Override
    public void onDeviceWritten(WiSeDevice device, int operation) {
        onDeviceUpdated(device, operation);
    }

    @Override
    public void onDeviceFailed(WiSeDevice device, int operation) {
        // showError hides the progress dialog before showing the toast.
        showError(getString(R.string.updated_failed));
    }

    @Override
    public void showProgress(String message) {
        ToastUtils.showProgress(this, message);
    }

    @Override
    public void showMessage(String message) {
        showError(message);
    }

    @Override
    public void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(UWBConfigActivity.this);
                ToastUtils.showToast(UWBConfigActivity.this, message);
            }
        });
    }

    @Override
    public void finishView() {
        finish();
    }
}
