/*
 * Lists menu entries supplied by MenuInteractor in a RecyclerView and turns taps into navigation,
 * logout or sign-in. initViews creates the interactor, which hands the list back through
 * showMenuItems. setMenuVisibility reloads the list each time the tab becomes visible. onItemClick
 * matches an entry's title against the localized Logout and Sign in strings and otherwise starts
 * the entry's activity class. UI callbacks post to the UI thread and do nothing once the fragment
 * has no activity.
 */
package com.samsung.lighting.presentation.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.callback.ModelListView;
import com.samsung.lighting.callback.ProgressView;
import com.samsung.lighting.domain.model.MoreMenuItem;
import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.interactor.MenuInteractor;
import com.samsung.lighting.presentation.ui.adapter.MoreSettingsAdapter;
import com.samsung.lighting.presentation.ui.activities.SignInActivity;
import com.samsung.lighting.util.CustomAlertDialog;
import com.samsung.lighting.util.ItemClickListener;
import com.samsung.lighting.util.ToastUtils;

import java.util.ArrayList;

public class MoreSettingsFragment extends BaseFragment implements ModelListView, ProgressView, ItemClickListener {

    private RecyclerView settingsRecyclerView;
    MoreSettingsAdapter adapter;
    MenuInteractor settingsPresenter;
    /**
     * Last list passed to showMenuItems. onItemClick indexes it by adapter position, so it must be
     * the same list the adapter shows.
     */
    ArrayList<MoreMenuItem> menuItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_new, container, false);
    }

    @Override
    public void onLogoutComplete() {
        if (getActivity() == null) return;
        // Called once logout is complete; the host activity is finished so Back does not return to
        // the signed-out menu.
        startActivity(new Intent(getActivity(), SignInActivity.class));
        getActivity().finish();
    }

    @Override
    public void showProgressDialog(ProgressDialog progress) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onGroupClick(WiSeGroup wiSeGroup, int iGROUP_ACTION, View view) {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // settingsPresenter stays null until initViews runs, so a visibility change before the
        // view exists skips the reload.
        if (menuVisible && settingsPresenter != null) {
            settingsPresenter.loadMenu();
        }
    }

    @Override
    public void showDialogContent(final CustomAlertDialog dialog, final String msg) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                    dialog.setTitleText(msg);
                }
            }
        });
    }

    @Override
    public void hideProgressDialog(ProgressDialog progress) {

    }

    @Override
    public void dismissDialog(final CustomAlertDialog dialog) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onItemClick(Object item, View view, int iACTION_ITEM, int iPosition) {
        // Taps before a list loads, or on an empty list, are ignored, as are rows of view type 1.
        // Titles are compared case-insensitively with the current locale's logout and sign-in
        // strings.
        if (menuItems != null && menuItems.size() > 0) {
            MoreMenuItem menuItem = menuItems.get(iPosition);
            if (menuItem.getViewType() == 1) return;
            if (menuItem.getTitle().equalsIgnoreCase(getString(R.string.logout))) {
                settingsPresenter.onLogoutClicked();
            } else if (menuItem.getTitle().equalsIgnoreCase(getString(R.string.sign_in))) {
                settingsPresenter.showLogoutConfirm(getString(R.string.sign_in_alert_msg), 1);
            } else {
                startActivity(new Intent(getActivity(), menuItem.getActivityClass()));
            }
        }
    }

    @Override
    public void showMenuItems(ArrayList<MoreMenuItem> menuItems) {
        if (getActivity() == null) return;
        this.menuItems = menuItems;
        // A new adapter is built on every load, replacing the old one, and this fragment is
        // attached again as its click listener.
        adapter = new MoreSettingsAdapter(getActivity(), menuItems);
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        settingsRecyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
    }

    @Override
    public void onItemLongClick(Object item, View view, int iACTION_ITEM, int iPosition) {

    }

    @Override
    public void onItemChildClick(Object item, View view, int iACTION_ITEM, int iPosition) {

    }

    @Override
    public void hideProgress() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.hideProgress(getActivity());
            }
        });
    }

    @Override
    public void showError(String message) {
    }

    @Override
    public void showMessage(String message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getActivity(), message);
            }
        });
    }

    @Override
    public void initViews(View views) {
        settingsRecyclerView = views.findViewById(R.id.rv_moreSettings);
        // Created only after the RecyclerView is looked up, because loaded results arrive in
        // showMenuItems, which uses that view.
        settingsPresenter = new MenuInteractor(getActivity(), this);
        settingsPresenter.loadMenu();
        settingsPresenter.setListener(this);
    }

    @Override
    public void showDialog(final CustomAlertDialog dialog) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    @Override
    public void showProgressText(String message) {
        // Progress text is shown as a toast through showMessage.
        showMessage(message);
    }

    @Override
    public void finishView() {
    }

    public void showToast(final String message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getActivity(), message);
            }
        });
    }
}
