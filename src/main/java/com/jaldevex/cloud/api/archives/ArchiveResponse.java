/*
 * Response that holds an archive list set after construction; the JSON object is passed to
 * ApiResponse unchanged and nothing here reads it.
 */
package com.jaldevex.cloud.api.archives;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArchiveResponse extends ApiResponse {


    /**
     * Has no initializer, so getArchive returns null until setArchive is called.
     */
    ArrayList<CloudRecord> archive;

    public ArchiveResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void setArchive(ArrayList<CloudRecord> archive) {
        this.archive = archive;
    }


    public ArrayList<CloudRecord> getArchive() {
        return archive;
    }

}
