/*
 * Extracts every entry of a zip archive into a target directory through one static method,
 * streaming each file through a single 8 KB buffer. Folders are created as needed, and the method
 * returns the File of the last entry it handled, or null when the archive has no entries.
 */
package com.samsung.lighting.domain.ota;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FirmwareUnzipper {
    /**
     * Unzip <code>zipFile</code> into <code>targetDirectory</code>.
     * <p>
     * The <code>zipFile</code> is closed.
     */
    public static File unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)));

        File targetFile = null;
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // Canonical paths resolve ".." and symbolic links, so the check below sees where an
            // entry really lands.
            String targetPath = targetDirectory.getCanonicalPath();
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                // reject entries that would be written outside the target directory
                String filePath = file.getCanonicalPath();
                // Appending the separator stops a sibling such as /data/fwX from passing as inside
                // /data/fw. An entry named ../x under /data/fw resolves to /data/x and is
                // rejected.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                // targetFile is overwritten for each entry, so only the last entry's File is
                // returned, and that may be a folder.
                targetFile = file;
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
        return targetFile;
    }
}
