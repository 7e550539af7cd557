package com.samsung.lighting.callback;

/**
 * Name, invalid and duplicate errors each get their own method besides the inherited showError.
 */
public interface GroupNameView extends BaseView {

    void showGroupName(String name);

    void showNameError(String message);

    void showInvalidError(String message);

    void showDuplicateError(String message);

    void showSuccess(String message);

}
