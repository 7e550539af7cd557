package com.jaldevex.cloud.archive.rule;

import com.jaldevex.cloud.archive.ArchiveRequest;

/**
 * Pull of archived rules: startIndex is the cursor, limit the page size.
 */
public class RuleArchiveRequest extends ArchiveRequest {
}
