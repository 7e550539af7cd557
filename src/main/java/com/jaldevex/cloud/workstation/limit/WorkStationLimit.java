package com.jaldevex.cloud.workstation.limit;

/**
 * A workstation limit of the workstation-limit reply, read by Gson. No caller reads a member of
 * it yet.
 */
public class WorkStationLimit {
}
