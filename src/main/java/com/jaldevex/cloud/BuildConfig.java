package com.jaldevex.cloud;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaldevex.cloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.1.0";
  public static final Integer DEFAULT_LOG_LEVEL = Integer.valueOf(1);
  public static final Boolean DEFAULT_LOG_ENABLED = Boolean.valueOf("false");
}
