/*
 * Shows devices from the device repository in a searchable, paged list and runs on/off, settings
 * and detail actions for a tapped row. loadDevices fetches PAGE_SIZE rows at an offset and either
 * replaces or extends allDevices. The caption text then filters that list into filteredDevices
 * before it reaches the adapter. View creation and pull-to-refresh go through refreshDevices,
 * which reloads the first page and starts both sync managers; their callbacks stop the spinner and
 * reload again. Device operation results arrive through the DeviceDialogView methods, which switch
 * to the UI thread and reset the adapter's selection mode and the dashboard's reload flag.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.DeviceDialogView;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.events.TransferCallback;
import com.samsung.lighting.interactor.DeviceOperationInteractor;
import com.samsung.lighting.presentation.ui.PositionListener;
import com.samsung.lighting.presentation.ui.activities.DashboardActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceCommissioningActivity;
import com.samsung.lighting.presentation.ui.activities.DeviceDetailsActivity;
import com.samsung.lighting.presentation.ui.adapter.DeviceSelectionAdapter;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.user.PrivilegeCallback;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.DeviceControlActivity;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.UserPrivilegeManager;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.utils.CloudError;

import java.util.ArrayList;

public class DeviceListFragment extends Fragment implements DeviceDialogView, TransferCallback, PositionListener, ItemClickListener {

	/**
	 * Holds the fragment most recently made by getInstance.
	 */
	private static DeviceListFragment instance;
	/**
	 * Number of rows asked for per load; the offset of the next page is the count already held in
	 * allDevices.
	 */
	private static final int PAGE_SIZE = 100;
	private RecyclerView recyclerView;
	private WiSeDeviceDao deviceStore;
	private DeviceSelectionAdapter deviceAdapter;
	private LinearLayoutManager layoutManager;
	private int totalItemCount = 0, pastVisibleItems = 0;
	/**
	 * Starts at 5 but is overwritten with the layout manager's child count on every downward
	 * scroll.
	 */
	private int visibleThreshold = 5;
	ImageView addButton;
	/**
	 * Set just before a repository request and cleared in both of its callbacks, so the scroll
	 * listener never starts a second page while one is in flight.
	 */
	private boolean isLoading = false;

	private SwipeRefreshLayout refreshLayout;
	PreferenceStore prefs;
	DeviceOperationInteractor deviceInteractor;

	@Override
	public void setUserVisibleHint(boolean hidden) {
		super.setUserVisibleHint(hidden);
		// Recomputes the add button only when the fragment becomes visible; a false hint changes
		// nothing.
		if (hidden) {
			updateAddButtonVisibility();
		}
	}

	private void updateEmptyView(ArrayList<WiSeDevice> devices) {
		int visibility;
		// Null and empty lists both show the empty message.
		if (devices != null && devices.size() > 0) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		emptyView.setVisibility(visibility);
	}

	private void refreshDevices(boolean showAnimation) {
		// The spinner is forced on when there is nothing loaded yet, even without showAnimation,
		// so a first load always shows progress.
		if (showAnimation || allDevices == null || allDevices.size() <= 0) {
			setRefreshingSafe(refreshLayout, true);
		} else {
			setRefreshingSafe(refreshLayout, false);
		}
		// Offset 0 makes the result replace allDevices rather than append to it.
		loadDevices(0);
		OfflineSyncManager.getInstance().startSyncWithListener(getActivity(), this);
        // The same 230 is the operation id onTransferProgress reacts to, so progress from this
        // sync reloads the list.
        SyncManager.getInstance().startSync(getActivity(), 230, this);
	}

	public static DeviceListFragment getInstance() {
		// Each call builds a new fragment and overwrites the stored one.
		instance = new DeviceListFragment();
		return instance;
	}

	EditText captionInput;
	/**
	 * allDevices is everything loaded so far; filteredDevices is the subset matching the caption
	 * text and is what the text watcher hands to the adapter.
	 */
	ArrayList<WiSeDevice> allDevices, filteredDevices;

	private void initViews(View view) {
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_view);

		prefs = new PreferenceStore(getActivity());

		setupRefreshColors(refreshLayout);
		captionInput = (EditText) view.findViewById(R.id.tvCaption);
		captionInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering is skipped when nothing is loaded, so with an empty or null full list
				// and non-blank text filteredDevices keeps its previous value.
				if (allDevices != null && allDevices.size() > 0) {
					filteredDevices = Utility.filterByName(allDevices, s.toString());
				}

				// Blank or whitespace-only text shows the full list again; this runs after the
				// filter so it wins.
				if (TextUtils.isEmpty(s.toString().trim())) {
					filteredDevices = allDevices;
				}

				deviceAdapter.setDevices(filteredDevices);
				// Here the empty message follows the filtered list, so a search with no matches
				// shows it even when devices exist.
				updateEmptyView(filteredDevices);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		addButton = (ImageView) view.findViewById(R.id.fabAdd);
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dashboardActivity is only set in onViewCreated after initViews returns; a click
				// can only come after that.
				Intent intent = new Intent(dashboardActivity, DeviceCommissioningActivity.class);
				getActivity().startActivity(intent);
			}
		});
		deviceStore = new DeviceRepositoryImpl(getActivity());
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        deviceAdapter = new DeviceSelectionAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(deviceAdapter);
        deviceAdapter.setActionListener(this);
        // The fragment serves as both the interactor's dialog view and its status listener, so
        // every operation result comes back through the show/hide methods below.
        deviceInteractor = new DeviceOperationInteractor(getActivity(), this);
        deviceInteractor.setStatusListener(this);

        emptyView = (TextView) view.findViewById(R.id.tv_emptyMas);
        emptyView.setText(getString(R.string.no_device_found));
    }

	DashboardActivity dashboardActivity;


	TextView emptyView;

	private void setupListeners() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (dy > 0) {
					// The figures are read only on downward scrolls.
					visibleThreshold = layoutManager.getChildCount();
					totalItemCount = layoutManager.getItemCount();
					pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

					// Loads the next page once the last visible row reaches the end. Example: 100
					// rows held, 8 on screen and the first visible at position 92 gives 8 + 92 =
					// 100 >= 100, so loadDevices(100) is called.
					if (!isLoading && (visibleThreshold + pastVisibleItems) >= totalItemCount) {

						Log.v("...", "Last Item Wow !");
						// The offset is the number of rows already held, so pages follow each
						// other with no gap.
						int page = allDevices != null ? allDevices.size() : 0;
						loadDevices(page);
						//Do pagination.. i.e. fetch new data
					}

				}
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshDevices(true);

			}
		});

	}


	/**
	 * size is the offset of the page; 0 means start over, and any other value appends the result
	 * to the existing list.
	 */
	private void loadDevices(final int size) {

		ResultCallback<ArrayList<WiSeDevice>> deviceResultCallback;
		deviceResultCallback = new ResultCallback<ArrayList<WiSeDevice>>() {
			@Override
			public void onSuccess(final ArrayList<WiSeDevice> result) {
				// Also cleared when there is no activity, so a load that returns after detach does not block
				// later pages.
				if (getActivity() == null) {
					isLoading = false;
					return;
				}
				// The repository callback may arrive off the UI thread, so list and view changes
				// are posted to it.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLoading = false;
						// An offset of 0 replaces the list, discarding earlier pages, which is why
						// the reloads after sync always pass 0.
						if (size == 0) {
							allDevices = result;
						} else {
							if (allDevices == null) {
								allDevices = new ArrayList<>();
							}
							allDevices.addAll(result);
						}

						// An active search is reapplied to the new full list so new rows are
						// filtered too; blank text or nothing loaded shows allDevices as is.
						if (TextUtils.isEmpty(captionInput.getText().toString().trim()) || allDevices == null || allDevices.size() <= 0) {
							deviceAdapter.setDevices(allDevices);

						} else {
							filteredDevices = Utility.filterByName(allDevices, captionInput.getText().toString());
							deviceAdapter.setDevices(filteredDevices);
						}
						// Unlike the text watcher, this checks the full list, so the empty message
						// stays hidden while a search has no matches.
						updateEmptyView(allDevices);

						// With no rows the spinner is left running; onError or the sync callbacks
						// turn it off.
						if (allDevices != null && allDevices.size() > 0) {
							setRefreshingSafe(refreshLayout, false);
						}
					}
				});
			}

			@Override
			public void onError(UseCaseError error) {
				isLoading = false;
				setRefreshingSafe(refreshLayout, false);
			}
		};
		// Set before the request so a callback that returns at once still ends with the flag
		// cleared.
		isLoading = true;
		deviceStore.loadDevicesByOrgAsync(size, PAGE_SIZE, deviceResultCallback);

	}

	private void updateAddButtonVisibility() {
		if (getActivity() == null) {
			return;
		}

		// Privileges are loaded asynchronously and the button is set in the callback.
		final UserPrivilegeManager manager = new UserPrivilegeManager(getActivity());
		manager.loadCurrentUserPrivileges(new PrivilegeCallback<ArrayList<WiSeUserPrivilege>>() {
			@Override
			public void onResult(ArrayList<WiSeUserPrivilege> result) {

				// The button is hidden only when the user lacks the privilege in group 1 and has
				// not skipped login; either one keeps it visible.
				WiSeUserPrivilege privilege = UserPrivilegeManager.findByPrivilegeGroupId(result, 1L);
				// If the result comes back before initViews has set addButton, it is dropped and
				// the button keeps its initial VISIBLE state.
				if (addButton != null) {
					int visibility = (privilege == null && !prefs.getBoolean("is_skipped_log_in"))
							? View.GONE : View.VISIBLE;
					addButton.setVisibility(visibility);
				}
			}
		});

	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// At attach time the views do not exist yet, so this result only reaches the button if it
		// arrives after initViews.
		updateAddButtonVisibility();
	}

	protected void setupRefreshColors(SwipeRefreshLayout swipeRefreshLayout) {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setColorSchemeResources(
					R.color.blue,
					R.color.orange,
					R.color.yellow);
		}
	}

	/**
	 * Ignored once getActivity() returns null. The change is posted to the UI thread and applied 500 ms
	 * later. Calls take effect in the order they were posted.
	 */
	void setRefreshingSafe(final SwipeRefreshLayout layout, final boolean setTo) {
		if (getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (layout != null) {
					layout.postDelayed(new Runnable() {
						@Override
						public void run() {
							layout.setRefreshing(setTo);
						}
					}, 500L);

				}
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_list_master, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must come first because setupListeners and refreshDevices use the views and
		// the adapter it creates.
		initViews(view);

		// The host must be a DashboardActivity or this cast throws; the operation callbacks and
		// the add button rely on this reference.
		dashboardActivity = (DashboardActivity) getActivity();
		setupListeners();
		// false shows the spinner only when nothing has been loaded yet.
		refreshDevices(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are added here and removed in onDestroy, so sync callbacks keep reloading
		// while the fragment is paused.
		OfflineSyncManager.getInstance().addListener(this);
        SyncManager.getInstance().addListener(this);
		// This first-page load runs in addition to the one from refreshDevices on first display;
		// whichever finishes last sets allDevices.
		loadDevices(0);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		OfflineSyncManager.getInstance().removeListener(this);
		SyncManager.getInstance().removeListener(this);
	}

	@Override
	public void onTransferFinished(int syncType) {
		// Only syncType -1 stops the spinner and reloads. Other codes are ignored.
		if (syncType == SyncManager.NO_SYNC_TYPE) {
			setRefreshingSafe(refreshLayout, false);
			loadDevices(0);
		}
	}

	@Override
	public void onTransferError(int syncType, CloudError error) {
		// Any sync type's error stops the spinner and reloads, so the list shows whatever was
		// stored before the failure.
		setRefreshingSafe(refreshLayout, false);
		loadDevices(0);
	}

	@Override
	public void onTransferCancelled(int syncType) {
	}

	@Override
	public void onTransferProgress(int syncType, int operationId, int progress) {
		// && binds tighter than ||, so this matches (syncType -1 with 230) or (syncType -2 with 107).
		if ((syncType == SyncManager.NO_SYNC_TYPE && operationId == 230)
				|| syncType == OfflineSyncManager.SYNC_ERROR_TYPE && operationId == 107) {
			Log.e("onSyncStatusChanged", "onSyncStatusChanged " + operationId);
			setRefreshingSafe(refreshLayout, false);
			loadDevices(0);
		}
	}

	@Override
	public void showDeviceLoading(WiSeDevice device) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The progress lasts 8000 ms unless hideProgress is called first by one of the
				// result methods below.
				ToastUtils.showTimedProgress(getActivity(), getString(R.string.msg_operating), 8000L);
				// Selection mode and the dashboard's reload-pending flag stay set until an error,
				// status, success or message callback clears them.
				deviceAdapter.setSelectionMode(true);
				dashboardActivity.setReloadPending(true);
			}
		});
	}

	@Override
	public void showDeviceError(WiSeDevice deviceInfo, int error, String message) {
		if (getActivity() == null) {
			return;
		}
		// A null or empty message is replaced by the generic failure text.
		if (TextUtils.isEmpty(message)) {
			message = getString(R.string.operation_failed);
		}
		// Copied into a final local so the Runnable can capture it.
		final String finalMessage = message;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deviceAdapter.setSelectionMode(false);
				dashboardActivity.setReloadPending(false);
				ToastUtils.hideProgress(getActivity());
				ToastUtils.showToast(getContext(), finalMessage);
			}
		});
	}

	@Override
	public void showDeviceStatus(WiSeDevice device, String error) {
		if (getActivity() == null) {
			return;
		}
		if (TextUtils.isEmpty(error)) {
			error = getString(R.string.remote_operation_send);
		}
		final String message = error;

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deviceAdapter.setSelectionMode(false);
				dashboardActivity.setReloadPending(false);
				ToastUtils.hideProgress(getActivity());
				ToastUtils.showToast(getContext(), message);
			}
		});
	}

	DeviceControlActivity settingsDialog;

	@Override
	public void onItemClick(Object item, View view, int itemPosition, int type) {
		// Any item that is not a WiSeDevice makes this cast throw.
		WiSeDevice device = (WiSeDevice) item;
		if (device == null) {
			return;
		}
		// Align the signal strength with the stored device and its parent
		WiSeDevice childDevice = deviceStore.getDeviceById(device.getDeviceId());
		// Rows with no stored copy are ignored, so no action runs for them.
		if (childDevice == null) {
			return;
		}
		// Keeps the larger of the clicked row's and the stored device's strength. Example: row 3
		// and stored 5 gives 5.
		if (childDevice.getSignalStrength() > device.getSignalStrength()) {
			device.setSignalStrength(childDevice.getSignalStrength());
		}
		WiSeDevice child = childDevice.getParentDevice();
		// With a parent present, the device takes the parent's strength and the parent's own value
		// goes up by one. Example: parent 2 gives the device 2 and the parent 3.
		if (child != null) {
			device.setSignalStrength(child.getSignalStrength());
			child.setSignalStrength(child.getSignalStrength() + 1);
		}


		// The tapped child view decides the action: on, off, the settings dialog, or the details
		// screen.
		if (view.getId() == R.id.tv_on) {
				Log.e("Clicked", "Clicked");
				deviceInteractor.turnOn(device);
		} else if (view.getId() == R.id.tv_off) {
				deviceInteractor.turnOff(device);
		} else if(view.getId()==R.id.iv_settings){
			// Only one settings dialog is open at a time; further taps return until its close
			// listener clears the field.
			if(settingsDialog!=null){
				return;
			}
			settingsDialog = new DeviceControlActivity(getContext(), device);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // The window attributes are copied first so only width and height change.
            layoutParams.copyFrom(settingsDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            settingsDialog.getWindow().setAttributes(layoutParams);

			settingsDialog.show();
			settingsDialog.setTitleText(device.getModelName());
			settingsDialog.setCloseListener(() -> {
				// Clearing the field allows the next settings tap, and the adapter is redrawn to
				// show any change made in the dialog.
				settingsDialog = null;
				deviceAdapter.notifyDataSetChanged();
			});
		}else if(view.getId()==R.id.rl_device){

				Intent deviceDetailIntent = new Intent(getActivity(), DeviceDetailsActivity.class);
				// The device name and device id are passed as extras for the details screen.
				deviceDetailIntent.putExtra("DEVICE_UUID", device.getName());
				deviceDetailIntent.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
				getActivity().startActivity(deviceDetailIntent);

		}
	}

	@Override
	public void showDialogContent(final CustomAlertDialog alertDialog, final String viewId, final String title) {

		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is shown before its content view and title are set.
				alertDialog.show();
				View view = Utility.createAlertView(getContext(), viewId);
				alertDialog.setView(view);
				alertDialog.setTitleText(title);
			}
		});
	}

	@Override
	public void showDialog(CustomAlertDialog alertDialog) {

		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Whatever its name, this only dismisses the dialog passed in.
				alertDialog.dismiss();
			}
		});
	}

	@Override
	public void showDeviceMessage(WiSeDevice deviceInfo, String message) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The message is not shown; this only clears the progress, selection mode and
				// reload flag.
				ToastUtils.hideProgress();
				deviceAdapter.setSelectionMode(false);
				dashboardActivity.setReloadPending(false);
			}
		});
	}

	@Override
	public void onItemLongClick(Object item, View view, int itemPosition, int type) {
	}

	@Override
	public void onPositionChanged(int newPosition) {
	}

	@Override
	public void onItemTouch(Object item, View view, int itemPosition, int type) {

	}

	@Override
	public void showDeviceSuccess(WiSeDevice deviceInfo, String message) {

		if (getActivity() == null) {
			return;
		}
		// An empty message falls back to the same text showDeviceStatus uses.
		if (TextUtils.isEmpty(message)) {
			message = getString(R.string.remote_operation_send);
		}
		final String finalMessage = message;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.hideProgress();
				deviceAdapter.setSelectionMode(false);
				dashboardActivity.setReloadPending(false);
				ToastUtils.showToast(getContext(), finalMessage);
			}
		});
	}

	@Override
	public void hideDeviceLoading(WiSeDevice deviceInfo) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the progress is hidden; selection mode and the reload flag stay as they
				// are.
				ToastUtils.hideProgress(getActivity());
			}
		});
	}

}
