/*
 * Signs a user in against the cloud and prepares local data for the dashboard. signIn validates
 * the stored form, asks registerDevice for an app id when none is stored, and then calls the cloud
 * sign-in; a successful response is written to preferences and to a local user row. A chain of
 * callbacks then fetches organizations, the selected organization setting and privileges, and
 * every branch of that chain ends in createDefaultIcons, which restarts the sync manager and
 * reports success to the view. signInAsGuest skips the cloud and seeds default data instead. The
 * signInItem field set by signIn is read by the later callbacks.
 */
package com.samsung.lighting.interactor;

import android.content.Context;
import android.util.Log;

import com.bridgelux.lighting.android.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.callback.NameInputView;
import com.samsung.lighting.cloud.CloudOrganizationManager;
import com.samsung.lighting.cloud.CloudSettingsManager;
import com.samsung.lighting.cloud.UserAccount;
import com.samsung.lighting.domain.model.SignInDataItem;
import com.samsung.lighting.domain.model.WiSeIcon;
import com.samsung.lighting.domain.model.WiSeOrganization;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserOrgAssociation;
import com.samsung.lighting.events.SyncManager;
import com.samsung.lighting.storage.repository.WiSeIconDao;
import com.samsung.lighting.storage.repository.WiSeOrganizationDao;
import com.samsung.lighting.storage.repository.WiSeSettingDao;
import com.samsung.lighting.storage.repository.WiSeUserOrgAssociationDao;
import com.samsung.lighting.storage.database2.ApiSyncStore;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.storage.database2.UserOrgAssociationRepository;
import com.samsung.lighting.storage.database2.UserStorage;
import com.samsung.lighting.storage.database2.WiSeIconStore;
import com.samsung.lighting.util.AppConstants;
import com.samsung.lighting.util.DefaultDataSeeder;
import com.samsung.lighting.util.InputValidator;
import com.samsung.lighting.util.Logger;
import com.samsung.lighting.util.NetworkUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.SyncTimePrefs;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.app.AppIdResponse;
import com.jaldevex.cloud.app.settings.SettingsItem;
import com.jaldevex.cloud.app.settings.fetch.SettingsListResponse;
import com.jaldevex.cloud.model.CloudModel;
import com.jaldevex.cloud.model.UserOrganization;
import com.jaldevex.cloud.organization.fetch.OrganizationListResponse;
import com.jaldevex.cloud.user.login.LoginResponse;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.CloudError;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Class created for performing interactions
 * on user log in
 */
public class SignInInteractor
{
    private final PreferenceStore preferences;
    private final Context context;
    private final String logTag = "SignInInertactor";
    /**
     * Receives validation errors, progress, error messages and the final success call; every step
     * of the sign-in chain reports through it.
     */
    private NameInputView view;
    /**
     * Set at the start of signIn and read later by validateInput, requestLogin,
     * handleLoginResponse and the app id callback, which passes it back into signIn.
     */
    private SignInDataItem signInItem;

    public SignInInteractor(Context context, NameInputView inputView)
    {
        this.context = context;
        view = inputView;
        preferences = new PreferenceStore(context);
    }

    /**
     * MEthod to save the user details to the local storage
     *
     * @param response The response object
     *                 to be worked upon
     * @param userName The user name to be used
     */
    private void saveUser(LoginResponse response, String userName)
    {
        final WiSeUser wiSeUser = new WiSeUser();
        wiSeUser.setPhone(userName); // user_name2: the typed user@org name
        wiSeUser.setEmail(response.getEmail());
        wiSeUser.setRole(response.getUserType());
        wiSeUser.setUserId(response.getUserId());
        wiSeUser.setUsername(response.getDisplayName());
        // When the response carries no organization, the organization name and privilege id stay
        // unset, but the user row is still written.
        if (response.getOrganization() != null)
        {
            wiSeUser.setOrganizationName(response.getOrganization().getName());
            wiSeUser.setPrivilegeId(response.getOrganization().getId()); // organization_id
        }
        wiSeUser.setStatus(1);
        UserStorage storage = new UserStorage(context);
        storage.insertUser(wiSeUser);
    }

