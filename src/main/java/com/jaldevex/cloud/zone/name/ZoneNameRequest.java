/*
 * Request carrying a zone name and a count. It overrides neither priority nor request type, so
 * both come from WiseRequest.
 */
package com.jaldevex.cloud.zone.name;

import com.jaldevex.cloud.WiseRequest;

public class ZoneNameRequest extends WiseRequest {
    
    int count;
    String name;
    
    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }
    
    public int getCount() {
        return this.count;
    }
    
    public String getName() {
        return this.name;
    }
}
