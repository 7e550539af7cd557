/*
 * Fetches pages of icons through a dimmer service created once in the constructor. The request
 * carries sub-organization 0, a numeric target id parsed from the start cursor, the limit as its
 * status and the caller's current status.
 */
package com.samsung.lighting.cloud;

import android.content.Context;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.dimmer.DimmerService;
import com.jaldevex.cloud.dimmer.DimmerServiceImpl;
import com.jaldevex.cloud.dimmer.level.DimmerLevelRequest;

import java.math.BigDecimal;

public class CloudDimmerManager extends BaseCloudManager {

    final String className = CloudDimmerManager.class.getName();
    private DimmerService iconClient;

    /**
     * Constructor for initializing context
     * 
     * @param context
     */
    public CloudDimmerManager(Context context) {
        super(context);
        iconClient = new DimmerServiceImpl();
    }

    /**
     * Pulls a page of icons after the start cursor.
     * 
     * @param start
     * @param limit
     * @param currentStatus
     * @param callback
     */
    public void fetchIcons(String start, int limit, int currentStatus,
            ResponseCallback callback) {
        DimmerLevelRequest request = (DimmerLevelRequest) fillCommonParams(new DimmerLevelRequest());
        request.setSubOrganizationId(0L);
        // A non-numeric start makes BigDecimal throw NumberFormatException, so no request is sent.
        // For example, "35" becomes target 35.0.
        request.setTargetId(new BigDecimal(start).doubleValue());
        request.setStatus(limit);
        request.setCurrentStatus(currentStatus);
        iconClient.fetchIcons(request, callback);
    }
}
