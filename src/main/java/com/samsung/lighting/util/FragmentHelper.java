package com.samsung.lighting.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Puts a fragment into a container view of the screen.
 */
public class FragmentHelper {

    /**
     * Whatever the container held is replaced.
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
    }
}
