package com.samsung.lighting.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.domain.model.WiSeIcon;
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
     * Saves the bitmap as a PNG in the selected organization's folder and hands the listener an
     * icon naming the file (url = file uri, fileName = path).
     */
    public void saveGroupIcon(Context context, Bitmap bitmap, WiSeGroup group, IconSaveListener listener) {
        createDirectories();
        String organizationName = new PreferenceStore(context).getString("selected_sub_org_name");
        File dir = new File(galleryDir, organizationName == null || organizationName.isEmpty() ? "others" : organizationName);
        dir.mkdirs();
        File file = new File(dir, "group_" + group.getName() + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error(TAG, "icon not saved: " + e.getMessage());
            return;
        }
        WiSeIcon icon = new WiSeIcon();
        icon.setFileName(file.getAbsolutePath());
        icon.setUrl(Uri.fromFile(file).toString());
        icon.setFileSize(file.length());
        icon.setWidth(bitmap.getWidth());
        icon.setCreatedTime(System.currentTimeMillis());
        icon.setStatus(1);
        if (listener != null) {
            listener.onIconSaved(icon, file);
        }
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