    /**
     * Method to handle signIn reseponse
     *
     * @param apiResponse The response object
     *                    to be worked upon
     */
    private void handleLoginResponse(ApiResponse apiResponse)
    {
        // This is called only from requestLogin after response code 20001, so the response is
        // handled as a LoginResponse.
        LoginResponse response = (LoginResponse) apiResponse;

        // Clears the guest flag that signInAsGuest sets to true, so a real login replaces a guest
        // session.
        preferences.put("is_skipped_log_in", false);

        String userName = signInItem.getUserName();
        String firstName = response.getDisplayName();
        String networkKey = response.getNetworkKey();

        preferences.put("network_key", networkKey);
        // Stored as a long; saveSelectedOrganization may later overwrite this key when the
        // selected organization is found locally.
        preferences.put("network_id1", (long) response.getNetworkId());
        preferences.put("phone_long_id", response.getPhoneLongId());
        preferences.put("source_id", response.getSourceId());
        preferences.put("bridge_info", response.getBridgeInfo());
        preferences.put("user_name", userName);
        preferences.put("user_display_name", firstName);
        preferences.put("user_email", response.getEmail());
        preferences.put("user_type", response.getUserType());
        preferences.put("ts_non_opn_msgs", response.getNonOpnMessagesTimestamp());
        preferences.put("ts_opn_msgs", response.getOpnMessagesTimestamp());

        Log.d(logTag, "LOGIN RESPONSE >>>" + response.getStatusCode() + " " + response.getStatusMessage());

        preferences.put("web_token", response.getWebToken());
        preferences.put("user_id", response.getUserId());
        preferences.put("message_id", response.getMessageId());
        preferences.put("is_logged_in", true);

        SyncTimePrefs.getInstance(context).setLoggedInTime(System.currentTimeMillis());

        UserOrganization org = response.getOrganization();

        // root_org is written only for a positive organization id; an id of 0 or a missing
        // organization leaves any earlier value in place. TimeSyncInteractor.addAuthHeaders reads
        // root_org for its requests.
        if (org != null && org.getId() > 0)
        {
            preferences.put("root_org", org.getId());
            preferences.put("organization_name", org.getName());
        }

        saveUser(response, userName);

        // TimeSyncInteractor.scheduleTimeSync reads this back as a number of minutes; a value of 0
        // or less there keeps its previous interval.
        preferences.put("TIME_SYNC_INTERVAL", response.getTimeSyncInterval());

        saveSensorDefaults();
        saveTwelveBitSupport();
        // Starts the asynchronous chain fetchOrganizations, fetchSelectedOrganization,
        // fetchPrivileges, createDefaultIcons. user_id must be stored before this, because
        // saveOrganizations and fetchPrivileges read it back from preferences.
        fetchOrganizations();

    }

    /**
     * method to save the organization selected at sign in time
     *
     * @param response The response object
     *                 to be worked upon
     */
    private void saveSelectedOrganization(ApiResponse response)
    {

        // Only the settings response from fetchSelectedOrganization reaches this method, so the
        // cast matches what that request returns.
        SettingsListResponse apiResponse = (SettingsListResponse) response;
        PreferenceStore preferences = new PreferenceStore(context);
        WiSeOrganizationDao organizationDao = new OrganizationRepository(context);

        ArrayList<SettingsItem> settingsItems = apiResponse.getSettings();
        // Only the first settings item is read; an empty or missing list leaves the
        // sub-organization preferences unchanged.
        if (settingsItems != null && settingsItems.size() > 0)
        {
            JSONObject jsonObject = settingsItems.get(0).getData();
            if (jsonObject != null)
            {
                // A missing selectedOrganization key gives 0, which is then looked up like any
                // other id.
                long subOrgId = jsonObject.optLong("selectedOrganization", 0L);
                // The lookup is local, so it can match only because saveOrganizations has already
                // stored the fetched organizations before fetchSelectedOrganization was called.
                WiSeOrganization organization = organizationDao.getOrganizationById(subOrgId);

                if (organization != null)
                {
                    // These keys change only when the id matches a stored organization; an unknown
                    // id is ignored.
                    preferences.put("IS_SYNCED_PREFERENCE_API", false);
                    preferences.put("sub_org", subOrgId);
                    preferences.put("network_id1", organization.getUpdatedAt());
                    preferences.put("selected_sub_org_name", organization.getName());
                }

            }
        }
    }

