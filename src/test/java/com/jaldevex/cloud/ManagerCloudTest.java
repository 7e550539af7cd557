/*
 * Exercises the SDK's alert, message, workstation, order, backup, OTA, settings and schedule
 * managers against an in-process CloudServer. Most tests store something with one call, wait for
 * its reply, then read it back with a second call and check the parsed fields. signIn creates a
 * fresh server, organization, user and session before each test and points WiSeCloudManager at it;
 * signed adds the session's token, phone id and root organization to a request. Reply.await turns
 * a timeout or an onError into an assertion failure that carries the error's code and message.
 */
package com.jaldevex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaldevex.cloud.alerts.AlertManager;
import com.jaldevex.cloud.alerts.query.AlertQueryBundle;
import com.jaldevex.cloud.alerts.query.AlertQueryRequest;
import com.jaldevex.cloud.alerts.update.SingleAlertRequest;
import com.jaldevex.cloud.message.MessageManager;
import com.jaldevex.cloud.message.get.GetMessageRequest;
import com.jaldevex.cloud.message.get.MessageDetail;
import com.jaldevex.cloud.message.list.MessageListResult;
import com.jaldevex.cloud.model.BackupItem;
import com.jaldevex.cloud.model.OrderInfo;
import com.jaldevex.cloud.model.WiSeCloudAlert;
import com.jaldevex.cloud.order.BackupService;
import com.jaldevex.cloud.order.OrderApiClient;
import com.jaldevex.cloud.order.add.AddBackupRequest;
import com.jaldevex.cloud.order.add.AddGroupSceneOrderRequest;
import com.jaldevex.cloud.order.fetch.GetBackupsRequest;
import com.jaldevex.cloud.order.fetch.GetBackupsResponse;
import com.jaldevex.cloud.order.get.GetOrdersRequest;
import com.jaldevex.cloud.order.get.GetOrdersResponse;
import com.jaldevex.cloud.ota.FirmwareOtaRequest;
import com.jaldevex.cloud.ota.OtaProgressRequest;
import com.jaldevex.cloud.ota.OtaProgressResponse;
import com.jaldevex.cloud.ota.OtaService;
import com.jaldevex.cloud.schedule.ScheduleManagerImpl;
import com.jaldevex.cloud.schedule.list.ScheduleListRequest;
import com.jaldevex.cloud.schedule.list.ScheduleListResponse;
import com.jaldevex.cloud.settings.SettingsManager;
import com.jaldevex.cloud.settings.status.SettingsStatusRequest;
import com.jaldevex.cloud.settings.status.SettingsStatusResponse;
import com.jaldevex.cloud.settings.store.StoreSettingsStatusRequest;
import com.jaldevex.cloud.settings.store.StoreSubscriptionResponse;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.workstation.WorkStationHandler;
import com.jaldevex.cloud.workstation.WorkspaceDetail;
import com.jaldevex.cloud.workstation.add.AddWorkStationsRequest;
import com.jaldevex.cloud.workstation.get.GetWorkStationsRequest;
import com.jaldevex.cloud.workstation.get.GetWorkStationsResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The SDK managers no screen reaches (alerts, messages, workstations, orders, backups, OTA,
 * settings) against the cloud stand-in: what one call stores, the next one reads back parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerCloudTest {

    private CloudServer server;
    private CloudStore.Session session;
    /**
     * Kept apart from the session because order requests also pass it through setOrgId.
     */
    private long rootOrgId;

    /** The one reply a call gets. */
    static class Reply implements ResponseCallback {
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
         * Waits up to 10000 ms, idling the Robolectric main looper every 10 ms so callbacks posted
         * there run. It asserts that a response arrived, so an error from the storing call fails
         * at that call and not at the later read.
         */
        ApiResponse await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (response == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The message includes the error's code and text when onError fired, and reads only
            // "no reply" on a timeout.
            assertTrue("no reply" + (error == null ? "" : ": " + error.getCode() + " " + error.getMessage()), response != null);
            return response;
        }
    }

    @Before
    public void signIn() throws Exception {
        server = new CloudServer().start(0);
        Context context = RuntimeEnvironment.getApplication();
        final String url = server.baseUrl();
        // The lambda returns the captured base URL; initialize runs before each test, so the
        // manager targets this test's server.
        WiSeCloudManager.initialize(context, () -> url);
        CloudStore store = server.store();
        CloudStore.Organization root = store.createOrganization(0, 0, "home", 0);
        rootOrgId = root.id;
        // registerApp's appId and the new user together give a phone, and opening a session on
        // that phone yields the token and phone id that signed uses.
        session = store.openSession(store.phoneFor(store.addUser("ann", root.id), store.registerApp("d1", "p", null).appId));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sets the caller's token, phone id and root organization, and returns the request with its
     * concrete type kept.
     */
    private <T extends WiseRequest> T signed(T request) {
        request.setToken(session.token);
        request.setPhoneId(session.phoneLongId);
        request.setOrganizationId(rootOrgId);
        return request;
    }

    /**
     * Builds one alert setting; the first test saves two, for organizations 1 and 7.
     */
    private static WiSeCloudAlert setting(long organizationId, int alertType, int snoozeTime) {
        WiSeCloudAlert alert = new WiSeCloudAlert();
        alert.setOrganizationId(organizationId);
        alert.setAlertType(alertType);
        alert.setSnoozeTime(snoozeTime);
        return alert;
    }

    @Test
    public void alertSettingsAreReadBackWithoutThoseOfOrganizationOne() throws Exception {
        AlertQueryRequest save = signed(new AlertQueryRequest());
        ArrayList<WiSeCloudAlert> settings = new ArrayList<>();
        // Organization 1's setting is saved too. The read then reports a total of 2 but lists only
        // organization 7's setting, whose snooze of 90 is checked.
        settings.add(setting(1, 3, 60));
        settings.add(setting(7, 4, 90));
        save.setAlerts(settings);
        Reply saved = new Reply();
        new AlertManager().saveAlertSettings(save, saved);
        saved.await();

        AlertQueryRequest read = signed(new AlertQueryRequest());
        read.setLimit(10);
        Reply fetched = new Reply();
        new AlertManager().fetchAlertSettings(read, fetched);
        AlertQueryBundle bundle = (AlertQueryBundle) fetched.await();
        assertEquals(2, bundle.getTotal());
        assertEquals(1, bundle.getAlerts().size());
        assertEquals(90, bundle.getAlerts().get(0).getSnoozeTime());
    }

    @Test
    public void anAlertSentIsListedAsAMessage() throws Exception {
        // An alert for tag 31 assigned to desk is sent; the message list read afterwards must show
        // it first.
        SingleAlertRequest alert = signed(new SingleAlertRequest());
        alert.setTagId(31);
        alert.setMessageType(2);
        alert.setAssignName("desk");
        Reply sent = new Reply();
        new AlertManager().updateAlert(alert, sent);
        sent.await();

        GetMessageRequest query = signed(new GetMessageRequest());
        query.setSearchText("0");
        query.setRegionCode(10);
        Reply listed = new Reply();
        new MessageManager().getMessageEx(query, listed);
        MessageListResult result = (MessageListResult) listed.await();
        MessageDetail message = result.getMessages().get(0);
        assertEquals(31, message.getTagId());
        assertEquals("desk", message.getAssignName());
        // The message id must be positive, so it was assigned by the server when the alert was
        // stored.
        assertTrue(message.getMessageId() > 0);
    }

    @Test
    public void addedWorkStationIsFetchedByZoneAsAvailable() throws Exception {
        WorkspaceDetail workStation = new WorkspaceDetail();
        // Zone 5 is also the fetch filter, so the new workstation must be counted in the total and
        // as available.
        workStation.setZoneId(5);
        AddWorkStationsRequest add = signed(new AddWorkStationsRequest());
        add.setWorkStations(Collections.singletonList(workStation));
        Reply added = new Reply();
        new WorkStationHandler().addWorkStations(add, added);
        added.await();

        GetWorkStationsRequest get = signed(new GetWorkStationsRequest());
        get.setZoneId(5);
        get.setLimit(10);
        Reply fetched = new Reply();
        new WorkStationHandler().getWorkStations(get, fetched);
        GetWorkStationsResponse response = (GetWorkStationsResponse) fetched.await();
        assertEquals(1, response.getWorkStationCount());
        assertEquals(1, response.getAvailableCount());
        assertTrue(response.getWorkStations().get(0).getWorkStationId() > 0);
    }

    @Test
    public void groupSceneOrderIsFetchedBack() throws Exception {
        OrderInfo order = new OrderInfo();
        order.setGroupId(12);
        order.setSceneId(13);
        // The order for group 12 and scene 13 carries order id 2; only the scene id is checked on
        // the way back.
        order.setOrderId(2);
        AddGroupSceneOrderRequest add = signed(new AddGroupSceneOrderRequest());
        // Order requests name the organization again through setOrgId, besides the one signed
        // sets.
        add.setOrgId(rootOrgId);
        add.setOrderList(Collections.singletonList(order));
        Reply added = new Reply();
        new OrderApiClient().addGroupSceneOrders(add, added);
        added.await();

        GetOrdersRequest get = signed(new GetOrdersRequest());
        get.setOrgId(rootOrgId);
        get.setLimit(10);
        Reply fetched = new Reply();
        new OrderApiClient().getOrders(get, fetched);
        GetOrdersResponse response = (GetOrdersResponse) fetched.await();
        assertEquals(1, response.getOrderCount());
        assertEquals(13, response.getOrderList().get(0).getSceneId());
    }

    @Test
    public void backupIsListedByDeviceType() throws Exception {
        BackupItem backup = new BackupItem();
        backup.setBackupName("before-update");
        // Device type 3 is also the fetch filter, so the backup must be listed under it by name.
        backup.setDeviceType(3);
        AddBackupRequest add = signed(new AddBackupRequest());
        add.setBackupItems(Collections.singletonList(backup));
        Reply added = new Reply();
        new BackupService().addBackup(add, added);
        added.await();

        GetBackupsRequest get = signed(new GetBackupsRequest());
        get.setDeviceType(3);
        get.setLimit(10);
        Reply fetched = new Reply();
        new BackupService().getBackups(get, fetched);
        GetBackupsResponse response = (GetBackupsResponse) fetched.await();
        assertEquals(1, response.getBackupCount());
        assertEquals("before-update", response.getBackups().get(0).getBackupName());
    }

    @Test
    public void startedOtaShowsAsActiveInTheProgress() throws Exception {
        Reply started = new Reply();
        // The OTA request carries only the signed fields; the progress read must then count one
        // active OTA and list one entry.
        new OtaService().checkFirmwareOta(signed(new FirmwareOtaRequest()), started);
        started.await();

        Reply progress = new Reply();
        new OtaService().fetchOtaProgress(signed(new OtaProgressRequest()), progress);
        OtaProgressResponse response = (OtaProgressResponse) progress.await();
        assertEquals(1, response.getOtaCounts().getActiveCount());
        assertEquals(1, response.getOtaProgressList().size());
    }

    @Test
    public void storedSubscriptionIsTheOneReadBack() throws Exception {
        StoreSettingsStatusRequest store = signed(new StoreSettingsStatusRequest());
        // Subscription 9 stored here must be the value the separate status read returns.
        store.setSubscriptionId(9);
        Reply stored = new Reply();
        new SettingsManager().execute(store, stored);
        stored.await();

        Reply read = new Reply();
        new SettingsManager().execute(signed(new SettingsStatusRequest()), read);
        assertEquals(9, ((SettingsStatusResponse) read.await()).getSubscriptionId());
    }

    /**
     * Both requests go through one SettingsManager before either reply is awaited, so each
     * callback must get its own request's response type: the store reply carries subscription 9
     * and the read reply is a SettingsStatusResponse.
     */
    @Test
    public void twoSettingsCallsOnOneManagerEachGetTheirOwnReply() throws Exception {
        SettingsManager manager = new SettingsManager();
        StoreSettingsStatusRequest store = signed(new StoreSettingsStatusRequest());
        store.setSubscriptionId(9);
        Reply stored = new Reply();
        Reply read = new Reply();
        manager.execute(store, stored);
        manager.execute(signed(new SettingsStatusRequest()), read);
        assertEquals(9, ((StoreSubscriptionResponse) stored.await()).getSubscriptionId());
        assertTrue(read.await() instanceof SettingsStatusResponse);
    }

    @Test
    public void scheduleListIsParsed() throws Exception {
        Reply listed = new Reply();
        new ScheduleManagerImpl().getSchedules(signed(new ScheduleListRequest()), listed);
        // statusCode is read as a field; 20001 shows the reply envelope was parsed even though no
        // schedules were stored.
        assertEquals(20001, ((ScheduleListResponse) listed.await()).statusCode);
    }
}
