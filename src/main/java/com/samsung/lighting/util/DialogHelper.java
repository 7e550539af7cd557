/*
 * Shows alert dialogs built from a UserOption and keeps at most one progress dialog in a static
 * field. Showing a progress dialog first dismisses any that is still visible. Both the show and
 * hide methods are marked to run on the UI thread.
 */
package com.samsung.lighting.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.app.AlertDialog;
import com.samsung.lighting.user.model.UserOption;

public class DialogHelper {

    private static final String TAG = "i";

    private static ProgressDialog progressDialog;

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * This method is used to show Alert Dialog
     */
    @UiThread
    public static void showAlertDialog(@NonNull Context context, final @NonNull UserOption option) {
        String title = option.getTitle();
        String msg = option.getSubtitle();
        String posBtnStr = option.getPositiveLabel();
        String negBtnStr = option.getNegativeLabel();
        final Object tag = option.getTag();
        final UserOption.Listener listener = option.getListener();
        // A null or blank title shows nothing and never calls the listener.
        if (title == null || title.trim().length() <= 0) {
            return;
        }

        // Whether the dialog can be cancelled follows option.isEnabled(). A dialog cancelled by
        // back or an outside touch calls neither onSuccess nor onFailure, because no cancel
        // listener is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setCancelable(option.isEnabled())
                .setPositiveButton(posBtnStr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSuccess(tag);
                        }

                    }
                })
                .setNegativeButton(negBtnStr,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (listener != null) {
                                    listener.onFailure(tag);
                                }
                            }
                        });

        // The message is optional; blank text leaves only the title and the two buttons.
        if (msg != null && msg.trim().length() > 0) {
            builder.setMessage(msg);
        }
        builder.show();
    }


    @UiThread
    public static void showProgressDialog(@NonNull final Context context, @NonNull String message) {
        try {
            // Dismissing first keeps a single progress dialog on screen. A null message fails at
            // trim and is only logged.
            hideProgressDialog();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message.trim());
            progressDialog.show();
        }catch (Exception e){
            Logger.error(TAG,"showProgressDialog failed.");
        }
    }

    @UiThread
    public static void hideProgressDialog() {
        try{
            // The field is not cleared after dismissing, so getProgressDialog can still return a
            // dialog that is no longer showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception e){
            Logger.error(TAG,"hideProgressDialog failed.");
        }
    }
}
