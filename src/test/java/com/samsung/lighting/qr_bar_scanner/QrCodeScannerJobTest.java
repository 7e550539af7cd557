/*
 * Drives the QR scanner activity under Robolectric. It starts the activity with a deviceType extra
 * of 1, types a code into the first child of the screen's root layout and clicks the second child.
 * It then checks that the activity set RESULT_OK with an intent carrying the typed code under
 * "qrCode" and the same deviceType.
 */
package com.samsung.lighting.qr_bar_scanner;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR scanner screen hands back the code it read as its result.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerJobTest {

    @Test
    public void scannedCodeComesBackAsResult() {
        Intent start = new Intent().putExtra("deviceType", 1);
        ActivityController<QrCodeScannerActivity> controller = Robolectric.buildActivity(QrCodeScannerActivity.class, start).setup();
        QrCodeScannerActivity activity = controller.get();
        // The content frame's first child is cast to a LinearLayout whose child 0 is the entry
        // field and child 1 the button. If the layout order changes, these casts fail.
        LinearLayout screen = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText("5e1f0000000000000000000000000003");
        ((Button) screen.getChildAt(1)).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("5e1f0000000000000000000000000003", result.getStringExtra("qrCode"));
        // A default of 0 makes this fail if deviceType is not echoed back, since the activity was
        // started with 1.
        assertEquals(1, result.getIntExtra("deviceType", 0));
    }
}
