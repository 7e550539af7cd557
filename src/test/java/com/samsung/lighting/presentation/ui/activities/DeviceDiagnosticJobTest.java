package com.samsung.lighting.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device diagnostics: "initiate" asks the light of the device stand-in for its sync
 * statistics, and the light's answer is listed on the screen; for a bridge, device details opens the
 * bridge diagnostics, which show the status and IP the stand-in bridge reports.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiagnosticJobTest {

    private Context context;
    private DeviceStandIn air;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The SDK's advertiser state and scan subscribers are static: start with none of an earlier test's.
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.put("is_skipped_log_in", true);
        preferences.putLong("network_id1", 0x0123L);
        preferences.putLong("sub_org", 78L);
        WiseNetworkInfo info = Utility.loadNetworkInfo(context);
        air = DeviceStandIn.install(context, info.getNetworkId(), info.getNetworkKey(), info.getNetworkType());
    }

    @After
    public void tearDown() {
        air.uninstall();
    }

    /** A device as commissioning stores it in organization 78. */
    private void storeDevice(long cloudId, int meshId, int type, String uuid, String model) {
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(cloudId);
        // The mesh address goes in the category id. The cloud id is what the DEVICE_CLOUD_ID extra
        // names.
        device.setCategoryId(meshId);
        device.setDeviceType(type);
        device.setName(uuid);
        device.setModelName(model);
        device.setOrganizationId(78L);
        device.setSignalStrength(1);
        new DeviceRepositoryImpl(context).insertDevice(device);
    }

    @Test
    public void theLightsAnswerIsListed() {
        air.addLight(0x22);
        storeDevice(502L, 0x22, 1001, "light-uuid-22", "Lamp");

        Intent intent = new Intent(context, DeviceDiagnosticActivity.class)
                .putExtra("DEVICE_UUID", "light-uuid-22").putExtra("DEVICE_CLOUD_ID", 502L);
        final DeviceDiagnosticActivity screen = Robolectric.buildActivity(DeviceDiagnosticActivity.class, intent).setup().get();
        // Pressing initiate sends the request, and the list must hold the light's single answer
        // within 3 s.
        screen.findViewById(R.id.btn_initiate).performClick();

        final RecyclerView list = screen.findViewById(R.id.rv_diagnosticList);
        assertTrue("the light's statistics were not listed",
                air.pumpUntil(() -> list.getAdapter().getItemCount() == 1, 3000));
        air.pumpFor(100);
    }

    @Test
    public void theBridgesErrorCodeAndIpAreShown() {
        air.addMeshBridge(0x31).setErrorCode(117).setIp(192, 168, 1, 40);
        storeDevice(503L, 0x31, 13001, "bridge-uuid-31", "Bridge");

        Intent intent = new Intent(context, DeviceDetailsActivity.class)
                .putExtra("DEVICE_UUID", "bridge-uuid-31").putExtra("DEVICE_CLOUD_ID", 503L);
        DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup().get();
        // The bridge diagnostic menu entry starts an activity, and its intent is replayed to build
        // BridgeDiagnosticsActivity.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_action_bridge_diagnostic));
        Intent next = shadowOf(details).getNextStartedActivity();
        BridgeDiagnosticsActivity screen = Robolectric.buildActivity(BridgeDiagnosticsActivity.class, next).setup().get();

        final TextView ip = screen.findViewById(R.id.tv_ip);
        // Waits up to 5 s for any IP text. It then checks the description and the "IP : " form of
        // the dotted address.
        assertTrue("the bridge's status was not shown", air.pumpUntil(() -> ip.getText().length() > 0, 5000));
        assertEquals("Connected to the network", ((TextView) screen.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("IP : 192.168.1.40", ip.getText().toString());
    }
}
