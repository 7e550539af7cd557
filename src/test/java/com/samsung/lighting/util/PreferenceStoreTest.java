package com.samsung.lighting.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    /**
     * Sign-in stores the network id with put(String, int) when the cloud gives an int; the BLE
     * commands read it back with getLong. Read strictly, the id would be lost and 110 sent.
     */
    @Test
    public void networkIdPutAsIntIsTheIdCommandsUse() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceStore(context).put("network_id1", 42);
        assertEquals(42L, ConnectivityHelper.getInstance(context).getNetworkId());
    }

    /**
     * A stored empty URL is kept, and after clear() (logout) the default server is used again.
     */
    @Test
    public void serverUrlFallsBackOnlyWhenNothingIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        ServerUrls.setBaseUrl(context, "");
        assertEquals("", ServerUrls.getBaseUrl(context));
        new PreferenceStore(context).clear();
        assertEquals(ServerUrls.ACTDMAND_URL, ServerUrls.getBaseUrl(context));
    }
}
