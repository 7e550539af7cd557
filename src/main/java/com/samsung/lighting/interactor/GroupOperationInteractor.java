/*
 * Runs a light operation on a group, either over the Bluetooth mesh or as a cloud remote
 * operation. performOperation stores the group in a field, advances its network id, normalises the
 * operation code and, for codes 114 and 116, swaps the temperature for a dimming value. It then
 * hands off to dispatchOperation, which picks the path from the login-skipped preference,
 * Bluetooth state and network availability. Mesh callbacks later read the stored group,
 * previousLevel and operation, update the group in applyOperationResult, persist it in
 * recordOperation and report to the view. A second performOperation call before those callbacks
 * arrive replaces the group and previousLevel they use.
 */
package com.samsung.lighting.interactor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.cloud.DeviceEventLogger;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.storage.repository.WiSeGroupAssociationDao;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.ConnectivityHelper;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.group.GroupCallback;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;

import java.util.ArrayList;

import org.json.JSONException;

public class GroupOperationInteractor {

    private static final String TAG = "GroupOperationInteractor";

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_ALL = 3;
    /**
     * Temperature saved before performOperation overwrites it with a dimming value.
     * applyOperationResult restores it for codes 114 and 116.
     */
    int previousLevel;
    private Context context;
    private com.samsung.lighting.callback.GroupDialogView view;
    PreferenceStore preferences;
    private boolean isBusy = false;
    private WiSeGroupAssociationDao groupStorage;
    ArrayList<WiSeGroupAssociation> associations;
    private WiSeGroup group;

    public GroupOperationInteractor(Context context, com.samsung.lighting.callback.GroupDialogView view) {
        this.context = context;
        this.view = view;
        preferences = new PreferenceStore(context);
        groupStorage = new GroupAssociationStore(context);
    }


    // Maps incoming opcodes to the operation codes used locally.
    private int mapOperationCode(int opcode) {

        // Only six codes change: 500 to 11, 501 to 10, 503 to 114, 505 to 115, 504 to 116 and 507
        // to 119. Any other value passes through unchanged.
        switch (opcode) {

            case 500:
                return 11;

            case 501:
                return 10;

            case 503:
                return 114;

            case 505:
                return 115;

            case 504:
                return 116;

            case 507:
                return 119;

        }
        return opcode;
    }


    // Converts a percentage level into an inverted 0-255 value.
    private int toDimmingValue(int level) {

        // Integer arithmetic truncates: level 40 gives 60*255/100 = 153, level 0 gives 255 and
        // level 100 gives 0. Levels outside 0-100 give results outside 0-255.
        return (100 - level) * 255 / 100;

    }


    public void performOperation(WiSeGroup selectedGroup, int operation, int mode) {
        this.group = selectedGroup;
        // The network id is advanced before sending. Mesh callbacks later replace it with the mesh
        // group's sequence number.
        group.setNetworkId(group.getNetworkId() + 1);
        // MODE_MULTI skips the mapping, so in that mode the code is used exactly as passed.
        if (mode == MODE_ALL || mode == MODE_SINGLE) {
            operation = mapOperationCode(operation);
        }

        if (operation == 116 || operation == 114) {
            previousLevel = group.getTemperature();
            group.setTemperature(toDimmingValue(group.getTemperature()));

            // For 114, if the organisation has any stored associations (queried with 0), the
            // operation becomes 116. The temperature has already been converted either way.
            if (operation == 114) {
                associations = groupStorage.getAssociationsOfOrganization(group.getOrganizationId(), 0);
                if (associations != null && associations.size() > 0) {
                    if (Utility.countUniqueAssociations(associations) == 1) {
                        Utility.findAssociationByCode(associations);
                    }
                    operation = 116;
                }
            }
        }

        dispatchOperation(group, operation);

    }

