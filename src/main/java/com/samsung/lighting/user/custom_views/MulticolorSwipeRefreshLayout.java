/*
 * A SwipeRefreshLayout whose spinner cycles through the blue, orange and yellow color resources
 * and which starts disabled, whichever constructor creates it.
 */
package com.samsung.lighting.user.custom_views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.bridgelux.lighting.android.R;

public class MulticolorSwipeRefreshLayout extends SwipeRefreshLayout {

    public MulticolorSwipeRefreshLayout(Context context) {
        super(context);
        init();
    }

    public MulticolorSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initialize our SwipeRefreshLayout and set our defaults
     */
    private void init() {
        // assign a multicolor scheme for the spinner
        setColorSchemeResources(R.color.blue, R.color.orange, R.color.yellow);
        // Starting disabled means the pull gesture is ignored until a caller runs
        // setEnabled(true).
        setEnabled(false);
    }
}
