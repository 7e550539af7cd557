/*
 * Holds a parsed map-list reply as a list of WiSeCloudMap entries plus a separate count, set after
 * the ApiResponse base is built from the reply JSON.
 */
package com.jaldevex.cloud.k.paging;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.WiSeCloudMap;

import java.util.ArrayList;

import org.json.JSONObject;

public class MapListResult extends ApiResponse {
    ArrayList<WiSeCloudMap> maps = new ArrayList<WiSeCloudMap>();

    /**
     * Set on its own and never derived from maps.size().
     */
    int mapCount;

    public void setMaps(ArrayList<WiSeCloudMap> maps) {
        this.maps = maps;
    }

    public void setMapCount(int mapCount) {
        this.mapCount = mapCount;
    }

    public ArrayList<WiSeCloudMap> getMaps() {
        return maps;
    }


    public int getMapCount() {
        return mapCount;
    }

    public MapListResult(JSONObject dataJson) {
        super(dataJson);
    }
}
