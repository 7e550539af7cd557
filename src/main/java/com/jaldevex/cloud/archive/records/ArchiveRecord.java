package com.jaldevex.cloud.archive.records;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived records of the user's organization: key is the cursor (kept as startIndex),
 * limit the page size.
 */
public class ArchiveRecord extends ArchiveRequest {

    public void setKey(String key) {
        setStartIndex(key);
    }

}
