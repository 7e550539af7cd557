package com.samsung.lighting.user;

/**
 * A presenter of the user screens; start loads what its view shows.
 */
public interface BasePresenter {

    void start();
}
