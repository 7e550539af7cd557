/*
 * Shows a user's account details for a presenter and lets the account be disabled. The user
 * travels in the fragment arguments and is read in onCreate. In onViewCreated it is passed, with
 * this view, to a new UserDetailsPresenter, which then drives the screen through the AccountView
 * setters and is started again on each onResume. The host activity must implement
 * BasicDetailsListener and is told when the user's status changes. Every setter that touches the
 * layout does nothing while there is no view, and most also skip null values.
 */
package com.samsung.lighting.user.view_edit_user;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.google.common.base.Preconditions;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.user.model.UserOption;
import com.samsung.lighting.user.presenter.UserDetailsPresenter;
import com.samsung.lighting.util.DialogHelper;
import com.samsung.lighting.util.ToastUtils;

/**
 * {@link ViewEditUserBasicDetailsFragment} Account details fragment to display the User Account
 * information and allows disabling the selected Account.
 */
public class ViewEditUserBasicDetailsFragment extends Fragment
    implements ViewEditUserContract.AccountView, View.OnClickListener {

    /**
     * Argument key under which newInstance stores the parcelable user and onCreate reads it back.
     */
    private static final String ARG_USER = "wiSeUser";

    /**
     * User read from the arguments. Afterwards only its status changes, in onUserStatusUpdated.
     */
    private WiSeUser user;
    private BasicDetailsListener listener;
    /**
     * Set only through setPresenter and cleared in onDetach. onResume checks it for null, but
     * onClick and the disable dialog call it directly.
     */
    private ViewEditUserContract.AccountPresenterContract presenter;

    private TextView showPasswordTextView;
    private TextView passwordTextView;
    private ImageView userIcon;
    private ImageView disableAccountImage;

    public ViewEditUserBasicDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment {@link ViewEditUserBasicDetailsFragment}.
     */
    public static ViewEditUserBasicDetailsFragment newInstance(WiSeUser user) {
        ViewEditUserBasicDetailsFragment fragment = new ViewEditUserBasicDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.view_edit_user_basic_details_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BasicDetailsListener) {
            listener = (BasicDetailsListener) context;
        } else {
            // Attaching to a context that isn't a BasicDetailsListener fails with a
            // RuntimeException.
            throw new RuntimeException(context.toString()
                                       + " must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The password and show-password views are kept in fields because setPasswordText,
        // setPasswordTag, setShowText and onClick use them without a fresh lookup.
        passwordTextView = (TextView) view.findViewById(R.id.password_text_view);
        userIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        showPasswordTextView = (TextView) view.findViewById(R.id.show_text_view);
        showPasswordTextView.setOnClickListener(this);

        disableAccountImage = (ImageView) view
            .findViewById(R.id.disable_account_image_view);

        disableAccountImage.setOnClickListener(this);

        // The view now exists, so this call sets the icon that the attempt in onCreate had to
        // skip.
        refreshUserIcon();

        // Creating the presenter binds it to this view
        new UserDetailsPresenter(this, user, getContext());
    }

    @Override
    public void onUserStatusUpdated(@NonNull WiSeUser user) {
        //Status of the user has changed. notify the listener.
        if (this.user != null) {
            // Only the status is copied from the presenter's user onto the held one before the
            // listener sees it. With no held user, nothing is reported.
            this.user.setStatus(user.getStatus());
            listener.onUserUpdated(this.user);
        }
    }

    @Override
    public void setPresenter(ViewEditUserContract.AccountPresenterContract presenter) {
        // Guava's checkNotNull throws a NullPointerException with this message when presenter is
        // null.
        this.presenter = Preconditions.checkNotNull(presenter,
            "presenter can't be null.");
    }

    @Override
    public void setUserName(String userName) {
        if (getView() != null && userName != null) {
            TextView usernameTextView = (TextView) getView()
                .findViewById(R.id.user_name_text_view);
            usernameTextView.setText(userName);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Shows the DialogHelper progress dialog with the pd_msg text, or hides it.
        if (visible)
            DialogHelper
                .showProgressDialog(getContext(), getString(R.string.pd_msg));
        else
            DialogHelper.hideProgressDialog();
    }

    @Override
    public void hideDisableAccountOption() {
        if (getView() != null)
            getView().findViewById(R.id.disable_account_image_view)
                .setVisibility(View.GONE);
    }

    @Override
    public void showDisableAccountOption() {
        if (getView() != null)
            getView().findViewById(R.id.disable_account_image_view)
                .setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreate runs before the view exists, so refreshUserIcon returns early here; the
            // icon is set from onViewCreated.
            user = getArguments().getParcelable(ARG_USER);
            refreshUserIcon();
        }
    }

    @Override
    public void setUserEnabled(boolean enabled) {
        if (getView() != null) {
            TextView disabledTextView = (TextView) getView()
                .findViewById(R.id.disabled_text_view);
            disabledTextView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setDisplayName(String displayName) {
        if (getView() != null && displayName != null) {
            TextView displayNameTextView = (TextView) getView()
                .findViewById(R.id.display_name_text_view);
            displayNameTextView.setText(displayName);
        }
    }

    @Override
    public void setPasswordPending(boolean visible) {

    }

    @Override
    public void setUserType(String userType) {
        if (getView() != null && userType != null) {
            TextView userTypeTextView = (TextView) getView().findViewById(R.id.user_type_text_view);
            // From API 24 the fromHtml overload with FROM_HTML_MODE_LEGACY is used, and older
            // versions use the single-argument form, so userType is rendered as HTML.
            userTypeTextView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(userType,
                Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(userType));
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
        ToastUtils.showToast(getContext(), message);

    }

    @Override
    public void setPassword(String password) {
        // Writes to the same password_text_view as setPasswordText, but looks it up from the root
        // view instead of using the stored field.
        if (getView() != null && password != null) {
            TextView passwordTextView = (TextView) getView()
                .findViewById(R.id.password_text_view);
            passwordTextView.setText(password);
        }
    }

    @Override
    public void setPasswordText(String password) {
        if (getView() != null && password != null) {
            passwordTextView.setText(password);
        }
    }

    @Override
    public void setPasswordTag(String password) {

        if (getView() != null && password != null) {
            // Stores the value as the view's tag rather than its text, so it is kept alongside
            // whatever text the view shows.
            passwordTextView.setTag(password);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter = null;
        listener = null;
    }

    @Override
    public void setShowText(String showText) {
        if (getView() != null && showText != null) {
            showPasswordTextView.setText(showText);
        }
    }

    @Override
    public void setEmail(String email) {

        if (getView() != null && email != null) {
            TextView emailTextView = (TextView) getView().findViewById(R.id.email_text_view);
            emailTextView.setText(email);
        }
    }

    private void refreshUserIcon() {
        if (user == null || getView() == null) return;
        if (userIcon == null) return;
        // Role 1 shows ic_admin_user and any other role shows ic_sub_user. The method returns
        // early until the user, the view and the icon view all exist.
        int resId = user.getRole() == 1 ? R.drawable.ic_admin_user :
            R.drawable.ic_sub_user;
        userIcon.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.disable_account_image_view: {
                showDisableAccountDialog();
            }
            break;
            case R.id.show_text_view: {
                // The presenter receives the password view itself and decides what it shows.
                presenter.onShowPasswordClicked(passwordTextView);
            }
            break;
        }
    }

    /**
     * To disable the selected account by the user.
     */
    private void showDisableAccountDialog() {
        // Builds a confirmation from a message and a subtitle. Only confirming (onSuccess) asks
        // the presenter to disable the held user; onFailure does nothing.
        UserOption userOption = new UserOption.Builder(
            getString(R.string.disable_account_confirmation_msg))
            .setSubtitle(getString(R.string.disable_account_confirmation_title))
            .setListener(new UserOption.Listener() {
                @Override
                public void onSuccess(Object object) {
                    //Disable the user account
                    presenter.disableUser(user);
                }

                @Override
                public void onFailure(Object object) {
                }
            }).build();

        DialogHelper.showAlertDialog(getActivity(), userOption);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the presenter on every resume. Before a presenter is set, the call is skipped.
        if (presenter != null)
            presenter.start();
    }

    /**
     * {@link BasicDetailsListener} To notify {@link ViewEditUserDetailsActivity} of changes
     * to the user account.
     */
    interface BasicDetailsListener {
        void onUserUpdated(@NonNull WiSeUser user);
    }
}
