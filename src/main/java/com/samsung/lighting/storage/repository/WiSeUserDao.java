/*
 * Declares the user table contract over WiSeUser models keyed by a long user id; two loaders page
 * through results with a ResultCallback.
 */
package com.samsung.lighting.storage.repository;

import android.support.annotation.NonNull;

import com.samsung.lighting.domain.model.WiSeUser;

import java.util.ArrayList;

public interface WiSeUserDao {

    long insertUser(WiSeUser user);

    boolean hasUser(long userId);

    ArrayList<WiSeUser> getAllUsers();

    long updateUser(WiSeUser user);

    /**
     * Takes a userType before page and pageSize, which loadUsersPagedAsync omits.
     */
    void loadUsersAsync( int userType, final int page, final int pageSize, final ResultCallback callback);

    WiSeUser getUserByKey(long userId);

    public void loadUsersPagedAsync(int page, int pageSize, final ResultCallback resultCallback);

    /**
     * Writes only the user's status and returns the number of rows changed.
     */
    public int updateUserStatus(@NonNull WiSeUser wiseuser);

    void setUserErrorCode(long userId, int errorCode);

    /**
     * Overloaded by id or by model, and both forms return void.
     */
    public void deleteUser(long userId);

    public WiSeUser getUserByOrganizationId(long organizationId);
    long deleteAllUsers();

    void deleteUser(WiSeUser wiseUser);
}
