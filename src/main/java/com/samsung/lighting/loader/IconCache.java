package com.samsung.lighting.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.presentation.association.IconPresenter;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local store of the group and scene pictures: one folder per organization under galleryDir, the
 * folder IconDownloader fills with downloaded icons. Cleared on logout.
 */
public class IconCache {
    private static final String TAG = "IconCache";
    private static IconCache instance;
    /**
     * Set by createDirectories; the gallery folder under the app's files directory.
     */
    public static String galleryDir;

    public interface IconSaveListener {
        void onIconSaved(WiSeIcon icon, File file);
    }

    public static synchronized IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    public void createDirectories() {
        File dir = new File(EvraBexApp.getAppContext().getFilesDir(), "gallery");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        galleryDir = dir.getAbsolutePath();
    }

    /**
     * Saves the bitmap as a PNG in the selected organization's folder, stores it as a custom icon
     * (IconPresenter.addIcon) and hands the listener that icon (url = file path); the group, with
     * what the listener set, is then stored for the offline sync.
     */
    public void saveGroupIcon(Context context, Bitmap bitmap, WiSeGroup group, IconSaveListener listener) {
        createDirectories();
        String organizationName = new PreferenceStore(context).getString("selected_sub_org_name");
        File dir = new File(galleryDir, organizationName == null || organizationName.isEmpty() ? "others" : organizationName);
        dir.mkdirs();
        File file = new File(dir, "group_" + String.valueOf(group.getName()).replaceAll("[\\\\/]", "_") + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error(TAG, "icon not saved: " + e.getMessage());
            return;
        }
        WiSeIcon icon = new WiSeIcon();
        icon.setUrl(file.getAbsolutePath());
        icon.setFileLength(file.length());
        icon.setWidth(group.getGroupType() == WiSeGroup.TYPE_SCENE ? 1 : 3); // upload type, as the built-in pictures
        icon.setLastModified(group.getOrganizationId());
        icon.setCreatedTime(System.currentTimeMillis());
        icon.setStatus(1);
        // stored under a temporary id, pending upload (OfflineSyncManager)
        new IconPresenter(context, null).addIcon(icon);
        if (listener != null) {
            listener.onIconSaved(icon, file);
        }
        // the group, now naming the temporary id, is stored as edited (added while it has no cloud
        // id), as GroupDetailsActivity stores a picture chosen from the app's own
        group.setPriority(0);
        group.setFlags(group.getCloudId() <= 0 ? 16 : 17);
        new GroupStorage(context).updateGroup(group);
    }

    public void clearDirectory(String organizationName) {
        createDirectories();
        delete(new File(galleryDir, organizationName));
    }

    public void clearAll() {
        if (EvraBexApp.getAppContext() == null) {
            return;
        }
        createDirectories();
        delete(new File(galleryDir));
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
