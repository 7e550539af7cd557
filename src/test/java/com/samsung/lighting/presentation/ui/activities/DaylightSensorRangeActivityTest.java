package com.samsung.lighting.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.SeekBar;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.evrabex.wiseconnect.stub.DeviceStandIn;
import com.evrabex.wiseconnect.stub.MeshLight;
import com.samsung.lighting.domain.model.WiSeDevice;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Daylight sensor range: a day maximum above the stored minimum is written to the light over the
 * mesh and, on the light's answer, stored.
 */
@RunWith(RobolectricTestRunner.class)
public class DaylightSensorRangeActivityTest {

    private static final byte[] KEY = {11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 121, 3, 5, 7, 9, 13};
    private static final long NETWORK_ID = 0x0123;

    @After
    public void tearDown() {
        if (DeviceStandIn.get() != null) {
            DeviceStandIn.get().uninstall();
        }
        ScanSubscribers.clear();
    }

    @Test
    public void aDayMaximumIsWrittenToTheLightAndStored() {
        Context context = RuntimeEnvironment.getApplication();
        ScanSubscribers.clear();
        AdvertiseState.setState(0);
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.put("sub_org", 7L);
        preferences.put("network_id1", NETWORK_ID);
        preferences.put("network_key", Base64.encodeToString(KEY, Base64.DEFAULT));
        preferences.put("source_id", 5);
        DeviceStandIn air = DeviceStandIn.install(context, NETWORK_ID, KEY, 5);
        WiseConnect.initialize(context, new WiseNetworkInfo(NETWORK_ID, KEY, 5));
        MeshLight light = air.addLight(0x25);
        WiSeDevice device = new WiSeDevice();
        device.setDeviceId2(-0x25);
        device.setCategoryId(0x25);
        device.setDeviceType(1502);
        device.setName("uuid-25");
        device.setModelName("Desk");
        device.setLastSeenTime(7L);
        device.setBatteryLevel(50);
        device.setColorMode(20);
        DeviceRepositoryImpl devices = new DeviceRepositoryImpl(context);
        devices.insertDevice(device);

        Intent intent = new Intent(context, DaylightSensorRangeActivity.class).putExtra("DEVICE_CLOUD_ID", (long) -0x25);
        DaylightSensorRangeActivity activity = Robolectric.buildActivity(DaylightSensorRangeActivity.class, intent).setup().get();
        ((SeekBar) activity.findViewById(R.id.seekBar_max)).setProgress(70);
        activity.findViewById(R.id.bt_set_day_max).performClick();

        assertTrue("not written", air.pumpUntil(() -> {
            ShadowLooper.idleMainLooper();
            return devices.getDeviceById(-0x25).getBatteryLevel() == 70;
        }, 10000));
        assertTrue(light.getHeardCount() > 0);
        assertEquals(20, devices.getDeviceById(-0x25).getColorMode());
    }
}
