package com.evrabex.secure.api;

import com.evrabex.network.http.NetworkRequest;

/**
 * Name SettingsManager uses for NetworkRequest; it adds nothing.
 */
public class SecureApiRequest extends NetworkRequest {
}
