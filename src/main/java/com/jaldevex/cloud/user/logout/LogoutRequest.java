package com.jaldevex.cloud.user.logout;

import com.jaldevex.cloud.WiseRequest;

/**
 * Ends the session; carries only the session fields.
 */
public class LogoutRequest extends WiseRequest {
}
