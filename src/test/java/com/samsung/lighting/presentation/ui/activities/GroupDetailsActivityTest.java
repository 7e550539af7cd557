package com.samsung.lighting.presentation.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.bridgelux.lighting.android.R;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.presentation.association.GroupPresenter;
import com.samsung.lighting.presentation.contract.GroupContract;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.GroupAssociationStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Group details (job 32): linking a stored light to the group sends the group link to the light
 * of the device stand-in, and once the light confirms, the link is stored for the group; a new name
 * given on the screen is stored. Scene details (job 37): the settings set in the scene's settings
 * dialog are, once it closes, sent to each light of the scene and stored with its scene link; the
 * level set for one light from its row's settings is stored with that light's scene link.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsActivityTest {

    private static final long ORGANIZATION = 77L;
    private Context context;
    private DeviceStandIn air;
    private ActivityController<?> controller;
    private ActivityController<SceneDetailsActivity> sceneScreen;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.put("is_skipped_log_in", true);
        preferences.putLong("network_id1", 0x0123L);
        preferences.putLong("sub_org", ORGANIZATION);
        WiseNetworkInfo info = Utility.loadNetworkInfo(context);
        air = DeviceStandIn.install(context, info.getNetworkId(), info.getNetworkKey(), info.getNetworkType());
    }

    @After
    public void tearDown() {
        // the screen's receivers and sync listeners outlive the test otherwise
        if (controller != null) controller.pause().stop().destroy();
        air.uninstall();
    }

    @Test
    public void aLightLinkedToTheGroupConfirmsAndTheLinkIsStored() {
        WiSeGroup group = new WiSeGroup();
        group.setName("Hall");
        new GroupPresenter(context, new NoList()).addGroup(group);
        air.addLight(0x21);
        WiSeDevice light = storeDevice(0x21, 1001, "light-uuid-21", "Lamp");

        Intent intent = new Intent(context, GroupDetailsActivity.class)
                .putExtra("GROUP_MESH_ID", group.getLocationId())
                .putExtra("ORGANIZATION_CLOUD_ID", ORGANIZATION);
        ActivityController<GroupDetailsActivity> details = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup();
        controller = details;
        GroupDetailsActivity screen = details.get();
        air.pumpFor(300);

        screen.onItemAction(light, new View(screen), 301, 0);

        final GroupAssociationStore links = new GroupAssociationStore(context);
        assertTrue("the light's link was not stored",
                air.pumpUntil(() -> links.getAssociationsOfType(group.getLocationId(), ORGANIZATION, 0).size() == 1, 8000));
        assertEquals(501L, links.getAssociationsOfType(group.getLocationId(), ORGANIZATION, 0).get(0).getDeviceAddress());
    }

    @Test
    public void aRenamedGroupKeepsItsNewNameInTheStore() {
        WiSeGroup group = new WiSeGroup();
        group.setName("Hall");
        new GroupPresenter(context, new NoList()).addGroup(group);
        Intent intent = new Intent(context, GroupDetailsActivity.class)
                .putExtra("GROUP_MESH_ID", group.getLocationId())
                .putExtra("ORGANIZATION_CLOUD_ID", ORGANIZATION);
        ActivityController<GroupDetailsActivity> details = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup();
        controller = details;
        air.pumpFor(300);

        details.get().findViewById(R.id.tv_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.til_rename)).getEditText().setText("Porch");
        dialog.findViewById(R.id.ll_ok).performClick();

        assertEquals("Porch", new GroupStorage(context).getGroupByKey(group.getLocationId(), ORGANIZATION, 0).getName());
    }

    @Test
    public void theSettingsOfTheSceneDialogReachItsLightAndAreStoredWithItsLink() {
        WiSeGroup scene = showSceneWithTube();
        MeshLight light = air.addLight(0x31);
        light.joinGroup(scene.getLocationId());

        sceneScreen.get().findViewById(R.id.tvSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_on).performClick();
        assertTrue("the scene's light was not switched on", air.pumpUntil(light::isOn, 8000));
        int heard = light.getHeardCount();
        dialog.findViewById(R.id.iv_close).performClick();

        final GroupAssociationStore links = new GroupAssociationStore(context);
        assertTrue("the scene's settings were not stored with the light's link", air.pumpUntil(() -> {
            WiSeGroupAssociation stored = links.getAssociationsOfType(scene.getLocationId(), ORGANIZATION, 3).get(0);
            return stored.getStatus() == 1 && stored.getRetry() == 0;
        }, 8000));
        assertTrue(light.getHeardCount() > heard);
        WiSeGroupAssociation stored = links.getAssociationsOfType(scene.getLocationId(), ORGANIZATION, 3).get(0);
        assertEquals(scene.getHue(), stored.getOrder());
        assertEquals(scene.getTemperature(), stored.getLevel());
    }

    @Test
    public void aLevelSetForOneLightOfTheSceneIsStoredWithItsLink() {
        WiSeGroup scene = showSceneWithTube();
        MeshLight light = air.addLight(0x31);
        RecyclerView list = sceneScreen.get().findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);

        list.getChildAt(0).findViewById(R.id.iv_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar intensity = dialog.findViewById(R.id.sb_intensity);
        final int level = intensity.getProgress() + 1;
        dialog.findViewById(R.id.ivIntensityIncrement).performClick();
        assertTrue("the light heard no command", air.pumpUntil(() -> light.getHeardCount() > 0, 8000));
        // the light's answer comes in before OK is pressed
        air.pumpFor(1000);
        dialog.findViewById(R.id.ll_ok).performClick();

        final GroupAssociationStore links = new GroupAssociationStore(context);
        assertTrue("the light's level was not stored with its scene link", air.pumpUntil(() -> {
            WiSeGroupAssociation stored = links.getAssociationsOfType(scene.getLocationId(), ORGANIZATION, 3).get(0);
            return stored.getOrder() == level && stored.getRetry() == 0;
        }, 8000));
    }

    /** A device as commissioning stores it in this organization, with cloud id 501. */
    private WiSeDevice storeDevice(int meshId, int type, String uuid, String model) {
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(501L);
        device.setCategoryId(meshId);
        device.setDeviceType(type);
        device.setName(uuid);
        device.setModelName(model);
        device.setLastSeenTime(ORGANIZATION);
        device.setSignalStrength(1);
        new DeviceRepositoryImpl(context).insertDevice(device);
        return device;
    }

    /** A scene holding a stored CCT tube (mesh id 0x31), shown on the scene screen as the scene list opens it. */
    private WiSeGroup showSceneWithTube() {
        WiSeGroup scene = new WiSeGroup();
        scene.setName("Evening");
        scene.setType(WiSeGroup.TYPE_SCENE);
        new GroupPresenter(context, new NoList()).addGroup(scene);
        storeDevice(0x31, 1022, "tube-uuid-31", "Tube");
        WiSeGroupAssociation link = new WiSeGroupAssociation(501L, 0x31, scene.getStartTime(), scene.getLocationId(),
                ORGANIZATION, 3);
        link.setSequence2(1);
        link.setThreshold(1);
        new GroupAssociationStore(context).saveGroupLink(link);

        Intent intent = new Intent(context, SceneDetailsActivity.class)
                .putExtra("GROUP_MESH_ID", scene.getLocationId())
                .putExtra("ORGANIZATION_CLOUD_ID", scene.getGroupAddress());
        sceneScreen = Robolectric.buildActivity(SceneDetailsActivity.class, intent).setup();
        controller = sceneScreen;
        air.pumpFor(300);
        return scene;
    }

    /** A group list callback that ignores everything (GroupPresenter.addGroup needs one). */
    static class NoList implements GroupContract.ListCallback {
        @Override public void filterDeniedPermissions(ArrayList<WiSeGroup> groups) { }
        @Override public void showGroupAdded(WiSeGroup group) { }
        @Override public void showGroupRemoved(WiSeGroup group) { }
        @Override public void showGroupError(WiSeGroup group) { }
        @Override public void onSuccess(String tag, String message, ItemCallback callback) { }
        @Override public void onFailure(Object tag, UseCaseError error) { }
        @Override public void showInfo(String msg) { }
        @Override public void showError(String msg) { }
        @Override public void onFinished() { }
    }
}
