package com.jaldevex.cloud.user.exists;

import com.jaldevex.cloud.WiseRequest;

/**
 * Asks whether a user name is taken.
 */
public class CheckUserExistsRequest extends WiseRequest {

    private String name;

    public String getName() {
        return name;
    }
}
