/*
 * Runs scene operations on a lighting group, either over the Bluetooth mesh or through the cloud,
 * and reports each outcome to a GroupSettingsDialogView. applyGroup stores the group and its scene
 * form in shared fields, which startSceneOperation and the mesh and cloud paths then read, so it
 * must be called before them. With Bluetooth enabled, the scene is activated over the mesh, and
 * the mesh callbacks store the returned sequence number as the network id, save the light state
 * and report to the listener. Otherwise, operation 527 is sent through RemoteOperationsInteractor
 * with an adapter view that forwards group results. applySceneOperation works independently: it
 * maps an incoming code to a group operation and runs it directly on the mesh group.
 */
package com.samsung.lighting.interactor;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.GroupSettingsDialogView;
import com.samsung.lighting.callback.MeshDeviceView;
import com.samsung.lighting.domain.cloud.DeviceEventLogger;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.ConnectivityHelper;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.group.GroupCallback;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.scene.WiSeScene;

import org.json.JSONException;

public class SceneOperationInteractor {

    private String tag = SceneOperationInteractor.class.getSimpleName();
    private Context context;
    private GroupSettingsDialogView listener;
    /**
     * Shared state written by applyGroup. The private scene methods read these fields without null
     * checks.
     */
    WiSeGroup group;
    WiSeScene scene;

    public SceneOperationInteractor(Context context, GroupSettingsDialogView listener) {
        this.context = context;
        this.listener = listener;
    }
    /**
     * Maps scene codes to group operation codes. For example, 514 gives 505 and 511 gives 500,
     * while any code outside 510–516, 525 and 526 gives -1, which applySceneOperation treats as a
     * reason to do nothing.
     */
    private int toInternalOperation(int code) {
        switch (code) {
            case 510:
                return 501;
            case 511:
                return 500;
            case 512:
                return 503;
            case 513:
                return 504;
            case 514:
                return 505;
            case 515:
                return 506;
            case 516:
                return 507;
            case 525:
                return 524;
            case 526:
                return 523;
            default:
                return -1;
        }
    }
    /**
     * This method is used to apply the scene operation either through mesh or the remote cloud service.
     */
    private void startSceneOperation() {
        // Only whether Bluetooth is enabled decides the path, and disabled Bluetooth always falls
        // back to cloud operation 527.
        if (ConnectivityHelper.isBluetoothEnabled()) {
            executeMeshSceneOperation();
        } else {
            executeRemoteOperation(527);
        }
    }

    private void executeMeshSceneOperation() {
        // An incompatible version is reported as status -1 before the scene is activated.
        if (VersionComparator.checkCompatibility(context) == -1) {
            listener.onOperationStatus(group, -1);
            return;
        }
        GroupCallback callback = new GroupCallback() {
            @Override
            public void onGroupStatus(final WiSeMeshGroup meshGroup, final int operationCode) {

            }

            @Override
            public void onGroupFailed(final WiSeMeshGroup meshGroup, final int errorCode, final long timeout) {

                // The mesh sequence number is stored as the network id, narrowed from long to int.
                // The state is then saved with the scene id as the event id, and completion is
                // reported.
                if (meshGroup != null) {
                    long networkId = meshGroup.getSequenceNumber();
                    group.setNetworkId((int) networkId);

                }
                final int eventType = group.getSceneId();
                saveSceneOperationStatus(group, eventType);

                listener.onOperationCompleted(group);

            }

            @Override
            public void onGroupFeedback(final WiSeMeshGroup meshGroup, final AdvertiseError advertiseError, final int operationCode) {
                // A null mesh group is reported as status -1, with nothing saved.
                if (meshGroup == null) {

                    listener.onOperationStatus(group, -1);
                    return;
                }

                // Here the sequence number goes onto the mesh form returned by toMeshGroup, not
                // onto the group through setNetworkId as in onGroupFailed.
                WiSeMeshGroup wiSeMeshGroup = group.toMeshGroup(context);
                long networkId = meshGroup.getSequenceNumber();
                wiSeMeshGroup.setSequenceNumber(networkId);

                final int eventType = group.getSceneId();
                saveSceneOperationStatus(group, eventType);

                listener.onOperationStatus(group, advertiseError.getErrorCode());
            }

            @Override
            public void onOperationFinished(final WiSeMeshGroup meshGroup, final long sequenceNumber) {

            }

            @Override
            public byte[] getSignature(BluetoothDevice bluetoothDevice, long sequenceNumber, int pairingCode) {
                return null;
            }

            @Override
            public void onGroupDataReceived(WiSeMeshGroup wiSeMeshGroup, Object o, int operationCode, long l) {

            }
        };

        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Activation answers asynchronously through the callback above.
        scene.activate(context, callback);
    }

