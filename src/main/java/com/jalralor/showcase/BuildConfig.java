package com.jalralor.showcase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.EVENTAPP";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "EVENTAPP";
  public static final int VERSION_CODE = 6930;
  public static final String VERSION_NAME = "6.9.3.0";
  public static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
  public static final String PROJECT_ID = "YOUR_PROJECT_ID";
  public static final String TITLE = "EVENTAPP";
}
