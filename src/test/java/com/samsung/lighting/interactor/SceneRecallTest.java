package com.samsung.lighting.interactor;

import android.app.Activity;

import com.samsung.lighting.callback.GroupSettingsDialogView;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 35, recalling a scene: SceneOperationInteractor.applyGroup activates the scene over the mesh,
 * and a light of the scene's mesh group hears the activation (operation 527).
 */
@RunWith(RobolectricTestRunner.class)
public class SceneRecallTest {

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
    public void recallingASceneReachesTheLightsOfItsGroup() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PreferenceStore preferences = new PreferenceStore(activity);
        preferences.put("is_skipped_log_in", true);
        preferences.put("network_id1", 0x0123L);
        WiseNetworkInfo network = Utility.loadNetworkInfo(activity);
        DeviceStandIn air = DeviceStandIn.install(activity, network.getNetworkId(), network.getNetworkKey(),
                network.getNetworkType());
        MeshLight light = air.addLight(0x25);
        light.joinGroup(0x0305);

        WiSeGroup scene = new WiSeGroup();
        scene.setType(WiSeGroup.TYPE_SCENE);
        scene.setLocationId(0x0305);
        scene.setName("evening");
        new SceneOperationInteractor(activity, new Listener()).applyGroup(scene);

        assertTrue(air.pumpUntil(() -> light.getHeardCount() > 0, 5000));
        assertEquals(527 & 0xFF, light.getLastOpCode() & 0xFF);
    }

    private static class Listener implements GroupSettingsDialogView {
        @Override public void onRemoteOperationSent(WiSeGroup group) { }
        @Override public void onOperationStatus(WiSeGroup group, String message) { }
        @Override public void onOperationStatus(WiSeGroup group, int status) { }
        @Override public void showErrorDialog(CustomAlertDialog dialog, String message, String title) { }
        @Override public void dismissDialog(CustomAlertDialog alertDialog) { }
        @Override public void onOperationCompleted(WiSeGroup group) { }
        @Override public void onRemoteOperationFailed(WiSeGroup group, String message) { }
    }
}
