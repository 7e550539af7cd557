/*
 * Request that carries a lazily built list of CloudRecord entries. getRequestType and getPriority
 * fall back to fixed values (999 and 194) whenever the inherited request type is zero or negative.
 */
package com.jaldevex.cloud.api.archives;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.CloudRecord;

import java.util.ArrayList;

public class ArchiveRequest extends WiseRequest {

    /**
     * Stays null until addArchive or setArchive runs, so getArchive can return null.
     */
    ArrayList<CloudRecord> archive;


    public void addArchive(CloudRecord record) {
        // Null records are dropped silently, and the list is created on the first non-null record.
        if (record == null) return;
        if (archive == null) {
            archive = new ArrayList<>();
        }
        archive.add(record);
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
        // The fallback depends on the inherited request type, not the inherited priority, so a
        // type of 0 gives priority 194 whatever priority was set.
        if (super.getRequestType() <= 0) {
            return 194;
        }
        return super.getPriority();
    }

    public void setArchive(ArrayList<CloudRecord> archive) {
        this.archive = archive;
    }

    public ArrayList<CloudRecord> getArchive() {
        return archive;
    }

}
