/*
 * Holds a list of infant positions and an index on top of the status data that ApiResponse reads
 * from JSON. The list starts empty and is replaced wholesale by its setter, and the index defaults
 * to 0.
 */
package com.jaldevex.cloud.feature.infant;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudInfantPosition;

import java.util.ArrayList;

import org.json.JSONObject;

public class InfantPositionResponse extends ApiResponse {


    ArrayList<WiSeCloudInfantPosition> positions = new ArrayList<>();
    int index=0;

    public InfantPositionResponse(JSONObject jsonResponse) {
        super(jsonResponse);
    }

    public void setPositions(ArrayList<WiSeCloudInfantPosition> positions) {
        this.positions = positions;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<WiSeCloudInfantPosition> getPositions() {
        return positions;
    }

    public int getIndex() {
        return index;
    }

    public WiSeCloudInfantPosition getFirstPosition()
    {
        // Returns null rather than throwing when the list is empty, so callers must null-check the
        // result.
        if(positions.size() > 0)
        {
            return positions.get(0);
        }
        return null;
    }
}
