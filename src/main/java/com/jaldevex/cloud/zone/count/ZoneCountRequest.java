/*
 * Request carrying a zone name and a count. Its priority is 202 whenever the inherited request
 * type is not positive, and the inherited priority otherwise.
 */
package com.jaldevex.cloud.zone.count;

import com.jaldevex.cloud.WiseRequest;

public class ZoneCountRequest extends WiseRequest {
    
    /**
     * Both fields default to 0 and null until their setters run.
     */
    int count;
    String name;
    
    @Override
	public int getPriority() {
		if(super.getRequestType() <= 0) {
			return 202;
		} else {
			return super.getPriority();
		}
	}
    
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
