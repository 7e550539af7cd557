/*
 * Builds a cloud remote-operation request for a lighting group or a single mesh device and sends
 * it through the WiSeCloudManager telemetry service. Each request carries the phone id, token and
 * organization ids read from PreferenceStore, plus values taken from the group or from the
 * concrete device class. The send call returns a code at once: 0 is reported as "sent", and any
 * other code is reported as a "Validation Failed" error. The final success or failure arrives
 * later through an anonymous ResponseCallback, which forwards it to a MeshDeviceView. Only the
 * group path checks the network first.
 */
package com.samsung.lighting.interactor;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.MeshDeviceView;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.ToastUtils;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.operation.request.RemoteOperationRequest;
import com.jaldevex.cloud.utils.CloudError;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeDimmableBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiseMeshFan;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;

public class RemoteOperationsInteractor implements ResponseCallback {

    String tag = RemoteOperationsInteractor.class.getSimpleName();
    CoordinatorLayout coordinatorLayout;

    PreferenceStore preferences;
    Context context;
    /**
     * Receives group results and is set only by the two-argument constructor. Every use is
     * null-checked, so with no callback set, group results are dropped without notice. Device
     * operations report to their own listener parameter instead.
     */
    MeshDeviceView callback;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_19 = 19;
    /**
     * Leaves callback null, so group operations built from this constructor run without any
     * notification.
     */
    public RemoteOperationsInteractor(Context con){
        context = con;
        preferences = new PreferenceStore(con);

    }

