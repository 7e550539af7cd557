package com.samsung.lighting.schedule;

import android.app.Activity;

import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.account.SignInJobTest;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.presentation.ui.activities.DeviceScheduleActivity;
import com.samsung.lighting.storage.database2.ScheduleStore;
import com.samsung.lighting.storage.database2.SyncDataCleaner;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Cloud side: signed in against the cloud stand-in, a schedule made on DeviceScheduleActivity
 * is pushed by OfflineSyncManager; once local data is cleared, SyncManager's schedule pull stores it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCloudSyncTest {

    private CloudServer server;
    private ScheduleFixture fixture;
    private CloudStore.Organization org;

    @Before
    public void start() throws Exception {
        server = new CloudServer().start(0);
        new PreferenceStore(RuntimeEnvironment.getApplication()).putString("my_url", server.baseUrl());
        org = server.store().createOrganization(0, 0, "acme", 0);
        CloudStore.User user = server.store().addUser("ann", org.id);
        user.passwordHash = CloudStore.sha512Hex("Secret123");
        user.permissions.put(org.id, 1);
    }

    @After
    public void stop() {
        SignInJobTest.resetSync();
        if (fixture != null)
            fixture.uninstall();
        server.stop();
    }

    @Test
    public void aDeviceScheduleIsPushedAndPulledBackAfterLocalDataIsCleared() throws Exception {
        Activity signIn = SignInJobTest.signIn("ann@acme", "Secret123");
        assertNotNull(SignInJobTest.await(signIn, null));
        // The light plays on the fixture's network; the schedule belongs to the signed-in organization.
        fixture = new ScheduleFixture();
        new PreferenceStore(fixture.context).put("sub_org", org.id);

        DeviceScheduleActivity activity = fixture.scheduleOnFromTheScreen();
        assertTrue(fixture.air.pumpUntil(activity::isFinishing, 10000));

        // Each pass first claims one pending icon (a built-in one fails and ends the pass); schedules come
        // last. The stand-in numbers schedules from 1; the push's reply puts that id on the local schedule.
        ScheduleStore schedules = new ScheduleStore(fixture.context);
        assertTrue(fixture.air.pumpUntil(() -> {
            OfflineSyncManager.getInstance().startSync(fixture.context);
            return schedules.hasSchedule(1);
        }, 20000));

        new SyncDataCleaner(fixture.context).onStatus(0);
        assertEquals(0, schedules.countSchedulesByDevice(fixture.device.getDeviceId()));
        SyncManager.getInstance().startSync(fixture.context, 250, null);
        assertTrue(fixture.air.pumpUntil(() -> schedules.countSchedulesByDevice(fixture.device.getDeviceId()) == 1, 10000));
    }
}
