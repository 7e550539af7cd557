package com.samsung.lighting.callback;

/**
 * Extends BaseView; rename outcomes have dedicated success, error and status methods.
 */
public interface RenameView extends BaseView {

    void showRename();

    void showRenameName(String message);

    void showRenameHint(String message);

    void showRenameStatus(String message);

    void showRenameSuccess(String message);

    void showRenameError(String message);

    void showRenameMessage(String message);
}
