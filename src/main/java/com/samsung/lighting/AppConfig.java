/*
 * Public constants fixed at build time: build identity, database and provider names, server base
 * URLs for several environments, and logging, analytics and paging settings. EvraBexApp.getBaseUrl
 * falls back to PRODUCTION_URL when no URL is stored.
 */
package com.samsung.lighting;

public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bridgelux.lighting.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "bridgelux";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.3";
    public static final String BUILD_HASH = "460164f2b76f";
    /**
     * Built from two string literals, so it is still a compile-time constant and equals
     * APPLICATION_ID followed by the provider suffix.
     */
    public static final String DB_PROVIDER_AUTHORITY = "com.bridgelux.lighting.android" + ".DataBaseProvider";
    public static final String DB_NAME = "BridgeluxLightingApp.db";
    public static final String DEFAULT_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";
    /**
     * Same value as APPLICATION_ID, kept as a separate constant.
     */
    public static final String PACKAGE_NAME = "com.bridgelux.lighting.android";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String AMR_URL = "http://amr.lighting.example/connect/api/public/";
    public static final String DEV_URL = "https://dev.lighting.example/connect/api/public/";
    public static final String LIGHTING_URL = "http://web.lighting.example/connect/api/public/";
    public static final String QA03_URL = "https://qa03.lighting.example/connect/api/public/";
    public static final String QA_URL = "https://qa.lighting.example/connect/api/public/";
    public static final String CES_URL = "https://ces.lighting.example/connect/api/public/";
    public static final String PRODUCTION_URL = "https://prod01.lighting.example/connect/api/public/";
    /**
     * Boolean and Integer fields are not compile-time constants, unlike DEBUG, so other classes
     * read them at run time instead of having the value inlined.
     */
    public static final Boolean ENABLE_LOGGING = true;
    public static final Integer LOG_LEVEL = 9;
    public static final Boolean ENABLE_ANALYTICS = true;
    /**
     * The client code sent with sign-in, sign-up and forgot-password requests (AppConstants.codeT).
     * Nothing in the tree gives its value; 1 is chosen.
     */
    public static final int MENU_MODE = 1;
    /**
     * Being boxed, these cannot serve as switch case labels; an int constant would be needed for
     * that.
     */
    public static final Integer MODE_ONE = 1;
    public static final Integer MODE_TWO = 2;
    public static final String INFRA_URL = "https://infra.lighting.example/connect/api/public/";
    public static final String LOCAL_URL = "http://192.168.10.122/connect/api/public/";

    public static final Integer MAX_ITEMS = 100;
}
