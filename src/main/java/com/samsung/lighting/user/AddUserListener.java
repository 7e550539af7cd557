package com.samsung.lighting.user;

import com.samsung.lighting.domain.model.WiSeUser;

/**
 * Host of the add / edit user pages (AddUserActivity): the user being edited, the mode, and the
 * steps between the pages.
 */
public interface AddUserListener {

    WiSeUser getWiSeUser();

    boolean isEditMode();

    boolean isNewUser();

    void onBasicDetailsDone(WiSeUser user);

    void onPermissionsBack(WiSeUser user);
}
