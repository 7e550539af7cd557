package com.evrabex.network.request;

import com.evrabex.network.http.ResponseListener;

/**
 * Name AlertManager uses for ResponseListener; it adds nothing.
 */
public interface NetworkResponseListener extends ResponseListener {
}
