/*
 * Checks that WiSeCloudManager.initialize rejects a null context and then a null UrlConfigCallback
 * with InitializationException. It then checks that a successful start reports the URL returned by
 * the callback as its server URL, using the Robolectric Application as context.
 */
package com.jaldevex.cloud;

import com.evrabex.network.http.error.InitializationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CloudManagerStartTest {
    @Test
    public void startRefusesNullsThenTakesTheServerUrlFromTheCallback() {
        UrlConfigCallback callback = () -> "http://127.0.0.1:8/connect/api/public/";
        // Each rejection has its own try block, so the second null check still runs after the
        // first throws; fail is reached only if initialize returns normally.
        try {
            WiSeCloudManager.initialize(null, callback);
            fail("a null context was taken");
        } catch (InitializationException expected) {
        }
        try {
            WiSeCloudManager.initialize(RuntimeEnvironment.getApplication(), null);
            fail("a null callback was taken");
        } catch (InitializationException expected) {
        }
        WiSeCloudManager.initialize(RuntimeEnvironment.getApplication(), callback);
        assertEquals("http://127.0.0.1:8/connect/api/public/", WiSeCloudManager.getInstance().getServerUrl());
    }
}
