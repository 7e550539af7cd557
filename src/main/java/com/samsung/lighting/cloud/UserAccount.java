/*
 * Builds account, device and privilege requests for the cloud user API and sends them, mostly
 * through a user service taken from WiSeCloudManager, while login and user listing go through the
 * userClient field. Passwords are never sent as typed: every request that carries one passes it
 * through Utility.sha512Hex first. Requests either start from fillCommonParams or are built from
 * new and filled by hand, some of them copying web_token, phone_long_id and appId from preferences
 * themselves. Privilege data flows both ways: toPrivilegeItems sorts and converts local privileges
 * for upload, and savePrivileges stores fetched privileges and records the newest update time.
 */
package com.samsung.lighting.cloud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.samsung.lighting.AppConfig;
import com.samsung.lighting.EvraBexApp;
import com.samsung.lighting.domain.mapper.UserMapper;
import com.samsung.lighting.domain.model.SignInDataItem;
import com.samsung.lighting.domain.model.SignUpDataItem;
import com.samsung.lighting.domain.model.WiSeUser;
import com.samsung.lighting.domain.model.WiSeUserPrivilege;
import com.samsung.lighting.storage.repository.WiSeUserPrivilegeDao;
import com.samsung.lighting.storage.database2.ApiSyncStore;
import com.samsung.lighting.storage.database2.PrivilegeStorage;
import com.samsung.lighting.util.AppConstants;
import com.samsung.lighting.util.BitUtils;
import com.samsung.lighting.util.PreferenceStore;
import com.samsung.lighting.util.Utility;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.archive.record.ArchiveRecordRequest;
import com.jaldevex.cloud.device.DeviceRegistrationRequest;
import com.jaldevex.cloud.user.RequestVisitor;
import com.jaldevex.cloud.user.UserManager;
import com.jaldevex.cloud.user.create.CreateUsersRequest;
import com.jaldevex.cloud.user.delete.DeleteUserRequest;
import com.jaldevex.cloud.user.forgotpassword.ForgotPasswordRequest;
import com.jaldevex.cloud.user.list.GetUserListRequest;
import com.jaldevex.cloud.user.login.LoginRequest;
import com.jaldevex.cloud.user.logout.LogoutRequest;
import com.jaldevex.cloud.api.otp.verify.VerifyOtpRequest;
import com.jaldevex.cloud.password.ChangePasswordRequest;
import com.jaldevex.cloud.api.transaction.TransactionRecord;
import com.jaldevex.cloud.user.privilege.settings.GetPrivilegeSettingsRequest;
import com.jaldevex.cloud.user.privilege.settings.GetPrivilegeSettingsResponse;
import com.jaldevex.cloud.api.transaction.list.TransactionListRequest;
import com.jaldevex.cloud.user.resetpassword.ResetPasswordRequest;
import com.jaldevex.cloud.user.signup.SignUpRequest;
import com.jaldevex.cloud.utils.ApiResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class UserAccount extends BaseCloudManager {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Confidential {
    }

    /**
     * Used by signIn and fetchUsers; the other calls get a fresh user service from
     * WiSeCloudManager.
     */
    private RequestVisitor userClient = new UserManager();


    public UserAccount(Context context) {
        super(context);
    }


    /**
     * Sorts the caller's list in place, so the caller sees it reordered by ascending privilege
     * index afterwards. The privilege string is the privilege mask in decimal, and the bits come
     * from the same mask.
     */
    private ArrayList<TransactionRecord> toPrivilegeItems(ArrayList<WiSeUserPrivilege> privileges) {
    	sortPrivileges(privileges);
        // Walks the list only after sortPrivileges has run, so the output order matches ascending
        // privilege index.
        ListIterator<WiSeUserPrivilege> iterator = privileges.listIterator();
        ArrayList<TransactionRecord> privilegeList = new ArrayList<>();
        while (iterator.hasNext()) {
            WiSeUserPrivilege privilege = iterator.next();
            TransactionRecord item = new TransactionRecord();
            item.setPrivilege(String.valueOf(privilege.getPrivilegeMask()));
            // The privilege index is carried in sceneId and the organization id in groupId.
            item.setSceneId(privilege.getPrivilegeIndex());
            item.setGroupId(privilege.getOrganizationId());
            item.setUserId(privilege.getUserId());
            item.setPrivilegeBits(BitUtils.toBits(privilege.getPrivilegeMask()));
            privilegeList.add(item);
        }

        return privilegeList;
    }

    /**
     * Static, needing only a Context. The response must be a GetPrivilegeSettingsResponse or the
     * cast throws ClassCastException. A null or empty list stores nothing and leaves the sync
     * setting unchanged. Each record is inserted as it is read, so a failure midway leaves the
     * earlier rows stored and the sync value unwritten.
     */
    public static void savePrivileges(Context context, ApiResponse apiResponse) {
        ArrayList<TransactionRecord> privilegeList = ((GetPrivilegeSettingsResponse) apiResponse).getPrivileges();
        WiSeUserPrivilegeDao privilegeStorage = new PrivilegeStorage(context);
        if (privilegeList != null && privilegeList.size() > 0) {
            // Starts at 0 and keeps the larger value at each step, so for update times 5, 12 and 9
            // it ends at 12; if every time were below 0, the stored value would stay 0.
            BigDecimal privilegeSyncValue = new BigDecimal(0.0);
            for (TransactionRecord record : privilegeList) {
                privilegeSyncValue = privilegeSyncValue.max(new BigDecimal(record.getUpdatedTime()));
                privilegeStorage.insertPrivilege(new WiSeUserPrivilege(record));
            }

            // remember the newest update time for the next sync
            ApiSyncStore store = new ApiSyncStore(context);
            // toPlainString keeps the value out of exponent notation, so a value that would print
            // as 1.2E+10 is written as 12000000000.
            store.putSetting(116, privilegeSyncValue.toPlainString());
        }
    }

    /**
     * Sorts the caller's list in place and returns that same list. The comparator is a raw
     * Comparator, so an element that is not a WiSeUserPrivilege throws ClassCastException during
     * the sort.
     */
    private ArrayList<WiSeUserPrivilege> sortPrivileges(ArrayList<WiSeUserPrivilege> privileges){
    	Collections.sort(privileges, new Comparator() {
    		  // Compares with explicit branches rather than subtraction, so indexes far apart
    		  // cannot overflow the int result. Equal indexes keep their relative order because
    		  // Collections.sort is stable.
    		  public int compareSceneIds(WiSeUserPrivilege o1, WiSeUserPrivilege o2)
    		  {
    			long s1 = o1.getPrivilegeIndex();
    			long s2 = o2.getPrivilegeIndex();
     		    if(s1 < s2)
    		       return -1;
    		    else if(s1 == s2)
    		        return 0;
    		    else
    		        return 1;
    		  }
    		   @Override
    		   public int compare(Object o1, Object o2) {
    		     return compareSceneIds((WiSeUserPrivilege)o1, (WiSeUserPrivilege)o2);
    		    }

    		});
		return privileges;
    }


    /**
     * Built without fillCommonParams; the app id comes from signInDataItem, while most other calls
     * read appId from preferences.
     */
    public ApiResult signIn(SignInDataItem signInDataItem, ResponseCallback callback) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setName(signInDataItem.getUserName());
        loginRequest.setPassword(Utility.sha512Hex(signInDataItem.getPassword()));
        loginRequest.setClientType(1000);
        loginRequest.setCustomerId(AppConstants.codeT);
        loginRequest.setAppId(signInDataItem.getAppId());
        return userClient.visit(loginRequest, callback);
    }

    /**
     * The user name fills both userName and loginName, and the app id comes from preferences
     * rather than from the form data.
     */
    public ApiResult signUp(SignUpDataItem signUpDataItem, ResponseCallback callback) {
        SignUpRequest signUpRequest = new SignUpRequest();
        signUpRequest.setUserName(signUpDataItem.getUserName());
        signUpRequest.setEmail(signUpDataItem.getEmail());
        signUpRequest.setPassword(Utility.sha512Hex(signUpDataItem.getPassword()));
        signUpRequest.setLoginName(signUpDataItem.getUserName());
        signUpRequest.setUserType(1);
        signUpRequest.setCustomerId(AppConstants.codeT);
        signUpRequest.setOrganizationName(signUpDataItem.getOrganizationName());
        signUpRequest.setLogLevel(AppConfig.LOG_LEVEL);
        signUpRequest.setAppId(new PreferenceStore(context).getInt("appId"));

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        return cloudManager.createUserService().visit(signUpRequest, callback);
    }

    /**
     * Only the user id is read from wiSeUser, and it is sent as a delete-user request.
     */
    public ApiResult disableUser(@NonNull WiSeUser wiSeUser, @NonNull ResponseCallback callback) {
        DeleteUserRequest deleteUserRequest = (DeleteUserRequest) fillCommonParams(new DeleteUserRequest());
        deleteUserRequest.setUserId(wiSeUser.getUserId());

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        return cloudManager.createUserService().visit(deleteUserRequest, callback);
    }

    /**
     * Sent through cloudManager.sendRequest directly, not through a user service, and built
     * without fillCommonParams.
     */
    public ApiResult registerDevice(ResponseCallback callback) {
        DeviceRegistrationRequest registrationRequest = new DeviceRegistrationRequest();
        registrationRequest.setOsVersion("ANDROID_" + Build.VERSION.RELEASE);
        registrationRequest.setModel(Build.MODEL);
        registrationRequest.setAppVersion(Utility.getAppVersionName(context));
        registrationRequest.setMode(AppConfig.MODE_TWO);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        registrationRequest.setDeviceId(androidId);
        // The push token is the cached gcm_id if one is set, otherwise the Firebase token; if both
        // are empty, the request goes out with that empty or null token.
        String gcmId = preferences.getString("gcm_id");
        if (TextUtils.isEmpty(gcmId)) {
            gcmId = FirebaseInstanceId.getInstance().getToken();
        }
        // Only a non-empty token is cached, so a missing one is asked of Firebase again on the
        // next call.
        if (!TextUtils.isEmpty(gcmId)) {
            preferences.putString("gcm_id", gcmId);
        }
        registrationRequest.setAppKey("YOUR_APP_KEY");
        registrationRequest.setPackageName("com.example.lighting.android");
        registrationRequest.setEnvironment(AppConfig.ENABLE_LOGGING ? 1 : 2);
        registrationRequest.setPushToken(gcmId);
        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        return cloudManager.sendRequest(registrationRequest, callback);
    }

    /**
     * Sends a forgot-password request with sendMail set.
     */
    public ApiResult sendPasswordResetMail(String email, ResponseCallback callback) {
        // Built without fillCommonParams; web token, phone id and app id are read from three
        // separate PreferenceStore instances instead.
        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
        forgotPasswordRequest.setWebToken(new PreferenceStore(context).getString("web_token"));
        forgotPasswordRequest.setPhoneId(new PreferenceStore(context).getLong("phone_long_id"));
        forgotPasswordRequest.setEmail(email);

        forgotPasswordRequest.setCustomerId(AppConstants.codeT);
        forgotPasswordRequest.setAppId(new PreferenceStore(context).getInt("appId"));
        forgotPasswordRequest.setSendMail(true);

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        return cloudManager.createUserService().visit(forgotPasswordRequest, callback);
    }

    public ApiResult changePassword(String oldPassword, String newPassword, ResponseCallback callback) {

        ChangePasswordRequest changePasswordRequest = (ChangePasswordRequest) fillCommonParams(new ChangePasswordRequest());
        // Both passwords are hashed with sha512Hex, the same hashing that sign-up and sign-in use.
        changePasswordRequest.setOldPassword(Utility.sha512Hex(oldPassword));
        changePasswordRequest.setNewPassword(Utility.sha512Hex(newPassword));

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        return cloudManager.createUserService().visit(changePasswordRequest, callback);
    }

    public ApiResult uploadPrivileges(ArrayList<WiSeUserPrivilege> privileges, ResponseCallback callback) {
        TransactionListRequest transactionListRequest = (TransactionListRequest) fillCommonParams(new TransactionListRequest());
        // The caller's list is reordered by toPrivilegeItems as a side effect.
        transactionListRequest.setPrivileges(toPrivilegeItems(privileges));

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        return cloudManager.createUserService().visit(transactionListRequest, callback);
    }

    /**
     * The service's ApiResult is not returned, so results arrive only through the callback; start
     * is passed on unparsed.
     */
    public void fetchPrivileges(String start, int limit, long userId, ResponseCallback callback) {
    	 GetPrivilegeSettingsRequest request = (GetPrivilegeSettingsRequest) fillCommonParams(new GetPrivilegeSettingsRequest());
         request.setUserId(userId);
         request.setStart(start);
         request.setLimit(limit);
        
         WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
         cloudManager.createUserService().visit(request, callback);
    }

    
    /**
     * Asks only for users with status 1, through userClient, and does not return the result.
     */
    public void fetchUsers(String start, @IntRange(from = 0, to = 100) int limit, ResponseCallback callback) {
        GetUserListRequest userListRequest = (GetUserListRequest) fillCommonParams(new GetUserListRequest());
        userListRequest.setStart(start);
        userListRequest.setLimit(limit);
        userListRequest.setStatus(1);
	    if (userClient != null) {
	        userClient.visit(userListRequest, callback);
	    }
    }
    
    /**
     * Token, phone id and root org come from EvraBexApp preferences, while the app id comes from
     * a new PreferenceStore.
     */
    public ApiResult addUser(@NonNull WiSeUser user, @NonNull ResponseCallback callback) {
        CreateUsersRequest usersRequest = new CreateUsersRequest();
        usersRequest.setWebToken(EvraBexApp.getPreferences().getString("web_token"));
        usersRequest.setPhoneId(EvraBexApp.getPreferences().getLong("phone_long_id"));
        usersRequest.setRootOrgId(EvraBexApp.getPreferences().getLong("root_org"));
        usersRequest.setUser(UserMapper.toCloudUser(user));
        usersRequest.setAppId(new PreferenceStore(context).getInt("appId"));

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();

        return cloudManager.createUserService().visit(usersRequest, callback);
    }

    public ApiResult logout(ResponseCallback callback) {
        // Carries nothing beyond what fillCommonParams sets.
        LogoutRequest logoutRequest = (LogoutRequest) fillCommonParams(new LogoutRequest());

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        return cloudManager.createUserService().visit(logoutRequest, callback);
    }

    /**
     * Sends the new email and phone as a VerifyOtpRequest, with session fields copied from
     * preferences rather than set by fillCommonParams.
     */
    public ApiResult updateUserCredentials(String email, String phone, ResponseCallback callback) {
        VerifyOtpRequest verifyOtpRequest = new VerifyOtpRequest();
        verifyOtpRequest.setWebToken(new PreferenceStore(context).getString("web_token"));
        verifyOtpRequest.setPhoneId(new PreferenceStore(context).getLong("phone_long_id"));
        verifyOtpRequest.setEmail(email);
        verifyOtpRequest.setPhone(phone);
        verifyOtpRequest.setAppId(new PreferenceStore(context).getInt("appId"));

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        return cloudManager.createUserService().visit(verifyOtpRequest, callback);
    }

    /**
     * start goes out unparsed as the key. The ApiResult is dropped.
     */
    public void fetchArchivedRecords(String start, int limit, ResponseCallback callback) {
        ArchiveRecordRequest request = (ArchiveRecordRequest) fillCommonParams(new ArchiveRecordRequest());
        request.setLimit(limit);
        request.setKey(start);

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        cloudManager.createArchiveService().handle(request, callback);
    }

    /**
     * Carries only the OTP code, the app id and the new password, with no web token; only the new
     * password is hashed.
     */
    public ApiResult resetPassword(String otpCode, String newPassword, ResponseCallback callback) {
        ResetPasswordRequest passwordRequest = new ResetPasswordRequest();
        passwordRequest.setOtpCode(otpCode);
        passwordRequest.setNewPassword(Utility.sha512Hex(newPassword));
        passwordRequest.setAppId(new PreferenceStore(context).getInt("appId"));

        WiSeCloudManager cloudManager = WiSeCloudManager.getInstance();
        return cloudManager.createUserService().visit(passwordRequest, callback);
    }
}
