/*
 * Request wrapping a single CloudRecord detail. It uses request type 999 and priority 198 whenever
 * the inherited request type is zero or less.
 */
package com.jaldevex.cloud.api.details;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.CloudRecord;

public class DetailRequest extends WiseRequest {

    /**
     * Null until setDetail is called.
     */
    CloudRecord detail;

    public void setDetail(CloudRecord detail) {
        this.detail = detail;
    }

    @Override
    public int getRequestType() {
        if (super.getRequestType() <= 0) {
            return 999;
        }
        return super.getRequestType();
    }

    @Override
    public int getPriority() {
        // Checks the request type, so a positive type passes the inherited priority through.
        if (super.getRequestType() <= 0) {
            return 198;
        }
        return super.getPriority();
    }

    public CloudRecord getDetail() {
        return detail;
    }

}
