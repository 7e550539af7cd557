/*
 * Adds a mesh lighting device, from scanning through storage to group linking.
 * commissioningCallback collects scan results and sends them to the ScanResultView.
 * commissionDevice or startPairing connects to a chosen result, and commissioningListener carries
 * the connection through a capability read, an optional cloud lookup for a pairing key and mesh
 * id, and the SDK pairing call. On onPaired, saveDevice turns the device into WiSeDevice records
 * and stores them; a chain of dialogs follows (rename, warm/cool range, group picker, element and
 * sensor links), each one's buttons opening the next step. Fields shared across these steps are
 * lastScanResult, the connectible and testing flags, the commissioning handle and the two link
 * adapters. The context passed in must be a DeviceCommissioningActivity, because it is cast and
 * used for inflation and UI-thread work.
 */
package com.samsung.lighting.interactor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.callback.GroupDeviceView;
import com.samsung.lighting.callback.ScanResultView;
import com.samsung.lighting.cloud.CloudDeviceManager;
import com.samsung.lighting.dali.DaliDeviceFactory;
import com.samsung.lighting.domain.bridgeManagement.BridgeCommissioningActivity;
import com.samsung.lighting.domain.model.DeviceProfile;
import com.samsung.lighting.domain.model.PirTriggerSetting;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.loader.DeviceMappingLoader;
import com.samsung.lighting.presentation.ui.activities.DeviceCommissioningActivity;
import com.samsung.lighting.presentation.ui.adapter.DeviceListAdapter.DeviceViewHolder;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.user.PrivilegeCallback;
import com.samsung.lighting.util.Base64Utils;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.samsung.lighting.util.UserPrivilegeManager;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.api.items.ItemResponse;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.response.CloudDeviceResponse;
import com.jaldevex.cloud.model.CloudTag;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.commissioning.Commissioner;
import com.evrabex.wiseconnect.commissioning.CommissioningCallback;
import com.evrabex.wiseconnect.commissioning.CommissioningListener;
import com.evrabex.wiseconnect.commissioning.WiSeScanResult;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;
import com.evrabex.wiseconnect.commissioning.config.WiSeDeviceConfigurationSettings;
import com.evrabex.wiseconnect.devices.WiSeMeshBridge;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class AddDeviceInteractor {
    private final String TAG = "AddDeviceInteractor";
    /**
     * Threshold that VersionComparator checks against the device's product name in saveDevice.
     * Product names at or above it get the wider colour-temperature limits.
     */
    private static final String VERSION = "2.2.93";
    /**
     * Removed from every advertised model name in onDeviceFound, in any letter case and wherever
     * it appears in the name.
     */
    private static final String WISE_PREFIX = "WISE";
    /**
     * Holds every record written here and answers the uniqueness checks for uuid, mesh id, device
     * id and device name.
     */
    private WiSeDeviceDao deviceStorage;
    /**
     * The result currently being paired. pairDevice, commissionDevice and enterSecurityCode set
     * it; handleCloudResponse writes the cloud tag onto it and stopScanning calls pairSecured on
     * it.
     */
    private WiSeScanResult lastScanResult;
    /**
     * Every distinct device seen since construction, matched by uuid in updateExistingScanResult.
     * Entries are only added or refreshed, and the same list object is handed to the view on each
     * report.
     */
    private ArrayList<WiSeScanResult> scanResults = new ArrayList<>();
    private Context context;
    private ScanResultView view;
    /**
     * Chosen through setConnectible. It is stored on saved records as colorTemp 1 or 0, applied to
     * the paired device with setActive, and passed into the pairing and bridge steps.
     */
    private boolean connectible = false;
    /**
     * Set by startPairing. While true, commissionDevice shows no connection progress or messages,
     * and continuePairing enters test mode instead of pairing.
     */
    private boolean testing = false;
    /**
     * Supplies the sub_org, twelve_bit_support and is_skipped_log_in values read during saving,
     * mesh id generation, cloud routing and group linking.
     */
    private PreferenceStore preferences;
    /**
     * The same object as context, cast once in the constructor. Dialog inflation and UI-thread
     * posting go through it.
     */
    private DeviceCommissioningActivity activity;
    /**
     * Dismissed in onPairingFailed when it is set and the activity is not finishing.
     */
    CustomAlertDialog dialog;
    /**
     * Time of the last report to the view. Because it starts at zero, the first device found is
     * reported at once.
     */
    long lastUpdateTime;

    /**
     * Initialises the SDK with the stored network info before asking it for a Commissioner, so
     * commissioning is bound to that network until commissionDevice replaces it.
     */
    public AddDeviceInteractor(Context context, ScanResultView view) {
        this.context = context;
        preferences = new PreferenceStore(this.context);
        this.view = view;

        deviceStorage = new DeviceRepositoryImpl(context);
        // An initialisation failure is only printed. Construction continues and getCommissioning
        // is still called; startCommissioning later reports a null handle as code 100.
        try {
            WiseConnect.initialize(context, Utility.loadNetworkInfo(context));
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        commissioning = WiseConnect.getCommissioning(this.context);
        activity = (DeviceCommissioningActivity) this.context;
    }

    /**
     * Receives scan results while commissioning scans. Only onDeviceFound acts; the configuration,
     * error and timestamp callbacks are empty.
     */
    private CommissioningCallback commissioningCallback = new CommissioningCallback() {
        @Override
        public void onDeviceFound(WiSeScanResult result) {
            Log.d(TAG, "Got device..." + result.getModel());
            long now = System.currentTimeMillis();
            // The prefix is stripped before deduplication and naming. For example, a model "WiSe
            // Lamp" becomes "Lamp", because the (?i) flag matches any letter case and trim removes
            // the leftover space.
            result.setModel(result.getModel().replaceAll("(?i)" + Pattern.quote(WISE_PREFIX), "").trim());
            // Results already in the list, or already stored by uuid, are refreshed rather than
            // added. Only new results get a display name and join the list.
            if (!updateExistingScanResult(result)) {
                result.setModel(getDeviceDisplayName(result));
                // The seen time starts when the result is first added; updateExistingScanResult
                // refreshes it on every later sighting.
                result.setLastSeenTime(System.currentTimeMillis());
                scanResults.add(result);
            }
            // Report the collected results at most every 500 ms
            if (now - lastUpdateTime > 500) {
                // Worked example with lastUpdateTime at 0: callbacks at 1000, 1200 and 1600 ms
                // report at 1000 and 1600 only. A result added at 1200 waits for the 1600 call,
                // and the last result found is not reported until another callback arrives.
                lastUpdateTime = now;
                view.onScanResults(scanResults);
            }
        }

        @Override
        public void onConfigReceived(AdvertiseError advertiseError) {

        }

        @Override
        public void onConfigReceivedWithKey(AdvertiseError advertiseError, byte[] publicKey) {

        }

        @Override
        public void onErrorCode(int errorCode) {

        }

        @Override
        public void onErrorData(int seqId, byte[] errorData) {

        }

        @Override
        public void onTimestamp(long timestamp) {

        }
    };

    /**
     * Builds spinner labels in the same order as groups, so a spinner position indexes straight
     * back into the group list in showGroupPicker.
     */
    private ArrayList<String> groupNames(ArrayList<WiSeGroup> groups) {
        ArrayList<String> results = new ArrayList<>();
        for (WiSeGroup group : groups) {
            results.add(group.getName());
        }
        return results;
    }

    /**
     * Lets the user toggle which profile elements (adapter mode 0, the lights) or sensors (adapter
     * mode 1) of the device are linked to the group. The mode argument only decides which tabs
     * appear: 1 shows the element tab, 2 shows both, 3 shows only the sensor tab.
     */
    private void showSensorModeDialog(final WiSeDevice device, final WiSeGroup group, final int mode) {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // The window attributes are copied from the dialog, widened to full width with wrapped
        // height, and written back after show(). The other dialogs in this class size themselves
        // the same way.
        wlp.copyFrom(dialog.getWindow().getAttributes());
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(wlp);
        dialog.setTitleText("");

        LayoutInflater inflater = LayoutInflater.from(context);
        final View content = inflater.inflate(R.layout.dialog_sensor_modes, null);
        dialog.setView(content);

        final ListView lvMode = (ListView) content.findViewById(R.id.lv_device_type);
        final TextView tvElement = (TextView) content.findViewById(R.id.tv_select_element);
        final TextView tvSensor = (TextView) content.findViewById(R.id.tv_select_sensor);


        tvElement.setSelected(true);
        tvSensor.setSelected(false);
        tvElement.setTextColor(ContextCompat.getColor(context, R.color.white));
        tvSensor.setTextColor(ContextCompat.getColor(context, R.color.blue));

        tvElement.setVisibility(View.VISIBLE);
        tvSensor.setVisibility(View.GONE);

        DeviceMappingLoader deviceMappingLoader = new DeviceMappingLoader(context);
        DeviceProfile profile;
        // A positive sensor threshold, which is the configuration version saved by saveDevice,
        // picks the profile by capability; otherwise the device type picks it. For example, a
        // device saved with threshold 3 is looked up by 3 whatever its type.
        if (device.getSensorThreshold() > 0) {
            profile = deviceMappingLoader.findDeviceByCapability(device.getSensorThreshold());
        } else {
            profile = deviceMappingLoader.findDeviceMapping(device.getDeviceType());
        }
        if (profile == null) {
            // No elements mapped for the type: it is linked as the group picker links other types.
            dialog.dismiss();
            addDeviceToGroupWithAssociations(device, group, null, 1, 301);
            return;
        }

        if (mode == 1) {
            tvElement.setVisibility(View.VISIBLE);
            tvSensor.setVisibility(View.GONE);
        } else if (mode == 2) {
            tvElement.setVisibility(View.VISIBLE);
            tvSensor.setVisibility(View.VISIBLE);
        } else if (mode == 3) {
            tvSensor.setSelected(true);
            tvElement.setVisibility(View.GONE);
            tvSensor.setVisibility(View.VISIBLE);
        }
        // Both adapters are kept in fields so notifyAdaptersChanged can refresh them after a link
        // completes. They are rebuilt each time this dialog opens, replacing the previous dialog's
        // adapters.
        elementAdapter = new ModeAdapter(profile.getLights(), device, group, 0);
        sensorAdapter = new ModeAdapter(profile.getSensors(), device, group, 1);
        lvMode.setAdapter(elementAdapter);

        // One listener serves both tabs and the OK button. Tab clicks swap the selection state,
        // text colours and the list's adapter; OK only closes the dialog, because each link is
        // requested when its row button is pressed.
        View.OnClickListener clickListener = view -> {
            switch (view.getId()) {
                case R.id.tv_select_element:
                    tvElement.setSelected(true);
                    tvSensor.setSelected(false);
                    tvElement.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvSensor.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    if (elementAdapter == null) {
                        elementAdapter = new ModeAdapter(profile.getLights(), device, group, 0);
                    }
                    lvMode.setAdapter(elementAdapter);
                    break;
                case R.id.tv_select_sensor:
                    tvElement.setSelected(false);
                    tvSensor.setSelected(true);
                    tvElement.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    tvSensor.setTextColor(ContextCompat.getColor(context, R.color.white));
                    if (sensorAdapter == null) {
                        sensorAdapter = new ModeAdapter(profile.getSensors(), device, group, 1);
                    }
                    lvMode.setAdapter(sensorAdapter);
                    break;
                case R.id.ll_ok:
                    dialog.dismiss();
                    break;
            }
        };

        tvElement.setOnClickListener(clickListener);
        tvSensor.setOnClickListener(clickListener);
        dialog.setOkListener(clickListener);
    }

    /**
     * Links through GroupLinkPresenter.updateSensorLink; sensor rows use it. Its view hides
     * progress and refreshes both adapters on showDevice or removeDevice, and forwards progress,
     * message and error text to the ScanResultView. The other callbacks do nothing.
     */
    private void addDeviceToGroup(WiSeDevice device, WiSeGroup group, int associationSubType, int gattCharacteristics, int linkType) {
        GroupDeviceView groupDeviceView = new GroupDeviceView() {
            @Override
            public void hideLoading() {
                view.dismissProgress();
            }

            @Override
            public void showEmpty() {

            }

            @Override
            public void removeDevice(WiSeDevice device) {
                view.dismissProgress();
                notifyAdaptersChanged(device);
                Log.e(TAG, "Group Add Success");
            }

            @Override
            public void showDevice(WiSeDevice device) {
                view.dismissProgress();
                notifyAdaptersChanged(device);
                Log.e(TAG, "Group Add Success");
            }

            @Override
            public void showGroup(WiSeGroup group) {

            }

            public void onCancelled() {

            }

            @Override
            public void showDevices(ArrayList<WiSeDevice> devices) {

            }

            @Override
            public void showLoading() {

            }

            @Override
            public void showDevicesRemoved(ArrayList<WiSeDevice> devices) {

            }

            @Override
            public void showDeviceGroups(ArrayList<WiSeDevice> devices, ArrayList<WiSeDevice> removed) {

            }

            @Override
            public void showSensorAssociations(ArrayList<WiSeSensorAssociation> wiSeSensorAssociations) {
            }

            @Override
            public void showGroupAssociations(ArrayList<WiSeGroupAssociation> wiSeGroupAssociations) {

            }

            public void showProgress(String errorMessage) {
                view.showProgress(errorMessage);
            }

            @Override
            public void showMessage(String errorMessage) {
                view.showMessage(errorMessage);
            }

            @Override
            public void showError(String errorMessage) {
                view.showError(errorMessage);
            }

            @Override
            public void finishView() {
            }
        };
        GroupLinkPresenter presenter = new GroupLinkPresenter(context, groupDeviceView);
        presenter.updateSensorLink(device, group, associationSubType, gattCharacteristics, linkType);
    }

    /**
     * Element-level link through GroupLinkPresenter.linkDeviceToGroup. Here mode is an element
     * mask: 1 from the picker and from the no-profile path, the entry mask from a row. linkType is
     * 302 when the row was already linked and 301 otherwise. Unlike addDeviceToGroup, showDevice
     * shows the group_link_success message, and hideLoading dismisses progress.
     */
    private void addDeviceToGroupWithAssociations(WiSeDevice device, WiSeGroup group, ArrayList<WiSeGroupAssociation> associations, int mode, int linkType) {
        GroupDeviceView groupDeviceView = new GroupDeviceView() {

            @Override
            public void showEmpty() {

            }

            @Override
            public void removeDevice(WiSeDevice device) {
                view.dismissProgress();
                notifyAdaptersChanged(device);
                Log.e(TAG, "Group Add Success");
            }

            @Override
            public void showDevice(WiSeDevice device) {
                view.showMessage(context.getString(R.string.group_link_success));
                notifyAdaptersChanged(device);
                Log.e(TAG, "Group Add Success");
            }

            @Override
            public void showGroup(WiSeGroup group) {

            }

            public void onCancelled() {

            }

            @Override
            public void showDevices(ArrayList<WiSeDevice> devices) {

            }

            @Override
            public void showLoading() {

            }

            @Override
            public void showDevicesRemoved(ArrayList<WiSeDevice> devices) {

            }

            @Override
            public void showDeviceGroups(ArrayList<WiSeDevice> devices, ArrayList<WiSeDevice> removed) {

            }

            @Override
            public void showSensorAssociations(ArrayList<WiSeSensorAssociation> wiSeSensorAssociations) {
            }

            @Override
            public void showGroupAssociations(ArrayList<WiSeGroupAssociation> wiSeGroupAssociations) {

            }

            public void showProgress(String errorMessage) {
                view.showProgress(errorMessage);
            }

            @Override
            public void showMessage(String errorMessage) {
                view.showMessage(errorMessage);
            }

            @Override
            public void showError(String errorMessage) {
                view.showError(errorMessage);
            }

            @Override
            public void finishView() {
            }

            @Override
            public void hideLoading() {
                view.dismissProgress();
            }
        };
        GroupLinkPresenter presenter = new GroupLinkPresenter(context, groupDeviceView);
        presenter.linkDeviceToGroup(device, group, mode, associations, linkType);
    }

    /**
     * Asks which group the new device joins. The one-element array lets the spinner listener, an
     * inner class, change the choice that the OK lambda later reads.
     */
    private void showGroupPicker(WiSeDevice wiSeDevice, ArrayList<WiSeGroup> allGroups) {
        ArrayList<String> groupNames = groupNames(allGroups);
        final WiSeGroup[] selectedGroup = {null};
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, groupNames);
        final CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(alertDialog.getWindow().getAttributes());
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.show();
        alertDialog.getWindow().setAttributes(wlp);
        alertDialog.setTitleText("Select Group");
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_add_to_group, null);
        Spinner spinnerView = (Spinner) view.findViewById(R.id.sp_group);
        spinnerView.setAdapter(groupAdapter);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with allGroups because the labels came from
                // groupNames(allGroups) in the same order.
                selectedGroup[0] = allGroups.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        alertDialog.setView(view);
        View.OnClickListener clickListener = view1 -> {
            if (view1.getId() == R.id.ll_ok) {
                if (selectedGroup == null) {
                    this.view.showMessage("Select one group");
                    return;
                } else {
                    // Type 1501 opens the sensor-mode dialog with only the element tab, and 1502,
                    // 1503 and 1505 get both tabs. Every other type is linked to the whole group
                    // at once with mode 1 and link type 301.
                    if (wiSeDevice.getDeviceType() == 1501) {
                        showSensorModeDialog(wiSeDevice, selectedGroup[0], 1);
                    } else if (wiSeDevice.getDeviceType() == 1502 || wiSeDevice.getDeviceType() == 1503 || wiSeDevice.getDeviceType() == 1505) {
                        showSensorModeDialog(wiSeDevice, selectedGroup[0], 2);
                    } else {
                        addDeviceToGroupWithAssociations(wiSeDevice, selectedGroup[0], null, 1, 301);
                    }
                }
            } else if (view1.getId() != R.id.ll_cancel) {
                // Clicks from views other than OK and cancel leave the dialog open; OK and cancel
                // both fall through to dismiss.
                return;
            }
            alertDialog.dismiss();
        };
        alertDialog.setOkListener(clickListener);
        alertDialog.setCancelListener(clickListener);
    }

    /**
     * Converts a freshly paired mesh device into the root WiSeDevice record and stores it, adding
     * child or sensor records depending on the configuration version set during readCapability.
     * Several fields hold values other than their names suggest: statusText holds the Base64 MAC
     * address and categoryId the mesh id. Later lookups such as isDeviceNameTaken and
     * findSensorAssociation receive these values.
     */
    private void saveDevice(WiSeMeshDevice device) {
        final WiSeDevice root = new WiSeDevice();
        root.setModelName(device.getModel());
        root.setName(device.getUuid());
        root.setCategoryId(device.getMeshId());
        root.setDeviceType(device.getDeviceTypeId());
        root.setStatusText(Base64Utils.encode(device.getMacAddress()));
        root.setColorTemp(connectible ? 1 : 0);
        root.setFirmwareVersion(device.getDeviceName());
        root.setProductName(device.getProductName());
        root.setHardwareVersion(device.getHardwareVersion());
        root.setDimLevel(1);
        root.setNetworkKey(Base64Utils.encode(device.getNetworkInfo().getNetworkKey()));
        root.setOwnerId(device.getNetworkInfo().getNetworkId());
        root.setSignature(Base64Utils.encode(device.blankMacAddress()));
        // deviceId2 is the negated mesh id; for example, mesh id 42 gives -42. The sensor record
        // in saveSensorDevice gets a random negative id instead.
        root.setDeviceId2((long) (device.getMeshId() * -1));
        root.setUpdateTime(0L);
        root.setSignature(Base64Utils.encode(device.blankMacAddress()));
        root.setInputType(0);
        root.setMode(0);
        root.setMaxLevel(100);
        root.setMinLevel(1);
        root.setFadeTimeMs(2);
        root.setBrightness(50);
        root.setIntensity(50);
        root.setColor(0xFFFFFFFF);
        root.setChannel(1);
        root.setSecCode("" + device.getSecurityCode());
        root.setPriority(0);
        root.setFlags(26);
        // The uuid field takes the stored sub_org preference, not the device's uuid, which was put
        // into name above.
        root.setUuid(preferences.getString("sub_org"));
        root.setCreatedTime(0L);

        // Product names comparing at or above VERSION store 10 and 30 as the colour-temperature
        // max and min; older ones store 1 and 1.
        if (VersionComparator.compare(device.getProductName(), VERSION) >= 0) {
            root.setColorTempMax(1 * 10);
            root.setColorTempMin(3 * 10);
        } else {
            root.setColorTempMax(1);
            root.setColorTempMin(1);
        }

        root.setAmbientLight(0);
        root.setWarmth(1);
        root.setDimmingCurve(0);
        root.setFadeRate(1);
        root.setSensorMode(1);
        WiSeDeviceConfigurationSettings configuration = device.getDeviceConfigurationSettings();

        // Without configuration settings, LED state, light mode and LED mode are left unset here.
        if (configuration != null) {
            root.setLedState(configuration.getSensorMode());
            root.setLightMode(configuration.getMode());
            root.setLedMode(configuration.getInterval());
        }

        // If the firmware check fails, the record keeps this empty Behaviour. If it passes,
        // reported behaviour settings are copied, and defaultDeviceSettings fills in when none
        // were reported.
        WiSeDevice.Behaviour behaviour = new WiSeDevice.Behaviour();

        if (Utility.supportsFirmwareVersion(device.getDeviceTypeId(), device.getProductName())) {
            if (configuration != null && configuration.getBehaviourSettings() != null) {
                behaviour.setOffIntensity(configuration.getBehaviourSettings().getOffIntensityLevel());
                behaviour.setEnableFlag(configuration.getBehaviourSettings().getEnableFlags());
                behaviour.setLowLevel(configuration.getBehaviourSettings().getLowIntensityLevel());
                behaviour.setMotionEnabled(configuration.getBehaviourSettings().getMotionSensorEnabled());
                behaviour.setOffTime(configuration.getBehaviourSettings().getOffTimeout());
                behaviour.setDelayTime(configuration.getBehaviourSettings().getDelayTimeout());
                behaviour.setLightSensor(configuration.getBehaviourSettings().getLightSensorEnabled());
            } else {
                behaviour = defaultDeviceSettings();
            }
        }
        root.setBehaviour(behaviour);
        root.setPirTriggerSettings(Utility.createDefaultPirSettings());
        // The threshold is 0 when there is no configuration, when its version is 0 or less, or
        // when the type is 1503; otherwise it is the version. For example, type 1001 with version
        // 3 stores 3, and type 1503 with version 1 stores 0. showSensorModeDialog and
        // promptGroupLink later branch on this value.
        root.setSensorThreshold(device.getDeviceConfigurationSettings() == null || device.getDeviceConfigurationSettings().getVersion() <= 0 || device.getDeviceTypeId() == 1503 ? 0 : device.getDeviceConfigurationSettings().getVersion());
        // UART config 3: the attached DALI devices are stored as well
        if (device.getDeviceConfigurationSettings() != null && device.getDeviceConfigurationSettings().getVersion() == 3) {
            // The DALI children are written before the root record, and null results from the
            // factory are skipped in insertDevices.
            List<WiSeMeshDevice> daliDevices = device.getChildDevices();
            List<WiSeDevice> wiSeDevices = new ArrayList<>();
            for (WiSeMeshDevice dali : daliDevices) {
                WiSeDevice daliDevice = DaliDeviceFactory.createDaliDevice(device, dali, root, context);
                wiSeDevices.add(daliDevice);
            }
            insertDevices(wiSeDevices);
        }
        Logger.error("SyncIssue", " Entry 1: Update device id:" + root.getDeviceId() + " Group Id:" + root.getGroupId());
        // UART config 1: a separate sensor device is stored alongside
        if (device.getDeviceConfigurationSettings() != null && device.getDeviceConfigurationSettings().getVersion() == 1 && device.getDeviceTypeId() != 1503) {
            // This branch runs only for version 1 on types other than 1503, so the threshold is
            // already 1 from the step above. saveSensorDevice notifies the view and opens the
            // rename dialog for the root, so those steps are not repeated here.
            root.setSensorThreshold(device.getDeviceConfigurationSettings().getVersion());
            deviceStorage.insertDevice(root);
            saveSensorDevice(device, root);
        } else {
            // Every other version, including 3 after its children, stores only the root, tells the
            // view pairing finished, and opens the rename dialog posted to the UI thread, since it
            // creates a dialog.
            deviceStorage.insertDevice(root);
            view.onDevicePaired(device);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRenameDialog(root);
                }
            });
        }
    }

    /**
     * Stores the companion sensor record for a UART config 1 device, copying network and identity
     * fields from the mesh device and the parent record. saveDevice calls it after setting the
     * parent's threshold to 1, so the type below resolves to 1503. createdTime holds the parent's
     * device id as read after the parent's insert.
     */
    private void saveSensorDevice(WiSeMeshDevice device, WiSeDevice parent) {
        final WiSeDevice sensor = new WiSeDevice();
        sensor.setModelName(parent.getModelName());
        sensor.setCategoryId(device.getMeshId());
        sensor.setDeviceType(parent.getSensorThreshold() == 1 ? 1503 : device.getDeviceTypeId());
        sensor.setStatusText(Base64Utils.encode(device.getMacAddress()));
        sensor.setColorTemp(connectible ? 1 : 0);
        sensor.setFirmwareVersion(device.getDeviceName());
        sensor.setProductName(device.getProductName());
        sensor.setHardwareVersion(device.getHardwareVersion());
        sensor.setDimLevel(device.getFeedbackTime());
        sensor.setNetworkKey(Base64Utils.encode(device.getNetworkInfo().getNetworkKey()));
        sensor.setOwnerId(device.getNetworkInfo().getNetworkId());
        sensor.setSignature(Base64Utils.encode(device.blankMacAddress()));
        sensor.setCreatedTime(parent.getDeviceId());
        sensor.setDeviceId2(generateDeviceId());
        sensor.setUpdateTime(0L);
        sensor.setSignature(Base64Utils.encode(device.blankMacAddress()));

        sensor.setInputType(0);
        sensor.setMode(0);
        sensor.setMaxLevel(100);
        sensor.setMinLevel(1);
        sensor.setFadeTimeMs(0);

        sensor.setSecCode("" + device.getSecurityCode());
        sensor.setFlags(26);
        sensor.setUuid(preferences.getString("sub_org"));

        sensor.setLedState(100);
        sensor.setLightMode(0);
        sensor.setLedMode(20);

        sensor.setSensorMode(1);
        sensor.setSensorTimeout(0xFF);
        Logger.debug(TAG, "UART CONFIG" + device.getDeviceConfigurationSettings().getVersion());
        sensor.setSensorThreshold(parent.getSensorThreshold());

        // Two PIR trigger entries are added: the first with delay 0 and enabled, the second with
        // delay 1 and disabled. Both use mode 1 and sensitivity 0.
        ArrayList<PirTriggerSetting> settings = new ArrayList<>();
        PirTriggerSetting setting = new PirTriggerSetting();

        setting.setDelay(0);
        setting.setMode(1);
        setting.setSensitivity(0);
        setting.setEnabled(1);
        settings.add(setting);

        setting = new PirTriggerSetting();
        setting.setDelay(1);
        setting.setMode(1);
        setting.setSensitivity(0);
        setting.setEnabled(0);
        settings.add(setting);
        sensor.setPirTriggerSettings(settings);
        sensor.setPriority(1);
        deviceStorage.insertDevice(sensor);
        // The view is notified and the rename dialog opened for the parent, not the sensor, so the
        // user names only the main record.
        view.onDevicePaired(device);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRenameDialog(parent);
            }
        });
    }

    /**
     * Starts SDK pairing, with commissioningListener receiving the outcome. A mesh id of 0 or less
     * is replaced by a fresh unused one. Code 0 means the request was accepted and moves progress
     * to 80; any other code sets progress to 100 and shows the SDK's message.
     */
    private void pairDevice(WiSeScanResult scanResult, int meshId, boolean connectible, byte[] pairingKey) {
        if (meshId <= 0) {
            meshId = generateMeshId();
        }
        // Remembered so that handleCloudResponse and stopScanning act on the device being paired.
        lastScanResult = scanResult;
        OperationResult pairingResult = scanResult.pairWiSeDevice(context, meshId, connectible, pairingKey, commissioningListener);
        if (pairingResult.getCode() == 0) {
            view.updateProgress(80, 850);
            return;
        }
        view.updateProgress(100, 0);
        view.showMessage(pairingResult.getMessage());
    }

    /**
     * Extracts the pairing key and mesh id from a cloud reply and hands them to
     * routeCommissioning. A tag reply (ItemResponse) copies the first item's tag fields into a
     * mesh tag on lastScanResult and yields only a key. A device reply (CloudDeviceResponse)
     * yields the key and the cloud's mesh id. Any other reply leaves the key null and the mesh id
     * -1, so routeCommissioning generates one; both branches read element 0 and expect a non-empty
     * list.
     */
    private void handleCloudResponse(WiSeScanResult scanResult, ApiResponse apiResponse) {
        byte[] pairingKey = null;
        int meshId = -1;
        if (apiResponse instanceof ItemResponse) {
            WiSeMeshTag meshTag = scanResult.getMeshTag();
            // Reuses the tag the scan already carries, or starts a new one.
            if (meshTag == null) meshTag = new WiSeMeshTag();
            CloudTag item = (CloudTag) ((ItemResponse) apiResponse).getItems().get(0);
            meshTag.setTagId(item.getTagId());
            meshTag.setTagName(item.getTagName());
            meshTag.setTagType(item.getTagType());
            meshTag.setTagStatus(item.getTagStatus());
            meshTag.setTagVersion(item.getTagVersion());
            lastScanResult.setMeshTag(meshTag);
            pairingKey = Base64Utils.decode(item.getTagPairingKey());
        } else if (apiResponse instanceof CloudDeviceResponse) {
            CloudDevice cloudDevice = ((CloudDeviceResponse) apiResponse).getDevices().get(0);

            if (cloudDevice != null) {
                Log.v("AddDeviceInteractor", "Base64PAiringey");
                pairingKey = Base64Utils.decode(cloudDevice.getPairingKey());
                meshId = cloudDevice.getDeviceMeshId();
            }
        }
        routeCommissioning(scanResult, connectible, pairingKey, meshId);
    }

    /**
     * Skips null entries, such as null factory results, and logs the return value of each insert.
     */
    private void insertDevices(List<WiSeDevice> wiSeDevices) {
        for (WiSeDevice device : wiSeDevices) {
            if (device != null) {
                Log.i("Issue", deviceStorage.insertDevice(device) + "");
            }
        }
    }

    /**
     * Shown after pairing, pre-filled with the record's model name. Both buttons continue the same
     * chain: dimmable devices go to showWarmCoolDialog, others straight to addDevice. Only OK with
     * a valid, unused name saves the new name first.
     */
    private void showRenameDialog(WiSeDevice root) {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(alertDialog.getWindow().getAttributes());
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.show();
        alertDialog.getWindow().setAttributes(wlp);
        alertDialog.setTitleText("Rename");
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        TextInputLayout deviceInputLayout = (TextInputLayout) view.findViewById(R.id.til_rename);
        deviceInputLayout.getEditText().setText(root.getModelName());
        alertDialog.setView(view);
        InputValidator validator = new InputValidator(context);

        View.OnClickListener clickListener = v -> {
            if (v.getId() == R.id.ll_ok) {
                // Trailing whitespace is stripped before validation, and the name is trimmed fully
                // on save. For example, "  Hall 1  " is checked as "  Hall 1" and saved as "Hall
                // 1".
                String name = deviceInputLayout.getEditText().getText().toString().replaceFirst("\\s++$", "");
                String error = validator.validateDeviceName(name);
                if (error == null) {
                    // The clash check also receives the record's statusText, which holds the
                    // Base64 MAC set in saveDevice.
                    if (!deviceStorage.isDeviceNameTaken(name, root.getStatusText())) {
                        // Persisted only when the name passes validation and isDeviceNameTaken reports
                        // no clash. Otherwise the error stays on the field and the dialog remains
                        // open.
                        root.setModelName(name.trim());
                        deviceStorage.updateDevice(root);
                        WiSeMeshDevice device = root.toMeshDevice(context);
                        if (Utility.isDimmableDevice(device)) {
                            showWarmCoolDialog(root);
                        } else {
                            addDevice(root);
                        }
                        alertDialog.dismiss();
                        return;
                    } else {
                        error = context.getString(R.string.message_name_exists);
                    }
                }
                // Reached both for a validator error and for a name clash, so the message appears
                // under the field and the dialog stays open.
                deviceInputLayout.setError(error);
            } else if (v.getId() == R.id.ll_cancel) {
                // Skipping neither validates nor saves the name, but the warm/cool step or group
                // linking still follows.
                alertDialog.dismiss();
                WiSeMeshDevice device = root.toMeshDevice(context);
                if (Utility.isDimmableDevice(device)) {
                    showWarmCoolDialog(root);
                } else {
                    addDevice(root);
                }
            }
        };
        alertDialog.setOkListener(clickListener);
        alertDialog.setCancelListener(clickListener);
        // The cancel button is relabelled as the skip action.
        alertDialog.setCancelText(context.getString(R.string.skip_rename));
    }

    /**
     * Loads groups asynchronously and opens the group picker only when at least one group exists.
     * An empty result or an error ends the chain without any message.
     */
    private void loadGroupsForDevice(final WiSeDevice wiSeDevice) {
        GroupStorage groupStorage = new GroupStorage(context);
        groupStorage.loadGroupsAsync(0, 0, 16, new ResultCallback<ArrayList<WiSeGroup>>() {
            @Override
            public void onSuccess(ArrayList<WiSeGroup> wiSeGroups) {
                if (wiSeGroups != null && wiSeGroups.size() > 0) {
                    showGroupPicker(wiSeDevice, wiSeGroups);
                }
            }

            @Override
            public void onError(UseCaseError error) {

            }
        });
    }

    /**
     * Adapters of the most recently opened sensor-mode dialog. The link views call
     * notifyAdaptersChanged, which refreshes whichever adapters exist; both fields start null.
     */
    private ModeAdapter elementAdapter, sensorAdapter = null;

    /**
     * Lists one profile's lights (mode 0) or sensors (mode 1) for a device and group. Each row
     * shows whether its entry is linked, and the row's button requests the link change.
     */
    private class ModeAdapter extends BaseAdapter {
        private ArrayList<DeviceProfile.ProfileEntry> items = null;
        private WiSeGroup group;
        private WiSeDevice device;
        private int mode;

        public ModeAdapter(ArrayList<DeviceProfile.ProfileEntry> items, WiSeDevice device, WiSeGroup group, int mode) {
            this.items = items;
            this.group = group;
            this.device = device;
            this.mode = mode;
        }

        public void setDevice(WiSeDevice device) {
            this.device = device;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null entry list shows as an empty list.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DeviceProfile.ProfileEntry entry = items.get(position);
            DeviceViewHolder holder;
            // Reuses recycled row views: a new row stores its holder as the view's tag, and a
            // recycled row reads it back.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.rv_device_list_item, null, false);
                holder = new DeviceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            holder.nameView.setText(entry.getName());
            bindAssociationState(holder, entry);
            bindToggleListener(holder, entry);
            return convertView;
        }

        /**
         * Recomputes link state from storage on every bind rather than caching it, so
         * notifyDataSetChanged after a link shows the stored state.
         */
        private void bindAssociationState(DeviceViewHolder holder, DeviceProfile.ProfileEntry entry) {
            int associationMask = 0;

            // Element rows read the group mask of the device's group association. Sensor rows read
            // the lowThreshold of the sensor association matched by location, by the device's
            // categoryId (its mesh id) and by the entry mask.
            if (mode == 0) {
                GroupAssociationStore associationStore = new GroupAssociationStore(context);
                ArrayList<WiSeGroupAssociation> associations = associationStore.getAssociationsOfType(group.getLocationId(), group.getOrganizationId(), group.getGroupType());

                WiSeGroupAssociation existing = Utility.findGroupAssociationForDevice(associations, group.getLocationId(), device);
                if (existing != null) {
                    associationMask = existing.getGroupMask();
                }
            } else {
                SensorLinkRepository sensorLinkRepository = new SensorLinkRepository(context);
                ArrayList<WiSeSensorAssociation> associations = sensorLinkRepository.getSensorAssociationsByKey(group.getLocationId(), group.getOrganizationId(), group.getGroupType());

                WiSeSensorAssociation existing = Utility.findSensorAssociation(associations, group.getLocationId(), device.getCategoryId(), entry.getMask());
                if (existing != null) {
                    associationMask = existing.getLowThreshold();
                }
            }

            holder.deviceLayout.setEnabled(true);
            holder.detailsButton.setEnabled(true);
            // An entry counts as linked when all its mask bits are set. Mask 4 with stored 6 gives
            // 4 & 6 = 4, so it is linked; mask 4 with stored 2 gives 0, so it is not. An entry
            // mask of 0 always counts as linked.
            boolean isAssociated = (entry.getMask() & associationMask) == entry.getMask();

            if (isAssociated) {
                holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_back));
                holder.detailsButton.setImageResource(R.drawable.ic_remove_black);
            } else {
                holder.deviceLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                holder.detailsButton.setImageResource(R.drawable.ic_add_black);
            }

            holder.operationView.setVisibility(View.GONE);
        }

        /**
         * Attaches the row button's action. It re-reads both association lists at click time and
         * decides the linked state with the same mask test as bindAssociationState. The presenter
         * then gets a link type chosen by that state: elements use 302 when linked and 301
         * otherwise, sensors use 101 and 100.
         */
        private void bindToggleListener(DeviceViewHolder holder, DeviceProfile.ProfileEntry entry) {
            holder.detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupAssociationStore associationStore = new GroupAssociationStore(context);
                    // The group association list is loaded in both modes, because sensor links are
                    // only requested when it is non-empty.
                    ArrayList<WiSeGroupAssociation> associations = associationStore.getAssociationsOfType(group.getLocationId(), group.getOrganizationId(), group.getGroupType());
                    SensorLinkRepository sensorLinkRepository = new SensorLinkRepository(context);
                    ArrayList<WiSeSensorAssociation> sensorAssociations = sensorLinkRepository.getSensorAssociationsByKey(group.getLocationId(), group.getOrganizationId(), group.getGroupType());

                    int associationMask = 0;
                    if (mode == 0) {
                        WiSeGroupAssociation existing = Utility.findGroupAssociationForDevice(associations, group.getLocationId(), device);
                        if (existing != null) {
                            associationMask = existing.getGroupMask();
                        }
                    } else {
                        WiSeSensorAssociation existing = Utility.findSensorAssociation(sensorAssociations, group.getLocationId(), device.getCategoryId(), entry.getMask());
                        if (existing != null) {
                            associationMask = existing.getLowThreshold();
                        }
                    }

                    boolean isAssociated = (entry.getMask() & associationMask) == entry.getMask();
                    if (isAssociated) {
                        if (mode == 0) {
                            // The control element is stored on the device (in mode for elements,
                            // in inputType for sensors) before the call, so the device handed to
                            // the presenter carries it.
                            device.setMode(entry.getControlElement());
                            addDeviceToGroupWithAssociations(device, group, associations, entry.getMask(), 302);
                            return;
                        } else {
                            device.setInputType(entry.getControlElement());
                            // For sensors, the control element becomes the association subtype and
                            // the entry mask becomes the characteristics argument of
                            // updateSensorLink.
                            if (associations != null && associations.size() > 0) {
                                addDeviceToGroup(device, group, entry.getControlElement(), entry.getMask(), 101);
                                return;
                            }
                        }
                    } else {
                        if (mode == 0) {
                            device.setMode(entry.getControlElement());
                            addDeviceToGroupWithAssociations(device, group, associations, entry.getMask(), 301);
                            return;
                        } else {
                            device.setInputType(entry.getControlElement());
                            if (associations != null && associations.size() > 0) {
                                addDeviceToGroup(device, group, entry.getControlElement(), entry.getMask(), 100);
                                return;
                            }
                        }
                    }

                    // A sensor link needs the device to be linked to the group first
                    ToastUtils.showToast(context, context.getString(R.string.warn_msg_link_device));
                }
            });
        }
    }

    /**
     * The refresh is posted to the UI thread, as Android requires adapter changes to happen there.
     */
    private void notifyAdaptersChanged(WiSeDevice wiSeDevice) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (elementAdapter != null) {
                    elementAdapter.notifyDataSetChanged();
                }
                if (sensorAdapter != null) {
                    sensorAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Matches by uuid. A match in the list gets the new node id, Bluetooth device and seen time.
     * The result is also true when storage already holds that uuid, which keeps already-added
     * devices out of the list.
     */
    private boolean updateExistingScanResult(WiSeScanResult result) {
        boolean updated = false;
        for (WiSeScanResult scanResult : scanResults) {
            if (scanResult.getUuid().equals(result.getUuid())) {
                scanResult.setNodeId(result.getNodeId());
                scanResult.setBluetoothDevice(result.getBluetoothDevice());
                scanResult.setLastSeenTime(System.currentTimeMillis());
                updated = true;
                break;
            }
        }
        return deviceStorage.hasDeviceWithUuid(result.getUuid()) || updated;
    }

    /**
     * Negates a value from Utility.randomPositiveInt and retries recursively until storage reports
     * the id unused, so sensor ids are negative and not shared with stored devices.
     */
    private long generateDeviceId() {
        long deviceId = Utility.randomPositiveInt() * -1;
        if (deviceStorage.hasDeviceId(deviceId)) {
            return generateDeviceId();
        } else return deviceId;
    }

    /**
     * Collects the warm/cool range for a dimmable device, saves min into groupId and max into
     * zoneId, then calls addDevice. The fields start at 1000 and 7000, and skipping stores those
     * same values.
     */
    private void showWarmCoolDialog(WiSeDevice root) {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(alertDialog.getWindow().getAttributes());
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.show();
        alertDialog.getWindow().setAttributes(wlp);
        alertDialog.setTitleText("WarmCool Value");

        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.layout_min_max_warmcool, null);

        final EditText minWarmCool = (EditText) view.findViewById(R.id.et_minWarmCool);
        final EditText maxWarmCool = (EditText) view.findViewById(R.id.et_maxWarmCool);
        final TextInputLayout tiMinWarmCool = (TextInputLayout) view.findViewById(R.id.ti_minWarmCool);
        final TextInputLayout tiMaxWarmCool = (TextInputLayout) view.findViewById(R.id.ti_maxWarmCool);

        maxWarmCool.setText(String.valueOf(7000));
        minWarmCool.setText(String.valueOf(1000));
        alertDialog.setView(view);
        View.OnClickListener listener = v -> {
            if (v.getId() == R.id.ll_ok) {
                String minWarm = minWarmCool.getText().toString().trim();
                String maxWarm = maxWarmCool.getText().toString().trim();
                // Empty fields parse as 0, which then fails the 1000 to 7000 range check.
                int min = TextUtils.isEmpty(minWarm) ? 0 : Integer.parseInt(minWarm);
                int max = TextUtils.isEmpty(maxWarm) ? 0 : Integer.parseInt(maxWarm);

                // Min and max are checked separately, so both errors can show at once. For
                // example, 2700 and 6500 pass and are stored. 5000 and 5000 fail with
                // msg_same_wc_value on min. 800 fails the range check on min, while a valid max is
                // still written to zoneId.
                if (min < 1000 || min > 7000) {
                    tiMinWarmCool.setError(context.getString(R.string.msg_invalid_wc_value));
                } else if (min >= max) {
                    String errMsg = context.getString(R.string.msg_invalid_wc_value);
                    if (!TextUtils.isEmpty(minWarm)) {
                        errMsg = context.getString(R.string.msg_same_wc_value);
                    }
                    tiMinWarmCool.setError(errMsg);

                } else {
                    root.setGroupId(min);
                    tiMinWarmCool.setError(null);
                }

                if (max < 1000 || max > 7000) {
                    tiMaxWarmCool.setError(context.getString(R.string.msg_invalid_wc_value));
                } else {
                    root.setZoneId(max);
                    tiMaxWarmCool.setError(null);
                }

                // Saves and continues only when neither field shows an error. Otherwise the dialog
                // stays open, and values already set on root are not stored.
                if (TextUtils.isEmpty(tiMinWarmCool.getError()) && TextUtils.isEmpty(tiMaxWarmCool.getError())) {
                    deviceStorage.updateDevice(root);
                    addDevice(root);
                    alertDialog.dismiss();
                }
            } else if (v.getId() == R.id.ll_cancel) {
                root.setGroupId(1000);
                root.setZoneId(7000);
                deviceStorage.updateDevice(root);
                alertDialog.dismiss();
                addDevice(root);
            }
        };
        alertDialog.setOkListener(listener);
        alertDialog.setCancelListener(listener);
        alertDialog.setCancelText(context.getString(R.string.skip_rename));
    }

    /**
     * Draws a random mesh id in 1..254 when the twelve_bit_support preference is -1, otherwise in
     * 1..that value; for example, a stored 4000 gives 1..4000. It recurses until MeshIdValidator
     * accepts the id and no stored device uses it. Random.nextInt throws for a bound of 0 or less,
     * so the preference must be -1 or positive.
     */
    private int generateMeshId() {
        int meshId;
        Random random = new Random();
        int twelveBitRange = preferences.getInt("twelve_bit_support");

        meshId = random.nextInt(twelveBitRange == -1 ? 254 : twelveBitRange) + 1;
        boolean meshIdExists = deviceStorage.hasDeviceWithMeshId(meshId);

        ByteUtils.toBytes(meshId, 2);
        boolean isValidMeshId = MeshIdValidator.isValid(meshId);
        if (!isValidMeshId || meshIdExists) return generateMeshId();
        else {
            return meshId;
        }
    }

    /**
     * Group linking is offered only outside the sensor range and the 11000 range, and not for
     * threshold 3 (UART config 3 records). Those devices end the chain here.
     */
    private void promptGroupLink(WiSeDevice root) {
        boolean isSensorRange = DeviceTypes.isSensorRangeType(root.getDeviceType()) ||
                DeviceTypes.isRange11000(root.getDeviceType()) || root.getSensorThreshold() == 3;
        if (!isSensorRange) {
            loadGroupsForDevice(root);
        }
    }

    /**
     * Uses the same values as withBehaviourSettings except the delay time, which is not set, so a
     * stored record matches the defaults offered before pairing.
     */
    private WiSeDevice.Behaviour defaultDeviceSettings() {
        WiSeDevice.Behaviour behaviour = new WiSeDevice.Behaviour();
        behaviour.setEnableFlag(1);
        behaviour.setLowLevel(2);
        behaviour.setOffIntensity(0);
        behaviour.setLightSensor(1);
        behaviour.setMotionEnabled(1);
        behaviour.setOffTime(1);
        return behaviour;
    }

    /**
     * Replaces any reported behaviour settings with defaults, keeping the rest of the scan's
     * configuration or starting a new one. pairWithDefaults then passes the result to the view
     * through showBehaviourSettings.
     */
    private WiSeDeviceConfigurationSettings withBehaviourSettings(WiSeScanResult scanResult) {
        WiSeDeviceConfigurationSettings configurationSettings = scanResult.getDeviceConfigurationSettings();
        if (configurationSettings == null) {
            configurationSettings = new WiSeDeviceConfigurationSettings();
        }
        BehaviourSettings behaviourSettings = new BehaviourSettings();
        behaviourSettings.setEnableFlags(1);
        behaviourSettings.setLowIntensityLevel(2);
        behaviourSettings.setOffIntensityLevel(0);
        behaviourSettings.setLightSensorEnabled(1);
        behaviourSettings.setMotionSensorEnabled(1);
        behaviourSettings.setOffTimeout(1);
        configurationSettings.setBehaviourSettings(behaviourSettings);

        return configurationSettings;
    }

    private boolean isNonSensorDevice(WiSeScanResult result) {
        WiSeMeshDevice device = DeviceTypes.createDevice(lastScanResult.getDeviceTypeId());
        return !(device instanceof WiSeMeshSensor || device instanceof WiSeMeshBridge || device instanceof WiSeMeshTag);
    }

    /**
     * Asks the cloud for pairing details, sending a device built from the scan's uuid and type and
     * the stored network. A non-null reply goes through handleCloudResponse. A null reply or an
     * error continues through routeCommissioning with no key and a generated mesh id, so pairing
     * still proceeds.
     */
    private void pairWithCloud(WiSeScanResult scanResult) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(WiseRequest wiseRequest, ApiResponse apiResponse) {
                if (apiResponse != null) {
                    handleCloudResponse(scanResult, apiResponse);
                } else {
                    routeCommissioning(scanResult, connectible, null, -1);
                }
            }

            @Override
            public void onError(WiseRequest wiseRequest, CloudError cloudError) {
                view.updateProgress(70, 800);
                routeCommissioning(scanResult, connectible, null, -1);
                Log.v("AddDeviceInteractor", "pairing details errorrrr.....");
            }
        };

        WiSeDevice device = new WiSeDevice();
        device.setStatusText(scanResult.getUuid());
        device.setDeviceType(scanResult.getDeviceTypeId());
        device.setDeviceId2(-1L);
        device.setDimLevel(0);
        device.setUpdateTime(0L);
        device.setColorTemp(0);
        WiseNetworkInfo networkInfo = Utility.loadNetworkInfo(context);
        device.setOwnerId(networkInfo.getNetworkId());
        device.setNetworkKey(Base64Utils.encode(networkInfo.getNetworkKey()));
        CloudDeviceManager cloudDeviceManager = new CloudDeviceManager(context);
        // Tags are registered through createDeviceTag, and every other type through
        // sendDeviceStatus.
        if (DeviceTypes.isTagType(device.getDeviceType())) {
            cloudDeviceManager.createDeviceTag(device, callback);
        } else {
            cloudDeviceManager.sendDeviceStatus(device, callback);
        }
    }

    /**
     * Maps known type ids to localised names; types without a case, such as 1501 and 1503, keep
     * the stripped advertised model. 5001 and 5002 share one name.
     */
    private String getDeviceDisplayName(WiSeScanResult scanResult) {
        String modelName;
        switch (scanResult.getDeviceTypeId()) {
            case 1023:
                modelName = context.getString(R.string.SLM_A);
                break;
            case 1026:
                modelName = context.getString(R.string.Waterheater);
                break;
            case 1029:
                modelName = context.getString(R.string.SLM_D);
                break;
            case 1502:
                modelName = context.getString(R.string.Microsensor_PIR);
                break;
            case 1504:
                modelName = context.getString(R.string.SSM_PIR);
                break;
            case 1505:
                modelName = context.getString(R.string.PoE_Lamp);
                break;
            case 2009:
                modelName = context.getString(R.string.MultiSensor);
                break;
            case 2015:
                modelName = context.getString(R.string.Powered_Ambient_Light_Sensor);
                break;
            case 2016:
                modelName = context.getString(R.string.Wind_Sensor);
                break;
            case 2017:
                modelName = context.getString(R.string.PIR_Timer_Sensor);
                break;
            case 4001:
                modelName = context.getString(R.string.Shutter);
                break;
            case 5001:
            case 5002:
                modelName = context.getString(R.string.Remote);
                break;
            case 5004:
                modelName = context.getString(R.string.Light_Remote);
                break;
            case 11001:
                modelName = context.getString(R.string.Listener);
                break;
            case 13001:
                modelName = context.getString(R.string.Bridge);
                break;
            default:
                modelName = scanResult.getModel();
                break;
        }
        return modelName;
    }

    /**
     * Scanning and commissioning handle obtained from WiseConnect; it is replaced each time
     * commissionDevice re-initialises the SDK.
     */
    private Commissioner commissioning;
    /**
     * Receives connection and pairing events for the device being commissioned. On connection,
     * bridge-range types go straight to continuePairing and others pass through readCapability
     * first. A successful pairing lands in onPaired, and the failure callbacks set progress to 100
     * with a message.
     */
    private CommissioningListener commissioningListener = new CommissioningListener() {
        @Override
        public void onTestSuccess(WiSeScanResult result) {
            Log.e(TAG, "Test Success");
        }

        @Override
        public void onConnected(WiSeScanResult result) {
            if (DeviceTypes.isBridgeRangeType(result.getDeviceTypeId())) {
                continuePairing(result);
            } else {
                readCapability(result);
            }
        }

        @Override
        public void onTestFailed(WiSeScanResult result, AdvertiseError error) {
            Log.e(TAG, "Test Failed");
        }

        @Override
        public void onPairingFailed(WiSeScanResult result, AdvertiseError error) {
            if (context != null) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(() -> {
                    // Runs on the UI thread because it touches the dialog and the view. The dialog
                    // is only dismissed while the activity is not finishing.
                    if (dialog != null && !activity.isFinishing()) {
                        dialog.dismiss();
                    }
                    Log.e(TAG, error.getErrorCode() + " 16908299");
                    view.updateProgress(100, 0);
                    String errorMessage = context.getString(R.string.alert_for_pairing_mod);
                    view.showFailure(error.getErrorCode(), errorMessage);
                });
            }
        }

        @Override
        public void onPairingProgress(WiSeScanResult result, int percentage) {

        }

        @Override
        public void onDeviceCommissioned(WiSeScanResult result, WiSeMeshDevice device) {
        }

        @Override
        public void onPairingStatus(WiSeScanResult result, int value, byte[] data) {
            // Only status value 3 moves progress to 90; other status values are ignored.
            if (value == 3 && context != null) {
                ((Activity) context).runOnUiThread(() -> view.updateProgress(90, 850));
            }
        }

        @Override
        public void onPaired(WiSeScanResult result, WiSeMeshDevice device) {
            // Signal level defaults to 1, PIR timer types use 3, and type 2018 gets vendor
            // settings before saving.
            view.updateProgress(100, 0);
            device.setActive(connectible);
            device.setSignalLevel(1);
            if (DeviceTypes.isPirTimerType(device.getDeviceTypeId())) {
                device.setSignalLevel(3);
            } else if (2018 == device.getDeviceTypeId()) {
                // Vendor devices take their key from bytes 8 to 23 of the advertisement
                byte[] mac = new byte[16];
                // The loop runs once per element of the 16-byte array, so k goes from 8 to 23. The
                // advertisement must hold at least 24 bytes, and the device must be a
                // WiSeVendorDevice for the cast below.
                int k = 8;
                for (byte b : mac) {
                    mac[k - 8] = result.getAdvertisementData()[k];
                    k++;
                }
                WiSeVendorDevice vendorDevice = (WiSeVendorDevice) device;
                WiSeVendorDevice.VendorSettings vendorSettings = new WiSeVendorDevice.VendorSettings();
                vendorSettings.setVendorId(vendorDevice.getVendorId());
                vendorSettings.setBluetoothAddress(result.getBluetoothDevice().getAddress());
                vendorSettings.setDeviceAddress(vendorDevice.getMacAddress());
                // The copied bytes are stored as a hex string.
                vendorSettings.setEncryptionKey(ByteUtils.toHex(mac));
                vendorDevice.setVendorSettings(vendorSettings);
            }
            Log.i(TAG, "WiSe Paired Device Name:" + device.getModel() + ":" + device.getDeviceName() + ":" + device.getDeviceName());
            saveDevice(device);
        }

        @Override
        public void onConnectionFailed(WiSeScanResult result, AdvertiseError advertiseError) {
            view.dismissProgress();
            String errorMessage = context.getString(R.string.could_not_connect_to_remote_device);
            // Code 8888 replaces the generic connection message with restart_ble.
            if (advertiseError.getErrorCode() == 8888) {
                errorMessage = context.getString(R.string.restart_ble);
            }
            view.showFailure(advertiseError.getErrorCode(), errorMessage);
            Log.e(TAG, advertiseError + " " + errorMessage);
            view.updateProgress(100, 0);
        }

        // Reads the device's capability before pairing and records it as the configuration
        // version: onSuccess stores 0, onFailure stores the integer it receives. Both then call
        // continuePairing. saveDevice later branches on that version; for example, 1 adds a sensor
        // record and 3 stores child devices.
        private void readCapability(WiSeScanResult result) {
            result.commissionDevice(context, null, new WiSeScanResult.CommissioningCallback() {
                @Override
                public void onSuccess(WiSeScanResult wiSeScanResult, AdvertiseError error) {
                    Log.e(TAG, "Capability read failed");
                    WiSeDeviceConfigurationSettings configurationSettings = wiSeScanResult.getDeviceConfigurationSettings();
                    if (configurationSettings == null) {
                        configurationSettings = new WiSeDeviceConfigurationSettings();
                    }
                    configurationSettings.setVersion(0);
                    wiSeScanResult.setDeviceConfigurationSettings(configurationSettings);
                    continuePairing(wiSeScanResult);
                }

                @Override
                public void onFailure(int i, WiSeScanResult wiSeScanResult) {
                    Log.e(TAG, "Capability " + i);
                    WiSeDeviceConfigurationSettings configurationSettings = wiSeScanResult.getDeviceConfigurationSettings();
                    if (configurationSettings == null) {
                        configurationSettings = new WiSeDeviceConfigurationSettings();
                    }
                    configurationSettings.setVersion(i);
                    wiSeScanResult.setDeviceConfigurationSettings(configurationSettings);
                    continuePairing(wiSeScanResult);
                }
            });
        }

        // Devices that MeshIdValidator treats as secure continue on the UI thread, into test mode
        // while testing is set, otherwise into pairWithDefaults. All others skip the defaults and
        // cloud steps and go straight to routeCommissioning.
        private void continuePairing(WiSeScanResult result) {
            if (MeshIdValidator.isSecureDevice(result.getName(), result.secret, result.getDeviceTypeId())) {
                activity.runOnUiThread(() -> {
                    view.dismissProgress();
                    if (testing) {
                        result.toggleTestMode(commissioningListener, null);
                    } else {
                        testing = false;
                        pairWithDefaults(result);
                    }
                });
            } else {
                routeCommissioning(result, connectible, null, -1);
            }
        }
    };

    /**
     * Supported results get default behaviour settings and are shown through
     * showBehaviourSettings, and nothing further runs from here. Unsupported results go to
     * startPairingFlow at once.
     */
    private void pairWithDefaults(WiSeScanResult lastScanResult) {
        if (Utility.isSupportedScanResult(lastScanResult)) {
            lastScanResult.setDeviceConfigurationSettings(withBehaviourSettings(lastScanResult));
            view.showBehaviourSettings(lastScanResult);
        } else {
            startPairingFlow(lastScanResult);
        }
    }

    /**
     * Scan results from commission are delivered to commissioningCallback. Without a handle, the
     * caller gets code 100 and a message asking for SDK initialisation.
     */
    public OperationResult startCommissioning() {
        OperationResult result = new OperationResult();
        if (commissioning != null) {
            commissioning.setScanning(false);
            result = commissioning.commission(commissioningCallback);
        } else {
            Log.e(TAG, "wiseDeviceCommissioning is null");
            result.setCode(100);
            result.setMessage("IMPORTANT : Please initialize WiSe Connect SDK, please call initialise(Context,NetworkInfo);");
        }
        return result;
    }

    public void stopCommissioning() {
        // Acts only while isScanning reports true; otherwise the call does nothing.
        if (commissioning != null && commissioning.isScanning()) {
            commissioning.toggleCommissioning(commissioningCallback);
        }
    }

    /**
     * Last step of the post-pairing chain, reached from the rename or warm/cool dialog. With login
     * skipped it goes straight to promptGroupLink. Otherwise it loads the user's privileges and
     * prompts only when one with privilege group id 4 is present, so other users stop here.
     */
    public void addDevice(WiSeDevice device) {
        final WiSeDevice wiSeDevice = device;
        if (preferences.getBoolean("is_skipped_log_in")) {
            promptGroupLink(device);
        } else {
            UserPrivilegeManager privilegeManager = new UserPrivilegeManager(context);
            privilegeManager.loadCurrentUserPrivileges(new PrivilegeCallback<ArrayList<WiSeUserPrivilege>>() {
                @Override
                public void onResult(ArrayList<WiSeUserPrivilege> privileges) {
                    WiSeUserPrivilege userPrivilege = UserPrivilegeManager.findByPrivilegeGroupId(privileges, 4L);
                    if (userPrivilege != null) {
                        promptGroupLink(wiSeDevice);
                    }
                }
            });
        }
    }

    /**
     * Test entry point. It sets testing, then either connects through commissionDevice on the UI
     * thread when there is no GATT yet, or enters test mode directly on the existing connection.
     */
    public void startPairing(final WiSeScanResult result) {
        testing = true;
        if (result.getGatt() == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.showProgress(context.getString(R.string.testing_device));
                    }
                    commissionDevice(result, false);
                }
            });
        } else {
            result.toggleTestMode(commissioningListener, null);
        }
    }

    /**
     * Connects first when the result has no GATT. With GATT present, only the security-code path
     * continues, through the defaults step. If network info cannot be loaded, the method logs,
     * dismisses progress, shows an error and returns.
     */
    public void commissionDevice(WiSeScanResult result, boolean isSecurityEnabled) {
        lastScanResult = result;
        WiseNetworkInfo networkInfo = null;
        try {
            networkInfo = Utility.loadNetworkInfo(context);
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
            view.dismissProgress();
            view.showError(context.getString(R.string.could_not_connect_to_remote_device));
            return;
        }
        result.setNetworkInfo(networkInfo);
        // The SDK is re-initialised with the freshly loaded network info, and the commissioning
        // field is replaced with the new handle.
        WiseConnect.initialize(context, networkInfo);
        commissioning = WiseConnect.getCommissioning(context);

        if (commissioning != null) {

            if (result != null && result.getGatt() == null) {
                OperationResult connectionResult = result.connectToDevice(context, commissioningListener);
                // While testing, connection progress and messages are not shown; otherwise an
                // accepted connection moves progress to 30.
                if (!testing) {
                    if (connectionResult != null && connectionResult.getCode() == 0) {
                        view.updateProgress(30, 1300);
                    } else {
                        view.showMessage(connectionResult.getMessage());
                    }
                }
            } else if (isSecurityEnabled) {
                pairWithDefaults(result);
            }
        }
    }

    /**
     * Chooses where commissioning continues once a key and mesh id are known. A mesh id of 0 or
     * less, such as the -1 used when the cloud gave none, is replaced by generateMeshId. The scan,
     * key, mesh id and flags travel to the other screen in the Intent's extras.
     */
    public void routeCommissioning(WiSeScanResult scanResult, boolean connectible, byte[] publicKey, int meshId) {
        if (meshId <= 0) {
            meshId = generateMeshId();
        }
        int deviceType = scanResult.getDeviceTypeId();
        // Bridges and 1505 devices are commissioned in their own screen
        if (deviceType == 13001 || deviceType == 1505) {
            // The instance is built only for its class, which the Intent then targets.
            BridgeCommissioningActivity activity = new BridgeCommissioningActivity(scanResult.getGatt());
            Intent intent = new Intent(context, activity.getClass());
            Bundle bundle = new Bundle();
            bundle.putParcelable("scanResult", scanResult);
            bundle.putByteArray("pairingKey", publicKey);
            bundle.putInt("deviceMeshId", meshId);
            bundle.putBoolean("isConnectible", this.connectible);
            bundle.putBoolean("isReconfigure", false);
            bundle.putBoolean("isListenerEnabled", false);
            intent.putExtras(bundle);
            view.updateProgress(100, 0);
            context.startActivity(intent);
        } else {
            view.updateProgress(70, 800);
            pairDevice(scanResult, meshId, connectible, publicKey);
        }
    }

    /**
     * Read by the pairing, saving and bridge steps that follow.
     */
    public void setConnectible(boolean connectible) {
        this.connectible = connectible;
    }

    /**
     * Moves progress to 50. The cloud is used only when the network is up, login was not skipped
     * and the device is secure; otherwise pairing continues locally with no key and a generated
     * mesh id.
     */
    public void startPairingFlow(WiSeScanResult lastScanResult) {
        view.updateProgress(50, 800);
        if (NetworkUtils.isNetworkAvailable(context) && !preferences.getBoolean("is_skipped_log_in") && MeshIdValidator.isSecureDevice(lastScanResult.getName(), lastScanResult.secret, lastScanResult.getDeviceTypeId())) {
            pairWithCloud(lastScanResult);
        } else routeCommissioning(lastScanResult, connectible, null, -1);
    }

    public Commissioner getCommissioning() {
        return commissioning;
    }

    /**
     * Asks for the device's security code and commissions with it. A validation error stays on the
     * field with the dialog open. A valid code is parsed as hexadecimal (1A2B becomes 6699),
     * stored through setDeviceStatus, and passed to commissionDevice with isSecurityEnabled true,
     * which leads to pairWithDefaults when the device is already connected.
     */
    public void enterSecurityCode(final WiSeScanResult scanResult) {
        lastScanResult = scanResult;
        final CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(alertDialog.getWindow().getAttributes());
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialog.show();
        alertDialog.getWindow().setAttributes(wlp);
        alertDialog.setTitleText("Enter old security code");

        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_security_code, null);

        final TextInputLayout securityCodeView = (TextInputLayout) view.findViewById(R.id.til_security_code);

        alertDialog.setView(view);
        final InputValidator validator = new InputValidator(context);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ll_ok) {
                    String code = securityCodeView.getEditText().getText().toString();
                    String error = validator.validateDeviceCode(code);
                    if (error != null) {
                        securityCodeView.setError(error);
                        return;
                    } else {
                        // The security code is entered in hexadecimal
                        int deviceCode = Integer.parseInt(securityCodeView.getEditText().getText().toString(), 16);
                        scanResult.setDeviceStatus(deviceCode);
                        commissionDevice(scanResult, true);
                    }
                } else if (v.getId() != R.id.ll_cancel) {
                    // Other views leave the dialog open; OK after a valid code, and cancel, both
                    // dismiss it.
                    return;
                }
                alertDialog.dismiss();
            }
        };

        alertDialog.setOkListener(clickListener);
        alertDialog.setCancelListener(clickListener);
    }

    /**
     * Calls pairSecured on the result last chosen for pairing; before any result is chosen,
     * nothing happens.
     */
    public void stopScanning() {
        if (lastScanResult != null) {
            lastScanResult.pairSecured();
        }
    }
}
