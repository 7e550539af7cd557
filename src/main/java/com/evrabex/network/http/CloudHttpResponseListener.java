package com.evrabex.network.http;

/**
 * Name some managers use for ResponseListener; it adds nothing.
 */
public interface CloudHttpResponseListener extends ResponseListener {
}
