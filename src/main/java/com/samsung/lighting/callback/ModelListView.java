package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.MenuItem2;

import java.util.ArrayList;

/**
 * Extends BaseView, so implementers also handle showMessage, showError and finishView.
 */
public interface ModelListView extends BaseView {

    void showMenuItems(ArrayList<MenuItem2> menuItems);

    void hideProgress();

    void onLogoutComplete();

}
