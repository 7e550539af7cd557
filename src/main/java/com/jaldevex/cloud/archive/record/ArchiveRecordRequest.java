package com.jaldevex.cloud.archive.record;

import com.jaldevex.cloud.archive.records.ArchiveRecord;

/**
 * The name UserAccount.fetchArchivedRecords builds the archived-record pull under.
 */
public class ArchiveRecordRequest extends ArchiveRecord {
}
