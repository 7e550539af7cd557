/*
 * Lists scene schedules. On a tap it looks up the schedule's scene and that scene's devices in
 * local storage and hands them to SchedulePresenter. The presenter answers through
 * ScheduleCallback: showSchedules fills the list; updateScheduleDevices reports the outcome and
 * reloads; hideScheduleDevices and the two group-error callbacks report failures as toasts. The
 * other callbacks are left empty. Schedules are loaded on every resume and again after each send.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.presentation.association.SchedulePresenter;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.ScheduleContract;
import com.samsung.lighting.presentation.ui.adapter.ScheduleAdapter;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.ToastUtils;

import java.util.ArrayList;

/**
 * Scene schedules of the current location (More, "Scene Schedule"). Tapping a schedule sends it to
 * the devices of its scene through SchedulePresenter.sendScheduleToDevicesInGroup.
 */
public class ScheduleActivity extends BaseActivity implements ScheduleContract.ScheduleCallback, ItemClickListener {

    /**
     * Filled only by showSchedules, on the UI thread.
     */
    private ScheduleAdapter adapter;
    private TextView emptyView;
    private SchedulePresenter<ScheduleActivity> presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_a8);
        setupToolbarWithTitle(getString(R.string.schedule), true);
        emptyView = (TextView) findViewById(R.id.tv_no_items);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_schedules);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleAdapter();
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // The activity serves as both context and callback. Nothing loads until onResume.
        presenter = new SchedulePresenter<>(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the front, not only on the first start.
        presenter.loadSchedules();
    }

    @Override
    public void onItemClick(Object item, View view, int type, int position) {
        // The schedule keeps its scene's mesh id in repeat days and its organisation in on-time.
        WiSeSchedule schedule = (WiSeSchedule) item;
        // The scene is matched by mesh id, organization and TYPE_SCENE. If none is found, the
        // method stops with a toast before any device lookup or send.
        WiSeGroup scene = new GroupStorage(this).getGroupByOrg(schedule.getSceneMeshId(), schedule.getOrganizationId(), WiSeGroup.TYPE_SCENE);
        if (scene == null) {
            ToastUtils.showToast(this, getString(R.string.operation_failed));
            return;
        }
        // The devices are read from the group association store, keyed by the scene's location id
        // and organization, with the scene type.
        ArrayList<WiSeDevice> devices = new GroupAssociationStore(this).getDevicesOfGroup(scene.getLocationId(), scene.getOrganizationId(), WiSeGroup.TYPE_SCENE);
        // The scene is passed both as the group and as the last argument. The device list goes on
        // as read, even if it is empty.
        presenter.sendScheduleToDevicesInGroup(scene, devices, schedule, scene);
    }

    @Override
    public void showSchedules(final ArrayList<WiSeSchedule> schedules) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setSchedules(schedules, null);
                // The empty-list text shows for a null or an empty list; e.g. zero schedules makes
                // it VISIBLE, while one or more hides it.
                emptyView.setVisibility(schedules == null || schedules.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void updateScheduleDevices(WiSeSchedule schedule, ArrayList<WiSeDevice> devices) {
        // Called once every device of the scene has answered; devices are those that failed.
        showInfo(devices == null || devices.isEmpty() ? getString(R.string.schedule_updated) : getString(R.string.err_scheduleFailed));
        // Reloaded so the list reflects the schedules after the send.
        presenter.loadSchedules();
    }

    @Override
    public void hideScheduleDevices(WiSeSchedule schedule, ArrayList<WiSeDevice> devices) {
        // No scene or no devices to send to.
        showInfo(getString(R.string.operation_failed));
    }

    @Override
    public void showGroupDeviceSchedules(WiSeDevice device, WiSeGroup group, ArrayList<WiSeSchedule> schedules, UseCaseError error) {
    }

    @Override
    public void showGroupDeviceChanges(WiSeGroup group, WiSeDevice device, ArrayList<WiSeSchedule> schedules, ArrayList<WiSeSchedule> devices) {
    }

    @Override
    public void showSchedule(WiSeSchedule schedule) {
    }

    @Override
    public void showScheduleDevices(WiSeSchedule schedule, ArrayList<WiSeDevice> devices) {
    }

    @Override
    public void showScheduleGroupDevices(WiSeSchedule schedule, WiSeGroup group, ArrayList<WiSeDevice> states, ArrayList<WiSeDevice> devices) {
    }

    @Override
    public void showScheduleGroupError(WiSeSchedule schedule, WiSeGroup group, UseCaseError error) {
        // The error is read directly, so it must not be null; its message becomes a toast.
        showInfo(error.getMessage());
    }

    @Override
    public void hideSchedule(WiSeSchedule schedule) {
    }

    @Override
    public void hideScheduleGroupDevices(WiSeSchedule schedule, WiSeGroup group, ArrayList<WiSeDevice> states, ArrayList<WiSeDevice> devices) {
    }

    @Override
    public void hideScheduleGroupError(WiSeSchedule schedule, WiSeGroup group, UseCaseError error) {
        // Same handling as showScheduleGroupError.
        showInfo(error.getMessage());
    }

    @Override
    public void showScheduleAssociations(ArrayList<WiSeScheduleAssociation> associations) {
    }

    @Override
    public void updateScheduleGroupDevices(WiSeSchedule schedule, WiSeGroup group, ArrayList<WiSeDevice> states, ArrayList<WiSeDevice> devices) {
    }

    /**
     * Generic success and failure results are not shown on this screen.
     */
    @Override
    public void onSuccess(String tag, String message, ItemCallback callback) {
    }

    @Override
    public void onFailure(Object tag, UseCaseError error) {
    }

    @Override
    public void showInfo(final String msg) {
        // Posted to the UI thread so callbacks from any thread can show a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(ScheduleActivity.this, msg);
            }
        });
    }

    @Override
    public void showError(String msg) {
        // Errors and info messages share the same toast.
        showInfo(msg);
    }

    @Override
    public void onFinished() {
        // Not posted to the UI thread, unlike showInfo, so this expects to be called on the main
        // thread.
        ToastUtils.hideProgress(this);
    }
}
