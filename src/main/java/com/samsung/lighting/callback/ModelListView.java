/*
 * Extends BaseView with callbacks that show MoreMenuItem entries, hide progress and report that
 * logout has completed.
 */
package com.samsung.lighting.callback;

import com.samsung.lighting.domain.model.MoreMenuItem;

import java.util.ArrayList;

public interface ModelListView extends BaseView {

    void showMenuItems(ArrayList<MoreMenuItem> menuItems);

    void hideProgress();

    void onLogoutComplete();

}
