/*
 * Shows the child devices of one parent device and lets the user control them. The lifecycle sets
 * the order: onCreate reads the parent id from the arguments, onViewCreated builds the list,
 * storage, interactor and adapter and then creates the presenter, whose constructor hands itself
 * back through setPresenter, and onResume asks that presenter to load. The presenter answers
 * through the ChildDeviceListView methods (progress, list, empty view, refreshing), while the
 * DeviceDialogView methods give feedback on device operations. Row clicks reach onItemClick, which
 * turns them into on or off commands, a control dialog, the details screen or a failure dialog.
 */
package com.samsung.lighting.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.google.common.base.Preconditions;
import com.samsung.lighting.interactor.DeviceOperationInteractor;
import com.samsung.lighting.callback.DeviceDialogView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.presentation.ui.adapter.DeviceSelectionAdapter;
import com.samsung.lighting.presentation.ui.activities.DeviceDetailsActivity;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.user.custom_views.MulticolorSwipeRefreshLayout;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.DeviceControlActivity;
import com.samsung.lighting.util.DialogHelper;
import com.samsung.lighting.util.FanControlDialog;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.Utility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class ChildDeviceListFragment extends Fragment implements DeviceDialogView,
        ChildDeviceListContract.ChildDeviceListView, ChildDeviceAdapter.DeviceClickListener, ItemClickListener {

    public static final String FRAGMENT_TAG = "childDeviceListFragment";
    // Argument key for the parent device id.
    private static final String ARG_PARENT_DEVICE_ID = "argParentDeviceId";
    /**
     * Set only by initViews, and only when getView() is non-null; attachAdapter uses it straight
     * after.
     */
    private RecyclerView recyclerView;
    /**
     * The adapter attached to the list; showDevices fills it and the DeviceDialogView callbacks
     * switch its selection mode on and off.
     */
    private DeviceSelectionAdapter adapter;
    private ChildDeviceAdapter deviceAdapter;
    /**
     * Read once in onCreate; every reload, from onResume or from a swipe, asks for this same id.
     */
    private long parentDeviceId;
    /**
     * Assigned only through setPresenter, which the presenter's constructor calls; refreshDevices
     * skips loading while it is still null.
     */
    private ChildDeviceListContract.ChildDeviceListPresenter presenter;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener listener; //FragmentInteractionListener reference
    /**
     * Created in initViews with this fragment passed in; onItemClick sends turnOn and turnOff
     * through it.
     */
    DeviceOperationInteractor controller;
    /**
     * Repository that onItemClick uses to fetch the stored copy of a clicked device by its id.
     */
    private WiSeDeviceDao deviceStorage;

    /**
     * The id travels in a Bundle under ARG_PARENT_DEVICE_ID; onCreate(Bundle) reads it back from getArguments() with
     * the same key.
     */
    public static ChildDeviceListFragment newInstance(long parentDeviceId) {
        ChildDeviceListFragment fragment = new ChildDeviceListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARENT_DEVICE_ID, parentDeviceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a full-width warning dialog; the width MATCH_PARENT and height WRAP_CONTENT are
     * copied into fresh LayoutParams before show() and applied to the window after it.
     */
    private void showFailureDialog(final WiSeDevice device) {
        final CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setTitleText(getString(R.string.warning));

        View view = getActivity().getLayoutInflater().
                inflate(R.layout.layout_default_dialog_view, null);
        dialog.setView(view);
        TextView text = (TextView) view.findViewById(R.id.tv_message);
        String dev = getString(R.string.device_failure);
        // Message choice: cctMode 0 gives device_failure whatever rgbMode is; cctMode 2 with
        // rgbMode 0 gives system_failure; cctMode 2 with rgbMode 1 gives device_system_failure,
        // because the second check overrides the first.
        if (device.getCctMode() != 0) {
            dev = getString(R.string.system_failure);
        }
        if (device.getCctMode() != 0 && device.getRgbMode() != 0) {
            dev = getString(R.string.device_system_failure);
        }
        text.setText(dev);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener closes the dialog for both the ok and the cancel view ids; a click
                // reported with any other id leaves it open.
                if (v.getId() == R.id.ll_cancel || v.getId() == R.id.ll_ok) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shared reload path for onResume and the swipe gesture; it does nothing until setPresenter
     * has stored a presenter.
     */
    private void refreshDevices() {
        if (presenter != null) {
            presenter.loadChildDevices(parentDeviceId);
        }
    }

    /**
     * Only the RecyclerView lookup needs the view; the repository and the interactor are created
     * even when getView() is null.
     */
    private void initViews() {
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.childDevicesRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        deviceStorage = new DeviceRepositoryImpl(getContext());
        // The interactor receives this fragment, which implements DeviceDialogView among other
        // callback interfaces.
        controller = new DeviceOperationInteractor(getContext(), this);
    }

    /**
     * Registers this fragment as the adapter's action listener, the ItemClickListener whose
     * onItemClick handles row clicks.
     */
    private void initAdapter() {
        adapter = new DeviceSelectionAdapter(getContext());
        adapter.setActionListener(this);
    }

    /**
     * Needs both recyclerView from initViews and adapter from initAdapter, which is why
     * onViewCreated calls those two first.
     */
    private void attachAdapter() {
        recyclerView.setAdapter(adapter);
    }

    /**
     * The new instance is not stored here: ChildDeviceListPresenterImpl's constructor calls
     * setPresenter(this), and that call is what fills the presenter field.
     */
    private void initPresenter() {
        new ChildDeviceListPresenterImpl(this, getContext());
    }

    /**
     * Needs the fragment's view to exist, which holds because onViewCreated calls it after the
     * view is inflated.
     */
    private void setupSwipeRefresh() {
        final View view = getView().findViewById(R.id.childDevicesSwipeRefreshLayout);
        final MulticolorSwipeRefreshLayout refreshLayout = (MulticolorSwipeRefreshLayout) view;
        // The listener's onRefresh() reloads the list for the same parentDeviceId.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDevices();
            }
        });
    }

    @Override
    public void onResume() {
        // Reloads the child list every time onResume() runs.
        super.onResume();
        refreshDevices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_device_list, container, false);
    }

    /**
     * A host that doesn't implement OnFragmentInteractionListener makes attachment fail with a
     * RuntimeException whose message names the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Does nothing once onDetach() has cleared listener.
     */
    public void notifyListener(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the list and the adapter must exist before attachAdapter joins them, and
        // the presenter comes last so a load it triggers finds the adapter ready to take devices.
        initViews();
        initAdapter();
        attachAdapter();
        initPresenter();
        setupSwipeRefresh();
    }

    @Override
    public void onDeviceClick(@Nonnull WiSeDevice device) {

    }

    /**
     * Shows an operation failure message.
     *
     * @param device       Updated Device
     * @param errorCode    Error reason
     * @param errorMessage Error Message
     */
    @Override
    public void showDeviceError(WiSeDevice device, int errorCode, final String errorMessage) {
        // Every DeviceDialogView callback returns early when getActivity() is null and posts UI work with
        // runOnUiThread, so it may be called from any thread.
        if (getActivity() == null) {
            return;
        }
        // A null or empty message falls back to operation_failed.
        final String msg = TextUtils.isEmpty(errorMessage) ? getString(R.string.operation_failed)
                : errorMessage;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaving selection mode and hiding progress undo what showDeviceLoading set up
                // when the operation began.
                adapter.setSelectionMode(false);
                ToastUtils.hideProgress(getActivity());
                ToastUtils.showToast(getContext(), msg);
            }
        });

    }

    /**
     * Ends an operation without a toast: on the UI thread it hides progress and leaves selection
     * mode.
     */
    @Override
    public void showDeviceMessage(WiSeDevice device, String message) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress();
                adapter.setSelectionMode(false);

            }
        });
    }

    /**
     * On the UI thread it dismisses the dialog it is given.
     */
    @Override
    public void showDialog(final CustomAlertDialog dialog) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showDialogContent(final CustomAlertDialog dialog, final String message,
                                  final String title) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown first, then its content is replaced by a view that
                // Utility.createAlertView builds from the message, and the title is set.
                dialog.show();
                final View view = Utility.createAlertView(getContext(), message);
                dialog.setView(view);
                dialog.setTitleText(title);

            }
        });
    }

    /**
     * Called from ChildDeviceListPresenterImpl's constructor; a null presenter makes
     * Preconditions.checkNotNull throw NullPointerException.
     */
    @Override
    public void setPresenter(ChildDeviceListContract.ChildDeviceListPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter, "Account presenter can't be null.");
    }

    @Override
    public void onItemClick(Object model, View v, int position, int id) {
        // The cast is unconditional, so the adapter must pass a WiSeDevice or null as the model.
        WiSeDevice device = (WiSeDevice) model;
        if (device == null) {
            return;
        }
        // A device with no stored record by this id makes the whole click a no-op.
        WiSeDevice device1 = deviceStorage.getDeviceById(device.getDeviceId());
        if (device1 == null) {
            return;
        }
        // Raises the clicked object's signal strength to the stored value when that is higher:
        // clicked 40 and stored 55 gives 55, while stored 30 leaves 40.
        if (device1.getSignalStrength() > device.getSignalStrength()) {
            device.setSignalStrength(device1.getSignalStrength());
        }

        // With a stored parent, the child's strength is replaced by the parent's and the parent's
        // is bumped by one, e.g. parent 70 makes the device 70 and the parent 71; the clicked
        // device then carries that parent.
        WiSeDevice parent = device1.getParentDevice();
        if (parent != null) {
            device.setSignalStrength(parent.getSignalStrength());
            parent.setSignalStrength(parent.getSignalStrength() + 1);
            device.setParentDevice(parent);
        }


        // The clicked view's id picks the action: tv_on and tv_off send commands, iv_settings
        // opens the control dialog, rl_device opens DeviceDetailsActivity, iv_info shows the
        // failure dialog; any other id does nothing beyond the signal strength updates above.
        if (v.getId() == R.id.tv_on) {
            Log.e("Clicked", "Clicked");
            controller.turnOn(device);
        } else if (v.getId() == R.id.tv_off) {
            controller.turnOff(device);
        } else if (v.getId() == R.id.iv_settings) {
            final DeviceControlActivity dialog = new DeviceControlActivity(getContext(), device);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
            dialog.setTitleText(device.getModelName());
            // Closing the control dialog redraws every row so the changes made in it show in the
            // list.
            dialog.setCloseListener(new FanControlDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (v.getId() == R.id.rl_device) {
            Intent deviceDetails = new Intent(getActivity(), DeviceDetailsActivity.class);
            // The details screen gets the device name under DEVICE_UUID and the device id under
            // DEVICE_CLOUD_ID.
            deviceDetails.putExtra("DEVICE_UUID", device.getName());
            deviceDetails.putExtra("DEVICE_CLOUD_ID", device.getDeviceId());
            getActivity().startActivity(deviceDetails);
        } else if (v.getId() == R.id.iv_info) {
            showFailureDialog(device);
        }
    }

    @Override
    public void onItemLongClick(Object model, View v, int position, int id) {

    }

    @Override
    public void onItemTouch(Object model, View v, int action, int id) {

    }

    @Override
    public void showDevices(List<WiSeDevice> devices) {
        if (adapter != null && devices != null) {
            // The cast requires the presenter to deliver an ArrayList; a null list, or a call
            // before initAdapter, is ignored.
            adapter.setDevices((ArrayList<WiSeDevice>) devices);
        }
    }

    @Override
    public void showEmptyView(boolean empty) {
        // getView() is null before onCreateView and after onDestroyView, and then the call does
        // nothing.
        if (getView() != null) {
            final View emptyView = getView().findViewById(R.id.textViewNoChildDevices);
            final TextView textView = (TextView) emptyView;
            textView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike the DeviceDialogView callbacks, this neither checks getActivity() nor posts to the UI
     * thread, and with show true it calls getString, which needs the fragment to be attached.
     */
    @Override
    public void showProgress(boolean show) {
        if (show) {
            DialogHelper.showProgressDialog(getContext(), getString(R.string.pd_msg));
        } else {
            DialogHelper.hideProgressDialog();
        }
    }

    @Override
    public void setRefreshing(boolean setRefreshing) {
        if (getView() != null) {
            final View view = getView().findViewById(R.id.childDevicesSwipeRefreshLayout);
            final MulticolorSwipeRefreshLayout listView = (MulticolorSwipeRefreshLayout) view;
            // Shows the swipe layout after a load and hides it after a failed one (the presenter
            // passes true on success); either way the pull's refresh indicator stops.
            listView.setVisibility(setRefreshing ? View.VISIBLE : View.GONE);
            listView.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parentDeviceId stays 0 when getArguments() is null or the key is absent.
        if (getArguments() != null) {
            parentDeviceId = getArguments().getLong(ARG_PARENT_DEVICE_ID);
        }
    }

    @Override
    public void showDeviceSuccess(WiSeDevice device, String status) {
        if (getActivity() == null) {
            return;
        }
        // A null or empty status falls back to the operation_failed text, the same one
        // showDeviceError uses.
        final String msg = TextUtils.isEmpty(status) ? getString(R.string.operation_failed)
                : status;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress();
                adapter.setSelectionMode(false);
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    @Override
    public void showDeviceLoading(WiSeDevice device) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes 8000 ms to showTimedProgress and enters selection mode; showDeviceError,
                // showDeviceSuccess, showDeviceStatus and showDeviceMessage each leave selection
                // mode again.
                ToastUtils.showTimedProgress(getActivity(), getString(R.string.msg_operating), 8000L);
                adapter.setSelectionMode(true);
            }
        });
    }

    @Override
    public void showDeviceStatus(WiSeDevice device, String message) {
        if (getActivity() == null) {
            return;
        }
        // A null or empty message falls back to remote_operation_send.
        final String msg = TextUtils.isEmpty(message) ? getString(R.string.remote_operation_send)
                : message;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setSelectionMode(false);
                ToastUtils.hideProgress(getActivity());
                ToastUtils.showToast(getContext(), msg);
            }
        });
    }

    @Override
    public void hideDeviceLoading(final WiSeDevice device) {
        if (getActivity() == null) {
            return;
        }
        // On the UI thread it shows a please_wait progress through ToastUtils.showProgress and
        // leaves selection mode unchanged.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showProgress(getActivity(), getString(R.string.please_wait));
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, the fragment no longer holds a reference to the host activity through
        // listener.
        listener = null;
    }

    /**
     * ChildDeviceListActivity implements this; onAttach(Context) requires it of the host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
