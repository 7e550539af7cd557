package com.evrabex.network.http;

/**
 * Name some managers use for ResponseListener; it adds nothing.
 */
public interface HttpResponseListener extends ResponseListener {
}
