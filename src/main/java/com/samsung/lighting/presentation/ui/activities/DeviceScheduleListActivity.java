/*
 * Shows the schedules stored for one mesh device and lets the user add, edit and delete them, read
 * the device clock, or sync the device time. On every resume the device is looked up again from
 * the "deviceUUID" intent extra, and the activity closes if that lookup fails. SchedulePresenter
 * does the loading and device work and reports back through the ScheduleContract callbacks, most
 * of which are empty here; showSchedules fills the list. A delete first goes to the device, and a
 * reported failure reopens the delete dialog in force mode. Pull-to-refresh starts both sync
 * managers. Their listeners are registered in onResume and removed in onPause and onDestroy, so
 * sync results reach the screen only while it is in the foreground.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeScheduleAssociation;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.contract.ScheduleContract;
import com.samsung.lighting.presentation.association.SchedulePresenter;
import com.samsung.lighting.presentation.ui.ItemActionListener;
import com.samsung.lighting.presentation.ui.adapter.SchedulerAdapter;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.TimeFormatter;
import com.evrabex.wiseconnect.scan.status.AdvancedOperationCallback;
import com.evrabex.wiseconnect.scan.status.WiSeAdvancedOperationResult;

import java.util.ArrayList;

public class DeviceScheduleListActivity extends BaseActivity implements TransferCallback, ScheduleContract.Callback, ScheduleContract.ScheduleCallback {

	/**
	 * The state values for showDeleteDialog. deleteOption is used when the user taps a row's
	 * delete icon; forceOption is used when showDeviceScheduleError reports that the device delete
	 * failed.
	 */
	final int deleteOption = 1;
	final int forceOption = 0;
	SchedulerAdapter scheduleAdapter;
	SwipeRefreshLayout refreshLayout;
	RecyclerView recyclerView;
	TextView emptyView;
	FloatingActionButton fab;
	/**
	 * Created in initViews and created again in onResume if it is null. This activity is both of
	 * its callbacks.
	 */
	SchedulePresenter scheduleManager;
	/**
	 * Replaced on every onResume from the repository and null before the first one. Click
	 * handlers, loadSchedules and the editor intents all dereference it, so they depend on
	 * onResume having found a device.
	 */
	WiSeDevice device;

	/**
	 * The adapter and fab must exist before setupListeners attaches listeners to them. The
	 * presenter is created afterwards, which works because those listeners read it only when
	 * clicked.
	 */
	private void initViews() {
		setupToolbarTitle(getString(R.string.schedule));
		emptyView = (TextView) findViewById(R.id.tv_no_items);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_schedule);
		preferences = new PreferenceStore(this);
		recyclerView = (RecyclerView) findViewById(R.id.rv_scheduledList);
		// One span with vertical orientation gives a single-column list.
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);
		scheduleAdapter = new SchedulerAdapter(this);
		recyclerView.setAdapter(scheduleAdapter);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		setupListeners();
		preferences = new PreferenceStore(this);
		scheduleManager = new SchedulePresenter<>(this, this);
	}

	private void setupListeners() {
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit is 16 per device. With 16 schedules stored, the count is 16, the toast
				// is shown and no editor opens; with 15 it goes on to addSchedule.
				if (scheduleManager.countSchedules(device.getDeviceId()) >= 16) {
					Logger.debug(ScheduleActivity.class.getSimpleName(), getString(R.string.schedule_limit_reached));
					ToastUtils.showToast(DeviceScheduleListActivity.this, getString(R.string.schedule_limit_reached));
					return;
				}
				addSchedule();
			}
		});

		scheduleAdapter.setListener(new ItemActionListener() {
			@Override
			public void onItemClick(Object object, View v, int position) {
				// The schedule comes from the adapter list by position. The object argument is
				// used only by the delete-icon branch below.
				WiSeSchedule schedule = scheduleAdapter.getSchedules().get(position);
				if (schedule == null) return;

				// This return comes before both branches, so a schedule whose flags equal 53
				// ignores row taps and its delete icon alike.
				if (schedule.getFlags() == 53) return;
				// A LinearLayout view means the row itself was tapped. It opens the editor on the
				// existing schedule with isFresh false. Unlike openScheduleEditor, no
				// deviceShortId extra is added.
				if (v instanceof LinearLayout) {
					ArrayList<WiSeSchedule> schedules = scheduleAdapter.getSchedules();
					if (schedules == null) return;
					if (scheduleAdapter.getSchedules().size() <= 0) return;
					if (schedules != null && position >= scheduleAdapter.getSchedules().size()) return;

					Intent intent = new Intent(DeviceScheduleListActivity.this, DeviceScheduleActivity.class);
					intent.putExtra("isFresh", false);
					intent.putExtra("deviceUUID", device.getName());
					intent.putExtra("schedule", schedule);
					startActivity(intent);

					return;
				}

				// The delete icon acts on the object handed over by the adapter rather than on the
				// position lookup. Any object that is not a WiSeSchedule is ignored.
				if (v.getId() == R.id.iv_delete) {
					if (!(object instanceof WiSeSchedule)) return;

					WiSeSchedule deleteSchedule = (WiSeSchedule) object;
					showDeleteDialog(deleteSchedule, getString(R.string.delete_schedule_msg), deleteOption);
				}
			}

			@Override
			public void onItemLongClick(Object object, View v, int position) {

			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshSchedules(true);
			}
		});
	}

	/**
	 * Removes the "syncTimeAlert" key, which SyncTimeAlertCheckBoxListener writes, before opening
	 * the editor for a new schedule.
	 */
	private void addSchedule() {
		preferences.remove("syncTimeAlert");
		openScheduleEditor();
	}

	/**
	 * SyncTimeAlertOpenEditorListener also calls this. deviceShortId is forwarded from this
	 * activity's own intent and becomes 0 when that extra is absent. isFresh true tells the editor
	 * to start a new schedule.
	 */
	final void openScheduleEditor() {
		Intent intent = new Intent(this, DeviceScheduleActivity.class);
		intent.putExtra("deviceShortId", getIntent().getIntExtra("deviceShortId", 0));
		intent.putExtra("deviceUUID", device.getName());
		intent.putExtra("isFresh", true);
		startActivity(intent);
	}

	/**
	 * Shows one of two dialogs. With deleteOption, the positive "delete" button sends the delete
	 * to the device, and the outcome comes back through the presenter callbacks. With forceOption,
	 * the positive "force delete" button calls scheduleManager.deleteSchedule without the device
	 * and reloads at once, and an extra Retry button tries the device delete again. The dialog
	 * cannot be cancelled, so a button must be chosen.
	 */
	private void showDeleteDialog(final WiSeSchedule schedule, String message, final int state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setTitle(getString(R.string.delete));
		// The dialog title stays "delete" in both modes. This variable only labels the positive
		// button.
		String title = getString(R.string.delete);
		if (state == forceOption) {
			title = getString(R.string.force_delete);
			DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteSchedule(schedule);
				}
			};
			builder.setNeutralButton(R.string.retry, retryClickListener);
		}
		// title is reassigned above, so a final copy is needed for the anonymous listener to
		// capture it.
		final String finalTitle = title;
		builder.setPositiveButton(finalTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (state == deleteOption) {
					deleteSchedule(schedule);
					return;
				}
				scheduleManager.deleteSchedule(schedule);
				loadSchedules();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void deleteSchedule(WiSeSchedule schedule) {
		scheduleManager.deleteScheduleFromDevice(schedule, device);
	}

	/**
	 * runOnUiThread runs the toast at once when already on the main thread and posts it there
	 * otherwise, so the device callbacks can call this from any thread.
	 */
	private void showMessageOnUiThread(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(DeviceScheduleListActivity.this, message);
			}
		});
	}

	private void refreshSchedules(boolean offlineSync) {
		// Both managers report back to this activity. SyncManager gets 250, the code that
		// onTransferProgress checks for.
		setRefreshingDelayed(refreshLayout, true);
		OfflineSyncManager.getInstance().startSyncWithListener(this, this);
		SyncManager.getInstance().startSync(this, 250, this);
	}

	// Reads the current time from the device and shows it.
	private void readDeviceTime() {
		// Every outcome first hides the progress indicator through onFinished. onDeviceResult and
		// onAdvancedUpdate both report failure. onAdvancedResult passes the result's
		// getTargetAddress value to TimeFormatter and appends the formatted text to the message.
		// onAdvancedResults does nothing, and onScanRecord returns an empty array.
		AdvancedOperationCallback readCallBack = new AdvancedOperationCallback() {
			@Override
			public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
				onFinished();
				showMessageOnUiThread(getString(R.string.operation_failed));
			}

			@Override
			public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
				onFinished();
				String timeString = TimeFormatter.formatTime(wiSeAdvancedOperationResult.getTargetAddress());
				showMessageOnUiThread(getString(R.string.device_time_read) + timeString);
			}

			@Override
			public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] results) {

			}

			@Override
			public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int index) {
				return new byte[0];
			}

			@Override
			public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
				onFinished();
				showMessageOnUiThread(getString(R.string.operation_failed));
			}
		};

		// The "please wait" toast appears only when the presenter returns result code 0. Any other
		// code shows nothing here.
		if (scheduleManager.sendDeviceOperation(device, readCallBack).getResultCode() == 0) {
			showInfo(getString(R.string.please_wait));
		}
	}

	public void syncDeviceTime() {
		// Handles outcomes the same way as readDeviceTime's callback, except that success shows
		// "Time Synced".
		AdvancedOperationCallback advancedBaseOperationCallback = new AdvancedOperationCallback() {

			@Override
			public void onDeviceResult(WiSeMeshDevice wiSeMeshDevice, AdvertiseError advertiseError, long l) {
				onFinished();
				showMessageOnUiThread(getString(R.string.operation_failed));
			}

			@Override
			public void onAdvancedResult(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancecOperationResults, long timeTaken) {
				onFinished();
				showMessageOnUiThread("Time Synced");
			}

			@Override
			public void onAdvancedResults(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] results) {

			}

			@Override
			public byte[] onScanRecord(BluetoothDevice bluetoothDevice, long l, int index) {
				return new byte[0];
			}

			@Override
			public void onAdvancedUpdate(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult wiSeAdvancedOperationResult, long l) {
				onFinished();
				showMessageOnUiThread(getString(R.string.operation_failed));
			}
		};

		// No schedule or second argument is passed, only the two nulls and true. The toast again
		// depends on result code 0.
		if (scheduleManager.sendScheduleToDeviceChained(device, null, null, advancedBaseOperationCallback, true).getResultCode() == 0) {
			showInfo(getString(R.string.please_wait));
		}
	}

	/**
	 * Asks the presenter for this device's schedules by id. showSchedules is the callback that
	 * fills the list.
	 */
	private void loadSchedules() {
		scheduleManager.loadSchedulesOfDevice(device.getDeviceId());
	}

	@Override
	public void onFinished() {
		ToastUtils.hideProgress(this);
	}

	@Override
	public void onTransferFinished(int syncType) {
		// Only syncType -1 stops the spinner and reloads. Any other syncType leaves the refresh
		// running.
		if (syncType == SyncManager.NO_SYNC_TYPE) {
			setRefreshingDelayed(refreshLayout, false);
			loadSchedules();
		}
	}

	@Override
	public void onTransferProgress(int syncType, int operationId, int progress) {
		// Needs both syncType -1 and the 250 code passed to startSync in refreshSchedules.
		if (syncType == SyncManager.NO_SYNC_TYPE) {
			if (operationId == 250) {
				setRefreshingDelayed(refreshLayout, false);
				loadSchedules();
			}
		}
	}

	@Override
	public void onTransferError(int syncType, CloudError cloudError) {
		// Only syncType -1 ends the refresh and reloads. Other sync types leave the spinner
		// running.
		if (syncType == SyncManager.NO_SYNC_TYPE) {
			setRefreshingDelayed(refreshLayout, false);
			loadSchedules();
		}
	}

	@Override
	public void showInfo(String message) {
		ToastUtils.showToast(this, message);
	}

	@Override
	public void showError(String message) {

	}

	@Override
	public void onTransferCancelled(int syncType) {

	}

	@Override
	public void onFailure(Object result, UseCaseError useCaseError) {

	}

	@Override
	public void onSuccess(String successMessage, String tag, ItemCallback callback) {

	}

	@Override
	public void showSchedule(WiSeSchedule schedule) {

	}

	@Override
	public void hideSchedule(WiSeSchedule schedule) {

	}

	@Override
	public void showScheduleGroupDevices(WiSeSchedule schedule, WiSeGroup group, ArrayList<WiSeDevice> successDevices, ArrayList<WiSeDevice> failedDevices) {

	}

	@Override
	public void hideScheduleGroupDevices(WiSeSchedule schedule, WiSeGroup group, ArrayList<WiSeDevice> successDevices, ArrayList<WiSeDevice> failedDevices) {

	}

	@Override
	public void showScheduleGroupError(WiSeSchedule schedule, WiSeGroup group, UseCaseError error) {

	}

	@Override
	public void hideScheduleGroupError(WiSeSchedule schedule, WiSeGroup group, UseCaseError error) {

	}

	@Override
	public void showGroupDeviceChanges(WiSeGroup group, WiSeDevice device, ArrayList<WiSeSchedule> updatedSchedules, ArrayList<WiSeSchedule> deletedSchedules) {

	}

	@Override
	public void showScheduleDevices(WiSeSchedule schedule, ArrayList<WiSeDevice> addedDevices) {

	}

	@Override
	public void hideScheduleDevices(WiSeSchedule schedule, ArrayList<WiSeDevice> removedDevices) {
		// Reloads the list from the presenter. It is the only schedule-change callback here that
		// acts.
		loadSchedules();
	}

	@Override
	public void showDeviceSchedule(WiSeDevice device, WiSeSchedule schedule, int resultCode) {

	}

	@Override
	public void showGroupDeviceSchedules(WiSeDevice device, WiSeGroup group, ArrayList<WiSeSchedule> schedules, UseCaseError error) {

	}

	@Override
	public void updateScheduleDevices(WiSeSchedule schedule, ArrayList<WiSeDevice> addedDevices) {

	}

	@Override
	public void updateScheduleGroupDevices(WiSeSchedule schedule, WiSeGroup group, ArrayList<WiSeDevice> successDevices, ArrayList<WiSeDevice> failedDevices) {

	}

	@Override
	public void showScheduleAssociations(ArrayList<WiSeScheduleAssociation> associations) {

	}

	@Override
	public void showSchedules(final ArrayList<WiSeSchedule> schedules) {
		// The adapter is updated on the main thread. A null list and an empty list both install a
		// new empty list, so old rows disappear before the empty view is shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (schedules != null && schedules.size() > 0) {
					emptyView.setVisibility(View.GONE);
					scheduleAdapter.setSchedules(schedules);
					scheduleAdapter.notifyDataSetChanged();
				} else {
					scheduleAdapter.setSchedules(new ArrayList<WiSeSchedule>());
					scheduleAdapter.notifyDataSetChanged();
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void showDeviceScheduleDetail(WiSeDevice device, WiSeSchedule schedule, int actionType, int resultCode, String responseMessage) {

	}

	@Override
	public void showDeviceScheduleError(WiSeDevice device, final WiSeSchedule schedule, int errorCode, String errorDescription) {
		// Error code 1000 returns with no dialog. Every other code reopens the delete dialog in
		// force mode, offering Retry and force delete.
		if (errorCode == 1000)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String message = getString(R.string.err_msg_scheduleDeleteFailed);
				showDeleteDialog(schedule, message, forceOption);
			}
		});
	}

	@Override
	public void showDeviceScheduleTime(WiSeDevice device, WiSeSchedule schedule, long utcTime) {

	}

	@Override
	public void showDeviceScheduleTimeDetail(WiSeDevice device, WiSeSchedule schedule, long utcTime, int resultCode, String responseMessage) {

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views by id.
		setContentView(R.layout.activity_scheduled_operation_list);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_schedule_options, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These are also removed in onPause; onResume is the only place they are added.
		SyncManager.getInstance().removeListener(this);
		OfflineSyncManager.getInstance().removeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The time-sync item runs syncDeviceTime and the read-time item runs
		// readDeviceTime. The super result is returned in every case.
		if (item.getItemId() == R.id.menu_scheduler_time_sync)
			syncDeviceTime();
		else if (item.getItemId() == R.id.menu_scheduler_read_time)
			readDeviceTime();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the addListener calls in onResume.
		SyncManager.getInstance().removeListener(this);
		OfflineSyncManager.getInstance().removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SyncManager.getInstance().addListener(this);
		OfflineSyncManager.getInstance().addListener(this);
		// The presenter is normally built in initViews; this covers the case where it is null.
		if (scheduleManager == null)
			scheduleManager = new SchedulePresenter<>(this, this);
		// The device is read from the repository on every resume using this extra. The editor
		// receives device.getName() under the same key.
		String uuid = getIntent().getStringExtra("deviceUUID");
		DeviceRepositoryImpl repository = new DeviceRepositoryImpl(this);
		device = repository.findFirstByUuid(uuid);
		// Closes the screen when no stored device matches or it cannot be turned into a mesh
		// device. The return keeps loadSchedules from using a null device.
		if (device == null || device.toMeshDevice(this) == null) {
			finish();
			return;
		}
		loadSchedules();
	}

	/**
	 * Stores the inverse of the checkbox state under "syncTimeAlert". A checked box stores false
	 * and an unchecked one stores true. addSchedule removes this key again.
	 */
	static class SyncTimeAlertCheckBoxListener implements View.OnClickListener {
		final DeviceScheduleListActivity activity;
		final CheckBox checkBox;

		SyncTimeAlertCheckBoxListener(DeviceScheduleListActivity activity, CheckBox checkBox) {
			this.activity = activity;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			this.activity.preferences.putBoolean("syncTimeAlert", !this.checkBox.isChecked());
		}
	}

	/**
	 * The click does nothing; the dialog button simply closes the dialog.
	 */
	static class SyncTimeAlertEmptyListener implements DialogInterface.OnClickListener {
		final DeviceScheduleListActivity activity;

		SyncTimeAlertEmptyListener(DeviceScheduleListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	static class SyncTimeAlertOpenEditorListener implements DialogInterface.OnClickListener {
		final DeviceScheduleListActivity activity;

		SyncTimeAlertOpenEditorListener(DeviceScheduleListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens a fresh editor through the activity, the same path addSchedule takes after
			// clearing the preference.
			this.activity.openScheduleEditor();
		}
	}
}
