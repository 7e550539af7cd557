package com.jaldevex.cloud.schedule.decommission;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;

/**
 * A decommission of the request with this id (ScheduleManagerImpl.decommission).
 * requestCode (non-zero) is echoed in the ApiResult; customEndPoint, when set, replaces the path;
 * requestMethod, when set, replaces the call's method code.
 */
public class UserNfcLinkRequest extends WiseRequest {

    private String requestId;
    private int requestCode;
    private String customEndPoint;
    private int requestMethod = CloudConstants.UNDEFINED;

    public String getRequestId() {
        return requestId;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getCustomEndPoint() {
        return customEndPoint;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

}
