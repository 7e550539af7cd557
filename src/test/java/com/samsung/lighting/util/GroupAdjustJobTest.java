package com.samsung.lighting.util;

import android.app.Activity;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.callback.GroupDialogView;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.interactor.GroupOperationInteractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Job 31, adjusting a whole group: the intensity the group's control dialog sets (503, sent as is
 * by GroupOperationInteractor) reaches the lights of the group's mesh group as their level.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAdjustJobTest {

    @Before
    public void setUp() {
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
    }

    @After
    public void tearDown() {
        if (DeviceStandIn.get() != null) {
            DeviceStandIn.get().uninstall();
        }
    }

    @Test
    public void aGroupsIntensityBecomesTheLevelOfItsLights() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PreferenceStore preferences = new PreferenceStore(activity);
        preferences.put("is_skipped_log_in", true);
        preferences.put("network_id1", 0x0123L);
        WiseNetworkInfo network = Utility.loadNetworkInfo(activity);
        DeviceStandIn air = DeviceStandIn.install(activity, network.getNetworkId(), network.getNetworkKey(),
                network.getNetworkType());
        MeshLight light = air.addLight(0x25);
        light.joinGroup(0x0306);
        WiSeGroup group = new WiSeGroup();
        group.setLocationId(0x0306);
        group.setNetworkId(1);
        group.setName("hall");
        group.setPower(1);
        group.setHue(40); // the dialog's intensity

        new GroupOperationInteractor(activity, new Listener()).performOperation(group, 503, GroupOperationInteractor.MODE_MULTI);

        assertTrue(air.pumpUntil(() -> light.getLevel() == 40, 8000));
    }

    private static class Listener implements GroupDialogView {
        @Override public void onOperationSent(WiSeGroup group) { }
        @Override public void dismissDialog(CustomAlertDialog alertDialog) { }
        @Override public void onRemoteOperationSent(WiSeGroup group, String message) { }
        @Override public void showDialog(CustomAlertDialog dialog, String message, String title) { }
        @Override public void onRemoteOperationSuccess(WiSeGroup group) { }
        @Override public void onGroupUpdated(WiSeGroup group, int errorCode) { }
        @Override public void onOperationFailed(WiSeGroup group, AdvertiseError error, int errorCode) { }
        @Override public void onRemoteOperationFailed(WiSeGroup group, String message) { }
    }
}
