/*
 * Shows failure statistics for one stored device. The device is found by the "DEVICE_UUID" and
 * "DEVICE_CLOUD_ID" intent extras; if it cannot be found, the screen shows a toast and closes. The
 * Initiate button asks DeviceSyncInteractor to sync. The interactor returns the statistics through
 * showModels, which hands them to the list adapter on the UI thread. Messages and errors appear as
 * toasts using the context saved in onCreate.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.DeviceModelListView;
import com.samsung.lighting.domain.model.DeviceFailureStat;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.interactor.DeviceSyncInteractor;
import com.samsung.lighting.presentation.ui.adapter.DiagnosticDetailsAdapter;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.ToastUtils;

import java.util.List;

public class DeviceDiagnosticActivity extends BaseActivity implements DeviceModelListView {

    Button initiateButton;
    RecyclerView diagnosticList;
    SeekBar countSeekBar;
    DiagnosticDetailsAdapter adapter;
    DeviceSyncInteractor deviceSyncInteractor;
    WiSeDeviceDao deviceDao;
    WiSeDevice device;
    /**
     * Set in onCreate before initialize runs, so the toast callbacks always have a context.
     */
    Context context;

    /**
     * Show an error and finish when the given object is null.
     */
    private void checkValueOrFinish(Object object) {
        if (object == null) {
            ToastUtils.showToast(this, getString(R.string.invalid_information));
            finish();
        }
    }


    /**
     * initialize the view.
     */
    private void initialize() {
        String deviceId = getIntent().getStringExtra("DEVICE_UUID");
        // A missing cloud id extra becomes 0.
        long deviceCloudId = getIntent().getLongExtra("DEVICE_CLOUD_ID", 0);

        checkValueOrFinish(deviceId);

        deviceDao = new DeviceRepositoryImpl(this);
        device = deviceDao.getDeviceByAddressAndOrg(deviceId, deviceCloudId);

        checkValueOrFinish(device);
        // The explicit return stops views and the interactor from being set up when there is no
        // device to show.
        if (device == null) {
            return;
        }
        diagnosticList = findViewById(R.id.rv_diagnosticList);
        countSeekBar = findViewById(R.id.sb_count);
        initiateButton = findViewById(R.id.btn_initiate);

        adapter = new DiagnosticDetailsAdapter(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        diagnosticList.setLayoutManager(linearLayoutManager);
        diagnosticList.setAdapter(adapter);

        // The interactor is given this activity as its view and is bound to the device that was
        // found.
        deviceSyncInteractor = new DeviceSyncInteractor(this, this, device);

        setupListeners();
    }

    /**
     * setup clickListeners
     */
    private void setupListeners() {

        initiateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new sync; its results come back through showModels.
                deviceSyncInteractor.startSync();
            }
        });

    }

    /**
     * Display device stats
     *
     * @param list list of device stats.
     */
    @Override
    public void showModels(final List<DeviceFailureStat> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setDevices(list);
            }
        });
    }

    /**
     * Show message to user
     *
     * @param message text to be shown
     */

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(context, message);
            }
        });
    }

    /**
     * Show short toast to user
     *
     * @param message text to be shown
     */
    @Override
    public void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(context, message);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_diagnostic);
        this.context = this;
        initialize();
    }

    /**
     * Hides the ToastUtils progress indicator on the UI thread.
     */
    public void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(context);
            }
        });
    }

    @Override
    public void finishView() {
        finish();
    }
}
