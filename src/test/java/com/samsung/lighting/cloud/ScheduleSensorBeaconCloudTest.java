/*
 * Runs schedule, sensor-association and beacon cloud calls end to end against a local CloudServer,
 * going through the app's control classes. signIn builds a session straight in the server's
 * CloudStore and writes the token, phone id and organization ids into PreferenceStore, where the
 * control classes read them. Each test makes a call and waits on a Reply that pumps the main
 * looper. It then pulls the list or the archive to check what the server kept or removed. Steps
 * inside a test must run in order, because later calls use the ids and cursors that earlier
 * replies return.
 */
package com.samsung.lighting.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.archive.beacon.BeaconArchiveResponse;
import com.jaldevex.cloud.archive.schedule.ScheduleArchiveResponse;
import com.jaldevex.cloud.archive.sensor.SensorAssociationResponse;
import com.jaldevex.cloud.beacon.WiseCloudBeacon;
import com.jaldevex.cloud.beacon.config.BeaconConfigResponse;
import com.jaldevex.cloud.beacon.library.BeaconLibraryResponse;
import com.jaldevex.cloud.beacon.link.BeaconLinkResponse;
import com.jaldevex.cloud.beacon.request.BeaconBatch;
import com.jaldevex.cloud.beacon.update.BeaconUpdateResponse;
import com.jaldevex.cloud.schedule.ScheduleItem;
import com.jaldevex.cloud.schedule.add.ScheduleAddResponse;
import com.jaldevex.cloud.schedule.delete.ScheduleDeleteResponse;
import com.jaldevex.cloud.schedule.list.ScheduleResponse;
import com.jaldevex.cloud.sensor.list.SensorResponse;
import com.jaldevex.cloud.sensor.model.SensorItem;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.jaldevex.cloud.utils.CloudError;
import com.samsung.lighting.domain.model.WiSeSchedule;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Schedule, sensor and beacon calls through the app's ScheduleControl, SensorControl and
 * CloudBeaconManager against the cloud stand-in, each followed by the archive pull that reports what
 * was removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSensorBeaconCloudTest {

    /**
     * A new server is started in signIn and stopped in stop for every test, so no stored schedule,
     * link or beacon carries over between tests.
     */
    private CloudServer server;
    private Context context;

    /** The one reply a call gets. */
    static class Reply implements ResponseCallback {
        /**
         * Set by whichever callback fires; await stops polling as soon as either one is non-null.
         */
        ApiResponse response;
        CloudError error;

        @Override
        public void onResponse(WiseRequest request, ApiResponse response) {
            this.response = response;
        }

        @Override
        public void onError(WiseRequest request, CloudError error) {
            this.error = error;
        }

        /**
         * Polls for up to 10 seconds, idling the main looper on each pass so that callbacks posted
         * there get delivered. An error reply ends the wait but still fails the assertion, so
         * every call here is expected to succeed.
         */
        ApiResponse await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (response == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // When an error ended the wait, its code and message are added to the failure text.
            assertTrue("no reply" + (error == null ? "" : ": " + error.getCode() + " " + error.getMessage()), response != null);
            return response;
        }
    }

    @Before
    public void signIn() throws Exception {
        // The base URL is read back from the running server, so whatever port start(0) binds is
        // the one the app is pointed at.
        server = new CloudServer().start(0);
        context = RuntimeEnvironment.getApplication();
        final PreferenceStore preferences = new PreferenceStore(context);
        // The app reads its server from "my_url" (EvraBexApp.getUrl).
        preferences.putString("my_url", server.baseUrl());
        // The supplier reads "my_url" each time it is invoked, so the manager follows the
        // preference rather than a value captured once.
        WiSeCloudManager.initialize(context, () -> preferences.getString("my_url"));
        CloudStore store = server.store();
        // The root organization is also written as sub_org below, so calls scoped to either id
        // land in the same organization.
        CloudStore.Organization root = store.createOrganization(0, 0, "home", 0);
        CloudStore.User user = store.addUser("ann", root.id);
        // Registers app "d1", binds a phone for the user to that app, and opens a session on it;
        // the token and phoneLongId stored next come from this session.
        CloudStore.Session session = store.openSession(store.phoneFor(user, store.registerApp("d1", "p", null).appId));
        // What SignInInteractor keeps after login.
        preferences.putString("web_token", session.token);
        preferences.putLong("phone_long_id", session.phoneLongId);
        preferences.putLong("root_org", root.id);
        preferences.putLong("sub_org", root.id);
    }

    @After
    public void stop() {
        // Releases the server so the next test can start its own.
        server.stop();
    }

    @Test
    public void pushedScheduleIsPulledAndItsDeleteComesBackFromTheArchive() throws Exception {
        ScheduleControl control = new ScheduleControl(context);
        WiSeSchedule schedule = new WiSeSchedule();
        schedule.setName("Night");
        // The start date is in milliseconds. The pull later returns 1700000000, so the trailing
        // 999 ms are dropped, not rounded up.
        schedule.setStartDate(1700000000999L);
        schedule.setOrganizationId(77L);
        schedule.setOperationCode(-4);
        ArrayList<WiSeSchedule> schedules = new ArrayList<>();
        schedules.add(schedule);

        Reply pushed = new Reply();
        control.pushSchedules(schedules, pushed);
        // A positive schedule id shows that the server assigned a cloud id to the pushed schedule.
        ScheduleItem added = ((ScheduleAddResponse) pushed.await()).getItems().get(0);
        assertTrue(added.getScheduleId() > 0);

        Reply pulled = new Reply();
        // Cursor "0" with page size 100 pulls from the start; one schedule is expected.
        control.fetchSchedules("0", 100, pulled);
        ScheduleResponse page = (ScheduleResponse) pulled.await();
        assertEquals(1, page.getTotalCount());
        // Dates travel in seconds.
        assertEquals(1700000000L, page.getItems().get(0).getStartDate());

        Reply deleted = new Reply();
        control.deleteSchedules(schedules, deleted);
        // A status of 1 on the delete item is what this test treats as a successful delete.
        assertEquals(1, ((ScheduleDeleteResponse) deleted.await()).getItems().get(0).getStatus());

        Reply archived = new Reply();
        control.fetchArchivedSchedules("0", 100, archived);
        ScheduleArchiveResponse archive = (ScheduleArchiveResponse) archived.await();
        // The archive reports the removed schedule under the same id the add reply returned.
        assertEquals(added.getScheduleId(), archive.getItems().get(0).getScheduleId());

        // The cursor is the sequence number: nothing is left after the last one.
        Reply after = new Reply();
        // Passing the last archived item's sequence number returns zero items. The cursor is
        // exclusive: only entries after it come back.
        control.fetchArchivedSchedules(String.valueOf(archive.getItems().get(0).getSequenceNumber()), 100, after);
        assertEquals(0, ((ScheduleArchiveResponse) after.await()).getTotalCount());
    }

    @Test
    public void pushedGroupScheduleIsPulledBackWithItsGroup() throws Exception {
        ScheduleControl control = new ScheduleControl(context);
        // A group schedule keeps the default status and carries its group's cloud id.
        WiSeSchedule schedule = new WiSeSchedule();
        // Only the group's cloud id is set; every other field keeps its default.
        schedule.setSceneCloudId(31L);
        ArrayList<WiSeSchedule> schedules = new ArrayList<>();
        schedules.add(schedule);
        Reply pushed = new Reply();
        control.pushSchedules(schedules, pushed);
        pushed.await();

        Reply pulled = new Reply();
        control.fetchSchedules("0", 100, pulled);
        ScheduleItem item = ((ScheduleResponse) pulled.await()).getItems().get(0);
        // Converting the pulled item back through the WiSeSchedule constructor keeps the group id,
        // 31, unchanged.
        assertEquals(31L, new WiSeSchedule(item).getSceneCloudId());
    }

    @Test
    public void sensorLinkIsPulledAndItsRemovalComesBackFromTheArchive() throws Exception {
        SensorControl control = new SensorControl(context);
        WiSeSensorAssociation link = new WiSeSensorAssociation();
        link.setSourceId(11);
        link.setSensorId(12);
        link.setEventType(2);
        link.setHighThreshold(80);
        ArrayList<WiSeSensorAssociation> links = new ArrayList<>();
        links.add(link);

        Reply added = new Reply();
        control.addSensorAssociations(links, added);
        // The fully qualified name is needed because sensor.list.SensorResponse is imported under
        // the same simple name.
        assertEquals(1, ((com.jaldevex.cloud.sensor.association.SensorResponse) added.await()).getItems().get(0).getStatus());

        Reply pulled = new Reply();
        control.fetchSensorAssociations("0", 100, pulled);
        SensorItem item = ((SensorResponse) pulled.await()).getItems().get(0);
        // The link's source id, 11, comes back in the pulled item as its device id.
        assertEquals(11, item.getDeviceId());
        assertEquals(80, item.getHighThreshold());

        Reply removed = new Reply();
        // The same list sent through updateSensorAssociations is what the archive then reports as
        // removed.
        control.updateSensorAssociations(links, removed);
        removed.await();

        Reply archived = new Reply();
        control.fetchArchivedSensorAssociations("0", 100, archived);
        // The archive names the removed link by its source id, 11.
        assertEquals(11, ((SensorAssociationResponse) archived.await()).getItems().get(0).getSourceId());
    }

    @Test
    public void beaconsGetCloudIdsAndADeletedOneComesBackFromTheArchive() throws Exception {
        CloudBeaconManager manager = new CloudBeaconManager(context);
        WiseCloudBeacon slot = new WiseCloudBeacon();
        slot.setBeaconId(-7);
        slot.setDeviceId(41);
        slot.setBeaconIndex(2);
        slot.setUuid("E2C56DB5DFFB48D2B060D0F5A71096E0");
        ArrayList<WiseCloudBeacon> slots = new ArrayList<>();
        slots.add(slot);

        Reply configured = new Reply();
        manager.addConfiguredBeacons(slots, configured);
        BeaconBatch.Entry entry = ((BeaconConfigResponse) configured.await()).getEntries().get(0);
        assertEquals(1, entry.getStatus().getCode());
        assertTrue(entry.getBeacon().getBeaconId() > 0);

        Reply pulled = new Reply();
        // fetchConfiguredBeacons also returns an int right away, and 0 is expected here,
        // separately from the asynchronous reply.
        assertEquals(0, manager.fetchConfiguredBeacons("0", 100, pulled));
        assertEquals("E2C56DB5DFFB48D2B060D0F5A71096E0", ((BeaconUpdateResponse) pulled.await()).getItems().get(0).getUuid());

        WiseCloudBeacon libraryBeacon = new WiseCloudBeacon();
        // The library beacon also starts with a negative id; its cloud id is taken from the reply
        // entry.
        libraryBeacon.setBeaconId(-3);
        ArrayList<WiseCloudBeacon> library = new ArrayList<>();
        library.add(libraryBeacon);
        Reply stored = new Reply();
        manager.addLibraryBeacons(library, stored);
        long cloudId = ((BeaconLibraryResponse) stored.await()).getEntries().get(0).getBeacon().getBeaconId();

        ArrayList<Integer> ids = new ArrayList<>();
        // deleteLibraryBeacons takes Integer ids, so the long cloud id is cast down.
        ids.add((int) cloudId);
        Reply deleted = new Reply();
        manager.deleteLibraryBeacons(ids, deleted);
        assertEquals(1, ((BeaconLinkResponse) deleted.await()).getItems().get(0).getStatus());

        Reply archived = new Reply();
        manager.fetchArchivedBeacons("0", 100, archived);
        // The archive reports the deleted library beacon under the cloud id the add returned.
        assertEquals(cloudId, ((BeaconArchiveResponse) archived.await()).getItems().get(0).getBeaconId());
    }
}
