package com.evrabex.secure.api;

import com.evrabex.network.http.ResponseListener;

/**
 * Name SettingsManager uses for ResponseListener; it adds nothing.
 */
public interface SecureApiCallback extends ResponseListener {
}
