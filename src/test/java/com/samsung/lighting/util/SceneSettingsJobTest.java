package com.samsung.lighting.util;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeGroup;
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

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 36, a scene's settings: the settings icon of a scene row opens the control dialog for the
 * scene, and switching it on there reaches the lights of the scene's mesh group.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSettingsJobTest {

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
    public void switchingASceneOnInItsControlDialogReachesItsLights() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PreferenceStore preferences = new PreferenceStore(activity);
        preferences.put("is_skipped_log_in", true);
        preferences.put("network_id1", 0x0123L);
        WiseNetworkInfo network = Utility.loadNetworkInfo(activity);
        DeviceStandIn air = DeviceStandIn.install(activity, network.getNetworkId(), network.getNetworkKey(),
                network.getNetworkType());
        MeshLight light = air.addLight(0x25);
        light.setOn(false).joinGroup(0x0305);
        WiSeGroup scene = new WiSeGroup();
        scene.setType(WiSeGroup.TYPE_SCENE);
        scene.setLocationId(0x0305);
        scene.setNetworkId(1);
        scene.setName("evening");

        GroupControlDialog dialog = new GroupControlDialog(activity, scene);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.tv_on).performClick();

        assertTrue(air.pumpUntil(() -> light.isOn() && light.getHeardCount() > 0, 8000));
    }
}
