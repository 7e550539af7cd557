/*
 * Collects the basic details of a user to be created or edited (name, email, password,
 * confirmation and a read-only root organization field) and hands the resulting WiSeUser to the
 * host activity. The host must implement AddUserListener. Through isEditMode, isNewUser and
 * getWiSeUser it decides whether fields are prefilled, locked or allowed to stay empty. Once the
 * view exists, the views are bound and filled, the next button and edit locks are set up, and text
 * watchers keep the root organization field and the error messages in step with typing. Tapping
 * next runs validateFields and then validateConfirmPassword, and only if both pass does it build
 * or update the user and call onBasicDetailsDone.
 */
package com.samsung.lighting.user.new_user;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.presentation.ui.custom_views.TextFieldWatcher;
import com.samsung.lighting.user.AddUserListener;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AddUserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddUserFragment extends Fragment implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    private TextInputLayout userNameLayout;

    private TextInputLayout emailLayout;

    private TextInputLayout passwordLayout;

    private TextInputLayout confirmPasswordLayout;

    private TextInputLayout rootOrgLayout;

    private TextInputEditText nameEditText;

    private TextInputEditText emailEditText;

    private TextInputEditText passwordEditText;

    private TextInputEditText confirmPasswordEditText;

    private TextInputEditText rootOrgEditText;

    private Button nextButton;

    /**
     * Host activity, set in onAttach and cleared in onDetach. populateFields, validateFields and
     * validateConfirmPassword call it without a null check, so they must run while the fragment is
     * attached.
     */
    private AddUserListener listener;

    /**
     * Organization suffix read from PreferenceStore under "organization_name" in populateFields.
     * It is appended after "@" to form both the root organization text and the stored phone value.
     */
    private String organizationName;

    /**
     * User being edited or built. It comes from the listener in edit mode, from setUser, or from
     * buildUserFromFields. A non-null value makes onResume refill the fields.
     */
    private WiSeUser user = null;

    public AddUserFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment AddUserFragment.
     */
    public static AddUserFragment newInstance() {
        AddUserFragment fragment = new AddUserFragment();

        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_user_get_user_details, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AddUserListener; any other context makes attaching fail
        // with a RuntimeException.
        if (context instanceof AddUserListener) {
            listener = (AddUserListener) context;
        } else {
            throw new RuntimeException(context.toString()
                                       + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // bindViews must run first because the later steps use the fields it binds. bindViews also
        // calls populateFields before the watchers exist, so those first setText calls don't
        // trigger the name watcher.
        if (getView() != null) {
            bindViews();
            setupNextButtonIcons();
            disableEditLockedFields();
            setupTextWatchers();
        }
    }

    private void setupNextButtonIcons() {
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Swaps the arrow drawable to the white variant while pressed and back on release
                // or cancel. Every branch returns false, so the event is not consumed and the
                // click still reaches onClick.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        nextButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_next_white), null);
                        return false;
                    }
                    case MotionEvent.ACTION_UP: {
                        nextButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_next_button), null);
                        return false;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        nextButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_next_button), null);
                        return false;
                    }

                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void disableEditLockedFields() {
        // In edit mode the name and email layouts are disabled, leaving only the passwords
        // editable. The listener null check covers a detached fragment.
        if (listener != null && listener.isEditMode()) {
            userNameLayout.setEnabled(false);
            emailLayout.setEnabled(false);
        }
    }

    private void setupTextWatchers() {
        // One listener serves all five fields, so each callback branches on the id of the edited
        // view.
        new TextFieldWatcher().watch(nameEditText)
            .watch(emailEditText)
            .watch(passwordEditText)
            .watch(confirmPasswordEditText)
            .watch(rootOrgEditText)
            .setListener(new TextFieldWatcher.Listener() {
                @Override
                public void beforeTextChanged(
                    EditText editText, CharSequence s, int start,
                    int count, int after) {
                }

                @Override
                public void onTextChanged(
                    EditText editText, CharSequence s, int start,
                    int before, int count) {

                    // Mirrors the name into the read-only root organization field as the trimmed
                    // name, "@" and organizationName. For example, typing " lamp1 " with
                    // organization "site" shows "lamp1@site", and clearing the name shows just
                    // "site".
                    if (editText.getId() == R.id.et_user_name && s.length() > 0) {
                        if (s.length() > 0) {
                            String formatedName = s.toString().trim();

                            String rootOrg = formatedName + "@" + organizationName;

                            rootOrgEditText.setText(rootOrg);
                        }
                    } else if (editText.getId() == R.id.et_user_name && s.length() == 0) {
                        rootOrgEditText.setText(organizationName);
                    }
                }

                @Override
                public void afterTextChanged(EditText editText, Editable editable) {

                    // Any edit clears the error on that field's layout, so a message from
                    // validateFields stays only until the user changes the field it refers to.
                    if (editText.getId() == R.id.et_user_name) {
                        userNameLayout.setError(null);
                        userNameLayout.setErrorEnabled(false);
                    } else if (editText.getId() == R.id.et_user_mail) {
                        emailLayout.setError(null);
                        emailLayout.setErrorEnabled(false);
                    } else if (editText.getId() == R.id.et_user_password) {
                        passwordLayout.setError(null);
                        passwordLayout.setErrorEnabled(false);
                    } else if (editText.getId() == R.id.et_user_confirm_password) {
                        confirmPasswordLayout.setError(null);
                        confirmPasswordLayout.setErrorEnabled(false);
                    } else if (editText.getId() == R.id.et_user_root_org_name) {
                        rootOrgLayout.setError(null);
                        rootOrgLayout.setErrorEnabled(false);
                    }
                }
            });
    }


    private void populateFields() {
        // In edit mode the listener's user replaces the held one, and its values are copied into
        // the inputs before the organization name is read.
        if (listener.isEditMode() && listener.getWiSeUser() != null) {
            user = listener.getWiSeUser();
            fillFieldsFromUser();
        }
        String savedOrganizationName = new PreferenceStore(getContext())
            .getString("organization_name");
        organizationName = savedOrganizationName;
        // The root organization text is written after fillFieldsFromUser, so it overrides anything
        // the name watcher wrote meanwhile. A stored phone such as "lamp1@old" is split at "@" and
        // recombined with the saved organization to give "lamp1@site". A null or blank phone shows
        // the organization alone.
        if (user == null) {
            rootOrgEditText.setText(organizationName);
        } else if (user.getPhone() == null || user.getPhone().trim().equals("")) {
            rootOrgEditText.setText(organizationName);
        } else {
            String userName = Utility.splitFirstPart(user.getPhone(), "@");
            rootOrgEditText.setText(userName + "@" + savedOrganizationName);
        }
        rootOrgEditText.setEnabled(false);
        // Edit mode clears both password fields after fillFieldsFromUser filled them with the
        // stored password, so an empty password means keep the current one. The optional-password
        // hint is posted through a Handler and applied 100 ms later rather than at once.
        if (listener != null && listener.isEditMode()) {
            passwordEditText.setText("");
            confirmPasswordEditText.setText("");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordLayout.setHint(getString(R.string.password_optional));
                }
            }, 100);
        }
    }

    /**
     * Each input is null-checked because it is set only once bindViews has run. The name field
     * gets the part of the phone before "@", and a null email or password becomes an empty string.
     */
    private void fillFieldsFromUser() {
        if (nameEditText != null) {
            String userName = Utility.splitFirstPart(user.getPhone(), "@");
            nameEditText.setText(userName);
        }
        if (emailEditText != null) {
            emailEditText.setText(user.getEmail() != null ? user.getEmail() : "");
        }
        if (passwordEditText != null) {
            passwordEditText.setText(user.getPassword() != null ? user.getPassword() : "");
        }
        if (confirmPasswordEditText != null) {
            confirmPasswordEditText.setText(user.getPassword() != null ? user.getPassword() : "");
        }
    }

    /**
     * The confirmation is run through validatePassword only in edit mode with a non-empty
     * password. Its result, null when valid, is always written to the layout, so a passing check
     * also clears an old error. Every other case returns true.
     */
    private boolean validateConfirmPassword() {
        boolean isProceedToNext = true;
        String confirmPassword = confirmPasswordEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (listener.isEditMode() && !TextUtils.isEmpty(password)) {
            String confirmPasswordError = new InputValidator(getContext())
                .validatePassword(confirmPassword);
            if (confirmPasswordError != null) {
                isProceedToNext = false;
            }
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(confirmPasswordError);
        }
        return isProceedToNext;
    }

    /**
     * Checks name, email, password, confirmation, password match and root organization, in that
     * order. The first failure puts its message on that field's layout and returns false, so at
     * most one error is shown per tap.
     */
    private boolean validateFields() {
        InputValidator validator = new InputValidator(getContext());

        String userName = nameEditText.getText().toString().trim()
            .replaceFirst("\\\\s++$", "");

        String userMail = emailEditText.getText().toString().trim()
            .replaceFirst("\\\\s++$", "");

        String userPassword = passwordEditText.getText().toString();

        String userConfirmPassword = confirmPasswordEditText.getText().toString();

        String rootOrgName = rootOrgEditText.getText().toString().trim()
            .replaceFirst("\\\\s++$", "");

        String userNameError = validator.validateUserName(userName, false);

        String userMailError = validator.validateEmail(userMail);

        String userPasswordError = validator.validatePassword(userPassword);

        String userConfirmPasswordError = validator.validatePassword(userConfirmPassword);

        String rootOrgNameError = validator.validateRootOrg(rootOrgName);

        // A name error skips every later check and is shown by the else branch at the end.
        boolean isProceedToNext = TextUtils.isEmpty(userNameError);

        //If user field is not valid show error message in layout
        if (isProceedToNext) {

            isProceedToNext = TextUtils.isEmpty(userMailError);
            if (!isProceedToNext) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(userMailError);
                return isProceedToNext;
            }

            isProceedToNext = TextUtils.isEmpty(userPasswordError);
            // For an existing user (isNewUser false) an empty password passes and leaves the
            // password unchanged. A non-empty invalid password still fails.
            if (!isProceedToNext) {
                if (!listener.isNewUser() && TextUtils.isEmpty(userPassword)) {
                    isProceedToNext = true;
                } else {
                    passwordLayout.setErrorEnabled(true);
                    passwordLayout.setError(userPasswordError);
                    return isProceedToNext;
                }
            }

            isProceedToNext = TextUtils.isEmpty(userConfirmPasswordError);

            if (!isProceedToNext) {
                if (!listener.isNewUser() && TextUtils.isEmpty(userConfirmPassword)) {
                    isProceedToNext = true;
                } else {
                    confirmPasswordLayout.setErrorEnabled(true);
                    confirmPasswordLayout.setError(userConfirmPasswordError);
                    return isProceedToNext;
                }
            }

            // Compared without trimming. When both are empty for an existing user they are equal,
            // so the check passes.
            isProceedToNext = userPassword.equals(userConfirmPassword);

            if (!isProceedToNext) {
                confirmPasswordLayout.setErrorEnabled(true);
                confirmPasswordLayout.setError(getString(R.string.invalid_confirm_password));
                return isProceedToNext;
            }

            // A root organization failure shows a fixed resource message instead of the
            // validator's text, then falls through to the shared return.
            isProceedToNext = TextUtils.isEmpty(rootOrgNameError);

            if (!isProceedToNext) {
                rootOrgLayout.setErrorEnabled(true);
                rootOrgLayout.setError(getString(R.string.root_org_can_not_empty));
            }
        } else {
            userNameLayout.setErrorEnabled(true);
            userNameLayout.setError(userNameError);
        }

        return isProceedToNext;
    }


    private WiSeUser buildUserFromFields() {
        // A new user is created only when none is held. Otherwise the held user keeps its other
        // fields, and only phone, email, password and country code are overwritten.
        if (user == null) {
            user = new WiSeUser();
            // Default role = 2 for a new user
            user.setRole(2);
        }
        // Here phone holds only the trimmed name; onClick appends "@" and the organization
        // afterwards.
        user.setPhone(nameEditText.getText().toString().trim());
        user.setEmail(emailEditText.getText().toString().trim());
        user.setPassword(passwordEditText.getText().toString().trim());

        // The organization name is kept in countryCode, which onClick reads back when composing
        // the phone value.
        user.setCountryCode(organizationName);

        return user;
    }

    /**
     * Looks up every input and its layout by id, wires the next button to onClick and then fills
     * the fields. Without a root view nothing is bound.
     */
    private void bindViews() {
        if (getView() != null) {
            userNameLayout = (TextInputLayout) getView().findViewById(R.id.til_user_name);
            emailLayout = (TextInputLayout) getView().findViewById(R.id.til_user_mail);
            passwordLayout = (TextInputLayout) getView().findViewById(R.id.til_password);
            confirmPasswordLayout = (TextInputLayout) getView().findViewById(R.id.til_password_confirm);
            rootOrgLayout = (TextInputLayout) getView().findViewById(R.id.til_root_org_name);

            nameEditText = (TextInputEditText) getView().findViewById(R.id.et_user_name);
            emailEditText = (TextInputEditText) getView().findViewById(R.id.et_user_mail);
            passwordEditText = (TextInputEditText) getView().findViewById(R.id.et_user_password);
            confirmPasswordEditText = (TextInputEditText) getView()
                .findViewById(R.id.et_user_confirm_password);
            rootOrgEditText = (TextInputEditText) getView().findViewById(R.id.et_user_root_org_name);

            nextButton = (Button) getView().findViewById(R.id.button_next);

            nextButton.setOnClickListener(this);

            populateFields();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the inputs on return only when a user is held, such as one passed through
        // setUser or loaded in edit mode.
        if (user != null) {
            populateFields();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.button_next: {

                //Validate user inputs
                if (validateFields() && validateConfirmPassword()) {
                    //Here if in edit mode just update password else create user object
                    if (listener != null && listener.isEditMode()) {
                        // In edit mode the held user keeps its phone, username and token are both
                        // set from that trimmed phone, and only the password comes from the input.
                        user.setPassword(passwordEditText.getText().toString().trim());
                        user.setUsername(user.getPhone().trim());
                        user.setToken(user.getPhone().trim());
                    } else {
                        // Worked example for a new user with name " lamp1 " and organization
                        // "site": buildUserFromFields sets phone to "lamp1", username and token
                        // become "lamp1", role is 2, and phone is finally rewritten to
                        // "lamp1@site". Username and token must be read before the suffix is
                        // appended.
                        user = buildUserFromFields();
                        user.setUsername(user.getPhone().trim());
                        user.setToken(user.getPhone().trim());
                        user.setRole(2);
                        user.setPhone(user.getPhone() + "@" + user.getCountryCode());
                    }
                    //Pass the built object through listener
                    listener.onBasicDetailsDone(user);
                }

            }
            break;
        }
    }

    public void setUser(WiSeUser user) {
        this.user = user;
    }

    /**
     * Reports whether any of the four editable inputs holds non-whitespace text. The derived root
     * organization field is ignored, and the answer is false before the views are bound.
     */
    public boolean hasEnteredData() {
        if (nameEditText != null && emailEditText != null && passwordEditText != null && confirmPasswordEditText != null) {

            return nameEditText.getText().toString().trim().length() > 0
                   || emailEditText.getText().toString().trim().length() > 0
                   || passwordEditText.getText().toString().trim().length() > 0
                   || confirmPasswordEditText.getText().toString().trim().length() > 0;
        }
        return false;
    }
}
