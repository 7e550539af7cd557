/*
 * Drives GroupsFragment hosted in a plain FragmentActivity, with the guest settings and
 * DeviceStandIn prepared by GroupDetailsActivityTest.guestWithStandIn. The helpers chain together.
 * showGroups attaches the fragment and records host, and addGroupNamed fills and confirms the add
 * dialog. linkOfTypeFromDetails stores devices, opens the first group's details from its row and
 * adds each light there. firstRow lays out the list so its only row can be clicked. Results are
 * read from GroupStorage, a GroupPresenter with the Groups callback, the lights' state, and the
 * dialog and toast shadows.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.presentation.association.GroupPresenter;
import com.samsung.lighting.presentation.contract.GroupContract;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.ui.activities.GroupDetailsActivity;
import com.samsung.lighting.presentation.ui.activities.GroupDetailsActivityTest;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.PreferenceStore;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * Groups tab as a guest: a group is created through the add dialog (an empty name and a 17th group
 * are refused); the lights linked to it from its details answer the group row's on/off, and
 * the intensity set in the row's control dialog becomes their level; after a warm/cool step and
 * on, an intensity step for a group of CCT tubes goes out as the temperature command again;
 * pulling the list down starts its refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest {

    /**
     * host is set by showGroups and used by linkOfTypeFromDetails and tearDown, so showGroups must
     * run before either.
     */
    private Context context;
    private DeviceStandIn air;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        air = GroupDetailsActivityTest.guestWithStandIn(context);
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

        // A name of only spaces is refused: the dialog's field gets an error and no group is
        // stored.
        addGroupNamed(fragment, "  ");
        assertNotNull(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtNewItem)).getError());
        assertEquals(0, new GroupStorage(context).countGroupsOfType(0));

        addGroupNamed(fragment, "Kitchen");
        assertEquals(1, new GroupStorage(context).countGroupsOfType(0));

        // The presenter adds groups "Room 2" to "Room 16", 15 in all, which makes 16 together with
        // Kitchen.
        Groups groups = new Groups();
        for (int i = 2; i <= 16; i++) {
            WiSeGroup group = new WiSeGroup();
            group.setName("Room " + i);
            new GroupPresenter(context, groups).addGroup(group);
        }
        // The list is reloaded and awaited until it shows all 16, so the add button is pressed
        // with the full count in place.
        fragment.reloadGroups();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        assertTrue(air.pumpUntil(() -> list.getAdapter().getItemCount() == 16, 3000));
        // Resetting the dialog shadow means the later null check proves the 17th press opened no
        // dialog, rather than finding an older one.
        ShadowDialog.reset();
        fragment.getView().findViewById(R.id.fabAdd).performClick();
        assertEquals(context.getString(R.string.group_limit_reached), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(16, new GroupStorage(context).countGroupsOfType(0));
    }

    @Test
    public void aCreatedGroupKeepsItsCreationTimeWhenListed() {
        GroupsFragment fragment = showGroups();
        // The stored creation time must fall between the clock readings taken just before and just
        // after the add.
        long before = System.currentTimeMillis();
        addGroupNamed(fragment, "Kitchen");
        long after = System.currentTimeMillis();

        // listed as the tab lists its groups
        Groups groups = new Groups();
        // The result arrives through the callback's showGroups, which replaces list, so the test
        // waits for its size.
        new GroupPresenter(context, groups).loadGroups(0, 0, 16);
        assertTrue(air.pumpUntil(() -> groups.list.size() == 1, 3000));
        long created = groups.list.get(0).getTimestamp();
        assertTrue("creation time read back as " + created, created >= before && created <= after);
    }

    @Test
    public void theLightsLinkedFromGroupDetailsAnswerTheGroupRowsOnAndOff() {
        GroupsFragment fragment = showGroups();
        addGroupNamed(fragment, "Hall");
        MeshLight[] lights = {air.addLight(0x21), air.addLight(0x22)};
        // The third light is added but not linked, so the check after "on" can show the group
        // command missed it.
        MeshLight outside = air.addLight(0x23);
        linkFromDetails(fragment, 0x21, 0x22);
        // Linking alone must leave both lights off, so the "on" seen later comes from the row's
        // button.
        assertFalse("a link switched a light on", lights[0].isOn() || lights[1].isOn());

        firstRow(fragment).findViewById(R.id.tv_on).performClick();
        assertTrue("lights of the group not switched on", air.pumpUntil(() -> lights[0].isOn() && lights[1].isOn(), 3000));
        assertFalse(outside.isOn());

        firstRow(fragment).findViewById(R.id.tv_off).performClick();
        assertTrue("lights of the group not switched off", air.pumpUntil(() -> !lights[0].isOn() && !lights[1].isOn(), 3000));
    }

    @Test
    public void theControlDialogsIntensitySetsTheLevelOfTheGroupsLights() {
        GroupsFragment fragment = showGroups();
        addGroupNamed(fragment, "Hall");
        MeshLight[] lights = {air.addLight(0x21), air.addLight(0x22)};
        linkFromDetails(fragment, 0x21, 0x22);

        firstRow(fragment).findViewById(R.id.iv_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the control dialog closed", dialog.isShowing());
        // The expected level is the intensity bar's current progress plus one, the value one
        // increment should reach. For example, progress 49 expects level 50.
        final int level = ((SeekBar) dialog.findViewById(R.id.sb_intensity)).getProgress() + 1;
        dialog.findViewById(R.id.ivIntensityIncrement).performClick();

        // The wait's result is ignored; the two asserts after it report which light missed the
        // level.
        air.pumpUntil(() -> lights[0].getLevel() == level && lights[1].getLevel() == level, 8000);
        assertEquals(level, lights[0].getLevel());
        assertEquals(level, lights[1].getLevel());
    }

    @Test
    public void anIntensityStepAfterAWarmCoolStepAndOnGoesOutAsTheTubesTemperatureCommand() {
        GroupsFragment fragment = showGroups();
        addGroupNamed(fragment, "Hall");
        MeshLight tube = air.addLight(0x21);
        // Type 1022 lights are linked here instead of linkFromDetails' 1001, and the group's mesh
        // id is kept so its stored power can be read.
        int group = linkOfTypeFromDetails(fragment, 1022, 0x21);
        GroupStorage groups = new GroupStorage(context);

        firstRow(fragment).findViewById(R.id.iv_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivWCIncrement).performClick();
        // The opcode check at the end relies on prev_operation holding 504 from this step.
        assertTrue("the warm/cool step was not answered", air.pumpUntil(() -> new PreferenceStore(context).getInt("prev_operation") == 504, 8000));
        dialog.findViewById(R.id.tv_on).performClick();
        assertTrue("on was not answered", air.pumpUntil(() ->
                groups.getGroupByKey(group, GroupDetailsActivityTest.ORGANIZATION, 0).getPower() == 1, 8000));
        // Recording the heard count first means the next wait only succeeds on a command sent
        // after the decrement.
        int heard = tube.getHeardCount();
        dialog.findViewById(R.id.ivIntensityDecrement).performClick();

        assertTrue("the tube heard no command", air.pumpUntil(() -> tube.getHeardCount() > heard, 8000));
        // Only the low byte of 504 is compared, 504 & 0xFF = 248, so the intensity step must go
        // out with the warm/cool step's opcode.
        assertEquals(504 & 0xFF, tube.getLastOpCode());
    }

    @Test
    public void pullingTheListDownStartsItsRefresh() {
        GroupsFragment fragment = showGroups();
        addGroupNamed(fragment, "Hall");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.srl_view);
        // A refresh started when the tab opened must end first, or isRefreshing would already be
        // true before the pull.
        assertTrue(air.pumpUntil(() -> !refresh.isRefreshing(), 3000));

        // a finger pulls the list down from its top, through the screen, and lets go
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The touch starts at the list's horizontal centre, 10 px below its top edge, in window
        // coordinates.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 10;
        View screen = list.getRootView();
        // Events are dispatched from the root view so the SwipeRefreshLayout around the list can
        // intercept them as a real drag would be.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, lower the finger 30 px each, 300 px in all, and the up event
            // lands at y + 300 at time 110.
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x, y + 300, 0));
        // the spinner calls the tab's refresh listener (CloudRefreshTest) once its animation ends
        assertTrue("the pull did not reach the list's spinner", refresh.isRefreshing());
    }

    /** Stores the lights (bulbs), opens the first group's details from its row and adds each light there. */
    private void linkFromDetails(GroupsFragment fragment, int... meshIds) {
        linkOfTypeFromDetails(fragment, 1001, meshIds);
    }

    /** As linkFromDetails, with lights of the given type; gives the group's mesh id. */
    private int linkOfTypeFromDetails(GroupsFragment fragment, int type, int... meshIds) {
        for (int meshId : meshIds) {
            GroupDetailsActivityTest.storeDevice(context, meshId, type);
        }
        firstRow(fragment).findViewById(R.id.rl_group).performClick();
        // The row click only records an intent on the host. GroupDetailsActivity is built from
        // that intent.
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        ActivityController<GroupDetailsActivity> details = Robolectric.buildActivity(GroupDetailsActivity.class, started).setup();
        // The group's mesh id comes from the GROUP_MESH_ID extra, read with -1 as the default.
        // addEachRow gets 0 and the number of lights.
        GroupDetailsActivityTest.addEachRow(details.get(), air, started.getIntExtra("GROUP_MESH_ID", -1), 0, meshIds.length);
        // The details screen is taken through pause, stop and destroy before the fragment reloads
        // its groups.
        details.pause().stop().destroy();
        fragment.reloadGroups();
        return started.getIntExtra("GROUP_MESH_ID", -1);
    }

    private View firstRow(GroupsFragment fragment) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        // The list must hold exactly one group. It is measured and laid out at exactly 1000×2000
        // so that child 0 exists and can be clicked.
        assertTrue(air.pumpUntil(() -> list.getAdapter().getItemCount() == 1, 3000));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    private GroupsFragment showGroups() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        GroupsFragment fragment = new GroupsFragment();
        // commitNow attaches the fragment synchronously so its view exists on return. The 300 ms
        // of pumping then lets its first load run.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        air.pumpFor(300);
        return fragment;
    }

    private void addGroupNamed(GroupsFragment fragment, String name) {
        fragment.getView().findViewById(R.id.fabAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtNewItem)).setText(name);
        dialog.findViewById(R.id.ll_ok).performClick();
        // Pumping after OK lets the store write and the list refresh run before the caller checks
        // them.
        air.pumpFor(300);
    }

    /** Keeps the groups the presenter lists. */
    private static class Groups implements GroupContract.ListCallback {
        ArrayList<WiSeGroup> list = new ArrayList<>();

        @Override public void showGroups(ArrayList<WiSeGroup> groups) { list = groups; }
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
