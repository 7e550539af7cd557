/*
 * Final, empty subclass of ArchiveRequest that adds no members and cannot be extended further.
 */
package com.jaldevex.cloud.tagged;

import com.jaldevex.cloud.archive.ArchiveRequest;

public final class ArchiveRecord extends ArchiveRequest {
}