    private void recordOperation(WiSeGroup wiSeGroup, int opcode) {

        // Persists the group's light state locally first. A cloud event log entry is added only
        // for signed-in users and non-negative opcodes, and a JSON failure is logged without
        // stopping the caller.
        WiSeGroupDao repo = new GroupStorage(context);
        if (repo != null) {
            repo.updateGroupLightState(wiSeGroup);
        }

        if (!new PreferenceStore(context).getBoolean("is_skipped_log_in")) {
            if (opcode >= 0) {
                DeviceEventLogger helper = DeviceEventLogger.getInstance(context);
                try {
                    helper.logGroupOperation(wiSeGroup, opcode);
                } catch (JSONException e) {
                    Logger.e(TAG, "EXCEPTION OCCURRED WHILE ADDING GROUP OPERATION STATUS TO DB : " + e.getLocalizedMessage());
                }
            }
        }
    }

    private void applyOperationResult(WiSeGroup wiSeGroup, WiSeMeshGroup meshGroup, int opcode) {
        int power = wiSeGroup.getPower();
        int state = 0;
        // Works out the power state. 10 or 501 turns it on and lifts a zero hue to 100; 11 or 500
        // leaves it off; 114 or 503 is on only when hue is above 0; any other code keeps the
        // current power. Example: opcode 10 with hue 0 sets hue and mesh index to 100 and power to
        // 1.
        switch (opcode) {
            case 10:
            case 501:
                if (wiSeGroup.getHue() == 0) {
                    wiSeGroup.setHue(100);
                    if (meshGroup != null) {
                        meshGroup.setIndex(100);
                    }
                }
                state = 1;
                break;

            case 11:
            case 500:
                break;

            case 114:
            case 503:
                if (wiSeGroup.getHue() > 0) {
                    state = 1;
                }
                break;

            default:
                state = power;
                break;
        }

        // Mesh values then override the group's network id, temperature and hue. That is why the
        // hue bump above also sets the mesh index.
        if (meshGroup != null) {
            wiSeGroup.setNetworkId((int) meshGroup.getSequenceNumber());
            wiSeGroup.setTemperature(meshGroup.getSecondIndex());
            wiSeGroup.setHue(meshGroup.getIndex());
        }

        // Restores the pre-conversion temperature saved by performOperation, replacing the mesh
        // value just copied.
        if (opcode == 114 || opcode == 116) {

            wiSeGroup.setTemperature(previousLevel);
        }
        // The opcode is stored as the scene id, and the group is persisted before the view is
        // notified.
        wiSeGroup.setSceneId(opcode);
        wiSeGroup.setPower(state);
        recordOperation(wiSeGroup, opcode);
        view.onGroupUpdated(wiSeGroup, opcode);
    }

    private void executeRemoteOperation(final int operation) {

        // Runs for signed-in users only. Otherwise nothing is sent and the view gets no callback.
        if (new PreferenceStore(context).getBoolean("is_skipped_log_in")) {
            return;
        }

        // Device events are not forwarded; group sent, success and failure events go to the view.
        com.samsung.lighting.callback.MeshDeviceView listener = new com.samsung.lighting.callback.MeshDeviceView() {
            @Override
            public void onDeviceRequestSent(WiSeMeshDevice response) {

            }

            @Override
            public void onDeviceRequestSuccess(WiSeMeshDevice device, int operationType) {

            }

            @Override
            public void onDeviceRequestFailed(WiSeMeshDevice device, CloudError error, int operationType) {

            }

            @Override
            public void onGroupRequestSent(long id, WiSeGroup meshDevice) {

                view.onRemoteOperationSent(meshDevice, context.getString(R.string.remote_operation_send));
            }

            @Override
            public void onGroupRequestSuccess(long id, WiSeGroup device, int status) {
                view.onRemoteOperationSuccess(device);
            }

            @Override
            public void onGroupRequestFailed(long id, WiSeGroup device, CloudError error, int operationType) {
                view.onRemoteOperationFailed(device, error.getMessage());
            }
        };

        RemoteOperationsInteractor remoteOpsInteractor = new RemoteOperationsInteractor(context, listener);

        if (NetworkUtils.isNetworkAvailable(context)) {
            // Uses the group stored by performOperation, addressed by its cloud id.
            remoteOpsInteractor.sendGroupRemoteOperation(group.getCloudId(), group, operation);
        } else {
            showBleWifiError();
        }
    }