    public RemoteOperationsInteractor(Context con, MeshDeviceView callback){
        context = con;
        preferences = new PreferenceStore(con);
        this.callback = callback;
    }
    /**
     * This method is used to send group operations using cloud service.
     */
    public void sendGroupRemoteOperation(final long id, final WiSeGroup group, final int operation) {
        // Both error and updateTarget are assigned only on the two failure paths: a nonzero send
        // status or no network. Both paths meet at the failure report at the end of the method.
        CloudError error;
        MeshDeviceView updateTarget;
        // With no network, no request is built, and the failure uses code 406 with the
        // network_error string.
        if (NetworkUtils.isNetworkAvailable(context)) {
            RemoteOperationRequest request = new RemoteOperationRequest();
            request.setPhoneId(preferences.getLong("phone_long_id"));
            request.setToken(preferences.getString("web_token"));
            request.setRootOrganizationId(preferences.getLong("root_org"));
            request.setSubOrganizationId(preferences.getLong("sub_org"));
            request.setType(group.getGroupType());
            request.setOperation(operation);

            // Intensity defaults to the group hue, and operations 505 and 115 replace it with
            // brightness. For example, with hue 40 and brightness 70, operation 505 sends 70 while
            // operation 501 sends 40.
            request.setIntensity(group.getHue());
            if (operation == 505 || operation == 115) {
                request.setIntensity(group.getBrightness());
            }

            // RGB and the secondary level come from the mesh-group form of the group, not from
            // WiSeGroup fields.
            request.setRgb(group.toMeshGroup(context).getRgb());

            // A second index of -1 is sent as 0, and any other value is sent unchanged. For
            // example, -1 becomes 0 and 30 stays 30.
            if (group.toMeshGroup(context).getSecondIndex() != -1) {
                request.setSecondaryLevel(group.toMeshGroup(context).getSecondIndex());
            } else {
                request.setSecondaryLevel(0);
            }

            request.setId(id);
            // This local variable shadows the field, so the inner methods reach the view through
            // RemoteOperationsInteractor.this.callback.
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(WiseRequest req, ApiResponse resp) {
                    // Power is derived from the hue, not from the response. For the listed
                    // operations, power is 1 only when hue > 0, and every other operation stores
                    // 0. For example, operation 503 with hue 25 gives 1, with hue 0 gives 0, and
                    // operation 500 gives 0 whatever the hue.
                    int power = 0;
                    switch (operation) {
                        case 501:
                        case 507:
                        case 524:
                        case 503:
                        case 504:
                        case 505:
                            if (group.getHue() > 0) {
                                power = 1;
                            }
                            break;
                    }
                    group.setPower(power);
                    if (RemoteOperationsInteractor.this.callback != null) {
                        RemoteOperationsInteractor.this.callback.onGroupRequestSuccess(id, group, operation);
                    }
                }

                @Override
                public void onError(WiseRequest req, CloudError err) {
                    if (RemoteOperationsInteractor.this.callback != null) {
                        RemoteOperationsInteractor.this.callback.onGroupRequestFailed(id, group, err, operation);
                    }
                }
            };
            WiSeCloudManager instance = WiSeCloudManager.getInstance();
            // Only the immediate code of the send call is checked here. A code of 0 means the
            // request went out, and its outcome comes later through the callback above.
            int status = instance.createTelemetryService().sendRemoteOperation(request, callback).getCode();
            if (status == 0) {
                if (RemoteOperationsInteractor.this.callback != null) {
                    RemoteOperationsInteractor.this.callback.onGroupRequestSent(id, group);
                    return;
                }
                return;
            }
            // A nonzero status with no view set ends the method with nothing reported.
            if (RemoteOperationsInteractor.this.callback == null) {
                return;
            }
            updateTarget = RemoteOperationsInteractor.this.callback;
            error = new CloudError().setErrorCode(status).setErrorMessage("Validation Failed");
        } else {
            updateTarget = this.callback;
            error = new CloudError().setErrorCode(406).setErrorMessage(context.getString(R.string.network_error));
        }
        if (updateTarget != null) {
            updateTarget.onGroupRequestFailed(id, group, error, operation);
        }
    }


    /**
     * Unlike the group path, this path checks no network, fixes the type at 1, and reports to the
     * listener passed in rather than the field. A device class matched by none of the branches
     * sends only the common fields and the operation.
     */
    public void sendDeviceRemoteOperation(final long id, final WiSeMeshDevice device, final int operation, final MeshDeviceView deviceLevelChangeListener) {
        RemoteOperationRequest request = new RemoteOperationRequest();
        request.setPhoneId(preferences.getLong("phone_long_id"));
        request.setToken(preferences.getString("web_token"));
        request.setRootOrganizationId(preferences.getLong("root_org"));
        request.setSubOrganizationId(preferences.getLong("sub_org"));
        request.setType(1);
        request.setId(id);

        // Only the first matching branch runs, so the RGBW subtype is handled inside the
        // WiSeMeshRGB branch rather than by a branch of its own.
        if (device instanceof WiSeCCTTube) {
            request.setSecondaryLevel(((WiSeCCTTube) device).getColorTemperature());
            request.setIntensity(((WiSeCCTTube) device).getIntensity());
        } else if (device instanceof WiSeCeilingFan) {
            // Intensity is set only for operation 505 (light level) or 506 (direction), and other
            // operations leave it unset. Fan speed is always sent as the secondary level.
            if (operation == 505) {
                request.setIntensity(((WiSeCeilingFan) device).getLightLevel());
            } else if (operation == 506) {
                request.setIntensity(((WiSeCeilingFan) device).getDirection());
            }
            request.setSecondaryLevel(((WiSeCeilingFan) device).getFanSpeed());

        } else if (device instanceof WiseMeshTwoToneBulb) {
            request.setSecondaryLevel(((WiseMeshTwoToneBulb) device).getColorTemperature());
            request.setIntensity(((WiseMeshTwoToneBulb) device).getIntensity());
        } else if (device instanceof WiSeMeshT5Tube || device instanceof WiSeDimmableBulb || device instanceof WiseMeshFan) {

            if ((device instanceof WiSeDimmableBulb)) {
                request.setIntensity(((WiSeDimmableBulb) device).getIntensity());
            } else if (device instanceof WiseMeshFan) {
                request.setIntensity(((WiseMeshFan) device).getIntensity());
            } else if (device instanceof WiSeMeshT5Tube) {
                request.setIntensity(((WiSeMeshT5Tube) device).getIntensity());
            }
        } else if (device instanceof WiSeMeshRGB) {
            WiSeMeshRGB bulb = (WiSeMeshRGB) device;
            int rgb = bulb.getRgb();

            // RGBW devices add white level and intensity, while other RGB devices send only the
            // colour.
            if (device instanceof WiSeMeshRGBWLed) {
                WiSeMeshRGBWLed bulbRGBWL = (WiSeMeshRGBWLed) device;
                request.setSecondaryLevel(bulbRGBWL.getWhiteLevel());
                request.setIntensity(bulbRGBWL.getIntensity());
            }
            request.setRgb(rgb);
        } else if (device instanceof WiSeMeshMultiSensor) {
            WiSeMeshMultiSensor sensor = (WiSeMeshMultiSensor) device;
            // The sensor light level is sent only for operation 34, and any other operation sends
            // no sensor value.
            if (operation == 34) {
                int value = sensor.getLightLevel();
                request.setSensorValue(value);
            }
        } else if (device instanceof DimmerSwitchDualTone) {
            DimmerSwitchDualTone dualToneDimmer = (DimmerSwitchDualTone) device;
            // The two PWM outputs go to intensity and secondary level respectively.
            request.setIntensity(dualToneDimmer.getPwm1());
            request.setSecondaryLevel(dualToneDimmer.getPwm2());
        }

        request.setOperation(operation);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(WiseRequest req, ApiResponse resp) {
                if (deviceLevelChangeListener != null) {
                    deviceLevelChangeListener.onDeviceRequestSuccess(device, operation);
                }
            }

            @Override
            public void onError(WiseRequest req, CloudError err) {
                if (deviceLevelChangeListener != null) {
                    deviceLevelChangeListener.onDeviceRequestFailed(device, err, operation);
                }
            }
        };

        WiSeCloudManager instance = WiSeCloudManager.getInstance();
        int status = instance.createTelemetryService().sendRemoteOperation(request, callback).getCode();
        // As in the group path, the immediate code decides between sent and "Validation Failed". A
        // null listener silences both outcomes.
        if (status == 0) {
            if (deviceLevelChangeListener != null) {
                deviceLevelChangeListener.onDeviceRequestSent(device);
            }
        } else if (deviceLevelChangeListener != null) {
            deviceLevelChangeListener.onDeviceRequestFailed(device, new CloudError().setErrorCode(status).setErrorMessage("Validation Failed"), operation);
        }
    }


    /**
     * Shows a toast naming the outcome. The two send methods pass their own anonymous callbacks
     * rather than this object.
     */
    @Override
    public void onResponse(WiseRequest req, ApiResponse resp) {
        ToastUtils.showToast(context, "Onsuccess : Class : RemoteOperationsNew");

    }

    @Override
    public void onError(WiseRequest req, CloudError err) {

        ToastUtils.showToast(context, "onFailure : Class : RemoteOperationsNew : " + err.toString());

    }

}
