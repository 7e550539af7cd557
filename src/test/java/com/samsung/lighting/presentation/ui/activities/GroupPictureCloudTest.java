package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bridgelux.lighting.android.R;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.scan.ScanSubscribers;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.stub.CloudServer;
import com.jaldevex.cloud.stub.CloudStore;
import com.samsung.lighting.account.CloudSyncJobTest;
import com.samsung.lighting.account.SignInJobTest;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.events.OfflineSyncManager;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.loader.IconCache;
import com.samsung.lighting.presentation.association.GroupPresenter;
import com.samsung.lighting.storage.database2.ApiSyncStore;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.WiSeIconStore;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group picture from the gallery when signed in: the picture picked on the group's screen
 * is kept as a custom icon, uploaded by the offline sync to the cloud stand-in, the group then
 * names the cloud's icon id, and the icon pull downloads the same bytes again (IconDownloader).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupPictureCloudTest {

    private CloudServer server;
    private ActivityController<GroupDetailsActivity> controller;

    @Before
    public void setUp() throws Exception {
        AdvertiseState.setState(0);
        ScanSubscribers.clear();
        server = new CloudServer().start(0);
        new PreferenceStore(RuntimeEnvironment.getApplication()).putString("my_url", server.baseUrl());
        CloudStore.Organization org = server.store().createOrganization(0, 0, "acme", 0);
        CloudStore.User user = server.store().addUser("ann", org.id);
        user.passwordHash = CloudStore.sha512Hex("Secret123");
        user.permissions.put(org.id, 1);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        SyncManager.getInstance().stop();
        CloudClient.getInstance().reset();
        server.stop();
    }

    @Test
    public void aPictureChosenForAGroupIsUploadedAndReadBack() throws Exception {
        assertNotNull(SignInJobTest.await(SignInJobTest.signIn("ann@acme", "Secret123"), null));
        Context context = RuntimeEnvironment.getApplication();
        long org = new PreferenceStore(context).getLong("sub_org");
        WiSeGroup group = new WiSeGroup();
        group.setName("Hall");
        group.setIconId(1);
        new GroupPresenter(context, new GroupDetailsActivityTest.NoList()).addGroup(group);
        File picked = new File(context.getCacheDir(), "hall.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // group screen -> change picture -> gallery -> the picked image handed back
        controller = Robolectric.buildActivity(GroupDetailsActivity.class, new Intent(context, GroupDetailsActivity.class)
                .putExtra("GROUP_MESH_ID", group.getLocationId()).putExtra("ORGANIZATION_CLOUD_ID", org)).setup();
        GroupDetailsActivity screen = controller.get();
        screen.findViewById(R.id.iv_addImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_choose_from_gallery).performClick();
        Intent toGallery = shadowOf(screen).getNextStartedActivity();
        SelectedImageViewActivity gallery = Robolectric.buildActivity(SelectedImageViewActivity.class, toGallery).setup().get();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        gallery.findViewById(R.id.ll_ok).performClick();
        shadowOf(screen).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        // kept as a custom icon under a temporary id; the offline sync uploads it (each pass first
        // claims one pending icon, and the built-in ones fail to upload and end their pass) and
        // the group then names the cloud's icon
        GroupStorage groups = new GroupStorage(context);
        Callable<WiSeGroup> stored = () -> groups.getGroupByKey(group.getLocationId(), org, 0);
        assertTrue(CloudSyncJobTest.await(() -> {
            OfflineSyncManager.getInstance().startSync(context);
            return stored.call().getIconId() > 32;
        }));
        assertTrue(stored.call().getDescription().startsWith(server.baseUrl()));
        byte[] sent = Files.readAllBytes(new File(stored.call().getLabel()).toPath());

        // as on another phone: no icon stored nor pulled yet; the icon pull downloads it
        new WiSeIconStore(context).clearIcons();
        IconCache.getInstance().clearAll();
        new ApiSyncStore(context).putSetting(90, "0");
        SyncManager.getInstance().stop();
        SyncManager.getInstance().startSync(context, 190, null);
        assertTrue("not downloaded", CloudSyncJobTest.await(() -> stored.call().getLabel() != null && new File(stored.call().getLabel()).exists()));
        assertArrayEquals(sent, Files.readAllBytes(new File(stored.call().getLabel()).toPath()));
    }
}
