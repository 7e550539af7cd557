package com.jaldevex.cloud.app.time;

import com.jaldevex.cloud.WiseRequest;

/**
 * Asks for the server clock; carries only the session fields.
 */
public class TimeSyncRequest extends WiseRequest {
}
