package com.samsung.lighting.user;

/**
 * Receives privileges once they are loaded.
 */
public interface PrivilegeCallback<T> {

    void onResult(T result);
}
