/*
 * Opens the system image picker on a fresh start, shows the chosen picture and returns its Uri
 * when OK is tapped. The Uri is kept in the saved state, so a recreated screen shows it again
 * without reopening the picker.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.util.ImageUtils;

/**
 * Lets the user pick a picture from the gallery, shows it, and hands its Uri back (getData()) on
 * OK; cancelling the gallery closes this screen without a result.
 */
public class SelectedImageViewActivity extends BaseActivity {

    private Uri selectedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image_view);
        findViewById(R.id.ll_ok).setOnClickListener(v -> {
            // If OK is tapped before a picture has arrived, the result is OK with a null Uri.
            setResult(Activity.RESULT_OK, new Intent().setData(selectedImage));
            finish();
        });
        findViewById(R.id.ll_cancel).setOnClickListener(v -> finish());
        // Only a fresh start opens the picker; a recreated screen restores the Uri instead.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        } else {
            selectedImage = savedInstanceState.getParcelable("selected_image");
            if (selectedImage != null)
                ImageUtils.loadUrlCentered(selectedImage.toString(), R.drawable.group_place_holder,
                        (ImageView) findViewById(R.id.iv_selected_image));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a screen recreated before any pick restores null and loads
        // nothing.
        outState.putParcelable("selected_image", selectedImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick, a missing intent or a missing Uri each close the screen. requestCode is
        // not checked, since this screen starts only the one request.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        selectedImage = data.getData();
        ImageUtils.loadUrlCentered(selectedImage.toString(), R.drawable.group_place_holder,
                (ImageView) findViewById(R.id.iv_selected_image));
    }
}
