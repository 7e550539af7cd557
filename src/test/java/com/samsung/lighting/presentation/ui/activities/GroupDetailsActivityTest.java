package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.bridgelux.lighting.android.R;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeGroupAssociation;
import com.samsung.lighting.interactor.GroupLinkPresenter;
import com.samsung.lighting.presentation.association.GroupPresenter;
import com.samsung.lighting.presentation.contract.GroupContract;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragmentTest;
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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Group details: two bulbs linked from their rows join the group on the device stand-in and
 * their links are stored; the group's delete unlinks both and removes the group, and a group holding
 * a plug, which the delete can't unlink, is removed once its failed delete is acknowledged; the two elements
 * of a ceiling fan linked one after the other are both kept in its link; a new name given on the
 * screen is stored. Scene details: the settings set in the scene's settings dialog are,
 * once it closes, sent to each light of the scene and stored with its scene link, and the scene is
 * then updated on the mesh (SceneRecallTest shows the level set for one light from its row's settings).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsActivityTest {

    public static final long ORGANIZATION = 77L;
    private Context context;
    private DeviceStandIn air;
    private ActivityController<?> controller;
    private ActivityController<SceneDetailsActivity> sceneScreen;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        air = guestWithStandIn(context);
    }

    @After
    public void tearDown() {
        // the screen's receivers and sync listeners outlive the test otherwise
        if (controller != null) controller.pause().stop().destroy();
        air.uninstall();
    }

    @Test
    public void aGroupOfTwoBulbsLinkedFromItsRowsIsDeletedFromItsDetails() {
        WiSeGroup group = addHall();
        MeshLight[] lights = {air.addLight(0x21), air.addLight(0x22)};
        storeDevice(context, 0x21, 1001);
        storeDevice(context, 0x22, 1001);
        ActivityController<GroupDetailsActivity> details = openDetails(group);

        addEachRow(details.get(), air, group.getLocationId(), 0, 2);
        assertTrue(lights[0].isInGroup(group.getLocationId()) && lights[1].isInGroup(group.getLocationId()));

        details.get().findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the group was not deleted", air.pumpUntil(details.get()::isFinishing, 8000));
        assertNull(new GroupStorage(context).getGroupByKey(group.getLocationId(), ORGANIZATION, 0));
        assertFalse(lights[0].isInGroup(group.getLocationId()) || lights[1].isInGroup(group.getLocationId()));
    }

    @Test
    public void aGroupHoldingAPlugIsDeletedOnceTheFailedDeleteIsAcknowledged() {
        WiSeGroup group = addHall();
        MeshLight bulb = air.addLight(0x25);
        air.addLight(0x26);
        storeDevice(context, 0x25, 1001);
        storeDevice(context, 0x26, 3001);
        ActivityController<GroupDetailsActivity> details = openDetails(group);
        addEachRow(details.get(), air, group.getLocationId(), 0, 2);

        details.get().findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the delete does not take the plug out of the group, so it is listed as failed
        assertTrue("the failed delete was not shown", air.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_failedDevices) != null, 8000));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_ok).performClick();
        assertTrue("the group was not deleted", air.pumpUntil(details.get()::isFinishing, 8000));
        assertNull(new GroupStorage(context).getGroupByKey(group.getLocationId(), ORGANIZATION, 0));
        assertFalse(bulb.isInGroup(group.getLocationId()));
    }

    @Test
    public void anRgbLampSwitchedOnFromItsRowKeepsItsColour() {
        WiSeGroup group = addHall();
        MeshLight light = air.addLight(0x23);
        storeDevice(context, 0x23, 1007);
        DeviceRepositoryImpl devices = new DeviceRepositoryImpl(context);
        WiSeDevice lamp = devices.getDeviceById(500L + 0x23);
        lamp.setColor(Color.rgb(200, 40, 10));
        devices.updateDevice(lamp);
        openDetails(group);
        air.pumpFor(300);

        clickInRow((Activity) controller.get(), 0, R.id.tv_on);
        assertTrue("the lamp was not switched on", air.pumpUntil(light::isOn, 8000));
        air.pumpFor(1000);
        assertEquals(Color.rgb(200, 40, 10), devices.getDeviceById(500L + 0x23).getColor());
    }

    @Test
    public void aCeilingFansSecondElementLinkedToAGroupKeepsItsFirst() {
        WiSeGroup group = addHall();
        air.addLight(0x24);
        storeDevice(context, 0x24, 1501);
        ActivityController<GroupDetailsActivity> details = openDetails(group);
        air.pumpFor(300);

        // each element as the screen's element dialog links it: mask 1, then mask 2
        GroupAssociationStore links = new GroupAssociationStore(context);
        WiSeDevice fan = new DeviceRepositoryImpl(context).getDeviceById(500L + 0x24);
        for (int mask : new int[]{1, 2}) {
            new GroupLinkPresenter(details.get(), details.get()).linkDeviceToGroup(fan, group, mask,
                    links.getAssociationsOfType(group.getLocationId(), ORGANIZATION, 0), 301);
            assertTrue("element " + mask + " was not linked", air.pumpUntil(() -> links.getAssociationsOfType(group.getLocationId(),
                    ORGANIZATION, 0).stream().anyMatch(l -> (l.getGroupMask() & mask) == mask), 8000));
        }
        assertEquals(3, links.getAssociationsOfType(group.getLocationId(), ORGANIZATION, 0).get(0).getGroupMask());
    }

    @Test
    public void aRenamedGroupKeepsItsNewNameInTheStore() {
        WiSeGroup group = addHall();
        ActivityController<GroupDetailsActivity> details = openDetails(group);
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
        MeshLight light = air.light(0x31);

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
    public void theSceneIsUpdatedOnTheMeshOnceItsLightTookTheSettingsOfItsDialog() {
        WiSeGroup scene = showSceneWithTube();
        MeshLight light = air.light(0x31);

        sceneScreen.get().findViewById(R.id.tvSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the repeats of the update sent when the light joined the scene are over
        air.pumpFor(2000);
        int heard = light.getHeardCount();
        dialog.findViewById(R.id.iv_close).performClick();

        // the light's own command for the scene, then the scene's update to its group (block bytes 8-9 name the scene)
        assertTrue("the scene was not updated on the mesh", air.pumpUntil(() -> {
            List<byte[]> blocks = light.getHeardBlocks();
            return blocks.subList(heard, blocks.size()).stream()
                    .filter(block -> (((block[8] & 0xFF) << 8) | (block[9] & 0xFF)) == scene.getLocationId()).count() >= 2;
        }, 8000));
    }

    /** Sets the preferences of a guest in ORGANIZATION and installs the device stand-in on their network. */
    public static DeviceStandIn guestWithStandIn(Context context) {
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.put("is_skipped_log_in", true);
        preferences.putLong("network_id1", 0x0123L);
        preferences.putLong("sub_org", ORGANIZATION);
        WiseNetworkInfo info = Utility.loadNetworkInfo(context);
        return DeviceStandIn.install(context, info.getNetworkId(), info.getNetworkKey(), info.getNetworkType());
    }

    /** A light of the type as commissioning stores it in ORGANIZATION, with cloud id 500 + its mesh id. */
    public static void storeDevice(Context context, int meshId, int type) {
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(500L + meshId);
        device.setCategoryId(meshId);
        device.setDeviceType(type);
        device.setName("light-uuid-" + meshId);
        device.setModelName("Light " + meshId);
        device.setOrganizationId(ORGANIZATION);
        device.setSignalStrength(1);
        new DeviceRepositoryImpl(context).insertDevice(device);
    }

    /** Lays the list of the screen out and clicks the view of its row. */
    public static void clickInRow(Activity screen, int row, int viewId) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(row).findViewById(viewId).performClick();
    }

    /** Adds the lights of the rows from..to-1 of a group or scene screen, one after the other, to its group id. */
    public static void addEachRow(Activity screen, DeviceStandIn air, int groupId, int from, int to) {
        GroupAssociationStore links = new GroupAssociationStore(screen);
        air.pumpFor(300);
        for (int row = from; row < to; row++) {
            final int count = row + 1;
            clickInRow(screen, row, R.id.iv_deviceDetails);
            assertTrue("row " + row + " was not added", air.pumpUntil(() ->
                    links.getDevicesByType(groupId, ORGANIZATION, 0).size() + links.getDevicesByType(groupId, ORGANIZATION, 3).size() == count, 8000));
            air.pumpFor(300);
        }
    }

    /** Sets the level of the light of the row from its settings dialog (one step from level - 1) and presses OK. */
    public static int setLevelFromRow(Activity screen, DeviceStandIn air, int row, int level) {
        clickInRow(screen, row, R.id.iv_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_intensity)).setProgress(level - 1);
        int heard = air.getHeardCommandCount();
        dialog.findViewById(R.id.ivIntensityIncrement).performClick();
        assertTrue("the light heard no command", air.pumpUntil(() -> air.getHeardCommandCount() > heard, 8000));
        // the light's answer comes in before OK is pressed
        air.pumpFor(1000);
        dialog.findViewById(R.id.ll_ok).performClick();
        return level;
    }

    /** A group named Hall, added as the groups screen adds it. */
    private WiSeGroup addHall() {
        WiSeGroup group = new WiSeGroup();
        group.setName("Hall");
        new GroupPresenter(context, new NoList()).addGroup(group);
        return group;
    }

    /** The group's details screen, as its row opens it; the test's tear-down closes it. */
    private ActivityController<GroupDetailsActivity> openDetails(WiSeGroup group) {
        Intent intent = new Intent(context, GroupDetailsActivity.class)
                .putExtra("GROUP_MESH_ID", group.getLocationId())
                .putExtra("ORGANIZATION_CLOUD_ID", ORGANIZATION);
        ActivityController<GroupDetailsActivity> details = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup();
        controller = details;
        return details;
    }

    /** A scene of the Scenes tab, its screen opened from its row, with a CCT tube (mesh id 0x31) added from its row there. */
    private WiSeGroup showSceneWithTube() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sceneScreen = SceneListFragmentTest.openFirstScene(host, SceneListFragmentTest.showScene(host, air, 0x31));
        controller = sceneScreen;
        WiSeGroup scene = new GroupStorage(context).getGroupByKey(sceneScreen.getIntent().getIntExtra("GROUP_MESH_ID", -1),
                ORGANIZATION, 3);
        addEachRow(sceneScreen.get(), air, scene.getLocationId(), 0, 1);
        return scene;
    }

    /** A group list callback that ignores everything (GroupPresenter.addGroup needs one). */
    public static class NoList implements GroupContract.ListCallback {
        @Override public void showGroups(ArrayList<WiSeGroup> groups) { }
        @Override public void showGroupAdded(WiSeGroup group) { }
        @Override public void showGroupUpdated(WiSeGroup group) { }
        @Override public void showGroup(WiSeGroup group) { }
        @Override public void onSuccess(String tag, String message, ItemCallback callback) { }
        @Override public void onFailure(Object tag, UseCaseError error) { }
        @Override public void showInfo(String msg) { }
        @Override public void showError(String msg) { }
        @Override public void onFinished() { }
    }
}
