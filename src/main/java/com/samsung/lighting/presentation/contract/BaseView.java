package com.samsung.lighting.presentation.contract;

/**
 * Base view interface
 */

public interface BaseView {
}
