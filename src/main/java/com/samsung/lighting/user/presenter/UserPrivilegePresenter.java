/*
 * Backs the privilege screen for creating or editing a user. It loads privilege groups and
 * organizations for display, and builds create or update requests carrying the user's
 * organizations and permissions. After a successful create it stores the returned user and its
 * organization associations locally, then uploads the privileges. attachSession stamps each
 * request with session values from preferences, and handleSaveResponse disables save while a
 * request is in flight, leaving the callbacks to enable it again. The user set by loadUser drives
 * password masking, so loadUser must run before bindSubtitle reveals the password.
 */
package com.samsung.lighting.user.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;

import com.bridgelux.lighting.android.R;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.domain.mapper.UserMapper;
import com.samsung.lighting.domain.model.UseCaseError;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.loader.Callback;
import com.samsung.lighting.loader.PrivilegeRepository;
import com.samsung.lighting.storage.repository.ResultCallback;
import com.samsung.lighting.storage.repository.WiSeUserOrgAssociationDao;
import com.samsung.lighting.storage.repository.WiSeUserPrivilegeDao;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.storage.database2.PrivilegeStorage;
import com.samsung.lighting.storage.database2.UserOrgAssociationRepository;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.user.model.UserGroup;
import com.samsung.lighting.user.new_user.PrivilegesContract;
import com.samsung.lighting.util.BitUtils;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.user.create.CreateUsersRequest;
import com.jaldevex.cloud.user.create.CreateUserResponse;
import com.jaldevex.cloud.api.transaction.TransactionRecord;
import com.jaldevex.cloud.api.transaction.list.TransactionListResponse;
import com.jaldevex.cloud.user.update.UpdateUsersRequest;
import com.jaldevex.cloud.model.WiSeCloudUser;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class UserPrivilegePresenter implements PrivilegesContract.PrivilegesPresenter {

    private static final String TAG = "";
    private final PrivilegesContract.PrivilegesView view;
    private final Context context;
    /**
     * Set only by loadUser; read by maskedPassword and bindSubtitle to show or hide the password.
     */
    private WiSeUser user;

    public UserPrivilegePresenter(@NonNull PrivilegesContract.PrivilegesView view, @NonNull Context context) {
        this.view = Preconditions.checkNotNull(view, "WiSePrivilege view cannot be null.");
        this.context = Preconditions.checkNotNull(context, "WiSePrivilege context cannot be null.");
        view.setPresenter(this);
    }

    /**
     * Casts to CreateUserResponse and returns its first user, or null when the user list is null
     * or empty.
     */
    private WiSeCloudUser extractUser(@NonNull ApiResponse response) {
        CreateUserResponse result = (CreateUserResponse) response;
        ArrayList<WiSeCloudUser> usersList = result.getUsers();
        if (usersList != null && usersList.size() > 0) {
            return usersList.get(0);
        }
        return null;
    }

    /**
     * Sets status 1 on every permission of the mapped cloud user, changing that object in place
     * and returning it.
     */
    private WiSeCloudUser enablePermissions(WiSeCloudUser cloudUser, ArrayList<WiSeUserPrivilege> privileges) {
        for (WiSeCloudUser.UserPermission permission : cloudUser.getPermissions()) {
            permission.setStatus(1);
        }
        return cloudUser;
    }

    /**
     * Builds an update request: session fields first, then the user mapped to a cloud user with
     * all permissions enabled, then the stored appId. The returned ApiResult goes to
     * handleSaveResponse at the call site.
     */
    private ApiResult sendEditRequest(@NonNull WiSeUser user, ArrayList<WiSeOrganization> orgas,
                                      ArrayList<WiSeUserPrivilege> privileges, @NonNull ResponseCallback callback) {
        UpdateUsersRequest request = attachSession(new UpdateUsersRequest());
        // The user object itself is changed to hold this same list, before mapping, so the cloud
        // user carries the edited organizations.
        user.setOrganizations(orgas);
        WiSeCloudUser cloudUser = enablePermissions(UserMapper.toCloudUser(user), privileges);
        request.setUser(cloudUser);
        PreferenceStore preferenceStore = new PreferenceStore(context);
        // appId comes from PreferenceStore, separate from the app-wide preferences read in
        // attachSession.
        request.setAppId(preferenceStore.getInt("appId"));
        return WiSeCloudManager.getInstance().createUserService().visit(request, callback);
    }

    /**
     * Stamps any WiseRequest with the token, phone id and root organization id from app
     * preferences; any other object passes through unchanged. Being generic lets callers keep the
     * concrete request type without a cast.
     */
    private <T> T attachSession(T object) {
        if (object instanceof WiseRequest) {
            WiseRequest cast = (WiseRequest) object;
            cast.setToken(EvraBexApp.getPreferences().getString("web_token"));
            cast.setPhoneId(EvraBexApp.getPreferences().getLong("phone_long_id"));
            cast.setOrganizationId(EvraBexApp.getPreferences().getLong("root_org"));
        }
        return object;
    }

    /**
     * Returns a new list holding the same organization objects, so later changes to the user's
     * list leave the caller's list alone.
     */
    private ArrayList<WiSeOrganization> copyOrganizations(ArrayList<WiSeOrganization> organizations, ArrayList<WiSeUserPrivilege> privileges) {
        ArrayList<WiSeOrganization> copies = new ArrayList<>();
        for (WiSeOrganization orga : organizations) {
            copies.add(orga);
        }
        return copies;
    }

    /**
     * Uploads the privileges. On success it inserts one local privilege per returned transaction
     * record, shows a success text and shows the user with the privileges passed in. Either
     * callback enables save again, while handleSaveResponse handles the immediate result.
     */
    private void saveEditedPrivileges(final WiSeUser user, final ArrayList<WiSeUserPrivilege> privileges) {
        final WiSeUserPrivilegeDao privilegeDao = new PrivilegeStorage(context);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(WiseRequest apiRequest, ApiResponse apiResponse) {
                view.showEmpty();
                // The cast assumes a TransactionListResponse; a null or empty record list still
                // counts as success and stores nothing.
                TransactionListResponse response = (TransactionListResponse) apiResponse;
                if (response.getRecords() != null && response.getRecords().size() > 0) {
                    for (TransactionRecord record : response.getRecords()) {
                        WiSeUserPrivilege priv = new WiSeUserPrivilege(record);
                        privilegeDao.insertPrivilege(priv);
                    }
                }
                view.showWarningText(context.getString(R.string.successfully_edited_user_details));
                view.showUserWithPrivileges(user, privileges);
                view.setSaveEnabled(true);
            }

            @Override
            public void onError(WiseRequest apiRequest, CloudError apiError) {
                view.showEmpty();
                if (apiError != null && apiError.getMessage() != null) {
                    view.showWarningText(apiError.getMessage());
                } else {
                    view.showWarningText(context.getString(R.string.something_went_wrong));
                }
                view.setSaveEnabled(true);
            }
        };
        UserAccount userAccount = new UserAccount(context);
        ApiResult result = userAccount.uploadPrivileges(privileges, callback);
        handleSaveResponse(result);
    }

    /**
     * For each permission in the server's user, stores a user, organization and role row. A null
     * permission or a failed insert is only logged.
     */
    private void saveUserOrgAssociations(@NonNull WiSeCloudUser responseUser) {
        final WiSeUserOrgAssociationDao usDao = new UserOrgAssociationRepository(context);
        for (WiSeCloudUser.UserPermission orga : responseUser.getPermissions()) {
            if (orga != null) {
                WiSeUserOrgAssociation association = new WiSeUserOrgAssociation();
                association.setUserId(responseUser.getUserId());
                association.setOrganizationId(orga.getOrganizationId());
                association.setRoleId(orga.getRoleId());
                // Deleting first keeps a single row for the association when the same user is
                // saved again.
                usDao.deleteUserOrgAssociation(association);

                // A result of zero or less is taken as nothing inserted and is only logged; the
                // loop goes on.
                if (usDao.insertUserOrgAssociation(association) <= 0) {
                    Logger.d(TAG, "User Location Mapping not inserted. USER ID ==> " + responseUser.getUserId() + " ORG ID ==> " + orga.getOrganizationId());
                }
            } else {
                Logger.d(TAG, "organization is null in replaceUserOrgAssociationDetails cu");
            }
        }
    }

    /**
     * Code 0 means the request was started: save is disabled and a please-wait message shows until
     * a callback enables it again. A non-zero code shows its message or a generic one, and a null
     * result shows the invalid-status text. In both of those cases save stays enabled.
     */
    private void handleSaveResponse(ApiResult result) {
        boolean status = true;
        if (result != null) {
            if (result.getCode() == 0) {
                status = false;
                view.showError(context.getString(R.string.please_wait));
            } else {
                String message = result.getMessage() != null ? result.getMessage() :
                        context.getString(R.string.something_went_wrong);
                view.showWarningText(message);
            }
        } else {
            view.showWarningText(context.getString(R.string.api_invoke_invalid_status));
        }
        view.setSaveEnabled(status);
    }

    /**
     * Same steps as sendEditRequest, but for creation, and the user receives a copy of the
     * organizations list rather than the caller's list.
     */
    private ApiResult sendCreateRequest(WiSeUser user, ArrayList<WiSeOrganization> organizations,
                                        ArrayList<WiSeUserPrivilege> privileges, ResponseCallback callBack) {
        CreateUsersRequest request = attachSession(new CreateUsersRequest());
        user.setOrganizations(copyOrganizations(organizations, privileges));
        WiSeCloudUser cloudUser = enablePermissions(UserMapper.toCloudUser(user), privileges);

        request.setUser(cloudUser);
        PreferenceStore preferenceStore = new PreferenceStore(context);
        request.setAppId(preferenceStore.getInt("appId"));
        return WiSeCloudManager.getInstance().createUserService().visit(request, callBack);
    }

    private void loadPrivilegeMappings(ApiResponse apiResponse) {
        try {
            final ArrayList<TransactionRecord> records = ((TransactionListResponse) apiResponse).getRecords();
            if (records != null && records.size() > 0) {
                PrivilegeRepository.getInstance().loadPrivileges(context,
                        new Callback<ArrayList<UserGroup>>() {
                            @Override
                            public void onError(UseCaseError error) {

                            }

                            @Override
                            public void onSuccess(ArrayList<UserGroup> groups) {
                                savePrivilegeMappings(records, groups);
                            }
                        });
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    private void savePrivilegeMappings(ArrayList<TransactionRecord> records, ArrayList<UserGroup> definitions) {
        WiSeUserPrivilegeDao dao = new PrivilegeStorage(context);
        for (TransactionRecord record : records) {
            long value = BitUtils.parseMask(record.getNote());
            for (UserGroup group : definitions) {
                for (UserGroup.Member member : group.getMembers()) {
                    if (member.getFeatureId() == record.getTimestamp()) {
                        long check = value & member.getFlags();
                        if (check > 0) {
                            WiSeUserPrivilege privilege = new WiSeUserPrivilege(record);
                            privilege.setPrivilegeMask(member.getFlags());
                            dao.insertPrivilege(privilege);
                        }
                    }
                }
            }
        }
        view.showEmpty();
        view.showUserWithPrivileges(null, null);
    }

    /**
     * Stamps every privilege with the user's id, changing the list elements in place, so uploaded
     * entries belong to the saved user.
     */
    private void assignUserIds(WiSeUser user, List<WiSeUserPrivilege> list) {
        for (WiSeUserPrivilege privilege : list) {
            privilege.setUserId(user.getUserId());
        }
    }

    /**
     * One asterisk per character of the trimmed password, e.g. " abc " gives "***"; empty when no
     * user or password is set.
     */
    private String maskedPassword() {
        String value = "";
        if (user != null && user.getPassword() != null) {
            value = Strings.repeat("*", user.getPassword().trim().length());
        }
        return value;
    }

    @Override
    public Map<Long, Collection<WiSeUserPrivilege>> groupPrivilegesByOrg(@NonNull ArrayList<WiSeUserPrivilege> choices) {
        ImmutableListMultimap<Long, WiSeUserPrivilege> ltm = Multimaps.index(choices, new Function<WiSeUserPrivilege, Long>() {
            @Override
            public Long apply(WiSeUserPrivilege privilege) {
                return privilege.getOrganizationId();
            }
        });
        return ltm.asMap();
    }

    @Override
    public void start() {
        // Issues the asynchronous group load, then shows the masked password with info 0, the same
        // state that bindSubtitle's case 1 sets when hiding it again.
        loadPrivileges();
        view.showAlert(maskedPassword());
        view.showInfo(String.valueOf(0));
    }

    @Override
    public void refresh() {
        // Reruns the start sequence, then reloads organizations through resetPrivileges.
        start();
        resetPrivileges();
    }

    @Override
    public void toggleOrganization(long orgId) {
        PrivilegeStorage dao = new PrivilegeStorage(context);
        ArrayList<WiSeUserPrivilege> userPrivileges = dao.getPrivilegesOfUser(orgId);
        // A null result leaves the current selection in the view unchanged.
        if (userPrivileges != null) {
            List<WiSeUserPrivilege> copies = Utility.copyList(userPrivileges);
            view.showSelectedPrivileges(copies);
        }
    }

    @Override
    public void bindSubtitle(TextView subtitle) {
        // The tag holds the current state as text. Case 0 reveals the trimmed password, reports
        // info 1 and offers a hide label; case 1 masks it, reports info 0 and offers a show label.
        // A missing or blank tag is ignored, a non-numeric one is logged, and other numbers match
        // no case.
        if (subtitle.getTag() != null && subtitle.getTag().toString().trim().length() > 0) {
            try {
                int viewType = Integer.parseInt(subtitle.getTag().toString().trim());
                switch (viewType) {
                    case 0:
                        // Needs loadUser to have run: a null user throws here, while nullToEmpty
                        // covers only a null password.
                        view.showNotice(Strings.nullToEmpty(user.getPassword()).trim());
                        view.showInfo(String.valueOf(1));
                        view.showSuccess(context.getString(R.string.hide));
                        break;
                    case 1:
                        view.showAlert(maskedPassword());
                        view.showInfo(String.valueOf(0));
                        view.showSuccess(context.getString(R.string.show));
                        break;
                }
            } catch (NumberFormatException e) {
                Logger.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void loadUser(@NonNull WiSeUser user) {
        this.user = user;
    }

    @Override
    public void saveUser(@NonNull WiSeUser user, ArrayList<WiSeOrganization> organizations, final ArrayList<WiSeUserPrivilege> privileges) {
        ResponseCallback callBack = new ResponseCallback() {
            @Override
            public void onResponse(final WiseRequest apiRequest, final ApiResponse apiResponse) {
                view.showEmpty();
                WiSeCloudUser cloudUser = extractUser(apiResponse);
                if (cloudUser == null) {
                    view.showWarningText(context.getString(R.string.api_invoke_invalid_status));
                } else {
                    if (cloudUser.getStatus() == 1) {
                        WiSeUser responseUser = new WiSeUser(context, cloudUser);
                        view.showWarningText(context.getString(R.string.user_create_success));
                        view.showUser(responseUser);
                        view.setSaveEnabled(true);
                        // Local writes happen only after the server answers status 1, using the
                        // ids the server returned.
                        new UserStorage(context).insertUser(responseUser);
                        saveUserOrgAssociations(cloudUser);
                        // The request's privileges are reused; assignUserIds gives them
                        // responseUser's id before upload.
                        applyPrivileges(responseUser, privileges);
                        return;
                    } else {
                        String message = cloudUser.getMessage() != null ? cloudUser.getMessage().trim() :
                                context.getString(R.string.something_went_wrong);
                        view.showWarningText(message);
                    }
                }
                // Reached for an invalid response or a rejected status; the early return skips
                // this on success.
                view.showLoadError();
                view.setSaveEnabled(true);
            }

            @Override
            public void onError(WiseRequest apiRequest, CloudError apiError) {
                view.showEmpty();
                String message = apiError != null && apiError.getMessage() != null ?
                        apiError.getMessage().trim() : context.getString(R.string.something_went_wrong);
                view.showWarningText(message);
                view.showLoadError();
                view.setSaveEnabled(true);
            }
        };
        // The immediate ApiResult decides whether save stays disabled while waiting for the
        // callback.
        handleSaveResponse(sendCreateRequest(user, organizations, privileges, callBack));
    }

    @Override
    public void saveUserWithFlag(@NonNull WiSeUser user, ArrayList<WiSeOrganization> organizations, final ArrayList<WiSeUserPrivilege> privileges, final boolean updatePrivileges) {
        ResponseCallback callBack = new ResponseCallback() {
            @Override
            public void onResponse(final WiseRequest apiRequest, final ApiResponse apiResponse) {
                view.showEmpty();
                WiSeCloudUser cloudUser = extractUser(apiResponse);
                if (cloudUser == null) {
                    view.showWarningText(context.getString(R.string.api_invoke_invalid_status));
                    view.showLoadError();
                } else {
                    if (cloudUser.getStatus() == 1) {
                        WiSeUser responseUser = new WiSeUser(context, cloudUser);
                        if (updatePrivileges) {
                            updatePrivileges(responseUser, privileges);
                            return;
                        } else {
                            view.showWarningText(context.getString(R.string.successfully_edited_user_details));
                            view.showUser(responseUser);
                            view.showUserWithPrivileges(responseUser, privileges);
                        }
                    } else {
                        String message = cloudUser.getMessage() != null ? cloudUser.getMessage().trim() :
                                context.getString(R.string.something_went_wrong);
                        view.showWarningText(message);
                        view.showLoadError();
                    }
                }
                view.setSaveEnabled(true);
            }

            @Override
            public void onError(WiseRequest apiRequest, CloudError apiError) {
                view.showEmpty();
                String message = apiError != null && apiError.getMessage() != null ?
                        apiError.getMessage().trim() : context.getString(R.string.something_went_wrong);
                view.showWarningText(message);
                view.showLoadError();
                view.setSaveEnabled(true);
            }
        };
        handleSaveResponse(sendEditRequest(user, organizations, privileges, callBack));
    }

    @Override
    public void applyPrivileges(WiSeUser user, List<WiSeUserPrivilege> privileges) {
        assignUserIds(user, privileges);
        saveEditedPrivileges(user, (ArrayList<WiSeUserPrivilege>) privileges);
    }

    @Override
    public boolean hasPrivilege(@NonNull Map<Long, Collection<WiSeUserPrivilege>> checkedPrivileges, long orgId) {
        if (orgId <= 0) {
            return false;
        }
        if (checkedPrivileges == null) {
            return false;
        }
        PrivilegeStorage storage = new PrivilegeStorage(context);
        boolean isChanged = false;
        for (Map.Entry<Long, Collection<WiSeUserPrivilege>> entry : checkedPrivileges.entrySet()) {
            if (entry == null) {
                continue;
            }
            // Works for maps from groupPrivilegesByOrg, whose values are lists; other collection
            // types throw ClassCastException.
            List<WiSeUserPrivilege> groupedPrivileges = (List<WiSeUserPrivilege>) entry.getValue();
            if (groupedPrivileges != null && groupedPrivileges.size() > 0) {
                // The first entry's user id stands for the whole group, and the lookup uses the
                // orgId argument rather than the entry's key.
                long ui = groupedPrivileges.get(0).getUserId();
                List<WiSeUserPrivilege> savedPrivileges = storage.listPrivilegesByPair(ui, orgId);
                if (savedPrivileges != null && savedPrivileges.size() > 0) {
                    for (WiSeUserPrivilege unsavedPrivilege : groupedPrivileges) {
                        for (WiSeUserPrivilege privilege : savedPrivileges) {
                            if (unsavedPrivilege.getOrganizationId() == privilege.getOrganizationId()
                                    && unsavedPrivilege.getPrivilegeIndex() == privilege.getPrivilegeIndex()
                                    && unsavedPrivilege.getPrivilegeMask() != privilege.getPrivilegeMask()) {
                                Log.e("Changed", "Unsaved Pri Value" + unsavedPrivilege.getPrivilegeMask() + " ===> Last Pri value" + privilege.getPrivilegeMask());
                                isChanged = true;
                                // Leaves only the innermost loop; the check below then leaves the
                                // per-privilege loop as well.
                                break;
                            }
                        }
                        if (isChanged) {
                            break;
                        }
                    }
                } else {
                    // nothing saved yet for this user and organization
                    isChanged = true;
                    break;
                }
            }
        }
        return isChanged;
    }

    /**
     * Load available privileges
     */
    @Override
    public void loadPrivileges() {
        // Either callback clears the loading indicator; on error nothing else is shown.
        PrivilegeRepository.getInstance().loadPrivileges(context, new Callback<ArrayList<UserGroup>>() {
            @Override
            public void onError(UseCaseError error) {
                view.setLoading(false);
            }

            @Override
            public void onSuccess(ArrayList<UserGroup> groups) {
                view.setLoading(false);
                view.showPrivilegeItems(groups);
            }
        });
        view.setLoading(true);
    }

    @Override
    public void updatePrivileges(WiSeUser user, List<WiSeUserPrivilege> privileges) {
        assignUserIds(user, privileges);
        saveEditedPrivileges(user, (ArrayList<WiSeUserPrivilege>) privileges);
    }

    @Override
    public boolean isUserValid(@NonNull WiSeUser user) {
        // A non-null password of at least one character passes, so a password of only spaces
        // counts as valid.
        return user != null && user.getPassword() != null && user.getPassword().length() > 0;
    }

    @Override
    public void resetPrivileges() {
        // Runs with the arguments 0 and 1000 and shows organizations only for a non-empty list;
        // errors and empty results leave the view as it is.
        new OrganizationRepository(context).loadOrgsByTypeAsync(0, 1000, new ResultCallback<ArrayList<WiSeOrganization>>() {
            @Override
            public void onError(UseCaseError error) {

            }

            @Override
            public void onSuccess(ArrayList<WiSeOrganization> organizations) {
                if (organizations != null && organizations.size() > 0) {
                    view.showOrganizations(organizations);
                }
            }
        });
    }
}
