package com.jaldevex.cloud.archive.level;

import com.jaldevex.cloud.archive.location.GroupListRequest;

/**
 * The name GroupControl builds the archived-scene pull under.
 */
public class ArchiveLevelRequest extends GroupListRequest {
}
