/*
 * Feeds a view pager from two parallel lists, so page i shows fragment i with title i; addFragment
 * appends to both to keep the indices aligned.
 */
package com.samsung.lighting.presentation.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTitleAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTitleAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
    /**
     * Empties both lists without notifying, so the caller must call notifyDataSetChanged. The -2
     * from getItemPosition then makes the pager drop the old pages.
     */
    public void clear(){
        fragments.clear();
        titles.clear();
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE, so every page is re-created when the data set changes
        return -2;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
