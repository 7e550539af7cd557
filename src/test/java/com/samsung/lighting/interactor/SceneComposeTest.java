package com.samsung.lighting.interactor;

import android.app.Activity;

import com.samsung.lighting.callback.GroupDetailView;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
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

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 37, composing a scene: GroupDetailsInteractor.addDeviceToScene stores the scene on the light,
 * and the light's answer stores the device's link to the scene and reports the device back.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneComposeTest {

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
    public void addingALightToASceneReachesItAndStoresTheLink() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PreferenceStore preferences = new PreferenceStore(activity);
        preferences.put("is_skipped_log_in", true);
        preferences.put("network_id1", 0x0123L);
        preferences.put("sub_org", 42L);
        WiseNetworkInfo network = Utility.loadNetworkInfo(activity);
        DeviceStandIn air = DeviceStandIn.install(activity, network.getNetworkId(), network.getNetworkKey(),
                network.getNetworkType());
        MeshLight light = air.addLight(0x31);

        WiSeDevice tube = new WiSeDevice();
        tube.setDeviceType(1022);
        tube.setCategoryId(0x31);
        tube.setDeviceId2(77L);
        tube.setName("tube-1");
        WiSeGroup scene = new WiSeGroup();
        scene.setType(WiSeGroup.TYPE_SCENE);
        scene.setLocationId(0x0305);
        scene.setStartTime(5L);
        scene.setGroupAddress(42L);
        scene.setNetworkId(1);
        scene.setName("evening");

        final List<String> calls = new ArrayList<>();
        GroupDetailView view = (GroupDetailView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GroupDetailView.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        new GroupDetailsInteractor(activity, view).addDeviceToScene(tube, scene, 1,
                new ArrayList<WiSeGroupAssociation>(), 301);

        assertTrue(calls.toString(), air.pumpUntil(() -> calls.contains("showDevice"), 8000));
        assertTrue("the light does not hold the scene", light.isInGroup(0x0305));
        ArrayList<WiSeGroupAssociation> links = new GroupAssociationStore(activity).getAssociationsOfType(0x0305, 42L, 3);
        assertEquals(1, links.size());
        assertEquals(0x31, links.get(0).getChannel());
    }
}
