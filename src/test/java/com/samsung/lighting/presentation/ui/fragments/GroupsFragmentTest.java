package com.samsung.lighting.presentation.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Groups tab as a guest: a group is created through the add dialog (an empty name and a 17th group
 * are refused), a group row's on/off reach the lights of the device stand-in in that group, and
 * the intensity set in the row's control dialog (job 31) becomes the level of its lights; pulling
 * the list down starts its refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest {

    private Context context;
    private DeviceStandIn air;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.put("is_skipped_log_in", true);
        // a guest's network id drawn at random may lie above the SDK's 4095: use a valid one
        preferences.putLong("network_id1", 0x0123L);
        WiseNetworkInfo info = Utility.loadNetworkInfo(context);
        air = DeviceStandIn.install(context, info.getNetworkId(), info.getNetworkKey(), info.getNetworkType());
    }

    @After
    public void tearDown() {
        // the fragment's sync listeners outlive the test otherwise
        if (host != null) host.pause().stop().destroy();
        air.uninstall();
    }

    @Test
    public void aGroupIsCreatedButNotWithAnEmptyNameNorASeventeenth() {
        GroupsFragment fragment = showGroups();

        addGroupNamed(fragment, "  ");
        assertNotNull(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtNewItem)).getError());
        assertEquals(0, new GroupStorage(context).countGroupsOfType(0));

        addGroupNamed(fragment, "Kitchen");
        assertEquals(1, new GroupStorage(context).countGroupsOfType(0));

        Groups groups = new Groups();
        for (int i = 2; i <= 16; i++) {
            WiSeGroup group = new WiSeGroup();
            group.setName("Room " + i);
            new GroupPresenter(context, groups).addGroup(group);
        }
        fragment.reloadGroups();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        assertTrue(air.pumpUntil(() -> list.getAdapter().getItemCount() == 16, 3000));
        ShadowDialog.reset();
        fragment.getView().findViewById(R.id.fabAdd).performClick();
        assertEquals(context.getString(R.string.group_limit_reached), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(16, new GroupStorage(context).countGroupsOfType(0));
    }

    @Test
    public void aGroupRowsOnAndOffSwitchTheLightsOfThatGroup() {
        GroupsFragment fragment = showGroups();
        addGroupNamed(fragment, "Hall");
        final Groups stored = new Groups();
        new GroupPresenter(context, stored).loadGroups(0, 0, 16);
        assertTrue(air.pumpUntil(() -> stored.list.size() == 1, 3000));
        MeshLight inGroup = air.addLight(0x21);
        inGroup.joinGroup(stored.list.get(0).getLocationId());
        MeshLight outside = air.addLight(0x22);

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        assertTrue(air.pumpUntil(() -> list.getAdapter().getItemCount() == 1, 3000));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertNotNull("no group row", row);

        row.findViewById(R.id.tv_on).performClick();
        assertTrue("light of the group not switched on", air.pumpUntil(inGroup::isOn, 3000));
        assertFalse(outside.isOn());

        row.findViewById(R.id.tv_off).performClick();
        assertTrue("light of the group not switched off", air.pumpUntil(() -> !inGroup.isOn(), 3000));
    }

    @Test
    public void theControlDialogsIntensitySetsTheLevelOfTheGroupsLights() {
        new PreferenceStore(context).putLong("sub_org", 77L);
        GroupsFragment fragment = showGroups();
        addGroupNamed(fragment, "Hall");
        final Groups stored = new Groups();
        new GroupPresenter(context, stored).loadGroups(0, 0, 16);
        assertTrue(air.pumpUntil(() -> stored.list.size() == 1, 3000));
        WiSeGroup group = stored.list.get(0);
        MeshLight light = air.addLight(0x21);
        light.joinGroup(group.getLocationId());
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(501L);
        device.setCategoryId(0x21);
        device.setDeviceType(1001);
        device.setName("light-uuid-21");
        device.setLastSeenTime(77L);
        new DeviceRepositoryImpl(context).insertDevice(device);
        WiSeGroupAssociation link = new WiSeGroupAssociation();
        link.setNodeId(group.getStartTime());
        link.setNodeType(group.getLocationId());
        link.setDeviceAddress(501L);
        link.setChannel(0x21);
        link.setLastSeen(group.getGroupAddress());
        new GroupAssociationStore(context).saveGroupLink(link);

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        assertTrue(air.pumpUntil(() -> list.getAdapter().getItemCount() == 1, 3000));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.iv_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the control dialog closed", dialog.isShowing());
        final int level = group.getHue() + 1;
        dialog.findViewById(R.id.ivIntensityIncrement).performClick();

        assertTrue("level " + light.getLevel(), air.pumpUntil(() -> light.getLevel() == level, 8000));
    }

    @Test
    public void pullingTheListDownStartsItsRefresh() {
        GroupsFragment fragment = showGroups();
        addGroupNamed(fragment, "Hall");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.srl_view);
        assertTrue(air.pumpUntil(() -> !refresh.isRefreshing(), 3000));

        // a finger pulls the list down from its top, through the screen, and lets go
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 10;
        View screen = list.getRootView();
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x, y + 300, 0));
        // the spinner calls the tab's refresh listener (CloudRefreshTest) once its animation ends
        assertTrue("the pull did not reach the list's spinner", refresh.isRefreshing());
    }

    private GroupsFragment showGroups() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        GroupsFragment fragment = new GroupsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        air.pumpFor(300);
        return fragment;
    }

    private void addGroupNamed(GroupsFragment fragment, String name) {
        fragment.getView().findViewById(R.id.fabAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtNewItem)).setText(name);
        dialog.findViewById(R.id.ll_ok).performClick();
        air.pumpFor(300);
    }

    /** Keeps the groups the presenter lists. */
    private static class Groups implements GroupContract.ListCallback {
        ArrayList<WiSeGroup> list = new ArrayList<>();

        @Override public void filterDeniedPermissions(ArrayList<WiSeGroup> groups) { list = groups; }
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
