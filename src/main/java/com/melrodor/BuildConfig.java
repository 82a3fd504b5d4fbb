package com.melrodor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.melrodor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "v1.0.2";
  public static final String DIR_NAME = "melrodor";
  public static final boolean RELEASE = true;
  public static final Integer ENVIRONMENT = 2;
}
