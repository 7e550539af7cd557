package com.jaldevex.cloud.user.delete;

import com.jaldevex.cloud.WiseRequest;

/**
 * Disables one user: sent as "user/{id}".
 */
public class DeleteUserRequest extends WiseRequest {

    private long userId;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The user id that goes into the path.
     */
    public long getUserId() {
        return userId;
    }
}
