/*
 * Interface that declares one visit method per request type, so an implementer handles each
 * request through a matching overload. The compiler picks the overload from the argument's static
 * type. Every method takes the request plus a ResponseCallback, returns an ApiResult, and declares
 * NullPointerException and IllegalArgumentException. Two further visitItem methods give
 * UpdateUsersRequest and NfcStatusRecord a second, separately named entry point beside their visit
 * overloads.
 */
package com.jaldevex.cloud.user;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.api.nfc.NfcStatusRecord;
import com.jaldevex.cloud.api.nfc.NfcSyncState;
import com.jaldevex.cloud.api.otp.generate.GenerateOtpRequest;
import com.jaldevex.cloud.api.otp.verify.VerifyOtpRequest;
import com.jaldevex.cloud.api.credential.PasswordRequest;
import com.jaldevex.cloud.contacts.ContactListRequest;
import com.jaldevex.cloud.contacts.TimestampRequest;
import com.jaldevex.cloud.password.ChangePasswordRequest;
import com.jaldevex.cloud.user.create.CreateUsersRequest;
import com.jaldevex.cloud.user.delete.DeleteUserRequest;
import com.jaldevex.cloud.user.update.UpdateUsersRequest;
import com.jaldevex.cloud.user.verifyemail.VerifyEmailRequest;
import com.jaldevex.cloud.user.forgotpassword.ForgotPasswordRequest;
import com.jaldevex.cloud.user.list.GetUserListRequest;
import com.jaldevex.cloud.user.login.LoginRequest;
import com.jaldevex.cloud.user.logout.LogoutRequest;
import com.jaldevex.cloud.api.transaction.list.TransactionListRequest;
import com.jaldevex.cloud.user.privilege.list.GetPrivilegesRequest;
import com.jaldevex.cloud.user.privilege.settings.GetPrivilegeSettingsRequest;
import com.jaldevex.cloud.user.resetpassword.ResetPasswordRequest;
import com.jaldevex.cloud.user.signup.SignUpRequest;
import com.jaldevex.cloud.user.exists.CheckUserExistsRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Implementers must provide all 24 methods, so adding a request type means adding an overload here
 * and in every implementer.
 */
public interface RequestVisitor {

    /**
     * Both declared exceptions are unchecked, so the throws clause documents the contract but does
     * not force callers to catch them.
     */
    ApiResult visit(ContactListRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(TimestampRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    /**
     * Overloads are resolved from the static type, so a ChangePasswordRequest held as a
     * WiseRequest matches none of these methods.
     */
    ApiResult visit(ChangePasswordRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(CreateUsersRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(DeleteUserRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(UpdateUsersRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(VerifyEmailRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(ForgotPasswordRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(GetUserListRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(LoginRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(LogoutRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    /**
     * final on the callback parameter is not part of the signature, so it binds neither
     * implementers nor callers.
     */
    ApiResult visit(NfcSyncState request, final ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(NfcStatusRecord request, final ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(GenerateOtpRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(VerifyOtpRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    /**
     * PasswordRequest and ChangePasswordRequest are distinct types, each with its own overload.
     */
    ApiResult visit(PasswordRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(TransactionListRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(GetPrivilegesRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(GetPrivilegeSettingsRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(ResetPasswordRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(SignUpRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    ApiResult visit(CheckUserExistsRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    /**
     * Named visitItem rather than visit because a second visit with the same parameters would
     * clash with the UpdateUsersRequest overload; callers must choose this name explicitly.
     */
    ApiResult visitItem(UpdateUsersRequest request, ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

    /**
     * Second entry point for NfcStatusRecord beside its visit overload; which one runs depends on
     * the name the caller invokes.
     */
    ApiResult visitItem(NfcStatusRecord request, final ResponseCallback callback) throws NullPointerException, IllegalArgumentException;

}