    private void showBleWifiError() {
        final CustomAlertDialog dialog = new CustomAlertDialog(context);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the dialog window's current attributes so that only width and height change.
        // These are applied after showDialog.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        view.showDialog(dialog, context.getString(R.string.error_both_ble_wifi), context.getString(R.string.operation_failed));

        dialog.getWindow().setAttributes(layoutParams);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ll_ok) {

                    // The click parameter shadows the view field, so the outer instance's view is
                    // named explicitly to dismiss the dialog.
                    GroupOperationInteractor.this.view.dismissDialog(dialog);
                }
            }
        });
    }


    private void dispatchOperation(WiSeGroup wiSeGroup, int operation) {

        // The remote path is taken only when the user is signed in and Bluetooth is off; with no
        // network it shows an error instead. Skipped login or Bluetooth on always goes to the
        // mesh.
        if (!preferences.getBoolean("is_skipped_log_in") && !ConnectivityHelper.isBluetoothEnabled()) {

            if (NetworkUtils.isNetworkAvailable(context)) {
                executeRemoteOperation(operation);
            } else {
                showBleWifiError();
            }

        } else {
            executeMeshOperation(operation);
        }
    }


    private void executeMeshOperation(final int operation) {


        final WiSeMeshGroup meshGroup = group.toMeshGroup(context);

        int operationMode = VersionComparator.getOperationMode(context);

        // A mode of -1 reports failure with a BLE-not-supported error and sends nothing.
        if (-1 == operationMode) {
            view.onOperationFailed(group, new AdvertiseError(-1, "BLE not supported"), operation);
            return;
        }
        GroupCallback callback = new GroupCallback() {
            @Override
            public void onGroupDataReceived(WiSeMeshGroup wiSeMeshGroup, Object o, int i, long l) {

            }

            @Override
            public void onGroupFeedback(WiSeMeshGroup wiSeMeshGroup, AdvertiseError advertiseError, int opCode) {

                // Feedback with error code 1000 is ignored. Any other feedback, even with a null
                // error, ends in onOperationFailed. When a mesh group is given, its sequence
                // number is saved and the operation recorded first.
                if (advertiseError != null && advertiseError.getErrorCode() == 1000) {
                    return;
                }

                if (wiSeMeshGroup != null) {
                    group.setNetworkId((int) wiSeMeshGroup.getSequenceNumber());
                    recordOperation(group, operation);
                }
                view.onOperationFailed(group, advertiseError, operation);
            }

            @Override
            public void onOperationFinished(WiSeMeshGroup wiSeMeshGroup, long token) {

            }

            @Override
            public void onGroupFailed(WiSeMeshGroup wiSeMeshGroup, int status, long token) {

                // This callback applies the operation result to the stored group and reports it
                // through onGroupUpdated.
                applyOperationResult(group, wiSeMeshGroup, operation);

            }

            @Override
            public void onGroupStatus(WiSeMeshGroup wiSeMeshDevice, int status) {

            }

            @Override
            public byte[] getSignature(BluetoothDevice device, long accessToken, int status) {
                return new byte[6];
            }
        };


        OperationResult response = meshGroup.runOperation(context, operation, callback);
        // Status 0 is reported as sent, status 1000 as neither sent nor failed, and any other
        // status as a failure.
        if (response.getStatus() == 0) {
            view.onOperationSent(group);
            return;
        }
        if (response != null && response.getStatus() != 1000) {
            view.onOperationFailed(group, response.getError(), operation);
        }
    }

}
