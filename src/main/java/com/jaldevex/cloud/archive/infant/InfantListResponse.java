/*
 * Response built from a JSON object that carries a list of infant records and a limit; both are
 * filled in afterwards through setters.
 */
package com.jaldevex.cloud.archive.infant;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudInfant;

import java.util.ArrayList;

import org.json.JSONObject;

public class InfantListResponse extends ApiResponse {
    /**
     * Starts empty, so getInfants gives an empty list until it is set. The setter stores the given
     * reference, so passing null makes the getter return null.
     */
    ArrayList<WiSeCloudInfant> infants =  new ArrayList<WiSeCloudInfant>();
    /**
     * Stays 0 until setLimit is called.
     */
    private int limit;

    public InfantListResponse(final JSONObject _jsonObject) {
        super(_jsonObject);
    }

    public void setInfants(ArrayList<WiSeCloudInfant> infants) {
        this.infants = infants;
    }
    
    public void setLimit(int limit){
    	this.limit = limit;
    }
    
    public ArrayList<WiSeCloudInfant> getInfants() {
        return this.infants;
    }
    
    public int getLimit(){
    	return this.limit;
    }
}
