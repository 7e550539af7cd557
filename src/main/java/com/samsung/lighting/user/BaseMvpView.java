package com.samsung.lighting.user;

/**
 * A view that is handed its presenter: the presenter's constructor calls setPresenter(this).
 */
public interface BaseMvpView<T> {

    void setPresenter(T presenter);
}
