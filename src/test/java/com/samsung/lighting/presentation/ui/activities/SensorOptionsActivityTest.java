package com.samsung.lighting.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.storage.database2.SensorLinkRepository;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sensor options of a light, from device details' menu: tapping the sensor's row sends the link (27) to the light over the mesh,
 * and the light's answer stores the link, after which the row reads linked.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorOptionsActivityTest {

    /**
     * The same key bytes are stored in the preferences, Base64-encoded, and passed raw to
     * DeviceStandIn.install, so the app and the installed light share one key.
     */
    private static final byte[] KEY = {11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 3, 5, 7, 9, 13};
    private static final long NETWORK_ID = 0x0123;
    /**
     * The organization id used for the sub_org preference, for every stored device, and again when
     * the links are read back.
     */
    private static final long ORG = 7;

    @After
    public void tearDown() {
        // DeviceStandIn.get() is static and returns null when no test installed one, so only an
        // installed instance is uninstalled and none leaks into the next test.
        if (DeviceStandIn.get() != null) {
            DeviceStandIn.get().uninstall();
        }
    }

    /**
     * The cloud id goes into deviceId2 and, after "uuid-", into the name, and the mesh id goes
     * into categoryId. For example, device(101, 0x25, ...) gives the name uuid-101, which matches
     * the DEVICE_UUID extra sent to device details.
     */
    private static WiSeDevice device(long cloudId, int meshId, int type, String name) {
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(cloudId);
        device.setCategoryId(meshId);
        device.setDeviceType(type);
        device.setModelName(name);
        device.setName("uuid-" + cloudId);
        device.setOrganizationId(ORG);
        return device;
    }

    @Test
    public void tappingASensorLinksItToTheLightAndStoresTheLink() {
        Context context = RuntimeEnvironment.getApplication();
        // The SDK's advertiser state and scan subscribers are static: start with none of an earlier test's.
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.put("sub_org", ORG);
        preferences.put("network_id1", NETWORK_ID);
        preferences.put("network_key", Base64.encodeToString(KEY, Base64.DEFAULT));
        // Source id 5 is the same value as the last argument of install.
        preferences.put("source_id", 5);
        DeviceStandIn air = DeviceStandIn.install(context, NETWORK_ID, KEY, 5);
        // Mesh id 0x25 is shared by the light on air, the categoryId of device 101 and the first
        // argument of getSensorAssociationsOfType.
        MeshLight light = air.addLight(0x25);
        DeviceRepositoryImpl devices = new DeviceRepositoryImpl(context);
        devices.insertDevice(device(101, 0x25, 1023, "Hall light"));
        // The sensor has no light on air. Its cloud id 102 and mesh id 0x31 are what the stored
        // link must carry.
        devices.insertDevice(device(102, 0x31, 2001, "Hall sensor"));

        // Device details' "Sensor options" menu entry.
        Intent intent = new Intent(context, DeviceDetailsActivity.class).putExtra("DEVICE_CLOUD_ID", 101L).putExtra("DEVICE_UUID", "uuid-101");
        // setup() takes the activity through create, start and resume, so its options-menu handler
        // can be called directly.
        DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup().get();
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_sensorOptions));
        // The menu entry only starts an activity. Robolectric records the intent, and the test
        // builds the sensor options screen from it.
        Intent opened = shadowOf(details).getNextStartedActivity();
        SensorOptionsActivity activity = Robolectric.buildActivity(SensorOptionsActivity.class, opened).setup().get();
        assertTrue(air.pumpUntil(() -> activity.deviceList.getChildCount() == 2, 5000));
        Button sensorRow = (Button) activity.deviceList.getChildAt(1);
        assertEquals("Hall sensor", sensorRow.getText().toString());

        sensorRow.performClick();
        SensorLinkRepository links = new SensorLinkRepository(context);
        // The link is polled for up to 10 s with mesh id 0x25, ORG and type 1. Only then is the
        // light's last opcode checked.
        assertTrue(air.pumpUntil(() -> links.getSensorAssociationsOfType(0x25, ORG, 1).size() == 1, 10000));
        assertEquals(27, light.getLastOpCode());
        ArrayList<WiSeSensorAssociation> stored = links.getSensorAssociationsOfType(0x25, ORG, 1);
        assertEquals(102, stored.get(0).getCloudId());
        assertEquals(0x31, stored.get(0).getMeshId());
        // The row is fetched again from deviceList on each poll rather than through sensorRow, and
        // its label must end with "(linked)".
        assertTrue(air.pumpUntil(() -> ((Button) activity.deviceList.getChildAt(1)).getText().toString().endsWith("(linked)"), 5000));
    }
}
