package com.samsung.lighting.callback;

/**
 * Extends BaseView; input errors go through showInputError rather than the inherited showError.
 */
public interface NameInputView extends BaseView {

    void showInputName(String message);

    void showInput();

    void showInputError(String message);

    void showInputSuccess(String message);
}
