/*
 * Lets the user pick one stored icon and returns it to the caller. IconPresenter loads the icons
 * of the requested type into the grid, and showIcons flags the current one through its visible
 * flag. A tap puts the icon's id, URL and file name into the result and closes the screen.
 */
package com.samsung.lighting.presentation.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.presentation.association.IconPresenter;
import com.samsung.lighting.presentation.contract.IconContract;
import com.samsung.lighting.presentation.contract.ItemCallback;
import com.samsung.lighting.presentation.ui.adapter.IconGridAdapter;
import com.samsung.lighting.util.ItemClickListener;

import java.util.ArrayList;

/**
 * Grid of the stored pictures (extra "type"); the one tapped is handed back as "iconId",
 * "localUri" and "cloudUri". The current picture ("iconId") starts selected.
 */
public class SelectImageActivity extends BaseActivity implements IconContract.OrganizationListView, ItemClickListener {

    private IconGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        adapter = new IconGridAdapter(this);
        adapter.setItemClickListener(this);
        ((GridView) findViewById(R.id.gv_icons)).setAdapter(adapter);
        // The type defaults to 3 when the caller gives none. The presenter is not kept, since this
        // load is its only use.
        new IconPresenter(this, this).loadIconsOfType(getIntent().getIntExtra("type", 3));
    }

    @Override
    public void showIcons(ArrayList<WiSeIcon> icons) {
        // Without an iconId extra the default 0 is used, so no icon is flagged unless one has id
        // 0.
        int iconId = getIntent().getIntExtra("iconId", 0);
        // A null list is handed to the adapter unchanged, with nothing flagged.
        if (icons != null)
            for (WiSeIcon icon : icons)
                icon.setVisible(icon.getIconId() == iconId);
        adapter.setIcons(icons);
    }

    @Override
    public void onItemClick(Object item, View view, int type, int position) {
        WiSeIcon icon = (WiSeIcon) item;
        Intent data = new Intent();
        // getUrl goes under localUri and getFileName under cloudUri.
        data.putExtra("iconId", icon.getIconId());
        data.putExtra("localUri", icon.getUrl());
        data.putExtra("cloudUri", icon.getFileName());
        // RESULT_OK is set only on a tap; leaving with Back keeps Android's default canceled
        // result.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * The remaining presenter callbacks are empty, so a failed load shows no message.
     */
    @Override
    public void showIcon(WiSeIcon icon) {
    }

    @Override
    public void hideIcon(WiSeIcon icon) {
    }

    @Override
    public void showIconError(WiSeIcon icon) {
    }

    @Override
    public void onSuccess(String tag, String message, ItemCallback callback) {
    }

    @Override
    public void onFailure(Object tag, UseCaseError error) {
    }

    @Override
    public void showInfo(String msg) {
    }

    @Override
    public void showError(String msg) {
    }

    @Override
    public void onFinished() {
    }
}
