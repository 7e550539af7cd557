package com.samsung.lighting.user;

/**
 * A view of the user screens; its presenter binds itself through setPresenter.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
