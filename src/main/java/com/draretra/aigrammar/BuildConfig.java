package com.draretra.aigrammar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draretra.aigrammar";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 248;
  public static final String VERSION_NAME = "1.6.7";
}
