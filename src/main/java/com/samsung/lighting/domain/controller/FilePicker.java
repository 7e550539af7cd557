/*
 * Browses shared storage one dialog at a time, starting from the external storage root. show lists
 * a folder. A tap on a folder calls show again for it, and a tap on a file or a cancel ends the
 * browse through the listener. The listing offers no entry for going up a level.
 */
package com.samsung.lighting.domain.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * Picks a file from shared storage in a plain list dialog: a folder opens, a file goes to the
 * listener, and closing the dialog without a choice reports that none was selected.
 */
public class FilePicker {

    public interface Listener {
        void onFileSelected(File file);

        void onNoFileSelected();
    }

    private final Activity activity;
    /**
     * Must be set before the user taps or cancels, because every callback calls it directly.
     */
    private Listener listener;

    public FilePicker(Activity activity) {
        this.activity = activity;
    }

    public FilePicker setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        File[] listed = folder.listFiles();
        // listFiles returns null for a folder it cannot read, and such a folder is shown as an
        // empty list.
        final File[] files = listed == null ? new File[0] : listed;
        Arrays.sort(files);
        // Names are built from the sorted array, so the index a tap reports picks the same entry
        // in files.
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // A trailing slash marks folders; a folder named Download is shown as "Download/".
            names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
        }
        new AlertDialog.Builder(activity)
                .setTitle(folder.getAbsolutePath())
                .setItems(names, (dialog, which) -> {
                    // A folder opens as a new dialog, and nothing reaches the listener until a
                    // file is chosen or a dialog is cancelled.
                    if (files[which].isDirectory()) {
                        show(files[which]);
                    } else {
                        listener.onFileSelected(files[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onNoFileSelected())
                .setOnCancelListener(dialog -> listener.onNoFileSelected())
                .show();
    }
}
