/*
 * Builds AboutActivity through Robolectric's full setup and checks that the version label contains
 * AppConfig.VERSION_NAME.
 */
package com.samsung.lighting.presentation.ui.activities;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About (More tab): the screen shows the app's version from AppConfig. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheAppVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) activity.findViewById(R.id.tv_version)).getText().toString();
        // The check uses contains rather than equals, so label text around the version is allowed.
        // The shown text serves as the failure message.
        assertTrue(version, version.contains(AppConfig.VERSION_NAME));
    }
}
