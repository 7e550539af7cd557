/*
 * Holds the app's cloud-to-device messaging permission name as a string constant.
 */
package com.samsung.lighting;

public final class Permissions {
    public static final class MessagingPermission {
        public static final String C2D_MESSAGE = "com.bridgelux.lighting.android.permission.C2D_MESSAGE";

    }
}
