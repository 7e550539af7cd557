package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;

/**
 * About, opened from the More tab: the app name and its version (AppConfig.VERSION_NAME, through
 * BaseActivity.showVersion).
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbarTitle(getString(R.string.about));
        showVersion((TextView) findViewById(R.id.tv_version));
    }
}
