package com.jaldevex.cloud;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checks sendRequest and the managers run before anything is queued: an unset organization
 * (CloudConstants.INVALID) refuses the call with 204, a set one lets it go on.
 */
@RunWith(RobolectricTestRunner.class)
public class WiseRequestValidationTest {

    @Test
    public void unsetOrganizationIsRefusedAndASetOneGoesOn() {
        WiseRequest request = new WiseRequest();
        assertEquals(204, request.validateSubOrganizationId());

        request.setOrganizationId(12L);
        // No token: validateParams would fail, but only the organization decides here.
        assertEquals(0, request.validateSubOrganizationId());
    }

    @Test
    public void paramsNeedTokenAndOrganization() {
        WiseRequest request = new WiseRequest();
        request.setOrganizationId(12L);
        assertEquals(204, request.validateParams());

        request.setToken("t-1");
        assertEquals(0, request.validateParams());

        request.setPhoneId(-1L);
        assertEquals(204, request.validateParams());
    }
}