    /**
     * Method to save the fetched organizations and
     * their latest sync time to the local storage
     */
    private void saveOrganizations(ApiResponse response)
    {

        // At the end, ApiSyncStore stores the newest organization timestamp under key 5.
        WiSeSettingDao settingDao = new ApiSyncStore(context);
        WiSeOrganizationDao organizationDao = new OrganizationRepository(context);
        WiSeUserOrgAssociationDao userOrgAssociationDao = new UserOrgAssociationRepository(context);
        // Starting at zero means the stored maximum is never below 0.
        BigDecimal maxTimeStamp = new BigDecimal(0.0);

        OrganizationListResponse apiResponse = (OrganizationListResponse) response;


        ArrayList<CloudModel> clouds = apiResponse.getOrganizations();
        WiSeOrganization organization;

        if (clouds != null && clouds.size() > 0)
        {

            // handleLoginResponse stored this before the fetch began. Each association row links
            // this user to one fetched organization.
            long loggedInUserID = EvraBexApp.getPreferences().getLong("user_id");

            for (CloudModel cloud : clouds)
            {

                // BigDecimal keeps the comparison exact. Example: timestamps 1.5, 3.25 and 2 give
                // a maximum of 3.25, written at the end as the text "3.25"; toPlainString avoids
                // exponent forms such as 3.25E+2.
                maxTimeStamp = maxTimeStamp.max(new BigDecimal(cloud.getTimestamp()));

                organization = new WiSeOrganization(context, cloud);
                // Every fetched organization is stored with priority 1.
                organization.setPriority(1);

                WiSeUserOrgAssociation association = new WiSeUserOrgAssociation();

                association.setUserId(loggedInUserID);
                association.setOrganizationId(cloud.getId());

                organizationDao.insertOrganization(organization);
                userOrgAssociationDao.insertUserOrgAssociation(association);

            }

            // Written only when at least one organization arrived; an empty or missing list only
            // logs and leaves the stored value untouched.
            settingDao.putSetting
                    (
                            5,
                            maxTimeStamp.toPlainString()
                    );
        } else
        {
            Logger.debug(logTag, "NO ORGANIZATION");
        }
    }

    /**
     * Both checks are computed, but only the first failure is reported: a bad user name returns
     * false before any password error reaches the view.
     */
    private boolean validateInput()
    {
        InputValidator inputValidator = new InputValidator(context);
        String userNameError = inputValidator.validateUserName(signInItem.getUserName(), true);
        String passwordError = inputValidator.validatePassword(signInItem.getPassword());

        if (userNameError != null)
        {
            view.showUserNameError(userNameError);
            return false;
        }
        if (passwordError != null)
        {
            view.showPasswordError(passwordError);
            return false;
        }
        return true;
    }

    /**
     * Method to register the application with the
     * server and sign in once an app id is received
     */
    private void fetchAppId()
    {
        // The device is registered first to get an app id, and then signIn runs again. signIn now
        // finds a positive appId and goes on to requestLogin. An app id of zero or less stops here
        // with the server's message instead of calling signIn again.
        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response)
            {
                if (response != null)
                {
                    AppIdResponse appIdResponse = (AppIdResponse) response;

                    if (appIdResponse.getAppId() > 0)
                    {
                        // The long app id is narrowed to an int here; signIn reads it back with
                        // getInt and copies it onto signInItem.
                        preferences.put("appId", (int) appIdResponse.getAppId());
                        signIn(signInItem);
                    } else
                    {
                        view.showError(appIdResponse.getStatusMessage());
                    }
                    Log.e(logTag, response.getStatusMessage());
                } else
                    view.showError(context.getResources().getString(R.string.something_went_wrong));
            }

