/*
 * A FragmentStatePagerAdapter that also accepts ResultCallback results. It stores the callback
 * passed in, reports zero pages, returns no fragment for any position and does nothing in
 * onResult.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.lighting.presentation.ui.fragments.ResultCallback;

public class DelegatingPagerAdapter extends FragmentStatePagerAdapter implements ResultCallback {

    private ResultCallback delegate;

    public DelegatingPagerAdapter(FragmentManager fm, ResultCallback callback) {
        super(fm);
        delegate = callback;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // With a count of zero the pager has no pages to request.
        return 0;
    }

    @Override
    public void onResult(int status, Object object) {

    }
}
