package com.jaldevex.cloud.workstation;

/**
 * A workstation reservation (ws-reserve), sent and read by Gson. No caller reads a member of it
 * yet.
 */
public class ReservedWorkStation {
}
