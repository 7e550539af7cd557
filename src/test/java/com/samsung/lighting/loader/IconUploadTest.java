/*
 * Starts a CloudServer, seeds its store with an organization, a user and an open session, copies
 * the URL, token, phone id and organization ids into PreferenceStore, and points WiSeCloudManager
 * at that URL. It then writes a 3000-byte file and runs IconUploader through run(). The listener's
 * result or error is kept in one-element arrays, and the assertions right after run() expect a
 * callback to have fired by then. Finally it pulls icons through CloudDimmerManager, idling the
 * main looper until the asynchronous response arrives, and compares the one listed item with the
 * uploaded icon. The server field is shared with stop(), which shuts it down after the test.
 */
package com.samsung.lighting.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.samsung.lighting.cloud.CloudDimmerManager;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.util.PreferenceStore;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.UrlConfigCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.icon.IconItem;
import com.jaldevex.cloud.icon.list.IconListResponse;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.jaldevex.cloud.utils.CloudError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's own multipart icon upload (file part, data part, then the closing boundary) reaches the
 * stand-in, and the icon it answers with comes back in the icon pull of CloudDimmerManager.
 */
@RunWith(RobolectricTestRunner.class)
public class IconUploadTest {

    private CloudServer server;

    /**
     * Runs after the test whether it passes or fails, so the server is stopped even when an
     * assertion throws.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void uploadedIconIsListedInTheIconPull() throws Exception {
        server = new CloudServer().start(0);
        Context context = RuntimeEnvironment.getApplication();
        final PreferenceStore preferences = new PreferenceStore(context);
        // Every value put into preferences here is one the upload and the pull read to find the
        // server and authenticate.
        preferences.putString("my_url", server.baseUrl());
        CloudStore store = server.store();
        CloudStore.Organization root = store.createOrganization(0, 0, "home", 0);
        CloudStore.User user = store.addUser("ann", root.id);
        // Registers an app, binds a phone to the user and that app id, and opens a session whose
        // token and phone id are copied into preferences below.
        CloudStore.Session session = store.openSession(store.phoneFor(user, store.registerApp("d1", "p", null).appId));
        preferences.putString("web_token", session.token);
        preferences.putLong("phone_long_id", session.phoneLongId);
        preferences.putLong("root_org", root.id);
        // The 12 stored here comes back as the listed item's last-modified value, checked at the
        // end of the test.
        preferences.putLong("sub_org", 12);
        // The callback reads the URL from preferences on each call, so it follows whatever my_url
        // holds at that moment.
        WiSeCloudManager.initialize(context, new UrlConfigCallback() {
            @Override
            public String getUrl() {
                return preferences.getString("my_url");
            }
        });

        File file = new File(context.getCacheDir(), "lamp.png");
        byte[] bytes = new byte[3000];
        // Each value wraps to a byte. For example, i = 37 gives 259, which is stored as 3.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) (i * 7);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        WiSeIcon icon = new WiSeIcon();
        // The icon's URL is the local file path, so the uploader reads the 3000 bytes from there.
        icon.setUrl(file.getAbsolutePath());
        icon.setWidth(2);
        icon.setTempIconId(-3);
        // These are one-element arrays because the anonymous listener can only capture effectively
        // final locals, yet it must hand its results back.
        final UseCaseError[] failure = {null};
        final WiSeIcon[] uploaded = {null};
        new IconUploader(context, icon, new IconListener() {
            @Override
            public void onSuccess(WiSeIcon result) {
                uploaded[0] = result;
            }

            @Override
            public void onProgress(WiSeIcon result, int progress) {
            }

            @Override
            public void onError(WiSeIcon result, UseCaseError error) {
                failure[0] = error;
            }
        }).run();
        // The error's message, when there is one, becomes the assertion message, so a failed
        // upload shows its reason.
        assertNull(failure[0] == null ? null : failure[0].getMessage(), failure[0]);
        assertNotNull(uploaded[0]);
        // The uploaded icon's file name must be a URL under the server's base URL.
        assertTrue(uploaded[0].getFileName().startsWith(server.baseUrl()));

        final ApiResponse[] pulled = {null};
        new CloudDimmerManager(context).fetchIcons("0", 100, 0, new ResponseCallback() {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response) {
                pulled[0] = response;
            }

            @Override
            public void onError(WiseRequest request, CloudError error) {
                throw new AssertionError(error.getCode() + " " + error.getMessage());
            }
        });
        // Polls for up to 10 s. Each round idles the main looper so callbacks posted there run,
        // and the short sleep lets the request progress. If nothing arrives in time, pulled[0]
        // stays null.
        long end = System.currentTimeMillis() + 10000;
        while (pulled[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        IconListResponse icons = (IconListResponse) pulled[0];
        assertEquals(1, icons.getTotalCount());
        IconItem item = icons.getItems().get(0);
        assertEquals(uploaded[0].getFileName(), item.getFileName());
        // The listed item's type carries the uploaded icon's id.
        assertEquals(uploaded[0].getIconId(), item.getType());
        assertEquals(12, item.getLastModified());
        // This is the width of 2 set on the icon before the upload.
        assertEquals(2, item.getWidth());
    }
}
