package com.samsung.lighting.presentation.ui.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.samsung.lighting.domain.model.WiSeGroup;
import com.samsung.lighting.util.PreferenceStore;

/**
 * Base for the fragments here. prefs is created in onCreate(Bundle); members that read it, such as
 * isSkippedLogIn, must not run before that.
 */
public abstract class BaseFragment
        extends Fragment
        implements GroupClickListener {
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected GridLayoutManager gridLayoutManager;
    protected PreferenceStore prefs;

    protected final static int VIEW_MODE_B = 0;
    protected final static int VIEW_MODE_A = 1;

    protected Context context;

    /**
     * Requires the object from getActivity() to be an AppCompatActivity, or the cast throws.
     */
    public ActionBar getActionBarSafe() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected boolean isNullGroup(WiSeGroup group) {
        if (group == null) {

            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(getActivity());

        setHasOptionsMenu(true);
    }

    public boolean isSkippedLogIn() {
        return prefs.getBoolean("is_skipped_log_in");
    }

    public abstract void initViews(View views);

    public abstract void setupListeners();

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener removes itself from the view's current observer, because the one taken here
        // is replaced once the view is attached. It runs a single time, on the first layout pass.
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                        // removeOnGlobalLayoutListener exists only from API 16 (JELLY_BEAN). Older
                        // platforms need the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        } catch (Exception e) {

                        }
                    }
                });
        // Views are bound before listeners are wired, so setupListeners in subclasses can use
        // them.
        initViews(view);

        setupListeners();

    }

    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // Does nothing when no view has focus, because there is no window token to pass.
        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
