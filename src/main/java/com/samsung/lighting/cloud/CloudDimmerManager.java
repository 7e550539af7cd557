package com.samsung.lighting.cloud;

import android.content.Context;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.dimmer.DimmerService;
import com.jaldevex.cloud.dimmer.DimmerServiceImpl;
import com.jaldevex.cloud.dimmer.level.DimmerLevelRequest;

import java.math.BigDecimal;

public class CloudDimmerManager extends BaseCloudManager {

    final String className = CloudDimmerManager.class.getName();
    private DimmerService cloudDimmer;

    /**
     * Constructor for initializing context
     * 
     * @param context
     */
    public CloudDimmerManager(Context context) {
        super(context);
        cloudDimmer = new DimmerServiceImpl();
    }

    /**
     * Sending the Dimmer level changes to cloud.
     * 
     * @param id
     * @param status
     * @param currentStatus
     * @param callback
     */
    public void sendDimmerLevel(String id, int status, int currentStatus,
            ResponseCallback callback) {
        DimmerLevelRequest request = (DimmerLevelRequest) fillCommonParams(new DimmerLevelRequest());
        request.setSubOrganizationId(0L);
        request.setTargetId(new BigDecimal(id).doubleValue());
        request.setStatus(status);
        request.setCurrentStatus(currentStatus);
        cloudDimmer.sendDimmerLevel(request, callback);
    }
}
