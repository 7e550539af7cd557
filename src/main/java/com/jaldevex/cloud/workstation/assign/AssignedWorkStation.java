package com.jaldevex.cloud.workstation.assign;

/**
 * A user-workstation link (user-ws-link), sent and read by Gson. No caller reads a member of it
 * yet.
 */
public class AssignedWorkStation {
}
