/*
 * Filter request holding a second token string and a count. An inherited request type of zero or
 * less yields AppConstants.REQUEST_TYPE_FILTERS and priority 195.
 */
package com.jaldevex.cloud.api.filters;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.AppConstants;

public class FilterRequest extends WiseRequest {

    String token2;
    /**
     * Defaults to 0 until setCount is called.
     */
    int count;


    @Override
    public int getRequestType() {
        if (super.getRequestType() <= 0) {
            return AppConstants.REQUEST_TYPE_FILTERS;
        }
        return super.getRequestType();
    }

    @Override
    public int getPriority() {
        // Priority 195 applies only when the inherited type is zero or negative; otherwise the
        // inherited priority is returned.
        if (super.getRequestType() <= 0) {
            return 195;
        }
        return super.getPriority();
    }


    public void setToken2 (String token2) {
        this.token2 = token2;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public String getToken2() {
        return token2;
    }

    public int getCount() {
        return count;
    }



}
