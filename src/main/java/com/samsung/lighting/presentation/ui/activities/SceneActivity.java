/*
 * Puts the scene list into the navigation drawer's content frame and marks the scene entry as the
 * current drawer item.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.presentation.ui.fragments.SceneListFragment;
import com.samsung.lighting.util.FragmentHelper;

/**
 * Drawer screen of NavigationViewActivity: the Scenes tab's list (SceneListFragment) in the drawer's content frame.
 */
public class SceneActivity extends NavigationViewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitleText(getString(R.string.scene_setting));
        // Runs on every onCreate, a recreated one included, so the list fragment is set into
        // content_frame again each time.
        FragmentHelper.replaceFragment(getSupportFragmentManager(), SceneListFragment.newInstance(), R.id.content_frame);
    }

    @Override
    protected View createContentView() {
        // This screen has no view of its own; its content is the fragment that onCreate places in
        // content_frame.
        return null;
    }

    @Override
    protected int getNavigationItemId() {
        return R.id.nav_scene_setting;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return navigateTo(item, this);
    }
}
