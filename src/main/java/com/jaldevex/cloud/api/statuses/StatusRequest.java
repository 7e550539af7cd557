/*
 * Status request with no payload of its own; only its request type and priority fallbacks differ
 * from WiseRequest.
 */
package com.jaldevex.cloud.api.statuses;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.AppConstants;

public class StatusRequest extends WiseRequest {


    @Override
    public int getRequestType() {
        if (super.getRequestType() <= 0) {
            // Falls back to AppConstants.REQUEST_TYPE_ITEMS, the same constant ItemRequest uses,
            // so the two share a type while their fallback priorities differ (197 against 114).
            return AppConstants.REQUEST_TYPE_ITEMS;
        }
        return super.getRequestType();
    }

    @Override
    public int getPriority() {
        if (super.getRequestType() <= 0) {
            return 197;
        }
        return super.getPriority();
    }


}
