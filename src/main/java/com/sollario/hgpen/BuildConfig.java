package com.sollario.hgpen;

/**
 * Automatically generated file. 
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sollario.hgpen";
  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.2.23";
  public static final int VERSION_CODE = 25;
}
