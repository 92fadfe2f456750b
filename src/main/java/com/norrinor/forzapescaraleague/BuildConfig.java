/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.norrinor.forzapescaraleague;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norrinor.forzapescaraleague";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "forzapescaraleague";
  public static final int VERSION_CODE = 116;
  public static final String VERSION_NAME = "3.5";
}
