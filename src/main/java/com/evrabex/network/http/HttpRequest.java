package com.evrabex.network.http;

/**
 * Name some managers use for NetworkRequest; it adds nothing.
 */
public class HttpRequest extends NetworkRequest {
}
