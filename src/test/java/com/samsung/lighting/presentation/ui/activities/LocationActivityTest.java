/*
 * One test checks that picking a site in LocationActivity writes the site's id and name into the
 * preferences and finishes the screen.
 */
package com.samsung.lighting.presentation.ui.activities;

import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Test
    public void choosingALocationMakesItTheCurrentSiteAndCloses() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        PreferenceStore store = new PreferenceStore(activity);
        // sub_org starts at 5, so reading 9 afterwards shows that the click overwrote it.
        store.put("sub_org", 5L);
        WiSeOrganization site = new WiSeOrganization();
        site.setOrganizationId(9L);
        site.setName("Plant 2");

        // Calls the click handler directly with a null view, position 0 and id 0, passing the site
        // itself.
        activity.onItemClick(site, null, 0, 0);

        assertEquals(9L, store.getLong("sub_org"));
        assertEquals("Plant 2", store.getString("selected_sub_org_name"));
        assertTrue(activity.isFinishing());
    }
}
