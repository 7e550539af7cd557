/*
 * Pairs the user account screen with its presenter. AccountView lists the display and feedback
 * calls a presenter makes on the screen, and AccountPresenterContract lists the actions the screen
 * forwards back. setPresenter comes from BaseView and start from BasePresenter.
 */
package com.samsung.lighting.user.view_edit_user;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.user.BasePresenter;
import com.samsung.lighting.user.BaseView;

public interface ViewEditUserContract {

    interface AccountView extends BaseView<AccountPresenterContract> {

        void hideDisableAccountOption();

        void setDisplayName(String displayName);

        void setUserType(String userType);

        void setEmail(String email);

        void setUserName(String userName);

        void setPassword(String password);

        void setUserEnabled(boolean enabled);

        void setProgressVisible(boolean visible);

        void onUserStatusUpdated(@NonNull WiSeUser user);

        void setPasswordText(String text);

        void setShowText(String text);

        void setPasswordPending(boolean visible);

        void setPasswordTag(String string);

        void showDisableAccountOption();

        void showMessage(@NonNull String message);
    }

    interface AccountPresenterContract extends BasePresenter {

        /**
         * Receives the password view itself so the presenter can change what it shows.
         */
        void onShowPasswordClicked(TextView textForPassword);

        void disableUser(@NonNull WiSeUser user);
    }
}
