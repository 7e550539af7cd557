package com.samsung.lighting.loader;

import com.samsung.lighting.domain.model.UseCaseError;

/**
 * Receives the outcome of a load: the loaded value, or the error.
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onError(UseCaseError error);
}