    /**
     * This method is used to send a Wise group operation using cloud service.
     *
     * @param operation - It can be any group operation.
     */
    private void executeRemoteOperation(final int operation) {

        // Users who skipped login get no cloud operation, and nothing is reported to the listener.
        PreferenceStore preferenceStore = new PreferenceStore(context);
        if (preferenceStore.getBoolean("is_skipped_log_in")) {
            return;
        }
        // Adapts group results to listener calls. The device methods stay empty because only a
        // group operation is sent through this view.
        final MeshDeviceView deviceLevelChangeListener = new MeshDeviceView() {
            @Override
            public void onGroupRequestSent(long id, WiSeGroup group) {
                listener.onRemoteOperationSent(group);
            }

            @Override
            public void onGroupRequestFailed(long id, WiSeGroup group, CloudError err, int operationCode) {
                listener.onRemoteOperationFailed(group, err.getMessage());
            }

            @Override
            public void onGroupRequestSuccess(long id, WiSeGroup group, int operationCode) {
                // Success is reported with a string resource rather than a numeric status.
                listener.onOperationStatus(group, context.getString(R.string.remote_operation_send));
            }

            @Override
            public void onDeviceRequestFailed(WiSeMeshDevice device, CloudError err, int operationCode) {
                //leave it blank
            }

            @Override
            public void onDeviceRequestSuccess(WiSeMeshDevice device, int operationCode) {
                //leave it blank
            }

            @Override
            public void onDeviceRequestSent(WiSeMeshDevice device) {
                //leave it blank
            }
        };

        RemoteOperationsInteractor operationDeviceHelper = new RemoteOperationsInteractor(context, deviceLevelChangeListener);
        // Checking the network here means going offline shows the error dialog instead of a
        // failure callback. The group cloud id is sent as the operation id.
        if (NetworkUtils.isNetworkAvailable(context)) {
            operationDeviceHelper.sendGroupRemoteOperation(group.getCloudId(), group, operation);
        } else {
            showBleWifiError();
        }
    }

    /**
     * This method is used to save scene operation status.
     */
    private void saveSceneOperationStatus(WiSeGroup group, int eventId) {
        // The light state is saved locally first, even for users who skipped login. Event logging
        // happens only for logged-in users and event ids >= 0, so for example an event id of -1 is
        // saved locally but not logged.
        WiSeGroupDao wiSeGroupDao = new GroupStorage(context);
        if(wiSeGroupDao != null) {
            wiSeGroupDao.updateGroupLightState(group);
        }
        PreferenceStore preferenceStore = new PreferenceStore(context);
        if (preferenceStore.getBoolean("is_skipped_log_in")) {
            return;
        }
        if (eventId >= 0) {
            DeviceEventLogger deviceEventLogger = DeviceEventLogger.getInstance(context);
            try {
                deviceEventLogger.logGroupOperation(group, eventId);
            } catch (JSONException e) {
                Logger.e(tag, "EXCEPTION OCCURRED WHILE ADDING SCENE OPERATION STATUS TO DB : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Builds a full-width, wrap-height alert. The listener shows it, the layout is applied
     * afterwards, and the OK row dismisses it through the listener.
     */
    private void showBleWifiError() {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(context);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        listener.showErrorDialog(alertDialog, context.getString(R.string.error_both_ble_wifi), context.getString(R.string.operation_failed));

        alertDialog.getWindow().setAttributes(layoutParams);

        alertDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_ok:

                        listener.dismissDialog(alertDialog);

                        break;
                }
            }
        });
    }

