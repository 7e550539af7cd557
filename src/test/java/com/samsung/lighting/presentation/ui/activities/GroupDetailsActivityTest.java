package com.samsung.lighting.presentation.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.bridgelux.lighting.android.R;

import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeGroup;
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
 * given on the screen is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsActivityTest {

    private static final long ORGANIZATION = 77L;
    private Context context;
    private DeviceStandIn air;
    private ActivityController<GroupDetailsActivity> controller;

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
        WiseConnect.initialize(context, info);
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
        WiSeDevice light = new WiSeDevice();
        light.setDeviceId2(501L);
        light.setCategoryId(0x21);
        light.setDeviceType(1001);
        light.setName("light-uuid-21");
        light.setModelName("Lamp");
        light.setLastSeenTime(ORGANIZATION);
        light.setSignalStrength(1);
        new DeviceRepositoryImpl(context).insertDevice(light);

        Intent intent = new Intent(context, GroupDetailsActivity.class)
                .putExtra("GROUP_MESH_ID", group.getLocationId())
                .putExtra("ORGANIZATION_CLOUD_ID", ORGANIZATION);
        controller = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup();
        GroupDetailsActivity screen = controller.get();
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
        controller = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup();
        air.pumpFor(300);

        controller.get().findViewById(R.id.tv_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.til_rename)).getEditText().setText("Porch");
        dialog.findViewById(R.id.ll_ok).performClick();

        assertEquals("Porch", new GroupStorage(context).getGroupByKey(group.getLocationId(), ORGANIZATION, 0).getName());
    }

    private static class NoList implements GroupContract.ListCallback {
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
