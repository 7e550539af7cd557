package com.samsung.lighting.storage.repository;

import com.samsung.lighting.domain.model.UseCaseError;

/**
 * Receives the outcome of an asynchronous repository load: the loaded value, or the error.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(UseCaseError error);
}