    /**
     * A null group is still stored into the field before the method returns. The network id is
     * raised by one before conversion, so for example 7 becomes 8. The mesh form must be a
     * WiSeScene, or the cast throws ClassCastException.
     */
    public void applyGroup(WiSeGroup group) {
        this.group = group;
        if (this.group == null) {
            return;
        }
        this.group.setNetworkId(this.group.getNetworkId() + 1);
        this.scene = (WiSeScene) this.group.toMeshGroup(context);
        startSceneOperation();
    }

    /**
     * This method is invoked to run a scene operation on the group through mesh.
     */
    public void applySceneOperation(final WiSeGroup sceneGroup, int code) {

        // The network id is raised here even when the compatibility check or the code mapping
        // below then stops the operation.
        sceneGroup.setNetworkId(sceneGroup.getNetworkId() + 1);
        final WiSeMeshGroup meshGroup = sceneGroup.toMeshGroup(context);

        // An incompatible version reports status -1 for the given group, and nothing runs.
        if (VersionComparator.checkCompatibility(context) == -1) {
            listener.onOperationStatus(sceneGroup, -1);
            return;
        }

        final GroupCallback callback = new GroupCallback() {
            @Override
            public void onGroupStatus(final WiSeMeshGroup meshGroup, final int operationCode) {

            }

            @Override
            public void onOperationFinished(final WiSeMeshGroup meshGroup, final long sequenceNumber) {

            }

            @Override
            public byte[] getSignature(BluetoothDevice bluetoothDevice, long sequenceNumber, int pairingCode) {
                return null;
            }

            @Override
            public void onGroupDataReceived(WiSeMeshGroup wiSeMeshGroup, Object o, int operationCode, long l) {

            }

            @Override
            public void onGroupFeedback(final WiSeMeshGroup meshGroup, final AdvertiseError advertiseError, final int operationCode) {
                GroupStorage storage = new GroupStorage(context);
                // The stored copy, looked up by location, address and type, is the one updated and
                // reported here, not the given group. A missing match gives null.
                WiSeGroup group = storage.getGroupByOrg(sceneGroup.getLocationId(), sceneGroup.getOrganizationId(), sceneGroup.getGroupType());

                // A null mesh group or a missing stored group ends the feedback with no save and
                // no report.
                if (meshGroup == null || group == null) {
                    return;
                }

                if (group != null && meshGroup != null) {
                    long networkId = meshGroup.getSequenceNumber();
                    group.setNetworkId((int) networkId);
                }
                // The feedback operation code serves as the event id when saving.
                saveSceneOperationStatus(group, operationCode);

                listener.onOperationStatus(group, advertiseError.getErrorCode());
            }

            @Override
            public void onGroupFailed(final WiSeMeshGroup meshGroup, final int errorCode, final long timeout) {
                // On failure, the given group, not a stored copy, takes the mesh sequence number.
                if (sceneGroup != null) {
                    if (meshGroup != null) {
                        long networkId = meshGroup.getSequenceNumber();
                        sceneGroup.setNetworkId((int) networkId);
                    }

                    // For error code 501 or 10, a group at hue 0 is set to 100, and so is the
                    // mesh group index. For example, hue 0 becomes 100, while a nonzero hue is
                    // kept.
                    if (errorCode == 501 || errorCode == 10) {

                        if (sceneGroup.getHue() == 0) {

                            sceneGroup.setHue(100);
                            if (meshGroup != null) {
                                meshGroup.setIndex(100);
                            }
                        }
                    }
                }

                // The error code serves as the event id, so a negative code is saved locally but
                // not logged.
                saveSceneOperationStatus(sceneGroup, errorCode);

                listener.onOperationCompleted(sceneGroup);

            }
        };

        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // The mapping runs after the callback is built. An unmapped code returns with no listener
        // report, and the network id stays incremented.
        int operationToApply = toInternalOperation(code);
        if (operationToApply == -1){
            return;
        }
        // The mapped operation runs on the mesh group, and its results arrive through the callback
        // above.
        meshGroup.runOperation(context, operationToApply, callback);
    }
}
