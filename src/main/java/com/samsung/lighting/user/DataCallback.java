package com.samsung.lighting.user;

/**
 * Another name for {@link PrivilegeCallback}, for callers where UserSession's own
 * PrivilegeCallback hides that name.
 */
public interface DataCallback<T> extends PrivilegeCallback<T> {
}
