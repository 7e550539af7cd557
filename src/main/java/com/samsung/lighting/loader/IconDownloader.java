/*
 * Downloads one icon's image on a background thread and records it locally. start spawns a thread
 * whose run calls downloadIcon; that method fetches the URL held in the icon's fileName and writes
 * the bytes into a per-organization folder under IconCache's gallery directory, named by the
 * icon's hash. It then updates the icon in WiSeIconStore and reports to the listener. Progress,
 * success and error callbacks all arrive on that worker thread.
 */
package com.samsung.lighting.loader;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.storage.database2.WiSeIconStore;
import com.samsung.lighting.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class IconDownloader implements Runnable {
    private static final String tag;
    private Context context;
    /**
     * Mutated in place on success, so the caller's instance sees the new url, priority and status.
     */
    private WiSeIcon icon;
    private IconListener listener;

    static {
        tag = "com.samsung.lighting.c.h";
    }

    public IconDownloader(Context context, WiSeIcon icon, IconListener listener) {
        this.context = context;
        this.icon = icon;
        this.listener = listener;
    }

    private void saveIconToDatabase(WiSeIcon icon) {
        new WiSeIconStore(this.context).updateIcon(icon);
    }

    /**
     * Canonical paths resolve ".." and links, so an organization name or hash holding path
     * segments cannot place the file outside the gallery. The appended separator keeps a sibling
     * such as gallery2 from passing as inside gallery.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    private void notifyProgress(Integer... progress) {
        if (listener != null) {
            listener.onProgress(icon, progress[0]);
        }
    }

    private void downloadIcon() {
        try {
            String filename = icon.getFileName();
            URL url = new URL(filename);
            URLConnection connection;
            connection = url.openConnection();
            ((HttpURLConnection) connection).connect();
            ((HttpURLConnection) connection).setReadTimeout(60000);
            // getContentLength is -1 when the server sends no length, and then no progress is
            // reported.
            final int size = connection.getContentLength();
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            IconCache.getInstance().createDirectories();
            String galleryDir = IconCache.galleryDir;
            OrganizationRepository organizationRepository = new OrganizationRepository(context);
            // lastModified holds the organization id here, as IconUploader stores organizationId
            // in it; an unknown id falls back to the "others" folder.
            WiSeOrganization organization = organizationRepository.getOrganizationById(icon.getLastModified());
            String organizationName = "others";
            if (organization != null) {
                organizationName = organization.getName();
            }
            File galleryBase = new File(galleryDir);
            File dir = new File(galleryDir, organizationName);
            File outputFile = new File(dir, icon.getHash());
            if (!isWithin(galleryBase, dir) || !isWithin(galleryBase, outputFile)) {
                input.close();
                throw new IOException("Icon path outside gallery directory");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            OutputStream output = null;
            try {
                output = new FileOutputStream(outputFile);
                byte[] buffer = new byte[1024];
                long total = 0;
                int len;
                while ((len = input.read(buffer)) != -1) {
                    total += len;
                    if (size > 0) {
                        // Percent of bytes read so far, for example 512 of 2048 bytes gives 25; it
                        // is reported before the chunk is written.
                        notifyProgress((int) (total * 100 / size));
                    }
                    output.write(buffer, 0, len);
                }
                output.flush();
            } finally {
                // The nested finally closes the input even when closing the output throws.
                try {
                    if (output != null) {
                        output.close();
                    }
                } finally {
                    input.close();
                }
            }
            // The url becomes the local absolute path; priority 1 and status -1 are the same
            // values IconUploader sets after a successful upload.
            icon.setUrl(outputFile.getAbsolutePath());
            icon.setPriority(1);
            icon.setStatus(-1);
            saveIconToDatabase(icon);
            Logger.d(tag, "DOWNLOAD SUCCESS|| DOWNLOAD SUCCESS");

            if (listener != null) {
                listener.onSuccess(icon);
            }
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Logger.e("Error: ", e.getMessage());
            }
            if (listener != null) {
                listener.onError(icon, UseCaseError.create(2008, "Exception caught while downloading file."));
            }
        }
    }

    @Override
    public void run() {
        downloadIcon();
    }

    public void start() {
        new Thread(this).start();
    }
}