            @Override
            public void onError(WiseRequest request, CloudError error)
            {
                if (error != null)
                {
                    view.showError(error.getMessage());
                    Log.e(logTag, error.details);
                } else
                    view.showError(context.getResources().getString(R.string.something_went_wrong));
            }
        };
        // Progress is shown only when the request was accepted with result code 0; the callback
        // above handles the answer later.
        ApiResult result = new UserAccount(context).registerDevice(responseCallback);
        if (result.getCode() == 0)
            view.showProgress(context.getString(R.string.pd_msg));
    }

    /**
     * Method to perform sign in with cloud
     * interactions
     */
    private void requestLogin()
    {
        ResponseCallback responseCallback = new ResponseCallback()
        {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response)
            {
                // Only status code 20001 counts as success; a null response or any other code
                // shows the generic error and ends the flow there.
                if (response != null && response.statusCode == 20001)
                {
                    handleLoginResponse(response);
                } else
                    view.showError(context.getResources().getString(R.string.something_went_wrong));
            }

            @Override
            public void onError(WiseRequest request, CloudError error)
            {
                String errorMessage;
                if (error != null)
                {
                    errorMessage = error.getMessage();
                    // Error code 20036 replaces the cloud's message with the user_name_exist
                    // string; other codes show the cloud message as it is.
                    if (error.getCode() == 20036)
                    {
                        errorMessage = context.getString(R.string.user_name_exist);
                    }
                    view.showError(errorMessage);
                } else
                    view.showError(context.getResources().getString(R.string.something_went_wrong));
            }
        };
        if (signInItem != null)
        {
            ApiResult result = new UserAccount(context).signIn(signInItem, responseCallback);
            // Progress appears only when the request was accepted with code 0.
            if (result.getCode() == 0)
                view.showProgress(context.getString(R.string.pd_msg));
        }
    }

    /**
     * Written on every successful login, overwriting any sensor settings stored before.
     */
    private void saveSensorDefaults()
    {
        preferences.put("send_sensor_data_to_server", true);
        preferences.put("update_sensor_data_via_remote", true);
        preferences.put("scan_sensor_data_in_remote", false);
        preferences.put("send_sensor_data_to_server_time_interval", 30);
    }

    private void saveTwelveBitSupport()
    {
        // signInAsGuest stores the same value, so both login paths leave the same twelve-bit
        // setting.
        preferences.put("twelve_bit_support", 0xffe);
    }

    private void createDefaultIcons()
    {
        WiSeIconDao iconStorage = new WiSeIconStore(context);

        // Group icons get ids from 1 to the length of groupIconIds, each reading entry i - 1. With
        // three entries, ids 1, 2 and 3 map to indices 0, 1 and 2. These ids stay below the scene
        // range that starts at 17 only while groupIconIds has at most 16 entries.
        for (int i = 1; i < AppConstants.groupIconIds.length + 1; i++)
        {
            WiSeIcon icon = new WiSeIcon();
            icon.setId(i);
            icon.setResourceName(String.valueOf(AppConstants.groupIconIds[i - 1]));
            icon.setName(String.valueOf("Group 3 " + i));
            icon.setWidth(3); // gallery_upload_type
            icon.setParentId(-1);
            icon.setStatus(1);
            icon.setOrganizationId(-3L);

            iconStorage.insertIcon(icon);
        }

        // Scene icons are numbered from 17 and read entry i - 17. The first scene icon therefore
        // has id 17, uses sceneIconIds[0] and is named "Scene 1 17".
        for (int i = 17; i < AppConstants.sceneIconIds.length + 17; i++)
        {
            WiSeIcon icon = new WiSeIcon();
            icon.setId(i);
            icon.setResourceName(String.valueOf(AppConstants.sceneIconIds[(i - 17)]));
            icon.setName(String.valueOf("Scene 1 " + i));
            icon.setWidth(1);
            icon.setParentId(-1);
            icon.setStatus(1);
            icon.setOrganizationId(-3L);

            iconStorage.insertIcon(icon);
        }

        // stop is called on the shared SyncManager instance before startSync, so the new sync is
        // started only after the old one has been told to stop.
        SyncManager.getInstance().stop();
        SyncManager.getInstance().startSync(context, -2, null);

        // The sign-in path and the guest path both report success only here; each branch of the
        // fetch chain arrives here once.
        view.onSuccess();
    }

    private void fetchOrganizations()
    {
        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response)
            {
                // saveOrganizations must run before fetchSelectedOrganization, whose handler looks
                // the selected id up among the organizations just stored.
                saveOrganizations(response);
                fetchSelectedOrganization();
            }

            @Override
            public void onError(WiseRequest request, CloudError error)
            {
                // On failure, the organization, settings and privilege steps are all skipped, and
                // the flow goes straight to the default icons and success.
                createDefaultIcons();
            }
        };

        CloudOrganizationManager organizationManager = new CloudOrganizationManager(context);
        organizationManager.fetchOrganizations("0", 100, callback);
    }

    public void syncWithServer()
    {
        if (NetworkUtils.isNetworkAvailable(context))
        {
            try
            {
                ResponseCallback responseCallback = new ResponseCallback()
                {
                    @Override
                    public void onResponse(WiseRequest request, ApiResponse response)
                    {
                    }

                    @Override
                    public void onError(WiseRequest request, CloudError error)
                    {
                    }
                };
            } catch (Exception e)
            {
                ThrowableExtension.printStackTrace(e);
            }


        }
    }

    private void fetchSelectedOrganization()
    {

        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response)
            {
                // A settings failure does not stop the chain; both branches continue to
                // fetchPrivileges.
                saveSelectedOrganization(response);
                fetchPrivileges();
            }

            @Override
            public void onError(WiseRequest request, CloudError error)
            {
                fetchPrivileges();
            }
        };

        CloudSettingsManager settingsManager = new CloudSettingsManager(context);
        settingsManager.fetchSettings("0.0", 100, callback);
    }

    private void fetchPrivileges()
    {
        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResponse(WiseRequest request, ApiResponse response)
            {
                // Privileges are saved only when a response arrives; an error still reaches
                // createDefaultIcons, so the view gets onSuccess either way.
                UserAccount.savePrivileges(context, response);
                createDefaultIcons();
            }


            @Override
            public void onError(WiseRequest request, CloudError error)
            {
                createDefaultIcons();
            }
        };

        // Reads the user id that handleLoginResponse stored from the login response.
        long userId = preferences.getLong("user_id");
        UserAccount account = new UserAccount(context);
        account.fetchPrivileges("0.0", 100, userId, callback);
    }

    public void signIn(SignInDataItem dataItem)
    {
        // Kept in a field because the app id callback calls signIn again with this item after
        // registration.
        signInItem = dataItem;
        // Copies the stored app id onto the item on every call, so the second pass after
        // fetchAppId sees the newly stored value.
        signInItem.setAppId(preferences.getInt("appId"));

        // Without a network, the input is not validated and only the network error is shown.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            if (validateInput() && signInItem != null)
            {
                // A positive app id goes straight to login; otherwise the device is registered
                // first, and fetchAppId re-enters this method.
                if (signInItem.getAppId() > 0)
                {
                    requestLogin();
                } else
                    fetchAppId();
            }
        } else
        {
            view.showError(context.getString(R.string.network_error));
        }
    }

    public void signInAsGuest()
    {
        // Marks the session as a guest login. TimeSyncInteractor.saveGroupOperation checks this
        // flag to skip event logging, and handleLoginResponse resets it to false on a real login.
        preferences.put("is_skipped_log_in", true);
        preferences.put("is_logged_in", true);
        preferences.put("bridge_info", 1);
        preferences.put("twelve_bit_support", 0xffe);

        // Builds the default organization, groups, scenes and schedules locally, in place of the
        // data the cloud path would fetch.
        DefaultDataSeeder defaultDataSeeder = new DefaultDataSeeder(context);
        defaultDataSeeder.createDefaultOrganization();
        defaultDataSeeder.createDefaultGroups();
        defaultDataSeeder.createDefaultScenes();
        defaultDataSeeder.createDefaultSchedules();

        // createDefaultIcons ends with view.onSuccess(), which opens the dashboard once.
        createDefaultIcons();
    }
}
